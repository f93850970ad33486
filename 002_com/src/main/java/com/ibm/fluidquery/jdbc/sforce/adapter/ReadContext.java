package com.ibm.fluidquery.jdbc.sforce.adapter;

import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;

import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;

/**
 * Hook for maintaining state between API calls used to convert data values.
 *
 */
public class ReadContext {

  /**
   * A static, empty ReadContext.
   */
  public static final ReadContext EMPTY = new ReadContext();

  /**
   * Logger used to report values that cannot be converted.
   */
  final RecordLogger log = SForceErrorFactory.getLogger();
  /**
   * Null for EMPTY and for stream-based contexts; only the SfSession constructors set it.
   */
  final SfSession owner;
  final Document document;

  /**
   * Set only by the stream constructor; null otherwise.
   */
  final XMLStreamReader reader;

  /**
   * True if the TimeLiteralDefaultTimezone property is set to 'Local'.
   */
  final boolean localTimezone;

  private ReadContext() {
    owner = null;
    document = null;
    reader = null;
    localTimezone = true;
  }

  public ReadContext(SfSession owner) {
    this(owner, (Document) null);
  }

  public ReadContext(SfSession owner, Document document) {
    this.owner = owner;
    this.document = document;
    this.reader = null;
    // owner must be non-null here. The match is case-sensitive, and a missing property gives
    // false.
    this.localTimezone =
        "Local".equals(owner.getProperties().getProperty(
            "TimeLiteralDefaultTimezone"));
  }

  /**
   * Creates a context that reads values from the given XML stream.
   */
  public ReadContext(XMLStreamReader reader, MessageListener owner) {
    this.owner = null;
    this.document = null;
    this.reader = reader;
    // The listener supplies only the timezone flag and is not kept.
    this.localTimezone = owner.isLocalTimezone();
  }
}
