package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * A SOQL statement built for a query, with the positions among its fields of the IsDeleted and
 * LastModifiedDate fields it reads (-1 when it reads none).
 */
class SoqlStatement
{
    String soql;

    int deletedColumn = -1;

    int modifiedColumn = -1;
}
