/*
 * Validates a String holding several directory paths separated by the platform path separator.
 * Each path must be the wildcard * or an existing absolute directory, optionally wrapped in single
 * or double quotes. isPathValid records the reason for a failure in the description field, and
 * getDescription returns it for the exception message. The field therefore holds a meaningful
 * reason only after a failed check.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.io.File;
import java.lang.reflect.Method;

public class PathListValidator implements Validator {

	private String description;

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void validate(CFGAnnotation annotations, Repository repository, Object value, Method method) throws ValidationException {

		if (value == null)
			return;

		if (value instanceof String) {
			String v = (String) value;
			// On Unix "/a:/b" yields two paths; an empty string yields one empty path, which
			// fails.
			String paths [] = v.split(File.pathSeparator);
			for (String path : paths) {
				if(!isPathValid(path)) {
					throw new ValidationException(
							new Message("D0119E.INVALID_VAL", new String[] { path, method.getName().substring(3), getDescription() }),
							CFG.getLocale());
				}
			}
		} else {
			throw new ValidationException(
					new Message("D0119E.INVALID_VAL", new String[] { value.getClass().getName(), method.getName().substring(3), "Wrong object type is accepted by PathListValidator method (expected String)" }),
					CFG.getLocale());
		}

	}

	private boolean isPathValid(String path) {
		// A quoted path such as '/opt/idx' has its outer quotes removed before it is checked.
		if(path.matches("'.+'|\".+\"")) {
			path = path.substring(1, path.length() - 1);
		}
		if(path == null || path.length() == 0) {
			description = "Empty path is not supported";
			return false;
		}
		if(path.equals("*")) {
			return true;
		}
		File directory = new File(path);
		if(!directory.isDirectory() || !directory.exists()) {
			description = "The target path not exists or it's not a directory";
			return false;
		}
		if(!directory.isAbsolute()) {
			description = "Provided directory \"" + directory + "\" is either not absolute path or not in canonical form";
			return false;
		}
		return true;
	}
}
