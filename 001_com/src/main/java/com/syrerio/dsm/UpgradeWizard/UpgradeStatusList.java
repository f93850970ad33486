package com.syrerio.dsm.UpgradeWizard;

import java.util.ArrayList;

/** The instances of one upgrade run; the one added last is the one being upgraded now. */
public class UpgradeStatusList
{
  private static UpgradeStatusList _myInstance = null;
  private final ArrayList<UpgradeStatus> list = new ArrayList<UpgradeStatus>();

  public static synchronized UpgradeStatusList getInstance()
  {
    if (_myInstance == null) _myInstance = new UpgradeStatusList();
    return _myInstance;
  }

  public synchronized void add(UpgradeStatus us)
  {
    list.add(us);
  }

  public synchronized UpgradeStatus getCurrent()
  {
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }
}
