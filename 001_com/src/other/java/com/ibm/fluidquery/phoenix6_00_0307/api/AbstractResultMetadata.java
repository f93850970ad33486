package com.ibm.fluidquery.phoenix6_00_0307.api;

import com.ibm.fluidquery.phoenix6_00_0307.api.core.ActionRecord;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.Operation;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.Strings;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractColumn;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.AbstractResultContainer;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.ResultSetBase;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.XmlSerializable;
import com.ibm.fluidquery.phoenix6_00_0307.api.props.ConnectionProperties;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.ColumnType;
import com.ibm.fluidquery.phoenix6_00_0307.api.type.NumberBoxing;
import com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.ZephyrResultMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Result metadata backed by a Schema. It also keeps the optional base name, delay, connection
 * properties and recorded actions, and reads and writes them as XML attributes and Action
 * elements.
 */
public abstract class AbstractResultMetadata extends XmlSerializable {

	/* State fields */
	protected final Schema schema;
	protected final ConnectionProperties connectionProperties;
	protected String baseName;
	protected int delay;
	protected Map<String, String> connections = null;
	protected HashMap<Integer, List<ActionRecord>> actions = null;

	/* Well-known attribute names */
	public static final String DELETE_FLAG = "deleteFlag";
	public static final String TIMESTAMP = "timestamp";
	public static final String FORMATTING = "formatting";
	public static final String TRUNCATE = "truncate";
	public static final String BASE = "base";
	public static final String CONN = "conn";
	public static final String DELAY = "delay";

	public static final String ZEPHYR_NAMESPACE = "http://vendor.example/cloud/native/zephyr";
	public static final String ZEPHYR_PREFIX = "z";

	/**
	 * Constructs result metadata for a schema and its connection properties.
	 *
	 * @param schema Source schema
	 */
	public AbstractResultMetadata(ResultSetBase resultSet, Schema schema, ConnectionProperties connectionProperties) {
		super(resultSet);
		this.schema = schema;
		this.connectionProperties = connectionProperties;
		this.baseName = null;
		// -1 means no delay was set: getDelay then reports 1000 and writeAttributes leaves the
		// delay attribute out.
		this.delay = -1;
	}

	public final Schema getSchema() {
		return this.schema;
	}

	public final ConnectionProperties getConnectionProperties() {
		return this.connectionProperties;
	}

	public final String getBaseName() {
		return this.baseName;
	}

	public void setBaseName(String name) {
		this.baseName = name;
	}

	public void setDelay(int value) {
		// Any value below -1 is stored as -1, so setDelay(-5) behaves like "unset" and getDelay
		// returns 1000.
		this.delay = Math.max(-1, value);
	}

	public int getDelay() {
		return this.delay >= 0 ? this.delay : 1000;
	}

	// Persistence

	@Override
	protected void writeAttributes(XMLStreamWriter writer) throws XMLStreamException {
		// Declared here so child elements, such as a column's echoed attribute, can use the z
		// prefix.
		writer.writeNamespace(ZEPHYR_PREFIX, ZEPHYR_NAMESPACE);
		if (!Strings.isEmpty(this.baseName))
			writer.writeAttribute(BASE, this.baseName);
		if (this.delay >= 0)
			writer.writeAttribute(DELAY, Integer.toString(this.delay));
		if (this.connections != null) {
			// Connections are written as conn1, conn2, … with no gaps, because readAttributes
			// stops at the first missing number. The numbering follows HashMap iteration order,
			// not insertion order.
			int count = 0;
			for (Map.Entry<String, String> entry : this.connections.entrySet()) {
				writer.writeAttribute(CONN + (++count),
						entry.getKey() + ':' + entry.getValue());
			}
		}
	}

	@Override
	protected void writeActions(XMLStreamWriter writer) throws XMLStreamException {
		if (this.actions != null) {
			for (Map.Entry<Integer, List<ActionRecord>> entry : this.actions.entrySet()) {
				for (ActionRecord action : entry.getValue())
					action.write(writer, entry.getKey());
			}
		}
	}

