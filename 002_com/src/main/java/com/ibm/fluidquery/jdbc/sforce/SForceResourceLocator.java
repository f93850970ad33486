/*
 * Holds a single package-visible static string field and no methods.
 */
package com.ibm.fluidquery.jdbc.sforce;

public class SForceResourceLocator
{
   static String footprint = "$Revision$";
}
