/*
 * Turns Salesforce field values into Boolean in three ways: readBoolean reads an XML element's
 * text and asks the buffer whether it is true, parseBoolean checks a character sequence against
 * fixed spellings, and matchBooleanLabel compares a string with the column's configured true and
 * false labels. convertValue returns its input unchanged, and fromCharSequence and rejectValue
 * hand off to the two parsing methods.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

/*default*/class BooleanConverter extends SForceValueConverter<Boolean>
{
	static String footprint = "$Revision$";

	/*default*/ static final SForceValueConverter<Boolean> INSTANCE = new BooleanConverter();

	/*default*/ BooleanConverter()
	{
		super();
	}

	public Boolean readBoolean(Object object, ColumnMetadata col, ReadContext context)
	{
		XmlTextBuffer text = (XmlTextBuffer) object;
		// readElementText may return null, and then the column value is SQL null instead of false.
		text = readElementText(context.reader, text);
		if (text == null)
		{
			return null;
		}
		return text.isTrue();
	}
	
	@Override
	public Object convertValue(Object object, ColumnMetadata col, ReadContext context)
	{
		return object;
	}	

	@Override
	public Boolean rejectValue(Object object, ColumnMetadata col, ReadContext context) throws ConversionException
	{
		return matchBooleanLabel(object, col, context);
	}		
	@Override
	public Boolean fromCharSequence(CharSequence csq, ColumnMetadata col, ReadContext context)
			throws ConversionException
	{
		return parseBoolean(csq, col, context);
	}

	public Boolean parseBoolean(CharSequence csq, ColumnMetadata col, ReadContext context)
	{
		Boolean ret = null;
		// Null or empty input gives null and no error; any other unknown text raises error 458.
		if (csq != null && csq.length() >= 1)
		{
			String prim;
			// Lowercasing first lets "TRUE", "T" or "F" match; for example "F" becomes "f" and
			// gives FALSE.
			prim = csq.toString().toLowerCase();
			if (prim.equals("1") || prim.equals("true") || prim.equals("t"))
			{
				ret = Boolean.TRUE;
			}
			else if (prim.equals("0") || prim.equals("false") || prim.equals("f"))
			{
				ret = Boolean.FALSE;
			}
			else
			{
				throw ErrorFactory.forCode(458);
			}
		}
		return ret;
	}
	
	public Boolean matchBooleanLabel(Object object, ColumnMetadata measure, ReadContext cntxt)
	{
		Boolean ret = null;
		// The object must be a String, or the cast fails.
		String scanned = (String) object;
		String plat;

		// The true label is checked first, so if both labels are the same string, a match gives
		// TRUE.
		plat = measure.getBooleanFormat().getTrueLabel();
		if (plat.equals(scanned))
		{
			ret = Boolean.TRUE;
		}
		else
		{
			plat = measure.getBooleanFormat().getFalseLabel();
			if (plat.equals(scanned))
			{
				ret = Boolean.FALSE;
			} 
			else 
			{
				throw ErrorFactory.forCode(458);
			}
		}
		return ret;
	}
}
