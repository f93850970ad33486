package com.ibm.clpplus.ida;

import java.util.HashMap;
import java.util.Map;

/**
 * The arguments of one task run, made from the shell's name=value parameters. The task reads and
 * adds to this map while it runs, so a caller can read what it left (such as "apiVersion").
 */
public class TranslateAndAddFileParams extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public TranslateAndAddFileParams(Map<String, String> params) {
		super(params);
	}
}
