/*
 * Relaxes TypeValidator so that zero is a valid Integer, Long or Float value while negatives stay
 * invalid. It reuses the inherited validate as a first pass. Its own non-negative checks apply
 * only to values the parent rejected. Its getDescription supplies the zero-allowed message text.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class TypeValidatorZeroValueAllowed extends TypeValidator {

	private final static Logger logger = Logger.getLogger(TypeValidatorZeroValueAllowed.class.getName());

	@Override
	public String getDescription() {
		return new Message("D0128E.TYPE_INVALID_VAL_ZERO_ALLOWED").getFormattedText();
	}

	@Override
	public void validate(
			CFGAnnotation annotations,
			Repository repository, 
			Object value, 
			Method method) throws ValidationException {

		// The parent check runs first. Only when it throws are the looser non-negative checks
		// applied. For OBJECT types, if none of them throws, the parent's exception is
		// discarded; for other types, an XML failure included, it is rethrown.
		try {
			// Because getDescription is overridden, the parent's exceptions, including any that
			// are rethrown, also carry the zero-allowed description.
			super.validate(annotations, repository, value, method);
		} catch(ValidationException e) {
			// Example: Integer 0 fails the parent's positive check, passes the check below and is
			// accepted; Integer -3 fails both and throws.
			if (annotations.type()==CFGAnnotation.PropertyType.OBJECT && value!=null) {
				// Integer
				if (method.getReturnType().equals(Integer.class) && value != null && 
					(!(value instanceof Integer) || ((Integer)value) < 0)) {
					throw new ValidationException(
							new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
							CFG.getLocale());
				}

				// Long
				if (method.getReturnType().equals(Long.class) && value != null && 
					(!(value instanceof Long) || (Long)value < 0)) {
					throw new ValidationException(
							new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
							CFG.getLocale());
				}

				// Float
				if (method.getReturnType().equals(Float.class) && value != null && 
					(!(value instanceof Float) || (Float)value < 0)) {
					throw new ValidationException(
							new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
							CFG.getLocale());
				}
			} else if (annotations.type()!=CFGAnnotation.PropertyType.OBJECT) {
				throw e;
			}
		}
	}
}
