/*
 * Builds the single set of connection property definitions for the AutoREST driver, which
 * AutoRESTDriver registers as its config template. The private constructor adds each property to
 * the definitions held by DefaultsLoader. Each entry gives a long name, a short alias, a numeric
 * code and a default, then either a minimum and maximum, a list of allowed values, or nothing,
 * plus an optional validator or hook. The public constants hold keys, defaults and bounds so other
 * classes use the same names, as AutoRESTSession does when it reads Config.
 */
package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.DefaultSizeValidator;
import com.ibm.fluidquery.sforcephoenix.api.props.PropertyValidators;
import com.ibm.fluidquery.sforcephoenix.api.props.DefaultsLoader;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsHook;

import java.net.URI;

/**
 * Handler utility for the local RESTConfig adapter Session u.a. 
 */
public class AutoRESTConfigTemplate extends DefaultsLoader {
  //-----------------------------------------------------------------------
  //                              S T A T I C
  //-----------------------------------------------------------------------

  public static final String   CONFIG_KEY               = "Config";
  
  /**
   * Serves as the default value of CustomPrefix, not as a property name.
   */
  public static final String   INCLUDE_KEY              = "Include";
  public static final String   STRIP_KEY                = "Strip";
  
  public static final String   DEFAULT_BINARY_SIZE_KEY  = "DefaultBinarySize";

  /**
   * The default is text rather than a number, so its property pairs it with DefaultSizeValidator
   * instead of relying on the integer bounds alone.
   */
  public static final String   DEFAULT_BINARY_SIZE_VALUE= "1.5x";
  
  public static final String   DEFAULT_VARCHAR_SIZE_KEY = "DefaultVarcharSize";
  public static final String   DEFAULT_VARCHAR_SIZE_VALUE= "1.5x";
  
  public static final String   EXCLUDE_KEY              = "Exclude";
  
  public static final String   DETECT_BINARY_KEY        = "DetectBinary";
  public static final boolean  DETECT_BINARY_DEFAULT    = true;

  public static final String   UPPER_VALUE              = "Upper";
  
  public static final String   JSON_TYPE_KEY            = "JSONType";
  
  public static final String   JSON_VALUE               = "JSON";
  public static final String   LONG_VARCHAR_VALUE       = "LongVarchar";
  public static final String   VARCHAR_VALUE            = "Varchar";

  /**
   * Each index equals the position of its name in JSON_TYPE_VALUES. For example,
   * JSON_TYPE_VARCHAR_INDEX 2 selects Varchar, so reordering the array breaks the match.
   */
  public static final int JSON_TYPE_JSON_INDEX          = 0;
  public static final int JSON_TYPE_LONG_VARCHAR_INDEX  = 1;
  public static final int JSON_TYPE_VARCHAR_INDEX       = 2;
  
  public static final String[] JSON_TYPE_VALUES         = new String[]{ JSON_VALUE,
                                                                        LONG_VARCHAR_VALUE,
                                                                        VARCHAR_VALUE };

  /**
   * The default is the first allowed value, the one at JSON_TYPE_JSON_INDEX 0.
   */
  public static final String   JSON_TYPE_DEFAULT        = JSON_VALUE;

  
  public static final String KEYWORD_CONFLICT_SUFFIX_VALUE= "_";

  /**
   * Going by their names, these bound the suffix length. The default "_" has length 1, which lies
   * inside 0 to 5.
   */
  public static final int    KEYWORD_CONFLICT_SUFFIX_MIN_LENGTH  = 0;
  public static final int    KEYWORD_CONFLICT_SUFFIX_MAX_LENGTH  = 5;

  public static final boolean LOCAL_TABLES_DEFAULT                = false;

  public static final boolean MAP_SYSTEM_COLUMN_NAMES_DEFAULT     = false;

  public static final String  MAX_BINARY_SIZE_KEY                 = "MaxBinarySize";
  public static final int     MAX_BINARY_SIZE_DEFAULT             = 4000;
  public static final int     MAX_BINARY_SIZE_MIN                 = 1;
  
