package com.ibm.ecmts.common.config.meta;

/**
 * A property whose value may be inherited from a wider scope.
 */
public interface CFGProperty {
  public void markInherited(CFGAnnotation.Scope inherited);
}
