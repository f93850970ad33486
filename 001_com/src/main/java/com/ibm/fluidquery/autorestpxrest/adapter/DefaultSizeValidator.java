/*
 * Validation hook for a size option: an absent option passes, while a value that fails the pattern
 * or is not above zero throws BAD_OPTION_VALUE naming the option.
 */
package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsHook;

/**
 * Checks a default size option (DefaultVarcharSize, DefaultBinarySize): a positive number of
 * characters ("200") or a positive factor of the longest sampled value ("1.5x").
 */
public class DefaultSizeValidator implements SettingsHook {

  public static final DefaultSizeValidator INSTANCE = new DefaultSizeValidator();

  @Override
  public void applyDefaults( DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps )
  {
  }

  @Override
  public void validate( DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps )
  {
    String value = effectiveProps.getString( spec.getName() );
    if( value == null ) {
      return;
    }
    // Whole numbers may stand alone, but decimals only before an x. "1.5X" passes as 1.5 and "1.5"
    // fails the pattern. "0" and "0.0x" match the pattern but fail the positive test.
    if( !value.trim().matches( "(\\d+(\\.\\d*)?|\\.\\d+)[xX]|\\d+" ) || Double.parseDouble( value.trim().replaceAll( "[xX]", "" ) ) <= 0 ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.BAD_OPTION_VALUE, spec.getName() );
    }
  }
}
