package com.ibm.fluidquery.autorestpxrest.adapter;

import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;

/**
 * The authentication method whose sign-in the configuration describes (CustomAuthParams): it
 * needs the options of requiredNames and offers the options of controlNames.
 */
public class CustomAuthenticator extends AuthMethod {

  private final String[] requiredNames;

  public CustomAuthenticator( String name, String[] requiredNames, String[] controlNames )
  {
    super( name, false, false, controlNames );
    this.requiredNames = requiredNames;
  }

  public String[] getRequiredNames()
  {
    return( requiredNames );
  }
}
