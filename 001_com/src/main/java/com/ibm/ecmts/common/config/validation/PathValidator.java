/*
 * Accepts a null value or a String naming an existing file system path. A missing path is created
 * with mkdirs during validation. The invalid-value exception is thrown only if the value is not a
 * String, or if the path still does not exist after that attempt.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.io.File;
import java.lang.reflect.Method;

public class PathValidator implements Validator {

	@Override
	public String getDescription() {
		return new Message("D0121E.PATH_INVALID_VAL").getFormattedText();
	}

	@Override
	public void validate(CFGAnnotation annotations, Repository repository, Object value, Method method) throws ValidationException {

		if (value == null)
			return;

		if (!(value instanceof String) || !new File((String) value).exists()) {
			File path = (value instanceof String) ? new File((String) value) : null;
			if (path != null)
				path.mkdirs();
			if (path == null || !path.exists())
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { value.toString(), method.getName().substring(3), getDescription() }),
						CFG.getLocale());
		}

	}

}
