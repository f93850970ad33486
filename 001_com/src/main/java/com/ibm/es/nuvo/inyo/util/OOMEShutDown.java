package com.ibm.es.nuvo.inyo.util;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.inyo.common.CustomServiceManager;

/**
 * What OOMEHandler does when the heap runs short: stop the server's services.
 */
public class OOMEShutDown implements Runnable {
  @Override
  public void run() {
    CustomServiceManager servMgr = GlobalSystem.getSingleInstance().getServiceManager();
    if (servMgr != null) {
      servMgr.shutdown();
    }
  }
}
