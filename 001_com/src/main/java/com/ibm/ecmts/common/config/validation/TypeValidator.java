/*
 * Validates a property value by its declared type. XML-typed values must contain an XML
 * declaration. OBJECT-typed values must match the getter's return type, and Integer, Long and
 * Float must also be strictly positive. Other property types and null values pass.
 * TypeValidatorZeroValueAllowed extends this class and relies on these exceptions to decide when
 * its looser checks apply.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class TypeValidator implements Validator {

	private final static Logger logger = Logger.getLogger(TypeValidator.class.getName());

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
		if (annotations.type()==CFGAnnotation.PropertyType.XML && value!=null && !isXML(value.toString())) 
			throw new ValidationException(new Message("D0119E.INVALID_VAL",new String[] { value.toString(), method.getName(), getDescription() }), CFG.getLocale());

		if (annotations.type()==CFGAnnotation.PropertyType.OBJECT && value!=null) {
			// Integer
			if (method.getReturnType().equals(Integer.class) && value != null && (!(value instanceof Integer) || ((Integer)value) <= 0)) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}
			
			// Long
			if (method.getReturnType().equals(Long.class) && value != null && (!(value instanceof Long) || (Long)value <= 0)) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}

			// Float
			if (method.getReturnType().equals(Float.class) && value != null && (!(value instanceof Float) || (Float)value <= 0)) {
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
		// Only the presence of the declaration text anywhere in the string is tested; the rest of
		// the document is not parsed.
		if(xml.indexOf("<?xml version=")>=0)
			return true;
		return false;
	}
}
