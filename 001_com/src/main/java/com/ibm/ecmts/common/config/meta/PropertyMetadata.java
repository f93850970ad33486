/*
 * Holds one property's value, default, flags and scope; the value and default change only through
 * resetValue and resetDefaultValue, and the inherited scope only through markInherited.
 */
package com.ibm.ecmts.common.config.meta;

/**
 * What is known about one configuration property: its value and default, how it may be changed,
 * and the scope it is inherited from (null when it is set in its own scope).
 */
public class PropertyMetadata implements CFGProperty {
  private final Property property;
  private Object value;
  private Object defaultValue;
  private boolean editable;
  private boolean restart;
  private boolean cascading;
  private boolean internal;
  private boolean hidden;
  /**
   * OBJECT is the kind kept by the short constructor; the long constructor overwrites it with
   * whatever it is given, null included.
   */
  private CFGAnnotation.PropertyType type = CFGAnnotation.PropertyType.OBJECT;
  private CFGAnnotation.Scope scope;
  private CFGAnnotation.SubSystem subsystem;
  private String description;
  private CFGAnnotation.Scope inherited = null;

  /**
   * The system flag picks both the Property kind and the scope, so the two agree here; value,
   * default, subsystem and description stay null and every flag false.
   */
  public PropertyMetadata(String property, boolean system) {
    this.property = system ? new SystemProperty(property) : new CollectionProperty(property);
    this.scope = system ? CFGAnnotation.Scope.SYSTEM : CFGAnnotation.Scope.COLLECTION;
  }

  /**
   * Each field is taken as given; inherited is not a parameter and stays null until markInherited
   * is called.
   */
  public PropertyMetadata(Property property, Object value, boolean editable, boolean restart,
      boolean cascading, boolean internal, boolean hidden, CFGAnnotation.PropertyType type,
      CFGAnnotation.Scope scope, CFGAnnotation.SubSystem subsystem, String description,
      Object defaultValue) {
    this.property = property;
    this.value = value;
    this.editable = editable;
    this.restart = restart;
    this.cascading = cascading;
    this.internal = internal;
    this.hidden = hidden;
    this.type = type;
    this.scope = scope;
    this.subsystem = subsystem;
    this.description = description;
    this.defaultValue = defaultValue;
  }

  public void resetValue(Object value) {
    this.value = value;
  }

  public void resetDefaultValue(Object defaultValue) {
    this.defaultValue = defaultValue;
  }

  public CFGAnnotation.Scope getInherited() {
    return inherited;
  }

  @Override
  public void markInherited(CFGAnnotation.Scope inherited) {
    this.inherited = inherited;
  }
}
