/*
 * Appends one key=value; entry to a builder and skips null values. Values containing a quote, '='
 * or ';' are quoted so the entry stays separable.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

@SuppressWarnings("nls")
public class PropertyFormatter {

    private PropertyFormatter() { }

    public static void appendProperty(StringBuilder sb, String key, Object value)
    {
        if (value == null)
            return;
        final String valueStr = value.toString(); 
        sb.append(key).append('=');
        boolean containsSingleQuote = valueStr.indexOf('\'') != -1;
        boolean containsDoubleQuote = valueStr.indexOf('"') != -1;
        if (containsSingleQuote|| containsDoubleQuote
            || valueStr.indexOf('=') != -1 || valueStr.indexOf(';') != -1) {
            // Double quotes are used when the value has none, otherwise single quotes when it has
            // none. With both kinds present it is single-quoted and each inner single quote
            // doubled, so a"b'c becomes 'a"b''c'.
            if(!containsDoubleQuote)
            	sb.append('"').append(valueStr).append('"');
            else if(!containsSingleQuote)
            	sb.append('\'').append(valueStr).append('\'');
            else {
            	//Otherwise, Replace single quotes by two adjacent single quotes
                sb.append('\'');
                int i = 0;
                int endi = valueStr.length();
                while (i < endi) {
                    char ch = valueStr.charAt(i++);
                    if (ch == '\'')
                        sb.append('\'').append(ch);
                    else
                        sb.append(ch);
                }
                sb.append('\'');
            }
        } else
            sb.append(valueStr);
        // Every entry ends with ';', the last included.
        sb.append(';');
    }

}
