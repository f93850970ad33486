package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.SettingsConfigurationManager;

/**
 * Manages the API password. It keeps a reference to the current AuthenticationData settings and
 * writes changes back through the configuration manager.
 */
public class APIAuthenticationModule extends DefaultAuthenticationModule {
  private AuthenticationData authData = null;

  public APIAuthenticationModule() {
    // prepare the configuration manager for use.
    SettingsConfigurationManager configMgr = SettingsConfigurationManager.getConfigurationManager();
    this.authData = (AuthenticationData) configMgr
        .getSettings(SettingsConfigurationManager.SettingsType.AuthenticationData);
  }

  /**
   * The new password is set on the current object first, because saveData copies it from there
   * into a fresh update copy.
   */
  @Override
  public String generatePassword(String userId, String seed) throws ExtendedException {
    // generate the password
    String newPass = super.generatePassword(userId, seed);

    // store the new api password and save it
    synchronized (this) {
      this.authData.setApiPassword(newPass);
      this.saveData();
    }

    // return the password
    return newPass;
  }

  @Override
  public boolean doesPasswordExist() {
    return this.authData.doesApiPasswordExist();
  }

  @Override
  public String getPassword() {
    try {
      return this.authData.getApiPassword();
    } catch (ExtendedException e) {
      // A decryption failure is reported as no password (null).
      return null;
    }
  }

  @Override
  public String getUserId() {
    // API logins have no user id.
    return null;
  }

  /**
   * Synchronized so that two saves don't interleave. The sequence is: fetch an update copy, set
   * the password on it, commit it, then point at the committed copy.
   */
  private synchronized void saveData() throws ExtendedException {
    // prepare the configuration manager for use.
    SettingsConfigurationManager configMgr = SettingsConfigurationManager.getConfigurationManager();

    // get the authentication data object that is a copy of the data in the system.
    AuthenticationData newAuthData = (AuthenticationData) configMgr
        .getSettingsForUpdate(SettingsConfigurationManager.SettingsType.AuthenticationData);

    // change the password on the new copy.
    newAuthData.setApiPassword(this.authData.getApiPassword());

    // update the system with the new copy.
    configMgr.updateStateObject(SettingsConfigurationManager.SettingsType.AuthenticationData,
        newAuthData);

    // replace the existing pointer with the pointer to the new one.
    this.authData = newAuthData;
  }
}
