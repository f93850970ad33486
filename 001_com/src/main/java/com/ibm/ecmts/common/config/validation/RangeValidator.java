/*
 * Checks that an Integer property lies within inclusive bounds fixed at construction; for example,
 * with RangeValidator(1, 10), 0 and 11 fail while 1 and 10 pass.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class RangeValidator implements Validator {

	private final static Logger logger = Logger.getLogger(RangeValidator.class.getName());

	private int min;
	private int max;
	
	public RangeValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String getDescription() {
		// The bounds are formatted into the description, so the error message shows the allowed
		// range.
		return new Message("D0124E.RANGE_INVALID_VAL", new Integer[] { min, max }).getFormattedText();
	}

	@Override
	public void validate(
			CFGAnnotation annotations,
			Repository repository, 
			Object value, 
			Method method) throws ValidationException {
		
		// Only OBJECT-typed properties are checked; any other property type is rejected outright.
		// Under OBJECT only getters returning Integer are range-checked, so other return types
		// pass.
		if (annotations.type()==CFGAnnotation.PropertyType.OBJECT) {
			// Integer
			if (method.getReturnType().equals(Integer.class) && value != null && 
				(!(value instanceof Integer) || ((Integer)value) < min || ((Integer)value) > max)) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
			}
		} else {
			throw new ValidationException(
					new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
					CFG.getLocale());
		}
		

	}
}
