package com.ibm.clpplus.ida;

import com.ibm.clpplus.util.MessageUtil;

import java.util.Arrays;

/**
 * A failed task: refused parameters (a code below with the names concerned) or an error reported
 * by the analytics server (its message and errorMessageCode).
 */
public class UDXException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final Integer INCOMPATIBLE_PARAMS = 1;
	public static final Integer MISSING_PARAMS = 2;
	public static final Integer UNKNOWN_PARAMS = 3;
	public static final Integer NOT_BOOLEAN = 4;
	public static final Integer UNSUPPORTED_FORMAT = 5;

	private final int code;

	public UDXException(String message, int code) {
		super(message);
		this.code = code;
	}

	/** The message is the text CLI_ERR_<code> with the args listed. */
	public UDXException(int code, String... args) {
		this(MessageUtil.getMRIString("CLI_ERR_" + code,
				IdaUtils.join(", ", Arrays.asList(args))), code);
	}

	public int getCode() {
		return code;
	}
}
