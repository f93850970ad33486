/*
 * Contract for one login source: its default and current credentials, its server host and port,
 * password generation from a user id and seed, and password checks.
 */
package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;

public interface AuthenticationModule {
  public String getDefaultUserId();
  public String getDefaultPassword();
  public String getUserId();
  public String getPassword();
  public String getServerHostName();
  public int getServerPort();
  public String generatePassword(String userId, String seed) throws ExtendedException;
  public boolean doesPasswordExist();
  public boolean isDefaultLogin() throws ExtendedException;
}