	@Override
	public void readAttributes(XMLStreamReader reader) throws XMLStreamException {
		super.readAttributes(reader);
		String name = reader.getAttributeValue(null, BASE);
		this.baseName = Strings.isEmpty(name) ? null : name;
		this.delay = this.readIntAttribute(reader, null, DELAY, -1);
		// Reads conn1, conn2, … until one is absent. Each value is split at its first ':', so a
		// code must not contain ':' but the value may. A value with no ':' makes substring throw.
		for (int index = 1;; index++) {
			String value = reader.getAttributeValue(null, CONN + index);
			if (value == null)
				break;
			int cutAt = value.indexOf(':');
			String code = value.substring(0, cutAt);
			String text = value.substring(cutAt + 1);
			this.setConnection(code, text);
		}
	}

	@Override
	protected boolean readAction(XMLStreamReader reader) throws XMLStreamException {
		if (!reader.getLocalName().equals("Action"))
			return false;
		// A missing code attribute counts as 0. The operation attribute must name an Operation
		// constant.
		int type = this.readIntAttribute(reader, null, "code", 0);
		int operation = Operation.valueOf(reader.getAttributeValue(null,
				"operation")).ordinal();
		if (this.actions == null)
			this.actions = new HashMap<Integer, List<ActionRecord>>();
		// Key is operation ordinal * 1000 + code, e.g. ordinal 2 with code 7 gives 2007. Codes of
		// 1000 or more would fall into the next operation's range. writeActions hands this key
		// back to ActionRecord.write.
		List<ActionRecord> members = this.actions.get(operation * 1000 + type);
		if (members == null) {
			members = new LinkedList<ActionRecord>();
			this.actions.put(operation * 1000 + type, members);
		}
		members.add(ActionRecord.read(reader));
		return true;
	}

	// Connection metadata

	/**
	 * Sets an optional connection property.
	 * A null value only removes the property.
	 *
	 * @param code This code's field.
	 * @param value This code's value.
	 */
	public void setConnection(String code, String value) {
		// This also clears any array entries "code[n]", so a scalar replaces an array stored under
		// the same code.
		this.removeConnection(code);
		if (value == null)
			return;

		if (this.connections == null)
			this.connections = new HashMap<String, String>();
		this.connections.put(code, value);
	}

	/**
	 * Sets a vector connection property.
	 *
	 * @param code This code's field.
	 * @param values The values to store.
	 */
	public void setConnectionArray(String code, String[] values) {
		// Clearing first drops every old element. Otherwise a shorter array would leave stale
		// entries past its end.
		this.removeConnection(code);
		if (values == null || values.length == 0)
			return;

		// Null elements are skipped without using up an index, so stored indexes stay consecutive
		// from 0. getConnection relies on that. An all-null or empty array stores nothing.
		int index = 0;
		for (String value : values) {
			if (value != null)
				this.setConnection(code + '[' + (index++) + ']', value);
		}
	}

	/**
	 * Queries an optional connection property.
	 *
	 * @param code This code's field.
	 * @return A String or String[] value.
	 */
	public Object getConnection(String code) {
		if (this.connections == null)
			return null;

		// A scalar value takes precedence over an array stored under the same code.
		String value = this.connections.get(code);
		if (value != null)
			return value;

		value = this.connections.get(code + "[0]");
		if (value == null)
			return null;

		ArrayList<String> values = new ArrayList<String>();
		// Collects code[0], code[1], … and stops at the first missing index.
		for (int i = 1; value != null; i++) {
			values.add(value);
			value = this.connections.get(code + '[' + i + ']');
		}
		return values.toArray(new String[values.size()]);
	}

	private final void removeConnection(String code) {
		if (this.connections == null)
			return;

		this.connections.remove(code);
		// Iterates over a copy of the key set, because removing from the map while iterating its
		// own key set would throw ConcurrentModificationException.
		for (String key : new HashSet<String>(this.connections.keySet())) {
			if (key.startsWith(code + '['))
				this.connections.remove(key);
		}
		// An empty map is dropped back to null, so writeAttributes writes no conn attributes and
		// getConnection returns null.
		if (this.connections.size() == 0)
			this.connections = null;
	}

	// Metadata

