/*
 * Holds the stored login settings: the admin user id and password, an API password, the
 * authentication type and a server name and port. It writes them as XML under
 * authentication/id_list/id, with the passwords encrypted. loadFrom reads that XML back, but the
 * passwords stay in their encrypted form in the temp fields. They are decrypted only when
 * getPassword, getApiPassword or writeTo runs. The file lives in the configured config directory.
 */
package com.ibm.es.nuvo.authentication;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.validation.ValidationException;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.SettingsObject;
import com.ibm.es.nuvo.inyo.util.InyoLogger;
import com.ibm.es.nuvo.util.Encryption;
import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseTree;
import com.ibm.es.nuvo.util.parser.Parser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class AuthenticationData implements SettingsObject {
  // which <element> container these print under
  private static final String AuthElement = "authentication";

  // which XML tags under <authentication> container
  private static final String IdListElement = "id_list";
  private static final String IdElement = "id";
  private static final String NameElement = "name";
  private static final String PasswordElement = "password";
  private static final String ApiPasswordElement = "api_password";
  private static final String AuthTypeElement = "auth_type";
  private static final String ServerNameElement = "server_name";
  private static final String ServerPortElement = "server_port";

  // which XML attributes these print under
  private static final String VersionAttribute = "version";

  // Constants
  public static final String DefaultUserId = "admin";
  public static final String DefaultPassword = "";
  protected static final int DefaultReadLimit = 1024 * 1024; // 1MB

  public enum AuthenticationType {
    PropertyFile
  }

  protected static final AuthenticationType DefaultAuthType = AuthenticationType.PropertyFile;
  private static final String AuthFileName = "authentication.xml";

  // instance vars

  private String userId = DefaultUserId;
  private String password = DefaultPassword;
  private String apiPassword = null;
  private String serverName = null;
  private AuthenticationType authType = DefaultAuthType;
  private String serverPort = null;
  /**
   * A non-null temp value is encrypted text read from the file that is not yet decrypted. While it
   * is set, the matching plain field does not hold the stored password.
   */
  private String tempEncryptedPassword = null;
  private String tempEncryptedApiPassword = null;

  public AuthenticationData() {
  }

  public AuthenticationType getAuthenticationType() {
    return this.authType;
  }

  /**
   * Any password still pending from loadFrom is decrypted first, so the value returned is the
   * stored one and not the field's default.
   */
  protected String getPassword() throws ExtendedException {
    this.loadEncryptedPasswords();
    return this.password;
  }

  protected String getUserId() {
    return this.userId;
  }

  public String getApiPassword() throws ExtendedException {
    this.loadEncryptedPasswords();
    return this.apiPassword;
  }

  public String getServerName() {
    return this.serverName;
  }

  public String getServerPort() {
    return this.serverPort;
  }

  /**
   * Clearing the pending encrypted value matters here. Otherwise a later loadEncryptedPasswords
   * would decrypt the old stored password and overwrite the one just set.
   */
  public void setApiPassword(String apiPassword) {
    this.apiPassword = apiPassword;
    this.tempEncryptedApiPassword = null;
  }

  /**
   * Both fields are checked because after loadFrom the API password may exist only in encrypted
   * form. This check does not decrypt and cannot throw.
   */
  protected boolean doesApiPasswordExist() {
    return this.apiPassword != null || this.tempEncryptedApiPassword != null;
  }

  protected void setPassword(String password) {
    this.password = password;
    this.tempEncryptedPassword = null;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setServerName(String name) {
    this.serverName = name;
  }

  public void setServerPort(String port) {
    this.serverPort = port;
  }

  public void setAuthenticationType(AuthenticationType type) {
    this.authType = type;
  }

  /**
   * valueOf matches the constant name exactly, so with a single constant any text other than
   * "PropertyFile" throws IllegalArgumentException. loadFrom routes the auth_type element text
   * here.
   */
  public void setAuthenticationType(String type) {
    this.authType = AuthenticationType.valueOf(type);
  }

  @Override
  public void writeTo(OutputStream os) throws IOException, ExtendedException {
    XMLTagger xmlTagger = new XMLTagger(true, true);

    // Decrypting first keeps stored passwords that were loaded but never read. Without it, a file
    // whose api_password was loaded would be rewritten with no api_password element, because
    // apiPassword would still be null.
    this.loadEncryptedPasswords();

    xmlTagger.openStartElement(AuthElement);
    xmlTagger.writeAttr(VersionAttribute, "1.0");
    xmlTagger.closeTag();
    xmlTagger.startElement(IdListElement);

    // user id
    if (this.userId != null) {
      // This id block is written only when userId is non-null. Inside it, each child element
      // appears only when its own field is non-null.
      xmlTagger.startElement(IdElement);
      xmlTagger.startElement(NameElement);
      xmlTagger.writeText(this.userId);
      xmlTagger.endElement(NameElement);

      if (this.password != null) {
        xmlTagger.startElement(PasswordElement);
        // The password is written encrypted, the same form that loadFrom hands to
        // setTempEncryptedPassword.
        xmlTagger.writeText(Encryption.encrypt(this.password));
        xmlTagger.endElement(PasswordElement);
      }

      if (this.apiPassword != null) {
        xmlTagger.startElement(ApiPasswordElement);
        xmlTagger.writeText(Encryption.encrypt(this.apiPassword));
        xmlTagger.endElement(ApiPasswordElement);
      }

      if (this.authType != null) {
        xmlTagger.startElement(AuthTypeElement);
        xmlTagger.writeText(this.authType.toString());
        xmlTagger.endElement(AuthTypeElement);
      }

      if (this.serverName != null) {
        xmlTagger.startElement(ServerNameElement);
        xmlTagger.writeText(this.serverName);
        xmlTagger.endElement(ServerNameElement);
      }

      if (this.serverPort != null) {
        xmlTagger.startElement(ServerPortElement);
        xmlTagger.writeText(this.serverPort);
        xmlTagger.endElement(ServerPortElement);
      }

      xmlTagger.endElement(IdElement);
    }

    xmlTagger.endElement(IdListElement);
    xmlTagger.endElement(AuthElement);

    // flatten the tags
    String xml = xmlTagger.getXML();
    try {
      // The XML is written as UTF-8 bytes. Every Java platform must support UTF-8, so the empty
      // catch is not reached in practice.
      os.write(xml.getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {

    }

  }

  @Override
  public void loadFrom(InputStream is) throws ExtendedException {
    Parser parser = new Parser();
    ParseTree tree = new ParseTree();

    // The base path is "/authentication/id_list/id/". Each addPath below pairs an element under it
    // with the name of a public setter of this class, given as a string, so renaming a setter
    // means changing its string here too. Both passwords go to the temp setters, which defers
    // decryption.
    final String basePath = "/" + AuthElement + "/" + IdListElement + "/" + IdElement + "/";
    // name
    tree.addPath(basePath + NameElement, "setUserId");

    // password
    tree.addPath(basePath + PasswordElement, "setTempEncryptedPassword");

    // api_password
    tree.addPath(basePath + ApiPasswordElement, "setTempEncryptedApiPassword");

    // auth_type
    tree.addPath(basePath + AuthTypeElement, "setAuthenticationType");

    // server_name
    tree.addPath(basePath + ServerNameElement, "setServerName");

    // server_port
    tree.addPath(basePath + ServerPortElement, "setServerPort");

    // The parser is given this object as the target for those setter names.
    parser.parse(is, tree, this);
  }

  /**
   * Each pending value is decrypted once and then cleared, so repeated calls cost nothing more.
   * Passwords set in plain form through the setters are left alone.
   */
  private void loadEncryptedPasswords() throws ExtendedException {
    if (this.tempEncryptedPassword != null) {
      this.password = Encryption.decrypt(this.tempEncryptedPassword);
      this.tempEncryptedPassword = null;
    }
    if (this.tempEncryptedApiPassword != null) {
      this.apiPassword = Encryption.decrypt(this.tempEncryptedApiPassword);
      this.tempEncryptedApiPassword = null;
    }
  }

  public void setTempEncryptedPassword(String tempEncryptedPassword) {
    this.tempEncryptedPassword = tempEncryptedPassword;
  }

  public void setTempEncryptedApiPassword(String tempEncryptedApiPassword) {
    this.tempEncryptedApiPassword = tempEncryptedApiPassword;
  }

  @Override
  public String getPersistantFileName() {
    // The name is the config path, a separator and authentication.xml. If the config path lookup
    // throws ValidationException, only the separator and file name remain, for example
    // "/authentication.xml" where the separator is "/".
    StringBuffer sb = new StringBuffer(200);
    try {
      sb.append(CFG.System().getConfigPath());

    } catch (ValidationException e) {
      // we did what we could.
    }
    sb.append(File.separator);
    sb.append(AuthFileName);
    String ret = sb.toString();
    if (InyoLogger.debug) {
      InyoLogger.println("Authentication File Name: " + ret);
    }
    return ret;
  }

}
