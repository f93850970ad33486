package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeDescriptor;

/**
 * A column type of the REST engine: the SQL type a JSON value is shown as.
 */
public class RestType extends ColumnType {

  RestType( RestTypeFactory types, TypeDescriptor descriptor )
  {
    super( types, descriptor );
  }
}
