// Stand-in for the maker's remote-execution library: operating system kinds.
package com.ibm.tivoli.remoteaccess;

public enum OSResourceType
{
  IBMAIX, SunSolaris, HPUX, SUSELinux, RedHatLinux, OtherLinux, MicrosoftWindows, MicrosoftWindows2000,
  MicrosoftWindows2003, MicrosoftWindows2008, MicrosoftWindows2008R2, MicrosoftWindows7, MicrosoftWindowsXP,
  MicrosoftWindowsNT, MicrosoftWindowsVista, MicrosoftWindows2012, MicrosoftWindows2012R2, MicrosoftWindows8
}
