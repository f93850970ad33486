package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one query on a REST table: the table's endpoint is fetched once, each row object of
 * the answer mapped to the table's columns, and the rows that meet the query's WHERE kept.
 * getValue(i) is the value of the query's i-th column (from 0).
 */
public abstract class AbstractRestReader implements RowSource {

  private final Query          query;
  private final List<Object[]> rows = new ArrayList<>();
  private int                  current = -1;
  private boolean              closed;

  protected AbstractRestReader( Query query, AbstractRestSession session, RestConfig config )
  {
    this.query = query;
    RestConfig.Table table = config.getTable( query.getName() );
    if( table == null ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.NO_SUCH_TABLE, query.getName() );
    }
    RestFilter filter = new RestFilter( query.getWhere() );
    for( JsonNode row : table.rowsOf( session.get( table.getUri() ) ) ) {
      Object[] values = table.toRow( row );
      if( filter.accepts( values ) ) {
        rows.add( values );
      }
    }
  }

  @Override
  public boolean next()
  {
    if( closed || current + 1 >= rows.size() ) {
      current = rows.size();
      return( false );
    }
    current++;
    return( true );
  }

  @Override
  public Object getValue( int column )
  {
    return( rows.get( current )[ query.getColumn( column ).getIndex() ] );
  }

  @Override
  public void close()
  {
    closed = true;
  }

  @Override
  public boolean isClosed()
  {
    return( closed );
  }

  @Override
  public int getTotalRows()
  {
    return( rows.size() );
  }

  @Override
  public int getColumnCount()
  {
    return( query.getColumnCount() );
  }
}
