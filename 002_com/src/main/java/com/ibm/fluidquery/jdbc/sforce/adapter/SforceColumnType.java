/*
 * Describes one server field type as a JDBC column type. The constructor hands the registry and
 * type factory to the base class, then configure derives the per-type attributes from the type id
 * in one pass. That pass sets the Metadata API field type used when deploying fields, whether
 * values sort, precision and scale limits, a flags word, and nullability, updateability and
 * auto-number markers. getSqlType replaces the base SQL code for a single type, and the getters
 * return the stored values unchanged.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeDescriptor;
import com.sforce.soap._2006._04.metadata.FieldType;

public class SforceColumnType
  extends ColumnType
  implements SforceTypeCodes
{
  /**
   * Package-private, so instances are made only inside this package, as
   * SforceColumnTypes.newColumnType does.
   */
  SforceColumnType(
    SforceColumnTypes pType,
    TypeDescriptor pTypeFactory)
  {
    super(pType, pTypeFactory);
    // Runs after this class's field initializers, so defaults such as flags 1023 and updateable
    // true are already set and each switch case only overrides what differs for its type.
    configure();
  }

  /**
   * Stored in typeParams for the text types whose declaration takes a single length; see the last
   * switch in configure.
   */
  static final String PARAM_LENGTH = "LENGTH";

  /**
   * Stored in typeParams for the decimal-backed and double-backed numeric types, which take a
   * precision and a scale as two comma-separated parameters.
   */
  static final String PARAM_PRECISION_SCALE = "PRECISION,SCALE";

  private String typeParams = null;

  private boolean autoNumber = false;

  private boolean updateable = true;

  /**
   * Stays -1 for every type except id, where configure sets 0.
   */
  private int minValue = -1;

  /**
   * Default flags word, kept by types without their own value; reference and id use 899, boolean
   * uses 771, and configure clears bit 0x40 when the type is not creatable.
   */
  private int flags = 1023;

  private boolean reference = false;

  private boolean idType = false;

  private FieldType fieldType;

  private int precision = 0;

  /**
   * Null unless configure sets a scale range: 0 to 18 for the decimal-style types, 0 to 0 for int
   * and datetime.
   */
  private Integer minScale = null;

  private Integer maxScale = null;

  /**
   * Has no initializer, but configure always assigns it before the constructor returns.
   */
  private boolean sortable;

  public boolean isIdType()
  {
    return idType;
  }

  public boolean isReference()
  {
    return reference;
  }

  public String getTypeParams()
  {
    return typeParams;
  }

  public boolean isAutoNumber()
  {
    return autoNumber;
  }

  public boolean isUpdateable()
  {
    return updateable;
  }

  public int getMinValue()
  {
    return minValue;
  }

  public int getFlags()
  {
    return flags;
  }

  public FieldType getFieldType()
  {
    return fieldType;
  }

  public boolean isSortable()
  {
    return sortable;
  }

  public int getPrecision()
  {
    return precision;
  }

  @Override
  public Integer getMinScale()
  {
    return minScale;
  }

  @Override
  public Integer getMaxScale()
  {
    return maxScale;
  }

  /***
   * Private methods
   **/
  private void configure()
  {
    // Metadata API field type
    switch (getTypeId())
    {
    // Picklist, multipicklist, reference, encrypted text and location map to no Metadata API field
    // type, the same result the default branch gives.
    case PICKLIST_TYPE_ID:
      fieldType = null;
      break;
    case MULTIPICKLIST_TYPE_ID:
      fieldType = null;
      break;
    case REFERENCE_TYPE_ID:
      fieldType = null;
      break;
    case BOOLEAN_TYPE_ID:
      fieldType = FieldType.CHECKBOX;
      break;
    // The decimal-backed and double-backed currency types both deploy as CURRENCY; the number and
    // percent pairs below follow the same pattern.
    case CURRENCY_TYPE_ID:
    case CURRENCYDOUBLE_TYPE_ID:
      fieldType = FieldType.CURRENCY;
      break;
    case TEXTAREA_TYPE_ID:
      fieldType = FieldType.TEXT_AREA;
      break;
    case INT_TYPE_ID:
      fieldType = FieldType.NUMBER;
      break;
    case DOUBLE_TYPE_ID:
    case NUMBERDECIMAL_TYPE_ID:
      fieldType = FieldType.NUMBER;
      break;
    case PERCENT_TYPE_ID:
    case PERCENTDOUBLE_TYPE_ID:
      fieldType = FieldType.PERCENT;
      break;
    case PHONE_TYPE_ID:
      fieldType = FieldType.PHONE;
      break;
    case DATE_TYPE_ID:
      fieldType = FieldType.DATE;
      break;
    case DATETIME_TYPE_ID:
      fieldType = FieldType.DATE_TIME;
      break;
    case URL_TYPE_ID:
      fieldType = FieldType.URL;
      break;
    case EMAIL_TYPE_ID:
      fieldType = FieldType.EMAIL;
      break;
    case ENCRYPTEDTEXT_TYPE_ID:
      fieldType = null;
      break;
    case LOCATION_TYPE_ID:
      fieldType = null;
      break;
    case STRING_TYPE_ID:
      fieldType = FieldType.TEXT;
      break;
    case HTML_TYPE_ID:
      fieldType = FieldType.HTML;
      break;
    case LONGTEXTAREA_TYPE_ID:
      fieldType = FieldType.LONG_TEXT_AREA;
      break;
    case AUTONUMBER_TYPE_ID:
      fieldType = FieldType.AUTO_NUMBER;
      break;
    // Among the defined codes this covers unknown, combobox, base64, id, time, data category group
    // reference and anyType, which all leave fieldType null.
    default:
      fieldType = null;
      break;
    }

    // Sortable
    switch (getTypeId())
    {
    case REFERENCE_TYPE_ID:
    case BASE64_TYPE_ID:
    case BOOLEAN_TYPE_ID:
    case CURRENCY_TYPE_ID:
    case TEXTAREA_TYPE_ID:
    case INT_TYPE_ID:
    case DOUBLE_TYPE_ID:
    case PERCENT_TYPE_ID:
    case PHONE_TYPE_ID:
    case ID_TYPE_ID:
    case DATE_TYPE_ID:
    case TIME_TYPE_ID:
    case DATETIME_TYPE_ID:
    case CURRENCYDOUBLE_TYPE_ID:
    case PERCENTDOUBLE_TYPE_ID:
    case NUMBERDECIMAL_TYPE_ID:
      // Most text types, such as string, picklist, email and URL, are not listed and fall to the
      // default, so they are sortable.
      sortable = false;
      break;
    default:
      sortable = true;
    }

    // Set before the attribute switch so per-type cases can override it; types with no precision
    // case, such as string or URL, keep the base class default.
    precision = getDefaultPrecision();

    // Flags and type attributes
    switch (getTypeId())
    {
    // Reference and id share flags 899; only id also becomes non-nullable, non-updateable, idType
    // and minValue 0.
    case REFERENCE_TYPE_ID:
      flags = 899;
      reference = true;
      break;
    // A boolean column is non-nullable with precision 1 and its own flags value 771.
    case BOOLEAN_TYPE_ID:
      nullable = false;
      precision = 1;
      flags = 771;
      break;
    case CURRENCY_TYPE_ID:
    case DOUBLE_TYPE_ID:
    case PERCENT_TYPE_ID:
    case CURRENCYDOUBLE_TYPE_ID:
    case PERCENTDOUBLE_TYPE_ID:
    case NUMBERDECIMAL_TYPE_ID:
      // For example a double column ends with precision 18, scale range 0 to 18 and type
      // parameters PRECISION,SCALE, while its SQL code is chosen separately in getSqlType.
      typeParams = PARAM_PRECISION_SCALE;
      caseSensitive = false;
      autoIncrement = false;
      precision = DECIMAL_PRECISION;
      minScale = 0;
      maxScale = DECIMAL_PRECISION;
      break;
    // Int takes no type parameters; precision is 9 and scale is fixed at 0.
    case INT_TYPE_ID:
      caseSensitive = false;
      autoIncrement = false;
      precision = INT_PRECISION;
      minScale = 0;
      maxScale = 0;
      break;
    case ID_TYPE_ID:
      nullable = false;
      updateable = false;
      minValue = 0;
      flags = 899;
      idType = true;
      break;
    case DATE_TYPE_ID:
      precision = 10;
      break;
    case TIME_TYPE_ID:
      precision = 8;
      break;
    case DATETIME_TYPE_ID:
      precision = 19;
      minScale = 0;
      maxScale = 0;
      break;
    // Only these four text types get the LENGTH parameter; text area, URL, email, phone and
    // picklist keep typeParams null.
    case ENCRYPTEDTEXT_TYPE_ID:
    case STRING_TYPE_ID:
    case HTML_TYPE_ID:
    case LONGTEXTAREA_TYPE_ID:
      typeParams = PARAM_LENGTH;
      break;
    // Auto-number columns are marked non-nullable, not updateable, autoNumber and autoIncrement.
    case AUTONUMBER_TYPE_ID:
      nullable = false;
      updateable = false;
      autoNumber = true;
      autoIncrement = true;
      break;
    default:
      break;
    }

    // Limits
    if (!isCreatable())
    {
      // Of the flag values set above only the 1023 default has this bit, so 1023 becomes 959; 899
      // and 771 already have it clear and stay unchanged.
      flags &= ~0x40; // Default is creatable
    }
  }

  @Override
  public int getSqlType()
  {
    // Only the double type replaces the base SQL type code, using java.sql.Types.DOUBLE.
    switch (getTypeId())
    {
    // Currency double and percent double are not listed, so they keep the base SQL type even
    // though their registry entries use the double accessor.
    case DOUBLE_TYPE_ID:
      return java.sql.Types.DOUBLE;
    default:
      return super.getSqlType();
    }
  }
}