  public static final String  MAX_VARCHAR_SIZE_KEY                = "MaxVarcharSize";
  public static final int     MAX_VARCHAR_SIZE_DEFAULT            = 4000;
  public static final int     MAX_VARCHAR_SIZE_MIN                = 1;

  public static final String MIN_BINARY_SIZE_KEY                  = "MinBinarySize";
  public static final int    MIN_BINARY_SIZE_DEFAULT              = 1;
  public static final int    MIN_BINARY_SIZE_MIN                  = 1;

  public static final String  MIN_VARCHAR_SIZE_KEY                = "MinVarcharSize";
  /**
   * The default of 64 is above the floor of 1 and below MAX_VARCHAR_SIZE_DEFAULT of 4000.
   */
  public static final int     MIN_VARCHAR_SIZE_DEFAULT            = 64;
  public static final int     MIN_VARCHAR_SIZE_MIN                = 1;

  public static final boolean PERSIST_META_MAP_DEFAULT            = false;

  public static final String  POSITION_NAME_VALUE                 = "position";

  /**
   * The default "position" has 8 characters, which lies between these bounds of 1 and 20.
   */
  public static final int     POSITION_NAME_MIN                   = 1;
  public static final int     POSITION_NAME_MAX                   = 20;
  
  public static final String  PRETTY_PRINT_KEY                    = "PrettyPrint";
  public static final boolean PRETTY_PRINT_DEFAULT                = true;
  
  public static final String  SAMPLE_KEY                          = "Sample";

  public static final String  SCHEMA_FORMAT_KEY                   = "SchemaFormat";

  public static final String  SCHEMA_FORMAT_NORMALIZE_ALL         = "NormalizeAll";
  public static final String  SCHEMA_FORMAT_FLATTEN               = "Flatten";
  public static final String  SCHEMA_FORMAT_MIXED                 = "Mixed";

  /**
   * These indexes follow the order of SCHEMA_FORMAT_VALUES: NormalizeAll is 0, Flatten is 1 and
   * Mixed is 2.
   */
  public static final int    SCHEMA_FORMAT_NORMALIZE_ALL_INDEX    = 0;
  public static final int    SCHEMA_FORMAT_FLATTEN_INDEX          = 1;
  public static final int    SCHEMA_FORMAT_MIXED_INDEX            = 2;
  public static final String[] SCHEMA_FORMAT_VALUES               = new String[]{ SCHEMA_FORMAT_NORMALIZE_ALL,
                                                                                  SCHEMA_FORMAT_FLATTEN,
                                                                                  SCHEMA_FORMAT_MIXED };
  /**
   * The default is Mixed, the entry at SCHEMA_FORMAT_MIXED_INDEX 2.
   */
  public static final String SCHEMA_FORMAT_DEFAULT                = SCHEMA_FORMAT_MIXED;

  public static final boolean SHOW_INTERNAL_TABLES_DEFAULT        = true;
  
  /**
   * Holds the same text as STRIP_KEY and serves as the default of SpecialCharBehavior.
   */
  public static final String SPECIAL_CHAR_STRIP_VALUE             = "Strip";
  
  /**
   * Serves as the name of the Table property registered in the constructor.
   */
  public static final String TABLE_VALUE                          = "Table";

  public static final String  THRESHOLD_KEY                       = "Threshold";
  /**
   * The default sits at THRESHOLD_MIN, the lower end of the 0 to 100 range.
   */
  public static final double  THRESHOLD_DEFAULT                   = 0.0d;
  public static final double  THRESHOLD_MIN                       = 0.0d;
  public static final double  THRESHOLD_MAX                       = 100.0d;

  public static final boolean UPPERCASE_IDENTIFIERS_DEFAULT       = true;

  public static final boolean USE_INTEGRATION_NAMES_DEFAULT       = true;

  public static final String  USE_TZ_TYPES_KEY                    = "UseTZTypes";
  public static final boolean USE_TZ_TYPES_DEFAULT                = false;

