package com.ibm.ecmts.client.api;

/**
 * A request to the server failed. The main error code is the key of the server's message (e.g.
 * "A0133E.INVALID.USERID.PASSWORD"), or D0056E.CONNECT_ERROR when nothing answered.
 */
public class GeneralClientException extends Exception {
  private static final long serialVersionUID = 1L;

  private final String mainErrorCode;

  public GeneralClientException(String mainErrorCode, String message, Throwable cause) {
    super(message, cause);
    this.mainErrorCode = mainErrorCode;
  }

  public String getMainErrorCode() {
    return mainErrorCode;
  }
}
