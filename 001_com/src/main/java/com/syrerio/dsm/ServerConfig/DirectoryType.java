package com.syrerio.dsm.ServerConfig;

/** The kinds of directory that ServerDB.validateDirectory checks. */
public enum DirectoryType
{
  SERVERINSTDIR, DBDIR, ACTIVELOGDIR, MIRRORLOGDIR, ARCHIVELOGDIR, FAILARCHLOGDIR, HOMEDIR
}
