/*
 * Presents a ColumnList as a cursor of four columns, one row per ColumnInfo, with the row count
 * fixed when the cursor is built. getValue maps column numbers 1 to 4 onto the name, type code,
 * type name and description of the ColumnInfo at the current row.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

public class ColumnCursor extends AbstractColumnCursor
{
	private static String footprint = "$Revision$";
    private ColumnList columns;
    
    public ColumnCursor(ColumnList columns)
    {
        this.columns = columns;
        
        // currentRow starts at 0, before the first row; rowCount is read once here, so columns
        // added to the list later are not counted.
        currentRow = 0;
        rowCount = columns.getSize();
    }

    @Override
    public void close() throws SQLException
    { }
    
    
    @Override
    public int getColumnCount()
    {
        // Must match the number of cases handled in getValue.
        return 4;
    }
    
    
    @Override
    public BinaryCodec getValue(int col, int row) throws SQLException
    {
        BinaryCodec value = null;
        
        // rows are counted from 1
        ColumnInfo column = columns.getColumn(currentRow - 1);
        
        // The row comes from currentRow, not from the row argument, so the cursor must be
        // positioned first; a col outside 1 to 4 matches no case and null is returned.
        switch (col)
        {             
            case 1:
                value = valueFactory.createValue(
                    10, ValueDefaults.DEFAULT, column.columnName);
                break;                
                
            case 2:
                value = valueFactory.createValue(
                    4, ValueDefaults.DEFAULT, column.columnType);
                break;                
                
            case 3:
                value = valueFactory.createValue(
                    10, ValueDefaults.DEFAULT, column.typeName);
                break;                
                
            case 4:
                value = valueFactory.createValue(
                    10, ValueDefaults.DEFAULT, column.description);
                break;                
                
        }
        
        return value;
    }

}
