package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * Records which module raised the error, so a handler can tell which login failed. The module may
 * be null.
 */
public class AuthenticationException extends ExtendedException {
  private static final long serialVersionUID = -3344924878263764463L;
  private AuthenticationModule module = null;

  /**
   * Create an AuthenticationException from a new message.
   * 
   * @param messageIn
   */
  public AuthenticationException(Message messageIn, AuthenticationModule module) {
    super(messageIn);
    this.module = module;
  }

  /**
   * Create an AuthenticationException from a new message and a chained throwable.
   * 
   * @param messageIn
   * @param cause
   */
  public AuthenticationException(Message messageIn, Throwable cause, AuthenticationModule module) {
    super(messageIn, cause);
    this.module = module;
  }

  /**
   * Create an AuthenticationException from a chained throwable.
   * 
   * @param cause
   */
  public AuthenticationException(Throwable cause, AuthenticationModule module) {
    super(cause);
    this.module = module;
  }

  public AuthenticationModule getErrorModule() {
    return this.module;
  }
}
