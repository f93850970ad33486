package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.query.ObjectReference;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;

/**
 * Reads the records of a SOQL query through the partner API, page by page (queryMore while the
 * server has more). The columns of a row are the query's selected fields, then the fields of its
 * object references (in the order the SOQL names them), each read from the record's field
 * element and converted by the column's type.
 */
class SoqlReader implements RowSource
{
    private static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

    private final SfSession session;

    private final TableSource table;

    /** Per column: the relationship path to its field (empty for a field of the record). */
    private final List<String[]> paths = new ArrayList<String[]>();

    private final List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();

    private final ReadContext context;

    private QueryResult result;

    private int position = -1;

    private SObject current;

    private boolean closed;

    private long rowNumber;

    SoqlReader(SfSession session, Query query, SoqlStatement statement)
    {
        this.session = session;
        this.table = query.getTable().getSource();
        for (int i = 0; i < query.getColumnCount(); i++)
            add(new String[0], (ColumnMetadata) query.getColumn(i).getMetadata());
        for (int i = 0; i < query.getReferenceCount(); i++)
            addReference(query.getObjectReference(i), new String[0]);
        this.context = new ReadContext(session);
    }

    SoqlReader(SfSession session, SObjectTable table, ColumnMetadata[] md)
    {
        this.session = session;
        this.table = table;
        for (ColumnMetadata c : md)
            add(new String[0], c);
        this.context = new ReadContext(session);
    }

    private void add(String[] path, ColumnMetadata column)
    {
        paths.add(path);
        columns.add(column);
    }

    private void addReference(ObjectReference ref, String[] prefix)
    {
        String[] path = java.util.Arrays.copyOf(prefix, prefix.length + 1);
        path[prefix.length] = ((SforceReference) ref.getRelationship().getDefinition()).getRelationshipName();
        for (int i = 0; i < ref.getColumnCount(); i++)
            add(path, (ColumnMetadata) ref.getColumn(i).getMetadata());
        for (int i = 0; i < ref.getReferenceCount(); i++)
            addReference(ref.getObjectReference(i), path);
    }

    /** Starts reading the records of a query result (also after close, which ends the last one). */
    void setResult(QueryResult result)
    {
        this.result = result;
        this.position = -1;
        this.current = null;
        this.closed = false;
    }

    @Override
    public boolean next()
    {
        if (closed || result == null)
            return false;
        while (++position >= result.getRecords().size())
        {
            if (result.isDone() || result.getQueryLocator() == null)
            {
                current = null;
                return false;
            }
            result = session.queryMore(result.getQueryLocator());
            position = -1;
        }
        current = result.getRecords().get(position);
        rowNumber++;
        return true;
    }

    @Override
    public Object getValue(int column)
    {
        return readField(current, paths.get(column), columns.get(column), context);
    }

    /**
     * The value of the field of a record reached through the relationship path: null when the
     * field or a related record is absent or nil, else its text converted by the column's type.
     */
    static Object readField(SObject record, String[] path, ColumnMetadata column, ReadContext context)
    {
        List<Object> elements = record.getAny();
        for (String step : path)
        {
            Element related = find(elements, step);
            if (related == null || isNil(related))
                return null;
            elements = new ArrayList<Object>();
            for (Node n = related.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    elements.add(n);
        }
        Element field = find(elements, column.getElementName());
        if (field == null)
        {
            if (path.length == 0 && "Id".equalsIgnoreCase(column.getName()) && record.getId() != null)
                return column.getType().getConverter().parseBulkValue(record.getId(), column, context);
            return null;
        }
        if (isNil(field))
            return null;
        return column.getType().getConverter().parseBulkValue(field.getTextContent(), column, context);
    }

    private static Element find(List<Object> elements, String name)
    {
        for (Object o : elements)
        {
            if (o instanceof Element)
            {
                Element e = (Element) o;
                String local = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
                if (local.equalsIgnoreCase(name))
                    return e;
            }
        }
        return null;
    }

    private static boolean isNil(Element e)
    {
        return "true".equals(e.getAttributeNS(XSI_NS, "nil"));
    }

    @Override
    public boolean isDone()
    {
        return closed || result == null || (position >= result.getRecords().size() - 1 && result.isDone());
    }

    @Override
    public void close()
    {
        closed = true;
    }

    @Override
    public boolean isClosed()
    {
        return closed;
    }

    @Override
    public int getColumnCount()
    {
        return columns.size();
    }

    @Override
    public FieldMetadata getColumn(int column)
    {
        return columns.get(column);
    }

    @Override
    public TableSource getTable()
    {
        return table;
    }

    @Override
    public int getTotalRows()
    {
        return result == null ? -1 : result.getSize();
    }

    @Override
    public long getCurrentRow()
    {
        return rowNumber;
    }
}