	/*
	 * Builds the result container and adds a nested metadata entry for each
	 * path, virtual, view or bulk property of the schema.
	 */
	protected ResultContainer buildMetadata() {
		ResultContainer container = (ResultContainer)this.newBuilder();
		container.setName(this.schema.getName().toUpperCase());
		List<ZephyrResultMetadata> additional = new ArrayList<ZephyrResultMetadata>();
		// Resetting viewMap makes the next addView recreate both viewMap and viewNames. Views from
		// an earlier build therefore do not carry over.
		this.viewMap = null;
		for (Map.Entry<String, String> entry : this.schema.getProperties().entrySet()) {
			String key = entry.getKey();
			if (!(key.endsWith("*path1") ||
				  key.endsWith("*virtual") ||
				  key.endsWith("*view") ||
				  key.endsWith("*bulk"))) {
				continue;
			}
			// The path is the property key up to its first '*', e.g. "ORDERS*view" gives "ORDERS".
			String path = key.substring(0, key.indexOf('*'));
			if (key.endsWith("*view"))
				this.addView(path, entry.getValue());
			additional.add(new ZephyrResultMetadata(container, this.schema.getProperties(), path));
		}
		if (additional.size() > 0)
			container.addAll(additional);
		return container;
	}

	private Map<String, String> viewMap = null;

	private Set<String> viewNames = null;

	/**
	 * Retrieves a copy of the view definitions.
	 *
	 * @return A map of paths and their view options, or null if no
	 * views are defined.
	 */
	public final Map<String, String> getViews() {
		if (this.viewMap == null)
			return null;
		// Returns a copy in insertion order, so callers cannot change the stored views.
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.putAll(this.viewMap);
		return map;
	}

	public final void addView(String path, String options) {
		if (this.viewMap == null) {
			this.viewMap = new LinkedHashMap<String, String>();
			this.viewNames = new HashSet<String>();
		}
		this.viewMap.put(path, options);
		// Names are stored upper-cased so isView matches paths regardless of case. viewMap keeps
		// the original spelling.
		this.viewNames.add(path.toUpperCase());
	}

	public final boolean isView(String path) {
		return this.viewMap != null && this.viewNames.contains(path.toUpperCase());
	}

	@Override
	protected AbstractResultContainer newBuilder() {
		return new ResultContainer(this);
	}

	/**
	 * Retrieves the number of columns in the metadata.
	 *
	 * @return Number of columns as an integer.
	 */
	@Override
	public int getColumnCount() {
		// With no schema this reports 0 columns. The per-column accessors still read schema
		// directly.
		return this.schema == null ? 0 : this.schema.getColumns().size();
	}

	@Override
	public String getColumnName(int column) {
		return this.schema.getColumns().get(column).getName();
	}

	@Override
	public int size() {
		return this.getColumnCount();
	}

	/**
	 * Retrieves the column index position. Returns the given column unchanged.
	 *
	 * @return The given column index.
	 */
	@Override
	public int getIndex(int column) {
		return column;
	}

	@Override
	public String getColumnLabel(int column) {
		return this.schema.getColumns().get(column).getLabel();
	}

	/**
	 * Retrieves the type for a Result column.
	 *
	 * @param column A column within this object.
	 * @return Column's type id as an integer.
	 */
	@Override
	public int getColumnType(int column) {
		return this.schema.getColumns().get(column).getColumnType();
	}

	public int getPrecision(int column) {
		return this.schema.getColumns().get(column).getPrecision();
	}

	/**
	 * Retrieves the type for a Result column.
	 *
	 * @param column A column within this object.
	 * @return Column type information.
	 */
	public ColumnType getColumnTypeInfo(int column) {
		return this.schema.getColumns().get(column).getTypeObject();
	}

	/**
	 * Retrieves the scale for a Result column.
	 *
	 * @param column A column within this object.
	 * @return Column scale as an Integer.
	 */
	@Override
	public Integer getScale(int column) {
		return this.schema.getColumns().get(column).getScale();
	}

	/**
	 * Retrieves whether a column can have NULL values.
	 *
	 * @param column A column within this object.
	 * @return 1 if the column can have NULL values, else 0.
	 */
	@Override
	public Integer getNullable(int column) {
		return this.schema.getColumns().get(column).isNullable() ? 1 : 0;
	}

	/**
	 * Retrieves the schema containing a table.
	 *
	 * @param column A column within this object.
	 * @return Always null.
	 */
	@Override
	public String getTypeSchemaName(int column) {
		return null;
	}

