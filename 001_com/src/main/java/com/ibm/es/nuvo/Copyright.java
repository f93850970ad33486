package com.ibm.es.nuvo;

/**
Holds the product copyright text.
*/
public class Copyright
{

/**
 * Shared text, also held in a private constant by Shutdown.
 */
public static final String CopyrightText = "Example Confidential OCO Source Materials \u00a9 Copyright Example Corp. 2006, 2012.   US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

}
