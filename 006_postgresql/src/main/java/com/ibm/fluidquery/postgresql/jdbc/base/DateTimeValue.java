/*
 * Carries date and time fields without a zone, so one value can become a Date, Time or Timestamp
 * in whichever calendar zone the caller gives. Values come from field arguments, a Calendar, a
 * Timestamp or text through parse; fill turns the fields back into a cleared Calendar, mapping
 * years of 0 and below to the BC era.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Date and time fields without a zone; year 0 and below are BC years, months count from 0 as in
 * Calendar.
 */
public class DateTimeValue {
	/**
	 * The defaults are 1970-01-01 00:00:00; year 0 stands for 1 BC and -1 for 2 BC.
	 */
	int year = 1970, month, day = 1, hour, minute, second, nanos;

	public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int nanos) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.nanos = nanos;
	}

	/** The fields of the calendar's time in its zone, with the nanoseconds given. */
	public DateTimeValue(Calendar cal, int nanos) {
		// The BC era maps to non-positive years: calendar year 44 BC gives 1 - 44 = -43.
		this(cal.get(Calendar.ERA) == java.util.GregorianCalendar.BC ? 1 - cal.get(Calendar.YEAR) : cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
				cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), nanos);
	}

	/** The epoch milliseconds of the fields in the default zone. */
	public long getMillis() {
		// Passing null to fill selects the default zone; nanoseconds are cut to whole
		// milliseconds.
		return fill(null, true, true).getTimeInMillis();
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	public int getNanos() {
		return nanos;
	}

	public static DateTimeValue of(Timestamp ts) {
		return of(ts, null);
	}

	/** The fields of the timestamp in the calendar's zone (the default zone without one). */
	public static DateTimeValue of(Timestamp ts, Calendar cal) {
		// The clone keeps setTimeInMillis from changing the caller's calendar.
		Calendar c = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
		c.setTimeInMillis(ts.getTime());
		int year = c.get(Calendar.ERA) == java.util.GregorianCalendar.BC ? 1 - c.get(Calendar.YEAR) : c.get(Calendar.YEAR);
		return new DateTimeValue(year, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), ts.getNanos());
	}

	/**
	 * Parses "yyyy-mm-dd", "hh:mm:ss[.fff]" or both separated by a blank or 'T'; a trailing zone
	 * offset is ignored and " BC" marks a BC year. Returns null for other text.
	 */
	public static DateTimeValue parse(String text) {
		String s = text.trim();
		boolean bc = s.endsWith(" BC");
		if (bc)
			s = s.substring(0, s.length() - 3);
		// Missing parts keep these defaults: time-only text falls on 1970-01-01, date-only text on
		// midnight.
		DateTimeValue v = new DateTimeValue(1970, 0, 1, 0, 0, 0, 0);
		try {
			String date = null, time = null;
			// A blank is tried before 'T', and it must come after position 0; "2021-03-04
			// 05:06:07.5" splits into "2021-03-04" and "05:06:07.5".
			int sep = s.indexOf(' ') > 0 ? s.indexOf(' ') : s.indexOf('T');
			if (sep > 0) {
				date = s.substring(0, sep);
				time = s.substring(sep + 1);
			} else if (s.indexOf(':') > 0) {
				time = s;
			} else {
				date = s;
			}
			if (date != null) {
				String[] p = date.split("-");
				// A year written with a leading minus gives four parts and makes the text
				// unparseable.
				if (p.length != 3)
					return null;
				v.year = Integer.parseInt(p[0]);
				v.month = Integer.parseInt(p[1]) - 1;
				v.day = Integer.parseInt(p[2]);
				if (bc)
					v.year = 1 - v.year;
			}
			if (time != null) {
				// Either a '+' or the last '-' marks the offset; "10:00:00-05:30" is cut at 8 to
				// "10:00:00".
				int zone = Math.max(time.indexOf('+'), time.lastIndexOf('-'));
				if (zone > 0)
					time = time.substring(0, zone);
				String[] p = time.split(":");
				v.hour = Integer.parseInt(p[0]);
				v.minute = Integer.parseInt(p[1]);
				if (p.length > 2) {
					String sec = p[2];
					int dot = sec.indexOf('.');
					if (dot >= 0) {
						// The fraction is padded or cut to nine digits: ".5" becomes 500000000 ns.
						String frac = (sec.substring(dot + 1) + "000000000").substring(0, 9);
						v.nanos = Integer.parseInt(frac);
						sec = sec.substring(0, dot);
					}
					v.second = Integer.parseInt(sec);
				}
			}
			return v;
		} catch (RuntimeException e) {
			// Bad numbers or too few time parts end up here, so callers get null instead of an
			// exception.
			return null;
		}
	}

	private Calendar fill(Calendar cal, boolean withDate, boolean withTime) {
		Calendar c = cal == null ? Calendar.getInstance() : (Calendar) cal.clone();
		// Clearing zeroes every field, including milliseconds, while keeping the calendar's zone.
		c.clear();
		if (withDate) {
			if (year <= 0) {
				c.set(Calendar.ERA, java.util.GregorianCalendar.BC);
				c.set(Calendar.YEAR, 1 - year);
			} else {
				c.set(Calendar.YEAR, year);
			}
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
		} else {
			// Time-only values are placed on 1970-01-01.
			c.set(1970, 0, 1);
		}
		if (withTime) {
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			// Sub-millisecond digits are dropped here; toTimestamp puts them back with setNanos.
			c.set(Calendar.MILLISECOND, nanos / 1000000);
		}
		return c;
	}

	public Date toDate(Calendar cal) {
		return new Date(fill(cal, true, false).getTimeInMillis());
	}

	public Time toTime(Calendar cal) {
		return new Time(fill(cal, false, true).getTimeInMillis());
	}

	public Timestamp toTimestamp(Calendar cal) {
		Timestamp ts = new Timestamp(fill(cal, true, true).getTimeInMillis());
		ts.setNanos(nanos);
		return ts;
	}

	@Override
	public String toString() {
		return toTimestamp(null).toString();
	}
}
