package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

/**
 * BlobType.INSTANCE still names the inherited BinaryType instance. INSTANCE2 is this class.
 */
public class BlobType extends BinaryType {
    
    /** Shared instance of this class. */
    public static final BlobType INSTANCE2 = new BlobType();

}
