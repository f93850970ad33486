/*
 * Plain holder pairing a token's text with its numeric type.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

public class Token {
   private static String footprint = "$Revision$";
   public String text;
   public int type;
}
