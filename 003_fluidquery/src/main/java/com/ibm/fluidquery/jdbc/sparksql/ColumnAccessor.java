package com.ibm.fluidquery.jdbc.sparksql;

import java.sql.SQLException;

/**
 * Reads column values row by row.
 */
public interface ColumnAccessor {
    /**
     * Static footprint String constant.
     */
    static String footprint = "$Revision$"; 	

    /**
     * Row code constants. BaseColumn compares ROW_CODE_159 with the column type to choose the
     * alternate null marker.
     */
    public static final int ROW_CODE_150 = 150;
	
    public static final int ROW_CODE_151 = 151;
	
    public static final int ROW_CODE_152 = 152;
	
    public static final int ROW_CODE_153 = 153;
	
    public static final int ROW_CODE_154 = 154;
	
    public static final int ROW_CODE_155 = 155;
	
    public static final int ROW_CODE_156 = 156;
	
    public static final int ROW_CODE_157 = 157;
	
    public static final int ROW_CODE_158 = 158;
	
    public static final int ROW_CODE_159 = 159;
	
    public static final int ROW_CODE_160 = 160;
	
    public static final int ROW_CODE_161 = 161;
	
    public static final int ROW_CODE_162 = 162;
	
    public static final int ROW_CODE_163 = 163;
	
    public static final int ROW_CODE_164 = 164;
	
    public static final int ROW_CODE_165 = 165;
	
    public static final int ROW_CODE_166 = 166;
	
    public static final int ROW_CODE_167 = 167;
	
    public static final int ROW_CODE_168 = 168;
	
    public static final int ROW_CODE_169 = 169;
	
    public static final int ROW_CODE_170 = 170;
	
    public static final int ROW_CODE_171 = 171;

    /**
     * advances the row index in the accessor.Returns the difference between
     * the current row index and the desired row index
     * 
     * @param desiredRow
     *            desired row index
     * @param isForward
     *            whether the movement is forward(true) or backward(false)
     * @return the difference between the current row index and the desired row
     *         index
     */
    public int advanceRow(int desiredRow, boolean isForward) throws SQLException;

    /**
     * Column type code of this accessor.
     */
    public int getType();
   
}
