package com.syrerio.dsm.UpgradeWizard;

/** The state of the upgrade of one server instance. */
public class UpgradeStatus
{
  private final String instanceUser;

  public UpgradeStatus(String instanceUser)
  {
    this.instanceUser = instanceUser;
  }

  public String getInstanceUser()
  {
    return instanceUser;
  }
}
