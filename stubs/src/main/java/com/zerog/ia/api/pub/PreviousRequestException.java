// Stand-in for the installer host's exception: the user asked for the previous step (plain).
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception
{
  private static final long serialVersionUID = 1L;
}