	/**
	 * Retrieves whether a column has auto-increment.
	 *
	 * @param column A column within this object.
	 * @return Whether a column has auto-increment.
	 */
	@Override
	public Boolean isAutoIncrement(int column) {
		return this.schema.getColumns().get(column).isAutoIncrement();
	}

	/**
	 * Retrieves whether a column is signed.
	 *
	 * @param column A column within this object.
	 * @return True if a column is signed.
	 */
	@Override
	public Boolean isSigned(int column) {
		return this.schema.getColumns().get(column).isSigned();
	}

	/**
	 * Retrieves whether a column is read only.
	 *
	 * @param column A column within this object.
	 * @return Always false.
	 */
	@Override
	public Boolean isReadOnly(int column) {
		return false;
	}

	/**
	 * Retrieves whether a column is searchable.
	 *
	 * @param column A column within this object.
	 * @return True if a column is searchable.
	 */
	@Override
	public Boolean isSearchable(int column) {
		return this.schema.getColumns().get(column).isSearchable();
	}

	@Override
	public String getColumnDisplayName(int column) {
		return this.getColumnName(column);
	}

	@Override
	public Integer getColumnDisplaySize(int column) {
		return this.schema.getColumns().get(column).getDisplaySize();
	}

	/**
	 * Retrieves the decimal digits (if any) of precision.
	 *
	 * @param column A column within this object.
	 * @return Decimal precision as an Integer.
	 */
	@Override
	public Integer getDecimalDigits(int column) {
		return this.schema.getColumns().get(column).getDecimalDigits();
	}

	/**
	 * Retrieves the radix (if any) of precision.
	 *
	 * @param column A column within this object.
	 * @return Radix precision as an Integer.
	 */
	@Override
	public Integer getNumPrecisionRadix(int column) {
		// Only the listed type codes report radix 10 and code 60 reports radix 2. Every other type
		// gets null.
		switch (this.getColumnType(column)) {
			case -6:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 25:
				return NumberBoxing.box(10);

			case 60:
				return NumberBoxing.box(2);
		}
		return null;
	}

	/**
	 * Retrieves the octet length scale of a character column.
	 *
	 * @param column A column within this object.
	 * @return Represents the length of a column types octet length scale
	 * as an Integer.
	 */
	@Override
	public Integer getCharOctetLength(int column) {
		return this.schema.getColumns().get(column).getCharOctetLength();
	}

	/**
	 * Retrieves the column size of a given column.
	 *
	 * @param column A given column.
	 * @return The column size as an Integer.
	 */
	@Override
	public Integer getColumnSize(AbstractColumn column) {
		// A precision of 0 is treated as unset, and the column's default precision is used
		// instead.
		return column.getPrecisionValue() == 0 ? column.getDefaultPrecision() :
			column.getPrecisionValue();
	}

	/**
	 * Retrieves the column decimal digits given a column.
	 *
	 * @param column A given column.
	 * @return The decimal digits as Integer.
	 */
	@Override
	public Integer getDecimalDigits(AbstractColumn column) {
		// Scale is reported only for the listed type codes. Every other type gets null.
		switch (column.getSqlType()) {
			case -6:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 25:
			case 92:
			case 93:
			case 94:
			case 95:
				return NumberBoxing.box(column.getScaleValue());
		}
		return null;
	}

	/**
	 * Retrieves the row count.
	 *
	 * @return Number of rows in the Result query.
	 */
	@Override
	public abstract int getRowCount();

	/**
	 * Retrieves the table name that produced this result.
	 *
	 * @return Table name.
	 */
	@Override
	public abstract String getTableName();

	/**
	 * Retrieves the schema that contains this result.
	 *
	 * @return Name of the owner entity.
	 */
	@Override
	public abstract String getSchemaName();

	/**
	 * Retrieves the catalog that contains this result.
	 *
	 * @return Name of the container entity.
	 */
	@Override
	public abstract String getCatalogName();

	/**
	 * Sets the actions stored for result data modifications.
	 *
	 * @param actions Action lists keyed by operation ordinal * 1000
	 * plus the action code.
	 */
	public void setActions(HashMap<Integer, List<ActionRecord>> actions) {
		this.actions = actions;
	}

	public HashMap<Integer, List<ActionRecord>> getActions() {
		return this.actions;
	}

}
