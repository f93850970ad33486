/*
 * After the options are merged, checks that a connection whose AuthenticationMethod sends a token
 * also has a non-empty value for the option this hook is attached to. Other methods pass with or
 * without it.
 */
package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsHook;

/**
 * The SecurityToken option is required by the authentication methods that send it
 * (BearerToken, HTTPHeader, URLParameter).
 */
public class SecurityTokenValidator implements SettingsHook {

  public static final SecurityTokenValidator INSTANCE = new SecurityTokenValidator();

  /**
   * No default is set here; the hook only validates.
   */
  @Override
  public void applyDefaults( DriverInfo driverInfo, OptionSpec spec, ParsedSettings localProps )
  {
  }

  @Override
  public void validate( DriverInfo driverInfo, OptionSpec spec, ParsedSettings effectiveProps )
  {
    String method = effectiveProps.getString( "AuthenticationMethod" );
    boolean sends = "BearerToken".equalsIgnoreCase( method ) || "HTTPHeader".equalsIgnoreCase( method )
                    || "URLParameter".equalsIgnoreCase( method );
    // Reads the hook's own option, so a missing or zero-length value fails for the three methods
    // that send a token.
    char[] token = effectiveProps.getChars( spec.getName() );
    if( sends && ( token == null || token.length == 0 ) ) {
      throw PxRestLocalMessages.create( PxRestLocalMessages.OPTION_REQUIRED, spec.getName(), method );
    }
  }
}
