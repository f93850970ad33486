package com.ibm.es.nuvo;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.es.nuvo.authentication.AuthenticationManager;
import com.ibm.es.nuvo.authentication.AuthenticationModule;
import com.ibm.es.nuvo.authentication.AuthenticationService;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.ConfigurationManager;
import com.ibm.es.nuvo.inyo.common.CustomServiceManager;
import com.ibm.es.nuvo.inyo.util.InyoLogger;
import com.ibm.es.nuvo.util.Encryption;

import java.io.File;
import java.util.Locale;

/**
 * The server as a whole: reads and checks the configuration, loads the key of the settings
 * files, makes sure an API password exists, and starts the services.
 */
public class GlobalSystem {
  private static final String KEY_FILE_NAME = "key.txt";
  private static final GlobalSystem singleInstance = new GlobalSystem();

  private CustomServiceManager serviceManager = null;

  public static GlobalSystem getSingleInstance() {
    return singleInstance;
  }

  public CustomServiceManager getServiceManager() {
    return serviceManager;
  }

  /**
   * @param globalConfigPath path of configuration.xml
   * @param traceOn debug output (InyoLogger)
   * @param startServices open the admin ports
   * @param sendStatus print the started message with the ports
   * @param monitorQueues monitor the document queues; this build holds no indexer, so there are
   *          none
   * @param locale locale of the printed messages
   */
  public synchronized CustomServiceManager initialize(String globalConfigPath, boolean traceOn,
      boolean startServices, boolean sendStatus, boolean monitorQueues, Locale locale)
      throws ExtendedException {
    InyoLogger.debug = traceOn;
    CFG.init(new File(globalConfigPath), CFG.RuntimeMode.SERVER);
    ConfigurationManager.init();
    ConfigurationManager.validate(false);
    Encryption.loadDefaultKey(CFG.System().getConfigPath() + File.separator + KEY_FILE_NAME);

    AuthenticationService authService = AuthenticationManager.getInstance();
    AuthenticationModule apiModule = authService.getApiModule();
    if (!apiModule.doesPasswordExist()) {
      apiModule.generatePassword(null, null);
    }

    serviceManager = new CustomServiceManager(authService);
    if (startServices) {
      serviceManager.start();
    }
    if (sendStatus) {
      Message msg = new Message("G0026I.STARTUP_COMPLETE", CFG.System().getPort(),
          CFG.System().getSecurePort());
      System.out.println(msg.getFormattedTextWithDisplayKey(locale));
    }
    return serviceManager;
  }
}
