package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * A SparkSQL column value of text of any length, gathered in a CharAccumulator.
 */
public abstract class BaseStringValue extends ColumnDataBase {
	public CharAccumulator accumulator;
	/** Set while the accumulator holds the current value. */
	public boolean accumulatorOpen;

	protected BaseStringValue(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public void clearValue() {
		super.clearValue();
		accumulatorOpen = false;
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull || accumulator == null || !accumulatorOpen)
			return null;
		String s = accumulator.toString();
		return maxSize > 0 && s.length() > maxSize ? s.substring(0, maxSize) : s;
	}

	/**
	 * The date whose fields are those of date read in the zone of cal (the default zone without
	 * one).
	 */
	public Date applyCalendar(Date date, Calendar cal, boolean ignored) {
		if (date == null || cal == null)
			return date;
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		Calendar target = (Calendar) cal.clone();
		target.clear();
		target.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return new Date(target.getTimeInMillis());
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof BaseStringValue) {
			BaseStringValue s = (BaseStringValue) source;
			if (s.accumulator != null && s.accumulatorOpen) {
				accumulator = new CharAccumulator(16, null);
				char[] chars = s.accumulator.toString().toCharArray();
				accumulator.append(chars, 0, chars.length);
				accumulatorOpen = true;
			}
		}
	}
}
