/*
 * Defines the shared constants for server field types: for each of 30 types a distinct id from 0x0
 * to 0x1d, a name and a label, followed by length, precision and size limits. SforceColumnType and
 * SforceColumnTypes implement the interface to use the constants unqualified. The ids drive the
 * switches in configure and getSqlType, while names, labels and lengths go into the registry's
 * factory calls. Fields declared in an interface are implicitly public, static and final, so every
 * implementing class sees the same values. ID_LENGTH 18 is the length used for id and reference
 * columns, and DECIMAL_PRECISION 18 is both the precision and the maximum scale of the
 * decimal-style types.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Salesforce field type IDs, names and labels.
 */
public interface SforceTypeCodes
{
  // ==================================
  // Field: Salesforce API Type Labels
  // ==================================
  /**
   * Unknown type (wildcard). 0x0
   */
  static final int UNKNOWN_TYPE_ID = 0x0;

  /**
   * Names and labels can differ in more than case, as with BINARY for base64, CHECKBOX for
   * boolean, NUMBER for double and TEXT for string.
   */
  static final String UNKNOWN_TYPE_NAME = "unknown";

  static final String UNKNOWN_TYPE_LABEL = "UNKNOWN";

  /**
   * Picklist. 0x1
   */
  static final int PICKLIST_TYPE_ID = 0x1;

  static final String PICKLIST_TYPE_NAME = "picklist";

  static final String PICKLIST_TYPE_LABEL = "PICKLIST";

  /**
   * Multi-choice picklist. 0x2
   */
  static final int MULTIPICKLIST_TYPE_ID = 0x2;

  static final String MULTIPICKLIST_TYPE_NAME = "multipicklist";

  static final String MULTIPICKLIST_TYPE_LABEL = "MULTISELECTPICKLIST";

  /**
   * ComboBox. 0x3
   */
  static final int COMBOBOX_TYPE_ID = 0x3;

  static final String COMBOBOX_TYPE_NAME = "combobox";

  static final String COMBOBOX_TYPE_LABEL = "COMBOBOX";

  /**
   * Reference, a foreign key to another object. 0x4
   */
  static final int REFERENCE_TYPE_ID = 0x4;

  static final String REFERENCE_TYPE_NAME = "reference";

  static final String REFERENCE_TYPE_LABEL = "REFERENCE";

  /**
   * Base64 binary data. 0x5
   */
  static final int BASE64_TYPE_ID = 0x5;

  static final String BASE64_TYPE_NAME = "base64";

  static final String BASE64_TYPE_LABEL = "BINARY";

  /**
   * Boolean. 0x6
   */
  static final int BOOLEAN_TYPE_ID = 0x6;

  static final String BOOLEAN_TYPE_NAME = "boolean";

  static final String BOOLEAN_TYPE_LABEL = "CHECKBOX";

  /**
   * Currency. 0x7
   */
  static final int CURRENCY_TYPE_ID = 0x7;

  static final String CURRENCY_TYPE_NAME = "currency";

  static final String CURRENCY_TYPE_LABEL = "CURRENCY";

  /**
   * Text area. 0x8
   */
  static final int TEXTAREA_TYPE_ID = 0x08;

  static final String TEXTAREA_TYPE_NAME = "textarea";

  static final String TEXTAREA_TYPE_LABEL = "TEXTAREA";

  /**
   * Integer. 0x9
   */
  static final int INT_TYPE_ID = 0x09;

  static final String INT_TYPE_NAME = "int";

  static final String INT_TYPE_LABEL = "INT";

  /**
   * Double. 0xa
   */
  static final int DOUBLE_TYPE_ID = 0x0a;

  static final String DOUBLE_TYPE_NAME = "double";

  /**
   * The double type carries label NUMBER, while the decimal type further down uses NUMBERDECIMAL.
   */
  static final String DOUBLE_TYPE_LABEL = "NUMBER";

  /**
   * Percent. 0xb
   */
  static final int PERCENT_TYPE_ID = 0x0b;

  static final String PERCENT_TYPE_NAME = "percent";

  static final String PERCENT_TYPE_LABEL = "PERCENT";

  /**
   * Phone. 0xc
   */
  static final int PHONE_TYPE_ID = 0x0c;

  static final String PHONE_TYPE_NAME = "phone";

  static final String PHONE_TYPE_LABEL = "PHONE";

  /**
   * ID. 0xd
   */
  static final int ID_TYPE_ID = 0x0d;

  static final String ID_TYPE_NAME = "id";

  static final String ID_TYPE_LABEL = "ID";

  /**
   * Date. 0xe
   */
  static final int DATE_TYPE_ID = 0x0e;

  static final String DATE_TYPE_NAME = "date";

  static final String DATE_TYPE_LABEL = "DATE";

  /**
   * Time. 0xf
   */
  static final int TIME_TYPE_ID = 0x0f;

  static final String TIME_TYPE_NAME = "time";

  static final String TIME_TYPE_LABEL = "TIME";

  /**
   * Date time. 0x10
   */
  static final int DATETIME_TYPE_ID = 0x10;

  static final String DATETIME_TYPE_NAME = "datetime";

