/*
 * Maps a property key and its value to a translated string.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

public interface PropertyTranslator {

    String translate(String key, String value);

}