  /**
   * This field is declared after every other static field. As a result, JSON_TYPE_VALUES and
   * SCHEMA_FORMAT_VALUES, which are arrays rather than compile-time constants, are already set
   * when the constructor reads them. Moving this line above them would hand null value lists to
   * the definitions.
   */
  public static final AutoRESTConfigTemplate INSTANCE             = new AutoRESTConfigTemplate(); 
  
  //-----------------------------------------------------------------------
  //------                            P R I V A T E
  //-----------------------------------------------------------------------
  
  private AutoRESTConfigTemplate()
  {
    super( "com.ibm.fluidquery.jdbc.autorest.AutoRESTLocal" );

    // The typed null selects the URI overload, so Config has no default.
    // AutoRESTSession.getConfigUri reads this key with getUri and, in user mode, falls back to
    // USER.rest when it is unset.
    getDefinitions().addProperty( CONFIG_KEY,               "rcf",      7,   
          (URI)null,                  (SettingsHook)null );

    // CUSTOM_PREFIX_VALUES is not declared in this class, so it comes through the DefaultsLoader
    // hierarchy.
    getDefinitions().addProperty( "CustomPrefix",           "cpx",      11,
          INCLUDE_KEY,                CUSTOM_PREFIX_VALUES, null );

    // The (Object)null cast selects the overload that takes a minimum and maximum, so
    // CustomPrefixName has no default and ranges from 0 to Integer.MAX_VALUE.
    getDefinitions().addProperty( "CustomPrefixName",       "cpxn",     11,
          (Object)null,               0,          Integer.MAX_VALUE, (SettingsHook)null );

    // Unlike CustomPrefix, this property carries a validator, PropertyValidators.CUSTOM_SUFFIX,
    // after its value list.
    getDefinitions().addProperty( "CustomSuffix",           "csx",      11,
          STRIP_KEY,                  CUSTOM_SUFFIX_VALUES, PropertyValidators.CUSTOM_SUFFIX );

    // Both default-size properties share the one DefaultSizeValidator singleton, so changing it
    // affects binary and varchar sizes alike.
    getDefinitions().addProperty( DEFAULT_BINARY_SIZE_KEY,  "dfbs",     2,
          DEFAULT_BINARY_SIZE_VALUE,  0,          Integer.MAX_VALUE, DefaultSizeValidator.INSTANCE );

    getDefinitions().addProperty( DEFAULT_VARCHAR_SIZE_KEY, "dfvs",     2,
          DEFAULT_VARCHAR_SIZE_VALUE, 0,          Integer.MAX_VALUE, DefaultSizeValidator.INSTANCE );

    getDefinitions().addProperty( "DeletedRowsBehavior",    "drb",      11,
          EXCLUDE_KEY,                DELETED_ROWS_BEHAVIOR_VALUES, null );

    // The Boolean cast selects the overload that takes a Boolean default, and the later flags
    // follow the same pattern.
    getDefinitions().addProperty( DETECT_BINARY_KEY,        "dbin",     3,
          (Boolean)DETECT_BINARY_DEFAULT, null );

    getDefinitions().addProperty( "IdentifierCase",         "idc",      11, 
          UPPER_VALUE,                IDENTIFIER_CASE_VALUES, null );

    // Only the three names in JSON_TYPE_VALUES are offered as choices, with JSON as the default.
    getDefinitions().addProperty( JSON_TYPE_KEY,            "jt",       3,
          JSON_TYPE_DEFAULT,          JSON_TYPE_VALUES, null );

    getDefinitions().addProperty( "KeywordConflictSuffix",  "kcs",      3,
          KEYWORD_CONFLICT_SUFFIX_VALUE,            
          KEYWORD_CONFLICT_SUFFIX_MIN_LENGTH, 
          KEYWORD_CONFLICT_SUFFIX_MAX_LENGTH, null );

    getDefinitions().addProperty( "LocalTables",            "ltb",      11, 
          (Boolean)LOCAL_TABLES_DEFAULT, null );

    getDefinitions().addProperty( "MapSystemColumnNames",   "mscn",     11, 
          (Boolean)MAP_SYSTEM_COLUMN_NAMES_DEFAULT, null );

    // Each minimum and maximum size property is bounded on its own, from its floor of 1 up to
    // Integer.MAX_VALUE.
    getDefinitions().addProperty( MAX_BINARY_SIZE_KEY,      "mxbs",     2, 
          MAX_BINARY_SIZE_DEFAULT,    MAX_BINARY_SIZE_MIN,  Integer.MAX_VALUE, null );

    getDefinitions().addProperty( MAX_VARCHAR_SIZE_KEY,     "mxvs",     2, 
          MAX_VARCHAR_SIZE_DEFAULT,   MAX_VARCHAR_SIZE_MIN, Integer.MAX_VALUE, null );

    getDefinitions().addProperty( MIN_BINARY_SIZE_KEY,      "mnbs",     2,
          MIN_BINARY_SIZE_DEFAULT,    MIN_BINARY_SIZE_MIN,  Integer.MAX_VALUE, null );

    getDefinitions().addProperty( MIN_VARCHAR_SIZE_KEY,     "mnvs",     2, 
          MIN_VARCHAR_SIZE_DEFAULT,   MIN_VARCHAR_SIZE_MIN, Integer.MAX_VALUE, null );

    getDefinitions().addProperty( "PersistMetaMap",         "pmap",     11, 
          (Boolean)PERSIST_META_MAP_DEFAULT, null );

    getDefinitions().addProperty( "PositionName",           "posn",     3,
          POSITION_NAME_VALUE,        POSITION_NAME_MIN,    POSITION_NAME_MAX, null );

    getDefinitions().addProperty( PRETTY_PRINT_KEY,         "pp",      10,        
          (Boolean)PRETTY_PRINT_DEFAULT, null );

    // Like Config, Sample defaults to null, but it is checked by SampleURIValidator, which is cast
    // to SettingsHook to match this overload.
    getDefinitions().addProperty( SAMPLE_KEY,               "rsp",      7,        
          (Object)null,               0,          Integer.MAX_VALUE, (SettingsHook)SampleURIValidator.INSTANCE );

    // The choices and the default come from the schema format constants, with Mixed as the
    // default.
    getDefinitions().addProperty( SCHEMA_FORMAT_KEY,        "sfmt",     2,  
          SCHEMA_FORMAT_DEFAULT,      SCHEMA_FORMAT_VALUES, null );

    getDefinitions().addProperty( "ShowInternalTables",     "sit",      0,  
          (Boolean)SHOW_INTERNAL_TABLES_DEFAULT, null );

    getDefinitions().addProperty( "SpecialCharBehavior",    "scb",      3,
          SPECIAL_CHAR_STRIP_VALUE,   SPECIAL_CHAR_BEHAVIOR_VALUES, null );

    // Values given for SubtractTables pass through the TABLE_LIST validator from
    // DefaultsLoader.Validators.
    getDefinitions().addProperty( "SubtractTables",         "subt",     11,
          (Object)null,               0,          Integer.MAX_VALUE, (SettingsHook)DefaultsLoader.Validators.TABLE_LIST );

    // Table has neither a default nor a hook, and its range runs from 0 to Integer.MAX_VALUE.
    getDefinitions().addProperty( TABLE_VALUE,              "tbl",      2,  
          (Object)null,               0,          Integer.MAX_VALUE, (SettingsHook)null );

    // This call passes only the Double default and a null hook, with no bounds.
    getDefinitions().addProperty( THRESHOLD_KEY,            "tth",      2,
          (Double)THRESHOLD_DEFAULT,  null );

    getDefinitions().addProperty( "UppercaseIdentifiers",   "uci",      3,
          (Boolean)UPPERCASE_IDENTIFIERS_DEFAULT, null );

    getDefinitions().addProperty( "UseIntegrationNames",    "uin",      11, 
          (Boolean)USE_INTEGRATION_NAMES_DEFAULT, null );

    // UseTZTypes defaults to off, while PrettyPrint, which uses the same numeric code, defaults to
    // on.
    getDefinitions().addProperty( USE_TZ_TYPES_KEY,         "extz",     10,        
          (Boolean)USE_TZ_TYPES_DEFAULT, null );
  }
}
