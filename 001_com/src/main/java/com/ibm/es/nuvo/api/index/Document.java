package com.ibm.es.nuvo.api.index;

/**
 * This is the base Document interface. It provides access to the document's URI.
 * 
 */
public interface Document {
  /**
   * Get the document's URI.
   * 
   * @return The document's URI.
   */
  public String getUri();
}
