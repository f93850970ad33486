/*
 * Stand-in for the commons JSON library's exception (not served): a JSON text that does not parse,
 * or a member that is missing or of another type.
 */
package org.apache.commons.json;

public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
