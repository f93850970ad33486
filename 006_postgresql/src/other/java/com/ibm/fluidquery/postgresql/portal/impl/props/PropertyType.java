/*
 * Converts a raw property value, text or an already typed object, into a property's Java type,
 * with one enum constant per type overriding convert. Converters read per-key ranges and enum
 * names from PropertyInfo and use ValueContext to wrap secrets and find resources. Failures throw
 * PropertyException with an error code plus the value and key. Static helpers trim whitespace and
 * one pair of enclosing braces, parse numbers with a 0x prefix or k/m/g suffix, and turn digit
 * strings into shorts.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

import com.ibm.fluidquery.portal.api.FactoryAPI;
import com.ibm.fluidquery.postgresql.externals.org.json.JSONException;
import com.ibm.fluidquery.postgresql.externals.org.json.JSONObject;
import com.ibm.fluidquery.postgresql.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("nls")
public enum PropertyType {

    /**
     * Accepts text that TextUtil reads as true or false, the Integers 1 and 0, or a Boolean.
     * Anything else, such as 2 or unrecognized text, throws 9562.
     */
    BOOLEAN
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            if (value instanceof CharSequence) {
            	if(TextUtil.isTrue((CharSequence) value)) {
            		return Boolean.TRUE;
            	} else if (TextUtil.isFalse((CharSequence) value)) {
            		return Boolean.FALSE;
            	}
            }
            if (value instanceof Integer) {
                if(((Integer) value) == 1) {
            		return Boolean.TRUE;
            	} else if (((Integer) value) == 0) {
            		return Boolean.FALSE;
            	}
            }
            if (value instanceof Boolean)
                return ((Boolean) value).booleanValue();
            throw new PropertyException(9562, null, value, key);
        }
    },

    CHARACTER
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
        	Character c = null;
        	if (value instanceof String)
        		c = CharParser.parseChar((String) value); 
        	else if (value instanceof Character)
        		c = (Character)value;
            if (c != null && c.charValue() != '\uffff')
                return c;
            throw new PropertyException(9551, null, value, key);
        }
    },

    /**
     * Integer and Float are widened, Double passes through and text is parsed. A parse failure
     * becomes the cause of 9551, while other types such as Long throw 9551 with no cause.
     */
    DOUBLE
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            NumberFormatException x = null;
            try {
                if (value instanceof Integer)
                    return Double.valueOf(((Integer) value).intValue());
                if (value instanceof Float)
                    return Double.valueOf(((Float) value).floatValue());
                if (value instanceof Double)
                    return (Double) value;
                if (value instanceof CharSequence)
                    return Double.valueOf(Double.parseDouble(((CharSequence) value).toString()));
            } catch (NumberFormatException e) {
                x = e;
            }
            throw new PropertyException(9551, x, value, key);
        }
    },

    /**
     * Yields the ordinal of a declared name as a Short, and a Short input is returned unchecked.
     * Names are matched case-insensitively first, then a digit-only string is taken as an ordinal
     * if it indexes a non-null slot. With names [low, high], "HIGH" and "1" both give 1, while "2"
     * throws 9551.
     */
    ENUM
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            if (value instanceof Short)
                return ((Short) value).shortValue();
            Object[] values = pi.getEnumValues(key);
            short ord = 0;
            while (ord < values.length) {
                if (values[ord] != null && values[ord].toString().equalsIgnoreCase(value.toString()))
                    return Short.valueOf(ord);
                ord++;
            }
            if (value instanceof String) {
                short nondig = parseShort((String) value);
                if (nondig >= 0 && nondig < values.length && values[nondig] != null)
                    return Short.valueOf(nondig);
            }
            throw new PropertyException(9551, null, value, key);
        }
    },

    /**
     * The range from PropertyInfo is inclusive [min, max]. Text goes through parseLongWithSuffix,
     * so "4k" gives 4096. A result outside int range is turned into NumberFormatException so that
     * it reports as 9560 with the bounds, like an out-of-range value.
     */
    INTEGER
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            long[] range = pi.getRange(key);
            NumberFormatException x = null;
            try {
                Integer i = null;
                if (value instanceof Integer)
                    i = (Integer) value;
                else if (value instanceof CharSequence) {
                    long l = parseLongWithSuffix((CharSequence) value);
                    if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
                        throw new NumberFormatException();
                    i = Integer.valueOf((int) l);
                }
                if (i != null && i >= range[0] && i <= range[1])
                    return i;
            } catch (NumberFormatException e) {
                x = e;
            }
            throw new PropertyException(9560, x, value, key, range[0], range[1]);
        }
    },

    /**
     * A JSONObject is returned unchanged unless it has an empty-string key, in which case a copy
     * without that key is returned. Empty text gives null, text starting with '{' becomes a
     * JSONObject, and other text goes to factAPI.newJsonHolder. Any failure throws 9503 with only
     * the key.
     */
    JSON
    {	
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
        	if (value instanceof JSONObject) {
        		JSONObject jsonObject = (JSONObject)value;
        		// Copy the object without its empty key
        		if (jsonObject.has("")) {
        			value = new JSONObject();
        			Set<String> keys = jsonObject.keySet();
        			for (String jsonKey : keys) {
        				if (!jsonKey.isEmpty())
        					((JSONObject) value).put(jsonKey, jsonObject.get(jsonKey));
        			}
        		}
        		return value;
        	} else if (value instanceof CharSequence) {
        		String strValue = value.toString();
        		if (strValue.length() == 0)
        			return null;
            	/*
            	 * {"key1":5,"key2":"string","key3":"line1\nline2\nline3"}
            	 * key3: the string contains a newline, represented with \n ASCII escape as required by JSON's definition
            	 */
        		if (strValue.charAt(0) == '{') {
        			try {
						return new JSONObject(strValue);
					} catch (JSONException e) {
						throw new PropertyException(9503, e, key);
					}
        		}
        		try {
					return factAPI.newJsonHolder(strValue);
				} catch (IOException e) { // invalid JSON
					throw new PropertyException(9503, e, key);
				}
        	}
        	throw new PropertyException(9503, null, key);
        }
    },     
    
    /**
     * Works like INTEGER but also takes Long directly and reports 9563. "2g" gives 2147483648,
     * which must still lie within the inclusive range.
     */
    LONG
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            long[] range = pi.getRange(key);
            NumberFormatException x = null;
            try {
                Long l = null;
                if (value instanceof Long)
                    l = (Long) value;
                else if (value instanceof Integer)
                    l = Long.valueOf(((Integer) value).intValue());
                else if (value instanceof CharSequence)
                    l = Long.valueOf(parseLongWithSuffix((CharSequence) value));
                if (l != null && l >= range[0] && l <= range[1]) {
                    return l;
                }
            } catch (NumberFormatException e) {
                x = e;
            }
            throw new PropertyException(9563, x, value, key, range[0], range[1]);
        }
    },

    /**
     * Parses k1=v1;k2=v2 text into a HashMap. '=' ends a key and ';' stores the pending pair.
     * Backslash escapes the listed characters, b f n r t become control characters, and u plus
     * four hex digits becomes one char; any other escape throws 9503. "(a=1;b=x\;y)" gives {a=1,
     * b=x;y}.
     */
    MAP
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            final String s = (String) value;
            Map<String, Object> m = new HashMap<String, Object>();
            StringBuilder next = new StringBuilder();
            // The key starts as "", so text with no '=', such as "abc", is stored under the empty
            // key.
            String key1 = "";
            int i = 0;
            int end = s.length() - 1;
            // get rid of leading and trailing parentheses
            if (end > 2 && s.charAt(i) == '(' && s.charAt(end) == ')') {
                i++;
                end--;
            }
            while (i <= end) {
                char ch = s.charAt(i);
                switch (ch) {
                case ';':
                    m.put(key1, next.toString());
                    next.setLength(0);
                    // The key is cleared after each pair, so a trailing ';' adds no entry and a
                    // segment without '=' is dropped at the end.
                    key1 = null;
                    break;
                case '=':
                    key1 = next.toString();
                    next.setLength(0);
                    break;
                case '\\':
                    if (i + 1 <= end && "'\"bfnrt;=()\\".indexOf(s.charAt(i + 1)) > -1) {
                        i += 1;
                        ch = s.charAt(i);
                        switch (ch) {
                        case 'b':
                            next.append('\b');
                            break;
                        case 'f':
                            next.append('\f');
                            break;
                        case 'n':
                            next.append('\n');
                            break;
                        case 'r':
                            next.append('\r');
                            break;
                        case 't':
                            next.append('\t');
                            break;
                        default:
                            next.append(ch);
                            break;
                        }
                    } else if (s.substring(i + 1).matches("^u[0-9a-fA-F]{4}.*")) {
                        i += 1;
                        next.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                        // Together with the i++ below, this moves past the last hex digit.
                        i += 4;
                    } else {
                        throw new PropertyException(9503, null, key);
                    }
                    break;
                default:
                    next.append(ch);
                    break;
                }
                i++;
            }
            if (key1 != null)
                m.put(key1, next.toString());
            return m;
        }
    },

    /**
     * Trims whitespace and one pair of outer braces into a char array, which
     * ValueContext.wrapSecret wraps. This converter declares no PropertyException.
     */
    SECRET
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc)
        {
            if (value instanceof char[])
                return vc.wrapSecret(trimChars((char[]) value));
            if (value instanceof CharSequence)
                return vc.wrapSecret(toTrimmedChars((CharSequence) value));
            return vc.wrapSecret(toTrimmedChars(value.toString()));
        }
    },

    /**
     * Trims like SECRET, so " {abc} " becomes "abc", then checks the length against the inclusive
     * range from PropertyInfo. Error 9559 carries the key and bounds but not the value.
     */
    STRING
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            long[] minlen_maxlen = pi.getRange(key);
            String s;
            if (value instanceof char[])
                s = new String(trimChars((char[]) value));
            else if (value instanceof CharSequence)
                s = new String(toTrimmedChars((CharSequence) value));
            else
                s = new String(toTrimmedChars(value.toString()));
            if (s.length() >= minlen_maxlen[0] && s.length() <= minlen_maxlen[1])
                return s;
            throw new PropertyException(9559, null, key, Long.valueOf(minlen_maxlen[0]), Long.valueOf(minlen_maxlen[1]));
        }
    },

    /**
     * URI values pass through and URLs are converted. A res: value is turned into forward slashes
     * with leading slashes removed, and becomes res:/path if the resource provider finds it. Other
     * text loses a file: prefix and becomes a file URI when the path exists; /C:/dir is retried
     * without its leading slashes.
     */
    URI
    {
        @Override
        Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException
        {
            if (value instanceof URI) {
                return (URI) value;
            } else try {
                if (value instanceof URL) {
                    return ((URL) value).toURI();
                }
                String s = value.toString();
                if (s.startsWith("res:")) {
                    String s1 = com.ibm.fluidquery.postgresql.portal.impl.util.StringHelper.stripLeading(s.substring(4).replace('\\', '/'), '/');
                    if (vc.getResourceProvider().getResourceURL(null, s1) != null)
                        return new URI("res", null, '/' + s1, null);
                } else {
                    if (s.startsWith("file:"))
                        s = s.substring(5);
                    File f = new File(s);
                    if (!f.exists() && s.matches("^[/\\\\]+[A-Za-z]:[/\\\\].*"))
                        f = new File(com.ibm.fluidquery.postgresql.portal.impl.util.StringHelper.stripLeadingAny(s, "/\\"));
                    if (f.exists())
                        return f.toURI();
                }
                // Falls back to the untouched text, so an unresolved res: name or a missing file
                // still yields a URI if it parses; syntax errors throw 9551.
                return new URI(value.toString());
            } catch (URISyntaxException e) {
                throw new PropertyException(9551, e, value, key);
            }
        }
    };

    /* Converts a Java Object to the data type represented by the value of this PropertyType. */
    abstract Object convert(FactoryAPI factAPI, PropertyInfo pi, String key, Object value, ValueContext vc) throws PropertyException;

    /**
     * Strips outer whitespace, then one pair of enclosing braces, so " {x} " becomes "x". The
     * input array is returned when nothing was removed, otherwise a new copy.
     */
    static char[] trimChars(char[] ca)
    {
        int i = 0;
        int j = ca.length;
        if (j == 0)
            return ca;
        while (i < j && Character.isWhitespace(ca[i]))
            i += 1;
        while (i < j && Character.isWhitespace(ca[j - 1]))
            j -= 1;
        // Needs at least two remaining chars, so "{}" becomes empty but a lone "{" is kept.
        if (j - i > 1 && ca[i] == '{' && ca[j - 1] == '}') {
            i += 1;
            j -= 1;
        }
        if (i == 0 && j == ca.length)
            return ca;
        char[] na = new char[j - i];
        System.arraycopy(ca, i, na, 0, na.length);
        return na;
    }

    /**
     * Same trimming as trimChars for any CharSequence, but it always returns a new array.
     */
    static char[] toTrimmedChars(CharSequence s)
    {
        int i = 0;
        int j = s.length();
        while (i < j && Character.isWhitespace(s.charAt(i)))
            i += 1;
        while (i < j && Character.isWhitespace(s.charAt(j - 1)))
            j -= 1;
        if (j - i > 1 && s.charAt(i) == '{' && s.charAt(j - 1) == '}') {
            i += 1;
            j -= 1;
        }
        char[] ca = new char[j - i];
        for(int k = 0; k < ca.length; k++) {
        	 ca[k] = s.charAt(k+i);
        }
       	return ca;
    }

    /* Allows long numeric values to be suffixed with k, m, or g (case-insensitive). */
    static long parseLongWithSuffix(CharSequence s)
    {
        // Trims whitespace and takes a lowercase 0x prefix as base 16. One trailing k, m or g then
        // multiplies by 1024, 1024² or 1024³, so "0x10k" gives 16 × 1024 = 16384.
        int first = 0;
        int last = s.length();
        while (first < last && Character.isWhitespace(s.charAt(first)))
            first += 1;
        while (first < last && Character.isWhitespace(s.charAt(last - 1)))
            last -= 1;
        int radix = 10;
        final int KiB = 1024;
        if (first + 1 < last && s.charAt(first) == '0' && s.charAt(first + 1) == 'x') {
            radix = 16;
            first += 2;
        }
        long factor = 1;
        if (first < last) {
            switch (s.charAt(last - 1)) {
            case 'G':
            case 'g':
                factor = KiB * KiB * KiB;
                last -= 1;
                break;
            case 'K':
            case 'k':
                factor = KiB;
                last -= 1;
                break;
            case 'M':
            case 'm':
                factor = KiB * KiB;
                last -= 1;
                break;
            }
        }
        // A sign is refused with hex or a suffix, so "-4k" and "0x-1" throw while "-4" parses.
        if ((radix != 10 || factor > 1) && (first < last && (s.charAt(first) == '-' || s.charAt(first) == '+')))
            throw new NumberFormatException();
        return Long.parseLong(s.subSequence(first, last).toString(), radix) * factor;
    }
    /**
     * Parses string into short. Leading zeros is supported. If string contains
     * non digit character or the value is greater than <code>Short.MAX_VALUE</code> returns -1.
     *
     * @param vint string to parse
     * @return parsed short or -1 if contains non-digital characters or more than <code>Short.MAX_VALUE</code>
     */
    private static short parseShort(String vint) {
        if (vint == null) {
            return -1;
        }
        // An empty string skips the loop and returns 0, which ENUM accepts as ordinal 0 if that
        // slot is set.
        int value = 0;
        int offset = 0;
        while (offset < vint.length()) {
            int cp = vint.codePointAt(offset);
            // Character.isDigit and Character.digit accept any Unicode decimal digit, not only
            // ASCII.
            if (!Character.isDigit(cp)) {
                return -1;
            }
            value = 10 * value + Character.digit(cp, 10);
            // The check follows each digit, so the int never overflows: "32768" returns -1.
            if (value > Short.MAX_VALUE) {
                return -1;
            }
            offset++;
        }
        return (short) value;
    }
}
