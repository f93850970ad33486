/*
 * Validates a property value by its declared type like TypeValidator, but without any sign check,
 * so zero and negative numbers are accepted. XML-typed values must contain an XML declaration.
 * OBJECT-typed values must be instances of the Integer, Long, Float or Boolean class that the
 * getter returns. A null value passes every branch.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class TypeValidatorNegativeValueAllowed implements Validator {

	private final static Logger logger = Logger.getLogger(TypeValidatorNegativeValueAllowed.class.getName());

	@Override
	public String getDescription() {
		return new Message("D0122E.TYPE_INVALID_VAL").getFormattedText();
	}

	@Override
	public void validate(
			CFGAnnotation annotations,
			Repository repository, 
			Object value, 
			Method method) throws ValidationException {
		// XML 
		// all objects accepted here. once an object passes all the standard validations against the object types, it just passes through fine.
		if (annotations.type()==CFGAnnotation.PropertyType.XML && value!=null && !isXML(value.toString())) 
			throw new ValidationException(new Message("D0119E.INVALID_VAL",new String[] { value.toString(), method.getName(), getDescription() }), CFG.getLocale());

		// Unlike TypeValidator, this branch has no value!=null guard of its own; each inner check
		// tests for null instead, with the same outcome.
		if (annotations.type()==CFGAnnotation.PropertyType.OBJECT) {
			// Integer
			if (method.getReturnType().equals(Integer.class) && value != null && !(value instanceof Integer)) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}
			
			// Long
			if (method.getReturnType().equals(Long.class) && value != null && !(value instanceof Long)) { 
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}

			// Float
			if (method.getReturnType().equals(Float.class) && value != null && !(value instanceof Float)) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}
			
			// Boolean
			if (method.getReturnType().equals(Boolean.class) && value != null && !(value instanceof Boolean)) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}
		}

	}
	
	private boolean isXML(String xml) {
		// A string counts as XML when it contains the declaration text anywhere, with no further
		// parsing.
		if(xml.indexOf("<?xml version=")>=0)
			return true;
		return false;
	}
}
