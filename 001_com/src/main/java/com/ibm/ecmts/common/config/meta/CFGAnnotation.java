package com.ibm.ecmts.common.config.meta;

import com.ibm.ecmts.common.config.validation.Validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of a configuration object: the kind of its value and the validators that check
 * it (ConfigurationManager.validate).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CFGAnnotation {
  public enum PropertyType {
    OBJECT, XML
  }

  /** Where a property is set: for the whole system or per collection. */
  public enum Scope {
    SYSTEM, COLLECTION
  }

  /** The part of the server a property belongs to. */
  public enum SubSystem {
    SYSTEM
  }

  PropertyType type() default PropertyType.OBJECT;

  Class<? extends Validator>[] validators() default {};
}
