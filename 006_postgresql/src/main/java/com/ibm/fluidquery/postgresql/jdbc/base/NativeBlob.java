package com.ibm.fluidquery.postgresql.jdbc.base;

/** A blob held by the driver. */
public interface NativeBlob {
}
