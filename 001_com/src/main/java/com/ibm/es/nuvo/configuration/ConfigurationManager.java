package com.ibm.es.nuvo.configuration;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.ecmts.common.config.validation.ValidationException;
import com.ibm.ecmts.common.config.validation.Validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes the configuration read by CFG.init the one in use, and checks it with the validators
 * that its getters name.
 */
public class ConfigurationManager {
  private static final Logger s_logger = Logger.getLogger(ConfigurationManager.class.getName());

  /** Settings are read again from the configuration path of the configuration now in use. */
  public static void init() {
    SettingsConfigurationManager.reset();
  }

  /**
   * Runs the validators of each getter of CFG.System() that carries a CFGAnnotation.
   *
   * @param warnOnly true to log a value that fails instead of throwing
   */
  public static void validate(boolean warnOnly) throws ValidationException {
    Object system = CFG.System();
    for (Method method : system.getClass().getMethods()) {
      CFGAnnotation annotation = method.getAnnotation(CFGAnnotation.class);
      if (annotation == null) {
        continue;
      }
      try {
        Object value = method.invoke(system);
        for (Class<? extends Validator> validatorClass : annotation.validators()) {
          validatorClass.getDeclaredConstructor().newInstance()
              .validate(annotation, CFG.System(), value, method);
        }
      } catch (ValidationException e) {
        if (!warnOnly) {
          throw e;
        }
        s_logger.log(Level.WARNING, e.getMessage());
      } catch (InvocationTargetException e) {
        if (e.getCause() instanceof ValidationException && !warnOnly) {
          throw (ValidationException) e.getCause();
        }
        if (!warnOnly) {
          throw new IllegalStateException(e.getCause());
        }
        s_logger.log(Level.WARNING, e.getCause().toString());
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
