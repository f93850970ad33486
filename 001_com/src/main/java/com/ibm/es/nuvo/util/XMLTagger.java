package com.ibm.es.nuvo.util;

/**
 * Builds an XML document as text, element by element. Text and attribute values are escaped.
 */
public class XMLTagger {
  private final StringBuilder xml = new StringBuilder();
  private final boolean indent;
  private int depth = 0;
  private boolean textWritten = false;

  /**
   * @param declaration start with an XML declaration (UTF-8)
   * @param indent put each element on its own line, indented by its depth
   */
  public XMLTagger(boolean declaration, boolean indent) {
    this.indent = indent;
    if (declaration) {
      xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }
  }

  /** Writes "&lt;name" so that attributes can follow; closeTag ends the start tag. */
  public void openStartElement(String name) {
    newLine();
    xml.append('<').append(name);
    depth++;
  }

  public void writeAttr(String name, String value) {
    xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
  }

  public void closeTag() {
    xml.append('>');
    textWritten = false;
  }

  public void startElement(String name) {
    openStartElement(name);
    closeTag();
  }

  public void writeText(String text) {
    xml.append(escape(text));
    textWritten = true;
  }

  public void endElement(String name) {
    depth--;
    if (!textWritten) {
      newLine();
    }
    xml.append("</").append(name).append('>');
    textWritten = false;
  }

  public String getXML() {
    return xml.toString();
  }

  private void newLine() {
    if (indent && xml.length() > 0) {
      xml.append(System.lineSeparator());
      for (int i = 0; i < depth; i++) {
        xml.append("  ");
      }
    }
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;");
  }
}
