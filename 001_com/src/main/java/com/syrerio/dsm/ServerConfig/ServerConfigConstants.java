/*
 * Declares an empty interface in the configuration package; it holds no constants or methods.
 */
package com.syrerio.dsm.ServerConfig;

public interface ServerConfigConstants
{
}
