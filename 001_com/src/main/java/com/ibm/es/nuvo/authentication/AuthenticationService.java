/*
 * Contract for the holder of the admin, API and search login modules. It also answers whether
 * shutdown is allowed and keeps errors by id for later retrieval.
 */
package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;

public interface AuthenticationService {
  public AuthenticationModule getAdminModule();
  public AuthenticationModule getApiModule();
  public AuthenticationModule getSearchModule();
  public void setAdminModule(AuthenticationModule module);
  public void setApiModule(AuthenticationModule module);
  public void setSearchModule(AuthenticationModule module);
  public boolean isShutdownAllowed();
  public ExtendedException retrieveLastError(String id);
  public void insertLastError(String id, ExtendedException error);
}
