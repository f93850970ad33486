/*
 * Describes one result column tied to a schema. Its type comes from the schema's column types,
 * either looked up by name or rebuilt with an explicit size and scale. Its boolean settings live
 * as bits in the inherited flags field, and those bits are written to and read back from XML
 * attributes next to the inherited column attributes. The truncate mode is a two-bit field whose
 * unset state defers to a conversion context. A formatting pattern is kept as text and compiled
 * lazily on first use.
 */
package com.ibm.fluidquery.phoenix6_00_0307.api;

import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractTable;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.PropertyKey;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.TypeText;

import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class ResultColumn extends AbstractColumn {

	/* State fields */
	protected final Schema schema;
	protected TypeText columnType;
	private String patternText = null;
	/**
	 * Records that getPattern has already run, so a null result is cached as well as a compiled
	 * one.
	 */
	private boolean patternCompiled = false;
	private Pattern pattern = null;

	/**
	 * Constructs a column for the named schema column.
	 *
	 * @param table The owning table.
	 * @param name The column name.
	 */
    public ResultColumn(AbstractTable table, String name) {
    	super(table, name);
		// The owning table's metadata must be a TableMetadata, or the cast fails.
		this.schema = ((TableMetadata)table.getMetadata()).getSchema();
		// The type is found by the column name, and typeInfo is taken from that type.
		this.columnType = this.schema.getColumns().getTypeByName(name);
		this.typeInfo = this.columnType.getTypeInfo();
	}

    /**
	 * Constructs a column with an explicit type, size and scale.
	 *
	 * @param table The owning table.
	 * @param type The type name.
	 * @param name The column name.
	 * @param size The column size.
	 * @param scale The column scale.
	 */
    public ResultColumn(AbstractTable table,
    	    String type, String name, long size, int scale) {
		super(table, name);
		this.schema = ((TableMetadata)table.getMetadata()).getSchema();
		this.setTypeName(type);
		// setSize looks the type up again by column name and may replace it with one built from
		// the given size and scale.
		this.setSize(name, size, scale);
    }

    /**
     * The copy shares the source's columnType and options references, and the pattern is compiled
     * again on first use.
     */
    protected ResultColumn(TableMetadata table, ResultColumn column) {
		super(table, column);
		this.schema = table.getSchema();
		this.columnType = column.columnType;
		this.patternText = column.patternText;
		this.options = column.options;
	}

    @Override
	protected ResultColumn copyWith(Map<PropertyKey, String> changes,
		boolean addToParent, int index) {
    	return (ResultColumn)this.copyWith(new ResultColumn(
			(TableMetadata)this.table, this), changes, addToParent, index);
    }

    /**
     * For SQL types 1 and 2, the given size (cast to int) and scale are kept; every other type
     * takes size and scale from the looked-up type, and length always mirrors size.
     */
    public void setSize(String name, long size, int scale) {
    	this.columnType = this.schema.getColumns().getTypeByName(name);
    	switch (this.columnType.getSqlType()) {
    		case 1:
    		case 2:
    			this.size = (int)size;
    			this.scale = scale;
        		this.length = this.size;
    			break;
    		default:
    			this.size = this.columnType.getSizeValue();
    			this.scale = this.columnType.getScaleValue();
        		this.length = this.size;
    			break;
    	}
    	// A new type is created only when none was set or the size or scale differs. For example,
    	// a type 2 column with type size 10, scale 0 called with 20 and 2 gets a new type of size
    	// 20, scale 2.
    	if (this.typeInfo == null ||
    			this.columnType.getSizeValue() != this.size ||
    			this.columnType.getScaleValue() != this.scale) {
    		this.columnType = this.schema.getColumns().createType(
    			this.columnType.getTypeCode(), this.columnType.getTypeCode(),
    			Long.valueOf(this.size), Integer.valueOf(this.scale), null);
    	}
    	this.typeInfo = this.columnType.getTypeInfo();
    }

    @Override
    public boolean isSameColumn(AbstractColumn column) {
    	if (!super.isSameColumn(column))
    		return false;

    	// Only runs once the inherited comparison has passed; two columns then also need equal
    	// pattern texts.
    	if (!(column instanceof ResultColumn))
    		return false;

    	ResultColumn resultColumn = (ResultColumn)column;
    	return isEqual(this.patternText, resultColumn.patternText);
    }

    /*
	 * Returns the JDBC type of this column.
	 */
    @Override
	public int getType() {
		return this.columnType.getTypeCode();
	}

    /*
	 * Returns the type of this column.
	 */
	public TypeText getTypeObject() {
		return this.columnType;
	}

	/*
	 * Returns the Schema referenced by this column.
	 */
	public final Schema getSchema() {
		return this.schema;
	}

    @Override
	protected void writeColumn(XMLStreamWriter writer) throws XMLStreamException {
		super.writeColumn(writer);
		// Each flag is written only when set, so a missing attribute reads back as false.
		if (this.isDeleteFlag())
			writer.writeAttribute(AbstractResultMetadata.DELETE_FLAG, "true");
		if (this.isTimestamp())
			writer.writeAttribute(AbstractResultMetadata.TIMESTAMP, "true");
		if (this.isEchoed())
			writer.writeAttribute(AbstractResultMetadata.ZEPHYR_NAMESPACE, "echoed", "true");
		if (this.patternText != null)
			writer.writeAttribute(AbstractResultMetadata.FORMATTING, this.patternText);
		// bits 20-21 of the flags hold the truncate mode
		if ((this.flags & 0x300000) == 0x100000)
			writer.writeAttribute(AbstractResultMetadata.TRUNCATE, "asis");
		else if ((this.flags & 0x300000) == 0x200000)
			writer.writeAttribute(AbstractResultMetadata.TRUNCATE, "asnull");
		else if ((this.flags & 0x300000) == 0x300000)
			writer.writeAttribute(AbstractResultMetadata.TRUNCATE, "trim");
	}

	@Override
	protected void readColumn(XMLStreamReader reader) throws XMLStreamException {
		super.readColumn(reader);
		this.setTimestamp(this.readBooleanAttribute(reader,
			null, AbstractResultMetadata.TIMESTAMP, false));
		this.setDeleteFlag(this.readBooleanAttribute(reader,
			null, AbstractResultMetadata.DELETE_FLAG, false));
		this.setEchoed(this.readBooleanAttribute(reader,
			AbstractResultMetadata.ZEPHYR_NAMESPACE, "echoed", false));
		// A missing attribute gives whatever TypeText.normalize returns for null.
		this.setPatternText(reader.getAttributeValue(null, "formatting"));
		String text = reader.getAttributeValue(null, "truncate");
		// A missing or unrecognised truncate value leaves the current truncate bits unchanged.
		if ("asis".equals(text))
			this.setTruncateMode(0x100000);
		else if ("asnull".equals(text))
			this.setTruncateMode(0x200000);
		else if ("trim".equals(text))
			this.setTruncateMode(0x300000);
	}

	public boolean isDeleteFlag() {
		return (this.flags & 0x4000) != 0;
	}

	public void setDeleteFlag(boolean value) {
		// The bit is cleared first and then set again when value is true; & binds tighter than |,
		// so no other flag bits change.
		this.flags = this.flags & ~0x4000 | (value ? 0x4000 : 0);
	}

	public boolean isTimestamp() {
		return (this.flags & 0x2000) != 0;
	}

	public void setTimestamp(boolean value) {
		this.flags = this.flags & ~0x2000 | (value ? 0x2000 : 0);
	}

	public void setPatternText(String text) {
		this.patternText = TypeText.normalize(text);
	}

	public String getPatternText() {
		return this.patternText;
	}

	public Pattern getPattern() {
		if (!this.patternCompiled) {
			// Only text beginning with "~" is compiled, using the rest as a regular expression;
			// "~\\d+" compiles "\\d+". Any other text gives no pattern.
			if (this.patternText != null && this.patternText.startsWith("~"))
				this.pattern = Pattern.compile(this.patternText.substring(1));
			else
				this.pattern = null;
			// Set only after a successful compile, so an invalid expression throws again on the
			// next call.
			this.patternCompiled = true;
		}
		return this.pattern;
	}

	/**
	 * Marks a column as being echoed.
	 *
	 * @param value True if the column is echoed.
	 */
	public void setEchoed(boolean value) {
		this.flags = this.flags & ~0x800000 | (value ? 0x800000 : 0);
	}

	/**
	 * Returns true if the column is marked as being echoed.
	 *
	 * @return True if the column is echoed.
	 */
	public boolean isEchoed() {
		return (this.flags & 0x800000) != 0;
	}

	public void setFlag24(boolean value) {
		this.flags = this.flags & ~0x1000000 | (value ? 0x1000000 : 0);
	}

	public boolean isFlag24() {
		return (this.flags & 0x1000000) != 0;
	}

	public void setFlag25(boolean value) {
		this.flags = this.flags & ~0x2000000 | (value ? 0x2000000 : 0);
	}

	public boolean isFlag25() {
		return (this.flags & 0x2000000) != 0;
	}

	public void setFlag26(boolean value) {
		this.flags = this.flags & ~0x4000000 | (value ? 0x4000000 : 0);
	}

	public boolean isFlag26() {
		return (this.flags & 0x4000000) != 0;
	}

	public void setFlag27(boolean value) {
		this.flags = this.flags & ~0x8000000 | (value ? 0x8000000 : 0);
	}

	public boolean isFlag27() {
		return (this.flags & 0x8000000) != 0;
	}

	public boolean isAsIs(ConversionContext context) {
		return this.matchesTruncate(context, 0x100000, 0);
	}

	public boolean isAsNull(ConversionContext context) {
		return this.matchesTruncate(context, 0x200000, 1);
	}

	public boolean isTrim(ConversionContext context) {
		return this.matchesTruncate(context, 0x300000, 2);
	}

	/**
	 * When no truncate mode is stored on the column and a context is given, the context's
	 * truncateMethod option decides (0 as-is, 1 as-null, 2 trim). With the bits at 0 and option 1,
	 * isAsNull is true and isAsIs is false; otherwise the stored bits must equal flag.
	 */
	private final boolean matchesTruncate(ConversionContext context, int flag, int option) {
		if (context != null &&
				(this.flags & 0x300000) == 0 &&
				context.getOptions().getInteger("truncateMethod").intValue() == option) {
			return true;
		}
		return (this.flags & 0x300000) == flag;
	}

	public void setTruncateMode(int flag) {
		// The value is masked to bits 20-21, so other flags survive. Passing 0 clears the mode and
		// hands the choice back to the context.
		this.flags = this.flags & ~0x300000 | (flag & 0x300000);
	}

}
