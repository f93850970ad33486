/*
 * Acts as the single AuthenticationService. It holds the admin, API and search login modules in
 * three slots. The first getInstance fills the API slot and builds the admin module from the
 * stored AuthenticationData. The search slot is not filled here and stays null until
 * setSearchModule is called. Shutdown is allowed when shutdown.txt exists in the config directory.
 * Errors are kept per id until retrieved once.
 */
package com.ibm.es.nuvo.authentication;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.validation.ValidationException;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.SettingsConfigurationManager;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthenticationManager implements AuthenticationService {
  // Logger
  private static String s_className = (AuthenticationManager.class).getName();
  private static final Logger s_logger = Logger.getLogger(s_className);

  public static final String AuthenticationSessionIdAttributeName = "nuvo.j_session_id";
  private static final String ShutdownFileName = "shutdown.txt";

  // singleton
  private static AuthenticationManager authenticationManager = null;

  // authentication modules
  private AuthenticationModule adminModule = null;
  private AuthenticationModule apiModule = null;
  private AuthenticationModule searchModule = null;

  // storage map for error information retrieval between statements
  private HashMap<String, ExtendedException> errorMap = new HashMap<String, ExtendedException>();

  /**
   * This method is synchronized, so concurrent first calls create only one instance. The API
   * module is set before the admin module is attempted.
   */
  public static synchronized AuthenticationManager getInstance() {
    if (authenticationManager == null) {
      // create the internal instance
      authenticationManager = new AuthenticationManager();

      // configure the modules
      authenticationManager.setApiModule(new APIAuthenticationModule());

      SettingsConfigurationManager configMgr = SettingsConfigurationManager.getConfigurationManager();
      AuthenticationData authData = (AuthenticationData) configMgr
          .getSettings(SettingsConfigurationManager.SettingsType.AuthenticationData);
      try {
        AuthenticationData.AuthenticationType authType = authData.getAuthenticationType();
        AuthenticationModule authModule = null;
        // PropertyFile is the only type, so authModule stays null only when authType is null. In
        // that case setAdminModule stores null.
        if (authType == AuthenticationData.AuthenticationType.PropertyFile) {
          authModule = new PropertyFileAuthenticationModule(authData.getUserId(), authData
              .getPassword());
        }
        // If decrypting the stored password throws, the error is logged and the admin slot stays
        // null. Later calls still return the same instance and do not retry.
        authenticationManager.setAdminModule(authModule);
      } catch (ExtendedException e) {
        s_logger.log(Level.SEVERE, e.getFormattedText(true));
        // the admin module stays unset
      }
    }
    return authenticationManager;
  }

  private AuthenticationManager() {

  }

  @Override
  public AuthenticationModule getAdminModule() {
    return this.adminModule;
  }

  @Override
  public AuthenticationModule getApiModule() {
    return this.apiModule;
  }

  @Override
  public AuthenticationModule getSearchModule() {
    return this.searchModule;
  }

  @Override
  public void setAdminModule(AuthenticationModule module) {
    this.adminModule = module;
  }

  @Override
  public void setApiModule(AuthenticationModule module) {
    this.apiModule = module;
  }

  @Override
  public void setSearchModule(AuthenticationModule module) {
    this.searchModule = module;
  }

  @Override
  public boolean isShutdownAllowed() {
    String shutdownFileName = "";
    try {
      // If the config path lookup fails, the name keeps its initial value.
      shutdownFileName = CFG.System().getConfigPath() + File.separator + ShutdownFileName;
    } catch (ValidationException e) {
      // There was some kind of problem, just use the empty filename
    }
    File shutdownFile = new File(shutdownFileName);
    return shutdownFile.exists();
  }

  @Override
  public synchronized ExtendedException retrieveLastError(String id) {
    // remove hands back the error for this id and drops it, so a second call for the same id
    // returns null. A new insertLastError for an id replaces any error not yet retrieved.
    return this.errorMap.remove(id);
  }

  @Override
  public synchronized void insertLastError(String id, ExtendedException error) {
    this.errorMap.put(id, error);
  }

}
