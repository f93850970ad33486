package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;

import java.lang.reflect.Method;

/**
 * Checks one configuration value: the value that the getter method returns, in the repository,
 * under the getter's annotation.
 */
public interface Validator {
  public String getDescription();

  public void validate(CFGAnnotation annotation, Repository repository, Object value, Method method)
      throws ValidationException;
}
