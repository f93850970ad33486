/*
 * Builds the fixed registry of server column types as public final fields. Each field comes from a
 * base-class factory method chosen by storage kind: boolean, string, long string, integer, date,
 * timestamp, time, binary, double or decimal. Every call passes an id, name and label from
 * SforceTypeCodes, an accessor or converter, and a length or precision where the kind needs one.
 * newColumnType supplies the SforceColumnType instances, passing this registry and the given
 * factory to the constructor, where the remaining attributes are derived from the type id. A
 * shared INSTANCE is created when the class loads.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.type.ColumnTypes;
import com.ibm.fluidquery.sforcephoenix.api.type.TextOptions;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeDescriptor;

public class SforceColumnTypes
  extends ColumnTypes<SforceColumnType>
  implements SforceTypeCodes
{
  /**
   * Instance fields initialize in declaration order during construction, so every entry exists
   * once the constructor returns; boolean takes a converter instead of an accessor and no length.
   */
  final public SforceColumnType checkbox = createBooleanType(BOOLEAN_TYPE_ID, BOOLEAN_TYPE_NAME, BOOLEAN_TYPE_LABEL, BooleanConverter.INSTANCE, null);

  /**
   * Text and text area share the 255 default length and default text options; only their ids,
   * names and labels differ.
   */
  final public SforceColumnType text = createStringType(STRING_TYPE_ID, STRING_TYPE_NAME, STRING_TYPE_LABEL, StringAccessor.ACCESSOR,
    TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  final public SforceColumnType textArea = createStringType(TEXTAREA_TYPE_ID, TEXTAREA_TYPE_NAME, TEXTAREA_TYPE_LABEL, StringAccessor.ACCESSOR,
    TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  /**
   * Id and reference both use ID_LENGTH, 18, the length alterAddForeignKey later requires of a
   * column it turns into a relationship.
   */
  final public SforceColumnType id = createStringType(ID_TYPE_ID, ID_TYPE_NAME, ID_TYPE_LABEL, StringAccessor.ACCESSOR, TextOptions.getDefault(), ID_LENGTH, null);

  final public SforceColumnType reference = createStringType(REFERENCE_TYPE_ID, REFERENCE_TYPE_NAME, REFERENCE_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), ID_LENGTH, null);

  /**
   * Auto-number values are read as strings with length 30.
   */
  final public SforceColumnType autoNumber = createStringType(AUTONUMBER_TYPE_ID, AUTONUMBER_TYPE_NAME, AUTONUMBER_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), 30, null);

  final public SforceColumnType url = createStringType(URL_TYPE_ID, URL_TYPE_NAME, URL_TYPE_LABEL, StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH,
    null);

  /**
   * Email and phone use their own fixed lengths, 80 and 40.
   */
  final public SforceColumnType email = createStringType(EMAIL_TYPE_ID, EMAIL_TYPE_NAME, EMAIL_TYPE_LABEL, StringAccessor.ACCESSOR,
    TextOptions.getDefault(), 80, null);

  final public SforceColumnType phone = createStringType(PHONE_TYPE_ID, PHONE_TYPE_NAME, PHONE_TYPE_LABEL, StringAccessor.ACCESSOR,
    TextOptions.getDefault(), 40, null);

  /**
   * Encrypted text uses ENCRYPTED_TEXT_LENGTH, 175, below the 255 default.
   */
  final public SforceColumnType encryptedText = createStringType(ENCRYPTEDTEXT_TYPE_ID, ENCRYPTEDTEXT_TYPE_NAME,
    ENCRYPTEDTEXT_TYPE_LABEL, StringAccessor.ACCESSOR, TextOptions.getDefault(), ENCRYPTED_TEXT_LENGTH, null);

  final public SforceColumnType picklist = createStringType(PICKLIST_TYPE_ID, PICKLIST_TYPE_NAME, PICKLIST_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  /**
   * Multi-select picklist values get length 4099 instead of the 255 default.
   */
  final public SforceColumnType multiPicklist = createStringType(MULTIPICKLIST_TYPE_ID, MULTIPICKLIST_TYPE_NAME,
    MULTIPICKLIST_TYPE_LABEL, StringAccessor.ACCESSOR, TextOptions.getDefault(), 4099, null);

  /**
   * Any type, combobox, data category group reference and location are all exposed as
   * default-length strings with the plain string accessor.
   */
  final public SforceColumnType anyType = createStringType(ANYTYPE_TYPE_ID, ANYTYPE_TYPE_NAME, ANYTYPE_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  final public SforceColumnType comboBox = createStringType(COMBOBOX_TYPE_ID, COMBOBOX_TYPE_NAME, COMBOBOX_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  final public SforceColumnType dataCategoryGroupReference = createStringType(DATACATEGORYGROUPREFERENCE_TYPE_ID,
    DATACATEGORYGROUPREFERENCE_TYPE_NAME, DATACATEGORYGROUPREFERENCE_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  final public SforceColumnType location = createStringType(LOCATION_TYPE_ID, LOCATION_TYPE_NAME, LOCATION_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  /**
   * Integer uses INT_PRECISION 9, the same precision SforceColumnType.configure sets for the int
   * id.
   */
  final public SforceColumnType integer = createIntegerType(INT_TYPE_ID, INT_TYPE_NAME, INT_TYPE_LABEL,
    IntegerAccessor.ACCESSOR, INT_PRECISION, null);

  final public SforceColumnType date = createDateType(DATE_TYPE_ID, DATE_TYPE_NAME, DATE_TYPE_LABEL, DateAccessor.ACCESSOR,
    null);

  /**
   * Date time and time go through converters rather than accessors and pass 0 as their numeric
   * argument.
   */
  final public SforceColumnType dateTime = createTimestampType(DATETIME_TYPE_ID, DATETIME_TYPE_NAME, DATETIME_TYPE_LABEL,
    DateTimeConverter.INSTANCE, 0, null);

  final public SforceColumnType time = createTimeType(TIME_TYPE_ID, TIME_TYPE_NAME, TIME_TYPE_LABEL,
    TimeConverter.INSTANCE, 0, null);

  /**
   * Binary values get BINARY_MAX_LENGTH, 5242880, as their length.
   */
  final public SforceColumnType base64 = createBinaryType(BASE64_TYPE_ID, BASE64_TYPE_NAME, BASE64_TYPE_LABEL,
    BlobAccessor.ACCESSOR, BINARY_MAX_LENGTH, null);

  /**
   * Double, currency double and percent double share the double accessor, but only double reports
   * java.sql.Types.DOUBLE from SforceColumnType.getSqlType.
   */
  final public SforceColumnType doubleNumber = createDoubleType(DOUBLE_TYPE_ID, DOUBLE_TYPE_NAME, DOUBLE_TYPE_LABEL,
    DoubleAccessor.ACCESSOR, null);

  /**
   * Number decimal, currency and percent read values through the BigDecimal accessor with
   * precision 18 and 0 as the last numeric argument; configure then gives them a scale range of 0
   * to 18.
   */
  final public SforceColumnType numberDecimal = createDecimalType(NUMBERDECIMAL_TYPE_ID, NUMBERDECIMAL_TYPE_NAME,
    NUMBERDECIMAL_TYPE_LABEL, SfAccessorBigDecimal.DECIMAL_ACCESSOR, DECIMAL_PRECISION, 0, null);

  final public SforceColumnType currency = createDecimalType(CURRENCY_TYPE_ID, CURRENCY_TYPE_NAME, CURRENCY_TYPE_LABEL,
    SfAccessorBigDecimal.DECIMAL_ACCESSOR, DECIMAL_PRECISION, 0, null);

  final public SforceColumnType percent = createDecimalType(PERCENT_TYPE_ID, PERCENT_TYPE_NAME, PERCENT_TYPE_LABEL,
    SfAccessorBigDecimal.DECIMAL_ACCESSOR, DECIMAL_PRECISION, 0, null);

  final public SforceColumnType currencyDouble = createDoubleType(CURRENCYDOUBLE_TYPE_ID, CURRENCYDOUBLE_TYPE_NAME,
    CURRENCYDOUBLE_TYPE_LABEL, DoubleAccessor.ACCESSOR, null);

  final public SforceColumnType percentDouble = createDoubleType(PERCENTDOUBLE_TYPE_ID, PERCENTDOUBLE_TYPE_NAME,
    PERCENTDOUBLE_TYPE_LABEL, DoubleAccessor.ACCESSOR, null);

  /**
   * Long text area and HTML use the long string factory with length 131072.
   */
  final public SforceColumnType longTextArea = createLongStringType(LONGTEXTAREA_TYPE_ID, LONGTEXTAREA_TYPE_NAME,
    LONGTEXTAREA_TYPE_LABEL, StringAccessor.ACCESSOR, TextOptions.getDefault(), LONG_TEXT_LENGTH, null);

  final public SforceColumnType html = createLongStringType(HTML_TYPE_ID, HTML_TYPE_NAME, HTML_TYPE_LABEL, StringAccessor.ACCESSOR,
    TextOptions.getDefault(), LONG_TEXT_LENGTH, null);

  /**
   * Unknown, id 0, is built like text: a default-length string with the plain string accessor.
   */
  final public SforceColumnType unknown = createStringType(UNKNOWN_TYPE_ID, UNKNOWN_TYPE_NAME, UNKNOWN_TYPE_LABEL,
    StringAccessor.ACCESSOR, TextOptions.getDefault(), DEFAULT_TEXT_LENGTH, null);

  /**
   * Static, so it is created once when the class loads, which runs the constructor and every
   * instance field initializer above.
   */
  final public static SforceColumnTypes INSTANCE = new SforceColumnTypes();

  @Override
  public SforceColumnType newColumnType(
    TypeDescriptor pTypeFactory)
  {
    // Each new column type receives this registry as its SforceColumnTypes argument together with
    // the given factory.
    return new SforceColumnType(this, pTypeFactory);
  }
}
