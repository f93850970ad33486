package com.ibm.clpplus.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The shell's translatable texts, from the bundle com/ibm/clpplus/util/messages.properties.
 */
public class MessageUtil
{
    private static final ResourceBundle MRI = ResourceBundle.getBundle("com.ibm.clpplus.util.messages");

    /** The text of key with {0}, {1}, ... replaced by args. */
    public static String getMRIString(String key, String... args)
    {
        return MessageFormat.format(MRI.getString(key), (Object[]) args);
    }

    /** A numbered shell message, shown as "ID: text". */
    public static String getMessage(String msgId)
    {
        return msgId + ": " + MRI.getString(msgId);
    }
}
