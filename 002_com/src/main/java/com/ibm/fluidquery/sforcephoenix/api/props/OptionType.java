package com.ibm.fluidquery.sforcephoenix.api.props;

/**
 * The kind of value a connection option takes, which decides how its text is parsed and which
 * Java type holds it: Character, String, Short (index of an ENUM choice), char[] (SECRET),
 * Boolean, Long, Integer or Double. MAP and JSON options keep their text.
 */
public enum OptionType
{
    CHARACTER, STRING, URI, ENUM, MAP, JSON, SECRET, BOOLEAN, LONG, INTEGER, DOUBLE
}
