// Stand-in for the installer host's proxy handed to custom code actions (plain: the installer
// variables and message values in maps, progress texts printed).
package com.zerog.ia.api.pub;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProxy
{
  private static final Pattern VAR = Pattern.compile("\\$[A-Za-z_][A-Za-z0-9_.]*\\$");
  protected final Map<String, Object> variables;
  protected final Map<String, String> messages;

  public InstallerProxy()
  {
    this(new ConcurrentHashMap<>(), new ConcurrentHashMap<>());
  }

  /** Shares one set of variables and messages with the other proxies of the same run. */
  public InstallerProxy(Map<String, Object> variables, Map<String, String> messages)
  {
    this.variables = variables;
    this.messages = messages;
  }

  private static String key(String name)
  {
    String n = name.trim();
    // "$NAME$" and "NAME" name one variable; "$NAME" (no closing $) is another name
    return n.length() > 1 && n.startsWith("$") && n.endsWith("$") ? n.substring(1, n.length() - 1) : n;
  }

  public void setVariable(String name, Object value)
  {
    if (value == null) variables.remove(key(name));
    else variables.put(key(name), value);
  }

  /** Replaces each $NAME$ with the variable's value; an unset variable becomes the empty string. */
  public String substitute(String text)
  {
    if (text == null) return null;
    Matcher m = VAR.matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find())
    {
      Object v = variables.get(key(m.group()));
      m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /** A variable's value, else the message of that key, else null. */
  public String getValue(String name)
  {
    Object v = variables.get(key(name));
    return v != null ? v.toString() : messages.get(name);
  }

  public String getValue(String name, Locale locale)
  {
    return getValue(name);
  }

  /** The host loads the installer project's messages. */
  public void setMessage(String key, String text)
  {
    messages.put(key, text);
  }

  public Map<String, Object> getVariables()
  {
    return variables;
  }

  public void setProgressTitle(String s)       { System.out.println("[progress] " + s); }
  public void setProgressDescription(String s) { System.out.println("[progress] " + s); }
  public void setProgressStatusText(String s)  { System.out.println("[progress] " + s); }
  public void setProgressPercentage(float p)   { }
}
