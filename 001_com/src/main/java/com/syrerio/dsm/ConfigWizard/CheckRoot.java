/*
 * Picks the trace file for the run from the installer flags, publishes its full path in
 * $TRACEFILE$, and creates the ServerDB instance with that file name and $EXTRACTOR_DIR$. The
 * other actions, by contrast, call getInstance without arguments. On success $CheckRoot$ becomes
 * OK and $limits_text$ is filled. If getInstance throws, $CheckRoot$ becomes Connect and nothing
 * after it runs.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/*
 * Sets tracing based on the mode: configuration, OSSM configuration or upgrade
 */
public class CheckRoot extends CustomCodeAction {
    @Override
    public void install(InstallerProxy ip) {
        String traceFile;
        // Upgrade is tested first, so a run with both flags set traces to dsmupgdx.trc. The
        // comparison is exact and case-sensitive, so a value of "true" counts as not set.
        if(ip.substitute("$IsUpgrade$").equals("True")) {
            traceFile = "dsmupgdx.trc";
        }
        else if(ip.substitute("$IsOSSMCFG$").equals("True")) {
            traceFile = "ossmcfg.trc";
        }
        else {
            traceFile = "dsmicfgx.trc";
        }
        
        ServerDB sdb = null;
        ip.setVariable("$TRACEFILE$", "/var/tivoli/tsm/" + traceFile);

        System.err.println("IsUpgrade = " + ip.substitute("$IsUpgrade$") + " IsOSSMCFG = " + ip.substitute("$IsOSSMCFG$"));
        try {
            sdb = ServerDB.getInstance(traceFile, ip.substitute("$EXTRACTOR_DIR$"));
        } catch (Exception e) {
            System.err.println("Exception thrown:\n" + e.toString());
            ip.setVariable("$CheckRoot$", "Connect");
            return;
        }
        
        sdb.Trace(this, "install", "enter");
        sdb.Trace("IsUpgrade = " + ip.substitute("$IsUpgrade$") + " IsOSSMCFG = " + ip.substitute("$IsOSSMCFG$"));
        ip.setVariable("$CheckRoot$", "OK");
        System.err.println("EXTRACTOR_DIR= " + ip.substitute("$EXTRACTOR_DIR$"));
        System.err.println("$EXTRACTOR_EXECUTABLE$= " + ip.substitute("$EXTRACTOR_EXECUTABLE$"));
        
        
        // The limits text is copied only on non-Windows systems when the installer holds a value
        // for Limits.Text. In every other case an empty string is stored, so on this path
        // $limits_text$ is defined either way.
        if(!sdb.isWindows()&& (ip.getValue("Limits.Text") != null))
        {
            String limitsText = (String)ip.getValue("Limits.Text");
            sdb.Trace("Set limits text to" + limitsText);
            ip.setVariable("$limits_text$", limitsText);
        }
        else
        {
            ip.setVariable("$limits_text$", "");
        }
        
        sdb.Trace(this, "install", "exit");
    }


    @Override
    public String getInstallStatusMessage() {
        return null;
    }


    @Override
    public String getUninstallStatusMessage() {
        return null;
    }


    @Override
    public void uninstall(UninstallerProxy up) {
    }

}
