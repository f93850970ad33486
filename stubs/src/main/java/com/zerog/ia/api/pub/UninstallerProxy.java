// Stand-in for the uninstaller host's proxy (plain: no caller uses a member).
package com.zerog.ia.api.pub;

public class UninstallerProxy
{
}
