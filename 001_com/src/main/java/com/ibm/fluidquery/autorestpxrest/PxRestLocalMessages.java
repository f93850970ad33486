package com.ibm.fluidquery.autorestpxrest;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.LocalMessages;

/**
 * The REST engine's error messages, added to the framework's by code; drivers on the engine extend
 * it for their own range (MESSAGE_BASE_CODE).
 */
public class PxRestLocalMessages extends LocalMessages {

  public static final int BAD_OPTION_VALUE   = 9503;
  public static final int NO_CONFIG          = 10701;
  public static final int CONFIG_UNREADABLE  = 10702;
  public static final int REQUEST_FAILED     = 10703;
  public static final int HTTP_STATUS        = 10704;
  public static final int NOT_JSON           = 10705;
  public static final int NO_SUCH_TABLE      = 10706;
  public static final int OPTION_REQUIRED    = 10707;

  static {
    define( BAD_OPTION_VALUE,  "HY024", "The value of option {0} is not valid." );
    define( NO_CONFIG,         "08001", "No REST configuration: set the option Config or Sample." );
    define( CONFIG_UNREADABLE, "08001", "The REST configuration {0} cannot be read: {1}" );
    define( REQUEST_FAILED,    "08S01", "The REST request GET {0} failed: {1}" );
    define( HTTP_STATUS,       "08S01", "The REST request GET {0} was answered with HTTP status {1}." );
    define( NOT_JSON,          "HY000", "The answer of {0} is not JSON: {1}" );
    define( NO_SUCH_TABLE,     "42S02", "The REST configuration maps no table {0}." );
    define( OPTION_REQUIRED,   "HY024", "The option {0} is required by AuthenticationMethod {1}." );
  }

  /**
   * The error of a code of this range; calling it loads the texts above.
   */
  public static ConversionException create( int code, Object... args )
  {
    return( ErrorFactory.create( code, args ) );
  }
}
