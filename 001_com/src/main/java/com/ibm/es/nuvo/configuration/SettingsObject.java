package com.ibm.es.nuvo.configuration;

import com.ibm.es.nuvo.common.ExtendedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A group of settings that SettingsConfigurationManager keeps in its own file.
 */
public interface SettingsObject {
  public void writeTo(OutputStream os) throws IOException, ExtendedException;

  public void loadFrom(InputStream is) throws ExtendedException;

  public String getPersistantFileName();
}
