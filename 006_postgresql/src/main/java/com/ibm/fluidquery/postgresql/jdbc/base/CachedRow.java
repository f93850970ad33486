package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The parameters of one execution: input values, output values (callable statements) and the
 * parameter descriptions the server sent.
 */
public class CachedRow {
	public ParameterValue[] inputValues;
	public ParameterValue[] outputValues;
	public FieldDescriptor[] fields;
	public String typeSignature;

	public CachedRow(int count) {
		inputValues = new ParameterValue[count];
		outputValues = new ParameterValue[count];
		fields = new FieldDescriptor[count];
	}

	public int parameterCount() {
		return inputValues.length;
	}

	public FieldDescriptor getField(int i) {
		return i < fields.length ? fields[i] : null;
	}

	public void setField(int i, FieldDescriptor f) {
		if (i < fields.length)
			fields[i] = f;
	}

	/** Input parameter index (from 1) of the row; the SparkSQL driver's batches hold one row each. */
	public ParameterValue getValue(int index, int batch) throws java.sql.SQLException {
		return inputValues[index - 1];
	}
}
