package com.ibm.fluidquery.sforcephoenix.sql.types;

import java.math.BigDecimal;

/**
 * The ranges of the integer types as decimals, for range checks of decimal values.
 */
public final class DecimalLimits
{
    public static final BigDecimal MIN_INT = BigDecimal.valueOf(Integer.MIN_VALUE);
    public static final BigDecimal MAX_INT = BigDecimal.valueOf(Integer.MAX_VALUE);
    public static final BigDecimal MIN_LONG = BigDecimal.valueOf(Long.MIN_VALUE);
    public static final BigDecimal MAX_LONG = BigDecimal.valueOf(Long.MAX_VALUE);

    private DecimalLimits()
    {
    }
}
