/*
 * Checks the authentication modules against files in a fresh temp folder. Before each test, a
 * minimal configuration is initialised through CFG and ConfigurationManager, and a default
 * encryption key is loaded from key.txt there. The modules store to authentication.xml in that
 * folder, and stored() reads it back through AuthenticationData. The tests cover the admin login
 * check and password change, API password generation and its encrypted storage, a damaged stored
 * password, and port validation.
 */
package com.ibm.es.nuvo.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.validation.ValidationException;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.ConfigurationManager;
import com.ibm.es.nuvo.util.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AuthenticationTest {
  @TempDir
  Path dir;

  @BeforeEach
  void configure() throws Exception {
    File config = dir.resolve("configuration.xml").toFile();
    Files.writeString(config.toPath(),
        "<configuration><system><port>0</port></system></configuration>");
    // CFG is initialised before ConfigurationManager.init, which builds on it.
    CFG.init(config, CFG.RuntimeMode.CLI);
    ConfigurationManager.init();
    // The key path lies in the same temp folder as the files the modules write.
    Encryption.loadDefaultKey(dir.resolve("key.txt").toString());
  }

  @Test
  void adminLoginIsCheckedAndItsPasswordChanged() throws Exception {
    PropertyFileAuthenticationModule admin = new PropertyFileAuthenticationModule("admin", "secret");
    assertTrue(admin.validate("admin", "secret"));
    // A wrong password and an unknown user both end in UserIdPasswordException.
    assertThrows(UserIdPasswordException.class, () -> admin.validate("admin", "guess"));
    assertThrows(UserIdPasswordException.class, () -> admin.validate("other", "secret"));
    // Changing the password with a wrong old one throws AuthenticationException.
    assertThrows(AuthenticationException.class, () -> admin.changePassword("admin", "guess", "x"));

    admin.changePassword("admin", "secret", "changed");
    assertEquals("changed", stored().getPassword());
    assertThrows(UserIdPasswordException.class, () -> admin.validate("admin", "secret"));
  }

  @Test
  void apiPasswordIsGeneratedAndStoredEncrypted() throws Exception {
    APIAuthenticationModule api = new APIAuthenticationModule();
    assertFalse(api.doesPasswordExist());
    String password = api.generatePassword(null, null);
    // Sixteen bytes in Base64 take 24 characters, which gives the lower bound.
    assertTrue(password.length() >= 24, password); // 16 random bytes or more
    assertTrue(api.doesPasswordExist());
    assertEquals(password, stored().getApiPassword());
    // The plain password must not appear in the stored file, so it is written encrypted.
    assertFalse(Files.readString(dir.resolve("authentication.xml")).contains(password));
  }

  @Test
  void aTruncatedStoredPasswordIsADecryptionFailure() throws Exception {
    new APIAuthenticationModule().generatePassword(null, null);
    Path file = dir.resolve("authentication.xml");
    // The regex swaps the stored value, up to the next '<', for text too short to be a full
    // encrypted password.
    Files.writeString(file, Files.readString(file).replaceAll("<api_password>[^<]*<", "<api_password>AAAA<"));
    assertThrows(ExtendedException.class, () -> stored().getApiPassword());
  }

  @Test
  void aNegativePortFailsValidation() throws Exception {
    Files.writeString(dir.resolve("configuration.xml"),
        "<configuration><system><port>-1</port></system></configuration>");
    // CFG is reinitialised on the rewritten file, and validate(false) must reject port -1.
    CFG.init(dir.resolve("configuration.xml").toFile(), CFG.RuntimeMode.CLI);
    assertThrows(ValidationException.class, () -> ConfigurationManager.validate(false));
  }

  private AuthenticationData stored() throws Exception {
    AuthenticationData data = new AuthenticationData();
    try (InputStream in = new FileInputStream(dir.resolve("authentication.xml").toFile())) {
      data.loadFrom(in);
    }
    return data;
  }
}
