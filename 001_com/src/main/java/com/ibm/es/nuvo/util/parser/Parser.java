/*
 * Walks the XML once with a SAX handler that keeps two pieces of state: the slash-joined path of
 * the open elements' qualified names, and a stack with one text buffer per open element. When an
 * element ends, its buffer is popped and trimmed, its setter is looked up by the current path and
 * called by reflection, and then the path is cut back. Any failure, including one raised in a
 * setter, ends the parse as ExtendedException U0001E.
 */
package com.ibm.es.nuvo.util.parser;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document and hands the trimmed text of each element whose path the ParseTree
 * names to that setter (taking one String) of the target object.
 */
public class Parser {
  public void parse(InputStream in, final ParseTree tree, final Object target)
      throws ExtendedException {
    try {
      SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
        private final StringBuilder path = new StringBuilder();
        // Text is kept per element, so a child's text never joins its parent's. A parent's text
        // before and after a child lands in the same buffer.
        private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attrs) {
          path.append('/').append(qName);
          texts.push(new StringBuilder());
        }

        @Override
        public void characters(char[] ch, int start, int length) {
          texts.peek().append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
          String text = texts.pop().toString().trim();
          String setter = tree.getSetter(path.toString());
          if (setter != null) {
            try {
              target.getClass().getMethod(setter, String.class).invoke(target, text);
            } catch (InvocationTargetException e) {
              // A setter that throws is reported with the element path and the setter's own
              // exception. A missing or inaccessible setter goes to the catch below.
              throw new SAXException(path + ": " + e.getCause());
            } catch (ReflectiveOperationException e) {
              throw new SAXException(e);
            }
          }
          // Cuts the slash and the name, e.g. "/a/b" ending "b" loses two characters and becomes
          // "/a".
          path.setLength(path.length() - qName.length() - 1);
        }
      });
    } catch (Exception e) {
      throw new ExtendedException(new Message("U0001E.XML_PARSE_FAILED"), e);
    }
  }
}
