package com.ibm.es.nuvo.util.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Which setter of the target receives the text of the element at each path, e.g.
 * "/authentication/id_list/id/name" to "setUserId".
 */
public class ParseTree {
  private final Map<String, String> setters = new HashMap<String, String>();

  public void addPath(String path, String setterName) {
    setters.put(path, setterName);
  }

  String getSetter(String path) {
    return setters.get(path);
  }
}
