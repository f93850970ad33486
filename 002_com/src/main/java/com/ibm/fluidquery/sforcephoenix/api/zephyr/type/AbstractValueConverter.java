/*
 * Base class for the type converters that implement TypeHandler. The untyped entry points
 * toLiteral and toValue cast their arguments and hand off to the typed hooks toLiteralValue and
 * toStringValue, which by default return data.toString(). The asX accessors only unbox a value
 * that already has the matching wrapper type. Subclasses override the hooks, or the entry points
 * themselves, to add parsing, range checks and formatting.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.FieldContext;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeHandler;

import java.math.BigDecimal;

abstract public class AbstractValueConverter<T> implements TypeHandler
		{	
		static String footprint = "$Revision$";


		/**
		 * Coalesces a null value to the NULL literal.
		 */
		public 
			void 
		appendNullable 
			( StringBuilder buflvs
			, String v
			, FieldContext fieldCx
			)
			{	
			// fieldCx is never read, and the builder is changed in place rather than copied.
			if( v == null )
				buflvs.append( "<NULL>" );
			else
				buflvs.append( v );

			return;
			}

		/**
		 * Default hook behind toValue. A null data throws NullPointerException from toString().
		 */
		public
			Object
		toStringValue
			(	T data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return data.toString(); }

		///////////////////////////////////////////////////////////////////////
		// Conversion Support for SELECT
		///////////////////////////////////////////////////////////////////////

		public
			boolean
		asBoolean
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return (Boolean) data; }

		/**
		 * Each asX accessor only casts and unboxes. A different wrapper, such as a Long passed
		 * here, throws ClassCastException, and null throws NullPointerException on unboxing.
		 */
		public
			int
		asInt
			(	Object data
			, FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return (Integer) data; }
		
		public
			long
		asLong
			(	Object data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return (Long) data; }
		
		public
			double
		asDouble
			(	Object data
			, FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return (Double) data; }

		public
			BigDecimal
		asBigDecimal
			(	Object data
			, FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return (BigDecimal) data; }

		///////////////////////////////////////////////////////////////////////
		// Conversion Support for UPDATE
		///////////////////////////////////////////////////////////////////////
		
		/**
		 * Converts native value directly to plain java.lang.String.
		 */
		public Object toLiteralValue
			(	T data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ return data.toString(); }

		/**
		 * Whatever the arguments, this throws an unchecked RuntimeException rather than
		 * ConversionException.
		 */
		public Object rejectLongValue
			(	String column
			,	long data
			,	FieldContext fieldCx
			,	Connection2 connCx
			)
			throws ConversionException
			{ throw new RuntimeException( "getLongValue() not supported" ); }

		/**
		 * The casts are unchecked for T, but a fieldCx or connCx of the wrong class fails with
		 * ClassCastException before the hook runs.
		 */
		@Override
		public Object toLiteral
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return toLiteralValue( (T) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		/**
		 * Subclasses that override only toStringValue still change what this entry point returns.
		 */
		@Override
		public Object toValue
			(	Object data
			,	Object fieldCx
			,	Object connCx
			)
			throws ConversionException
			{ return toStringValue( (T) data, (FieldContext) fieldCx, (Connection2) connCx ); }

		}
