package com.syrerio.dsm.ServerConfig;

import java.nio.charset.CharsetDecoder;

/**
 * Reads the output file a command left in its working directory after the event named, and
 * returns the command's result code.
 */
public interface OutputParser
{
  int parse(String event, String workingDir, CharsetDecoder decoder);
}
