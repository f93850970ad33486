/*
 * Stand-in for the JSON library org.apache.commons.json (not served on Maven Central): the
 * checked exception of a failed parse or of a missing or mistyped value.
 */
package org.apache.commons.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}
}
