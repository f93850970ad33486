package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Small text, JSON and stream helpers shared by the framework and the drivers.
 */
public final class StringUtils
{
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static final java.nio.charset.Charset DEFAULT_CHARSET = java.nio.charset.StandardCharsets.UTF_8;

    public static final TimeZone DEFAULT_TIME_ZONE = TimeZone.getDefault();

    /** The one JSON mapper of the driver; it is thread-safe once configured. */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private StringUtils()
    {
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.isEmpty();
    }

    /** Like isEmpty, but a string of blanks counts as empty too. */
    public static boolean isNullOrEmpty(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    public static boolean equal(Object a, Object b)
    {
        return Objects.equals(a, b);
    }

    public static int indexOf(String[] values, String value)
    {
        if (values != null)
        {
            for (int i = 0; i < values.length; i++)
            {
                if (Objects.equals(values[i], value))
                {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The pieces between the separators; empty pieces are kept. */
    public static String[] split(String s, char separator)
    {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == separator)
            {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    public static String repeat(int count, char c)
    {
        StringBuilder sb = new StringBuilder(Math.max(count, 0));
        for (int i = 0; i < count; i++)
        {
            sb.append(c);
        }
        return sb.toString();
    }

    /** s preceded by enough c to make it width long. */
    public static String pad(String s, int width, char c)
    {
        return s.length() >= width ? s : repeat(width - s.length(), c) + s;
    }

    /** s followed by enough c to make it width long. */
    public static String padEnd(String s, int width, char c)
    {
        return s.length() >= width ? s : s + repeat(width - s.length(), c);
    }

    public static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                // nothing more can be done about a failed close
            }
        }
    }

    /**
     * The node at a path of field names separated by '/' (such as "urls/partner"); null when a
     * step is missing.
     */
    public static JsonNode getNode(JsonNode node, String path)
    {
        for (String step : split(path, '/'))
        {
            if (node == null)
            {
                return null;
            }
            node = node.get(step);
        }
        return node;
    }

    /** The text of a value node; defaultValue for a missing or null node. */
    public static String getText(JsonNode node, String defaultValue)
    {
        return node == null || node.isNull() ? defaultValue : node.asText();
    }
}