  static final String DATETIME_TYPE_LABEL = "DATETIME";

  /**
   * URL. 0x11
   */
  static final int URL_TYPE_ID = 0x11;

  static final String URL_TYPE_NAME = "url";

  static final String URL_TYPE_LABEL = "URL";

  /**
   * Email. 0x12
   */
  static final int EMAIL_TYPE_ID = 0x12;

  static final String EMAIL_TYPE_NAME = "email";

  static final String EMAIL_TYPE_LABEL = "EMAIL";

  /**
   * Encrypted string. 0x13
   */
  static final int ENCRYPTEDTEXT_TYPE_ID = 0x13;

  static final String ENCRYPTEDTEXT_TYPE_NAME = "encryptedstring";

  static final String ENCRYPTEDTEXT_TYPE_LABEL = "ENCRYPTEDTEXT";

  /**
   * Data Category Group Reference. 0x14
   */
  static final int DATACATEGORYGROUPREFERENCE_TYPE_ID = 0x14;

  static final String DATACATEGORYGROUPREFERENCE_TYPE_NAME = "datacategorygroupreference";

  static final String DATACATEGORYGROUPREFERENCE_TYPE_LABEL = "DATACATEGORYGROUPREFERENCE";

  /**
   * Location. 0x15
   */
  static final int LOCATION_TYPE_ID = 0x15;

  static final String LOCATION_TYPE_NAME = "location";

  static final String LOCATION_TYPE_LABEL = "LOCATION";

  /**
   * String. 0x16
   */
  static final int STRING_TYPE_ID = 0x16;

  static final String STRING_TYPE_NAME = "string";

  static final String STRING_TYPE_LABEL = "TEXT";

  /**
   * HTML. 0x17
   */
  static final int HTML_TYPE_ID = 0x17;

  static final String HTML_TYPE_NAME = "html";

  static final String HTML_TYPE_LABEL = "HTML";

  /**
   * Long text area. 0x18
   */
  static final int LONGTEXTAREA_TYPE_ID = 0x18;

  static final String LONGTEXTAREA_TYPE_NAME = "longtextarea";

  static final String LONGTEXTAREA_TYPE_LABEL = "LONGTEXTAREA";

  /**
   * AUTONUMBER. 0x19
   */
  static final int AUTONUMBER_TYPE_ID = 0x19;

  static final String AUTONUMBER_TYPE_NAME = "autonumber";

  static final String AUTONUMBER_TYPE_LABEL = "AUTONUMBER";

  /**
   * Currency (double). 0x1a
   */
  static final int CURRENCYDOUBLE_TYPE_ID = 0x1a;

  /**
   * The names of the currency double, percent double, number decimal and any type entries are
   * camel case, unlike the all-lower-case names above.
   */
  static final String CURRENCYDOUBLE_TYPE_NAME = "currencyDouble";

  static final String CURRENCYDOUBLE_TYPE_LABEL = "CURRENCYDOUBLE";

  /**
   * Percent (double). 0x1b
   */
  static final int PERCENTDOUBLE_TYPE_ID = 0x1b;

  static final String PERCENTDOUBLE_TYPE_NAME = "percentDouble";

  static final String PERCENTDOUBLE_TYPE_LABEL = "PERCENTDOUBLE";

  /**
   * Decimal number. 0x1c
   */
  static final int NUMBERDECIMAL_TYPE_ID = 0x1c;

  static final String NUMBERDECIMAL_TYPE_NAME = "numberDecimal";

  static final String NUMBERDECIMAL_TYPE_LABEL = "NUMBERDECIMAL";

  /**
   * AnyType. 0x1d
   */
  static final int ANYTYPE_TYPE_ID = 0x1d;

  static final String ANYTYPE_TYPE_NAME = "anyType";

  static final String ANYTYPE_TYPE_LABEL = "ANYTYPE";

  /***
   * ID field length in bytes / number of code points.
   */
  static final int ID_LENGTH = 18;

  /**
   * Precision for decimals.
   */
  static final int DECIMAL_PRECISION = 18;

  /**
   * Length for most string entries in SforceColumnTypes, including text, text area, URL, picklist
   * and unknown.
   */
  static final int DEFAULT_TEXT_LENGTH = 255;

  /**
   * Length of the encrypted text registry entry.
   */
  static final int ENCRYPTED_TEXT_LENGTH = 175;

  /**
   * Length of the long text area and HTML entries.
   */
  static final int LONG_TEXT_LENGTH = 131072;

  static final int DEFAULT_BUFFER_SIZE = 256;

  /**
   * alterAddForeignKey cuts relationship names longer than this to their first 40 characters.
   */
  static final int RELATIONSHIP_NAME_LENGTH = 40;

  // 5 MB.
  static final int BINARY_MAX_LENGTH = 5242880;

  /**
   * Precision of the integer type, used both by its registry entry and by configure, which also
   * fixes its scale at 0.
   */
  static final int INT_PRECISION = 9;

  static final String TO_LABEL = "TOLABEL";

  /**
   * Big integer
   */
  static final String BIGINT_TYPE_LABEL = "BIGINT";
}
