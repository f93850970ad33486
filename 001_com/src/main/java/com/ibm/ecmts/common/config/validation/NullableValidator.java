/*
 * Rejects a null property value unless the current call stack shows a clear operation, so clearing
 * a property can set it to null while other calls cannot.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.es.nuvo.common.Message;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class NullableValidator implements Validator {

	private final static Logger logger = Logger.getLogger(NullableValidator.class.getName());

	@Override
	public String getDescription() {
		return new Message("D0120E.NULL_INVALID_VAL").getFormattedText();
	}

	@Override
	public void validate(
			CFGAnnotation annotations,
			Repository repository,
			Object value, Method method) throws ValidationException {
		// The reported property name drops the first three characters of the method name; for
		// example setLogPath gives LogPath.
		if (value == null && !isClearCall()) 
			throw new ValidationException(new Message("D0119E.INVALID_VAL",new String[] { "null",
				method.getName().substring(3), getDescription() }), CFG.getLocale());

	}
	
	private boolean isClearCall() {
		// Any frame whose method name contains "clear" anywhere counts, such as clearAll,
		// including frames far up the stack.
		StackTraceElement [] trace = Thread.currentThread().getStackTrace();
		for (int i = 0; i < trace.length; i++) {
			StackTraceElement stackTraceElement = trace[i];
			if (stackTraceElement.getMethodName().indexOf("clear") >= 0)
				return true;
		}
		
		return false;
	}
}
