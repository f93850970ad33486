/*
 * Debug logger for the TLS provider. A system property is read once at class load and decides
 * three things: whether logging is on, which option names are enabled, and whether records are
 * pretty-printed. isOn(String) tests requested options against that value. The level methods pass
 * the message and the joined arguments to one LogSink. The sink asks LogFormatter to build a
 * record with the logger name, level, thread, timestamp, caller location and message, then writes
 * its bytes to standard output. All state is static and is set in the static initializer.
 */
package com.ibm.jsse2;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.x509.CertificateExtensions;
import com.ibm.security.x509.X509CertImpl;
import com.ibm.security.x509.X509CertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.Extension;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import sun.security.action.GetPropertyAction;

final public class SSLLogger {

  /**
   * Indexed constants for banner lines, option names and the sink name. They are decoded in the
   * static block before any other static code reads them, so their order must stay matched to the
   * indices used below.
   */
  private static final String[] strings;

  //Log Sink of this debug logger.
  private static LogSink sink;

  /**
   * Lowercased copy of the property value, or null when the property is absent or empty.
   * isOn(String) and matchesOption match against this string.
   */
  private static String debugOptions;
  /**
   * True whenever the property is present, even when it is empty. In the empty case no sink
   * exists, so this flag alone does not mean records are written.
   */
  public static boolean isOn;

  // Set when output is written in the platform's default encoding.
  private static boolean verbose;

  /**
   * Prints a fixed help text, one constant per line with blank separators, then ends the JVM with
   * status 0. It is reached from the static initializer, so loading the class with that option
   * value stops the process.
   */
  private static void printBannerAndExit() {
    System.out.println();
    System.out.println(strings[8]);
    System.out.println(strings[11]);
    System.out.println();
    System.out.println(strings[25]);
    System.out.println(strings[17]);
    System.out.println(strings[16]);
    System.out.println();
    System.out.println(strings[20]);
    System.out.println(strings[12]);
    System.out.println(strings[22]);
    System.out.println(strings[9]);
    System.out.println(strings[14]);
    System.out.println(strings[24]);
    System.out.println(strings[23]);
    System.out.println(strings[28]);
    System.out.println(strings[26]);
    System.out.println(strings[19]);
    System.out.println(strings[15]);
    System.out.println(strings[29]);
    System.out.println();
    System.out.println(strings[18]);
    System.out.println(strings[30]);
    System.out.println(strings[27]);
    System.out.println();
    System.out.println(strings[13]);
    System.out.println(strings[21]);
    System.out.println(strings[10]);
    System.out.println();
    System.exit(0);
  }

  // Static initialization
  static {
    // Must run first, because the banner, option matching and sink name all read this array by
    // index.
    strings = new String[] { decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")), decodeString(decodeChars("")),
        decodeString(decodeChars("")) };
    // Read through a privileged action so the lookup is not limited by the permissions of the code
    // that triggers class loading.
    String property =
        GetPropertyAction.privilegedGetProperty(decodeString(decodeChars("")));
    if (property != null) {
      if (!property.isEmpty()) {
        // Locale.ENGLISH keeps lowercasing the same whatever the default locale is, for example
        // under Turkish dotted and dotless i rules.
        debugOptions = property.toLowerCase(Locale.ENGLISH);
        // One specific option value requests the help text, and printBannerAndExit never returns.
        if (debugOptions.equals(decodeString(decodeChars("")))) {
          printBannerAndExit();
        }
        // The sink gets the original value, not the lowercased one; LogSink lowercases it again
        // when it decides on pretty printing.
        sink = new LogSink(strings[31], property);
      } else {
        // An empty value sets isOn to true but creates no sink, so log() returns at once and
        // isOn(String) reports false.
        debugOptions = null;
        sink = null;
      }
      isOn = true;
    } else {
      debugOptions = null;
      sink = null;
      isOn = false;
    }
    // verbose depends on whether this system property contains a constant substring. It decides
    // whether records become bytes with the platform default charset or with a named charset.
    String encoding = System.getProperty(decodeString(decodeChars("")));
    boolean contains = encoding.contains(decodeString(decodeChars("")));
    if (contains) {
      verbose = true;
    } else {
      verbose = false;
    }
  }

  // Checks whether every option in the given list is enabled
  public static boolean isOn(String s) {
    // Returns false when debug output is off. Otherwise the argument is split, each piece is
    // trimmed and tested with matchesOption, and the first piece that fails makes the result
    // false, so every piece must match.
    if (debugOptions == null) {
      return false;
    } else if (debugOptions.isEmpty()) {
      return true;
    }

    String[] options = s.split("");
    for (String option : options) {
      String str = option.trim();
      if (!matchesOption(str)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Tests one requested option against the configured string. If the configured string contains
   * either of two constants, every option is enabled.
   */
  private static boolean matchesOption(String option) {
    option = option.toLowerCase(Locale.ENGLISH);
    if (debugOptions.contains(strings[2]) ||
        debugOptions.contains(strings[7])) {
      return true;
    }
    // When one constant appears and a second appears at or after its position, every option except
    // three specific names is enabled. For example, a configured string holding both constants in
    // that order matches any option outside the excluded three.
    int ssl_handshake = debugOptions.indexOf(strings[3]);
    if ((ssl_handshake != -1) && (debugOptions.indexOf(strings[5],
        ssl_handshake) != -1) &&
        !option.equals(strings[4]) &&
        !option.equals(strings[1]) &&
        !option.equals(strings[6])) {
      return true;
    }
    // The fallback is a plain substring test, so an option also matches when it occurs inside a
    // longer configured word.
    return debugOptions.contains(option);
  }

  //Use log msg to log target, by Level.

  public static void severe(String message, Object... parameters) {
    log(Level.SEVERE, message, parameters);
  }

  public static void warning(String message, Object... parameters) {
    log(Level.WARNING, message, parameters);
  }

  public static void info(String message, Object... parameters) {
    log(Level.INFO, message, parameters);
  }

  public static void fine(String message, Object... parameters) {
    log(Level.FINE, message, parameters);
  }

  public static void finer(String message, Object... parameters) {
    log(Level.FINER, message, parameters);
  }

  public static void finest(String message, Object... parameters) {
    // finest logs at Level.ALL, not FINEST.
    log(Level.ALL, message, parameters);
  }

  private static void log(Level level, String message, Object... parameters) {
    // No sink means the property was absent or empty, so the record is dropped before any
    // formatting work.
    if (sink == null) {
      return;
    }
    // The sink accepts every level except OFF, and none of the level methods above pass OFF, so
    // this check never filters their calls.
    if (!sink.isLoggable(level)) {
      return;
    }
    Object[] parms = parameters;
    // With no arguments a single null is passed. formatRecord treats a null first parameter as "no
    // parameters" and picks the format without an arguments field.
    if (parms == null || parms.length == 0) {
      sink.logObjects(level, message, (Object) null);
      return;
    }
    // Any formatting failure is swallowed and the record is dropped without output. A null
    // argument reaching toString is one such failure.
    try {
      // The arguments are flattened to one string here. formatRecord then receives one String
      // parameter, which joinArguments returns through toString and the plain layout escapes
      // again.
      String text = LogFormatter.joinArguments(parms);
      sink.logObjects(level, message, text);
    } catch (Exception e) {
      // ignore
    }
  }

  // Joins the arguments into one string
  static String formatArgs(Object... parameters) {
    // Does the same joining as log() but needs no sink. On failure it returns a constant prefix
    // followed by the exception message instead of throwing.
    try {
      return LogFormatter.joinArguments(parameters);
    } catch (Exception e) {
      return strings[0] + e.getMessage();
    }
  }

  // Writes formatted log records to standard output
  private static class LogSink {
    /**
     * Logger name, placed in field 0 of every record.
     */
    private final String name;
    /**
     * False when the option string contains a certain constant. That switches formatRecord to the
     * plain layouts, which escape the joined arguments.
     */
    private final boolean prettyPrint;
    private static final String[] strings;
    static {
      // Decoded with this class's own key table, which differs from the outer class's table.
      strings = new String[] { decode(""), decode(""), decode("") };
    }

    LogSink(String name, String opt) {
      this.name = name;
      this.prettyPrint = !opt.toLowerCase(Locale.ENGLISH)
          .contains(strings[2]);
    }

    public String getName() {
      return name;
    }

    // Every level except OFF is logged.
    public boolean isLoggable(Level level) {
      return (!(level == Level.OFF));
    }

    /**
     * Passes the throwable as the only parameter, so formatRecord takes the with-arguments branch
     * and joinArguments renders it through formatThrowable.
     */
    public void logThrowable(Level level, String message, Throwable throwable) {
      if (!isLoggable(level)) {
        return;
      }
      try {
        String eventString = LogFormatter.formatRecord(this, level, message,
            throwable);
        String logMessage;
        // When verbose is false the text is encoded with a named charset; otherwise the platform
        // default is used. An unsupported charset or a write error is ignored, and the record is
        // lost silently.
        if (!verbose) {
          logMessage = eventString;
          System.out.write(logMessage.getBytes(strings[1]));
        } else {
          logMessage = eventString;
          System.out.write(logMessage.getBytes());
        }
      } catch (Exception ex) {
        // ignore
      }
    }

    /**
     * Forwards the parameters array unchanged. A single null element selects the record layout
     * without an arguments field.
     */
    public void logObjects(Level level, String message, Object... parameters) {
      if (!isLoggable(level)) {
        return;
      }
      try {
        String eventString = LogFormatter.formatRecord(this, level, message,
            parameters);
        String logMessage;
        if (!verbose) {
          logMessage = eventString;
          System.out.write(logMessage.getBytes(strings[0]));
        } else {
          logMessage = eventString;
          System.out.write(logMessage.getBytes());
        }
      } catch (Exception ex) {
        // ignore
      }
    }

    // Undoes the masking of this class's string constants.
    private static String decode(String encoded) {
      // XORs each char with one of five values chosen by its index mod 5, so the key repeats every
      // five characters. XOR undoes itself, so applying the same table to the stored text gives
      // back the constant. The result is interned.
      char[] chars = encoded.toCharArray();
      int x = 0;
      do {
        int distinctKey = x % 5;
        int cryptNumber = distinctKey == 0 ? 58
            : distinctKey == 1 ? 37
                : distinctKey == 2 ? 7
                    : distinctKey == 3 ? 62 : 96;
        chars[x] = (char) (chars[x] ^ cryptNumber);
        x++;
      } while (x < chars.length);
      return new String(chars).intern();
    }
  }
  // a formatter utility class
  private static class LogFormatter {
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance with the
     * same pattern and the English locale.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat;
    private static final MessageFormat certFormat;
    private static final MessageFormat certExtFormat;
    private static final MessageFormat plainFormat;
    private static final MessageFormat prettyFormat;
    private static final MessageFormat plainMessageFormat;
    private static final MessageFormat prettyMessageFormat;
    private static final MessageFormat blockFormat;
    private static final String[] strings;

    static {
      // Decoded first, because every MessageFormat below is built from entries of this array.
      strings = new String[] { decode(""), decode(""), decode(""),
          decode(""), decode(""), decode(""), decode(""), decode(""),
          decode(""), decode(""), decode(""), decode(""), decode(""),
          decode(""), decode(""), decode(""), decode(""), decode(""),
          decode(""), decode(""), decode(""), decode(""), decode(""),
          decode(""), decode(""), decode(""), decode(""), decode(""),
          decode("") };
      dateFormat = new ThreadLocal<SimpleDateFormat>() {
        // Set when the anonymous subclass is constructed, before any thread can call initialValue,
        // so every per-thread formatter uses this one decoded pattern.
        private final String pattern = decodePattern("");

        @Override
        protected SimpleDateFormat initialValue() {
          return new SimpleDateFormat(
              pattern,
              Locale.ENGLISH);
        }

        // Undoes the masking of the date pattern.
        private String decodePattern(String encoded) {
          // Uses the same XOR-by-position scheme as decode, with its own five-value table.
          char[] chars = encoded.toCharArray();
          int x = 0;
          do {
            int distinctKey = x % 5;
            int cryptNumber = distinctKey == 0 ? 57
                : distinctKey == 1 ? 45
                    : distinctKey == 2 ? 23
                        : distinctKey == 3 ? 2 : 3;
            chars[x] = (char) (chars[x] ^ cryptNumber);
            x++;
          } while (x < chars.length);
          return new String(chars).intern();
        }
      };
      // Every format uses Locale.ENGLISH, so numbers in records do not change with the default
      // locale.
      certFormat = new MessageFormat(strings[22], Locale.ENGLISH);
      certExtFormat = new MessageFormat(strings[27], Locale.ENGLISH);
      plainFormat = new MessageFormat(strings[28], Locale.ENGLISH);
      prettyFormat = new MessageFormat(strings[26], Locale.ENGLISH);
      plainMessageFormat = new MessageFormat(strings[25], Locale.ENGLISH);
      prettyMessageFormat = new MessageFormat(strings[23], Locale.ENGLISH);

      blockFormat = new MessageFormat(strings[24], Locale.ENGLISH);
    }

    // Undoes the masking of this class's string constants.
    private static String decode(String encoded) {
      // Five-value XOR table for the formatter's constants. The index mod 5 picks the value; for
      // example, chars 0, 5 and 10 share one value.
      char[] chars = encoded.toCharArray();
      int x = 0;
      do {
        int distinctKey = x % 5;
        int cryptNumber = distinctKey == 0 ? 102
            : distinctKey == 1 ? 8
                : distinctKey == 2 ? 13
                    : distinctKey == 3 ? 14 : 42;
        chars[x] = (char) (chars[x] ^ cryptNumber);
        x++;
      } while (x < chars.length);
      return new String(chars).intern();
    }

    /**
     * Builds the argument array for one of four MessageFormats: pretty or plain, each with or
     * without an arguments field. The fields are 0 logger name, 1 level name, 2 thread id through
     * HexEncoder.toHex, 3 thread name, 4 current time, 5 caller location, 6 message, and 7 the
     * joined parameters when there are any.
     */
    private static String formatRecord(LogSink sink, Level level,
        String message, Object... parameters) {
      Object[] dtArgs;
      // A null first element counts as no parameters. This is how log() and logObjects signal a
      // record without arguments.
      if (parameters == null || parameters.length == 0 ||
          parameters[0] == null) {
        dtArgs = new Object[] {
            sink.name, // 0
            level.getName(), // 1
            HexEncoder.toHex(Thread.currentThread().getId()),
            Thread.currentThread().getName(),
            dateFormat.get().format(new Date(System.currentTimeMillis())),
            callerLocation(), // 5
            message // 6
        };
        if (sink.prettyPrint) {
          return prettyFormat.format(dtArgs);
        } else {
          return plainFormat.format(dtArgs);
        }
      } else {
        // In plain mode the joined parameters are passed through HexEncoder.escape; pretty mode
        // uses them unchanged.
        dtArgs = new Object[] {
            sink.name, level.getName(),
            HexEncoder.toHex(Thread.currentThread().getId()),
            Thread.currentThread().getName(),
            dateFormat.get().format(new Date(System.currentTimeMillis())),
            callerLocation(), message,
            (sink.prettyPrint ? joinArguments(parameters)
                : HexEncoder.escape(joinArguments(parameters))) };

        if (sink.prettyPrint) {
          return prettyMessageFormat.format(dtArgs);
        } else {
          return plainMessageFormat.format(dtArgs);
        }
      }
    }

    /**
     * Walks the current stack from the top and skips frames whose class name starts with either of
     * two prefixes. The first other frame is reported as its file name joined to its line number.
     * If every frame matches, a constant default is returned.
     */
    private static String callerLocation() {
      StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
      String caller = strings[8];
      boolean lookingForLogger = true;
      int callIndex = 0;
      while (lookingForLogger) {
        if (steArray[callIndex].getClassName().startsWith(strings[9]) ||
            steArray[callIndex].getClassName()
                .startsWith(strings[7])) {
          callIndex++;
          // Stops the walk at the end of the array when no frame outside the skipped prefixes
          // exists.
          if (callIndex == steArray.length) {
            break;
          }
        } else {
          lookingForLogger = false;
          caller = steArray[callIndex].getFileName() + ""
              + steArray[callIndex].getLineNumber();
        }
      }
      return caller;
    }

    /**
     * Renders each argument according to its runtime type and puts a constant separator between
     * them. A null argument fails every instanceof test, reaches stringify and throws
     * NullPointerException, which the callers catch.
     */
    private static String joinArguments(Object... parameters) {
      StringBuilder builder = new StringBuilder(512);
      boolean first = true;
      for (Object parameter : parameters) {
        if (!first) {
          builder.append(strings[17]);
        } else {
          first = false;
        }
        Object o = parameter;
        if (o instanceof Throwable) {
          builder.append(formatThrowable((Throwable) o));
        } else if (o instanceof Certificate) {
          builder.append(formatCertificate((Certificate) o));
        } else if (o instanceof ByteArrayInputStream) {
          builder.append(formatStream((ByteArrayInputStream) o));
        } else if (o instanceof ByteBuffer) {
          builder.append(formatBuffer((ByteBuffer) o));
        } else if (o instanceof byte[]) {
          // Raw byte arrays are wrapped in a stream so they get the same hex dump as streams.
          builder.append(formatStream(new ByteArrayInputStream((byte[]) o)));
        } else if (o instanceof Map.Entry) {
          // The cast is unchecked. formatEntry reads the key as a String, so an entry with a
          // non-String key fails there with ClassCastException.
          builder.append(formatEntry((Map.Entry<String, ?>) o));
        } else {
          builder.append(stringify(o));
        }
      }
      return builder.toString();
    }

    /**
     * Captures the stack trace in memory and decodes it with the default charset when verbose is
     * set, or with a named charset otherwise. The text is escaped and wrapped in the block layout
     * under a constant title. If decoding fails, a message goes to standard output and the block
     * gets an empty body.
     */
    private static String formatThrowable(Throwable throwable) {
      StringBuilder sb = new StringBuilder(512);
      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      try (PrintStream ps = new PrintStream(bo)) {
        throwable.printStackTrace(ps);
        if (verbose) {
          sb.append(HexEncoder.escape(bo.toString()));
        } else {
          sb.append(HexEncoder.escape(bo.toString(strings[19])));
        }
      } catch (Exception ex) {
        System.out.println(strings[20] + ex);
      }

      Object[] messageFields = new Object[] { strings[18], sb.toString() };

      return blockFormat.format(messageFields);
    }

    /**
     * Non-X.509 certificates are shown by their escaped toString. For X.509 certificates, the
     * certificate info and its extension set are read from the X509CertImpl view. Eight fields go
     * to certFormat when there are no extensions; a ninth field listing the extensions selects
     * certExtFormat.
     */
    private static String formatCertificate(Certificate certificate) {
      if (!(certificate instanceof X509Certificate)) {
        return HexEncoder.escape(certificate.toString());
      }
      X509Certificate x509Cert;
      StringBuilder builder;
      StringBuilder sb;
      x509Cert = (X509Certificate) certificate;
      builder = new StringBuilder(512);
      try {
        X509CertImpl x509CertImpl;
        x509CertImpl = X509CertImpl.toImpl(x509Cert);
        X509CertInfo x509CertInfo;
        x509CertInfo = (X509CertInfo) x509CertImpl.get(strings[13]);
        CertificateExtensions certExts;
        certExts = (CertificateExtensions) x509CertInfo
            .get(strings[15]);
        if (certExts == null) {
          // Fields 0 to 7 are the version, serial number in hex, signature algorithm, issuer,
          // validity start and end through the per-thread date format, subject, and public key
          // algorithm.
          Object[] messageFields1 = new Object[8];
          messageFields1[0] = x509CertImpl.getVersion();
          messageFields1[1] = HexEncoder
              .toHex(x509CertImpl.getSerialNumber().toByteArray());
          messageFields1[2] = x509CertImpl.getSigAlgName();
          messageFields1[3] = x509CertImpl.getIssuerX500Principal()
              .toString();
          messageFields1[4] = dateFormat.get()
              .format(x509CertImpl.getNotBefore());
          messageFields1[5] = dateFormat.get()
              .format(x509CertImpl.getNotAfter());
          messageFields1[6] = x509CertImpl.getSubjectX500Principal()
              .toString();
          messageFields1[7] = x509CertImpl.getPublicKey()
              .getAlgorithm();

          builder.append(HexEncoder
              .escape(certFormat.format(messageFields1)));
        } else {
          sb = new StringBuilder(512);
          boolean isFirst = true;
          // Each extension is escaped on its own and wrapped between two constants, with a
          // separator between entries. The list is escaped again as field 8, and the formatted
          // text is escaped once more.
          for (Extension extension : (Collection<Extension>) (Collection) certExts
              .getAllExtensions()) {
            if (!isFirst) {
              sb.append(strings[14]);
            } else {
              isFirst = false;
            }
            sb.append(strings[16] + HexEncoder.escape(extension.toString())
                + strings[11]);
          }
          Object[] messageFields2 = new Object[9];
          messageFields2[0] = x509CertImpl.getVersion();
          messageFields2[1] = HexEncoder
              .toHex(x509CertImpl.getSerialNumber().toByteArray());
          messageFields2[2] = x509CertImpl.getSigAlgName();
          messageFields2[3] = x509CertImpl.getIssuerX500Principal()
              .toString();
          messageFields2[4] = dateFormat.get()
              .format(x509CertImpl.getNotBefore());
          messageFields2[5] = dateFormat.get()
              .format(x509CertImpl.getNotAfter());
          messageFields2[6] = x509CertImpl.getSubjectX500Principal()
              .toString();
          messageFields2[7] = x509CertImpl.getPublicKey()
              .getAlgorithm();
          messageFields2[8] = HexEncoder.escape(sb.toString());

          builder.append(HexEncoder.escape(certExtFormat
              .format(messageFields2)));
        }
      } catch (Exception ex) {
        // ignore
      }
      // If reading the certificate fails, builder keeps whatever was appended so far, possibly
      // nothing, and the block is still produced.
      Object[] messageFields3 = new Object[] { strings[12],
          builder.toString() };
      String concat = HexEncoder
          .escape(blockFormat.format(messageFields3));
      return concat;
    }

    /**
     * Hex-dumps the stream's bytes with HexDumpEncoder into memory, turns the dump into text with
     * a named charset and escapes it. An IOException yields an empty string.
     */
    private static String formatStream(ByteArrayInputStream in) {
      StringBuilder sb = new StringBuilder(512);
      try (ByteArrayOutputStream bo = new ByteArrayOutputStream()) {
        HexDumpEncoder hd = new HexDumpEncoder();
        hd.encodeBuffer(in, bo);
        sb.append(HexEncoder.escape(bo.toString(strings[21])));
      } catch (IOException ex) {
        // ignore
      }

      return sb.toString();
    }

    private static String formatBuffer(ByteBuffer bb) {
      StringBuilder sb = new StringBuilder(512);
      try (ByteArrayOutputStream bo = new ByteArrayOutputStream()) {
        HexDumpEncoder hd = new HexDumpEncoder();
        // A duplicate is dumped so the caller's buffer keeps its own position, limit and mark; the
        // duplicate shares the same content.
        hd.encodeBuffer(bb.duplicate(), bo);
        sb.append(HexEncoder.escape(bo.toString(strings[10])));
      } catch (IOException ex) {
        // ignore
      }

      return sb.toString();
    }

    /**
     * Formats one key/value pair with the key as the title, and the value type picks the layout. A
     * String is shown inline, a String array one element per line followed by a closing constant,
     * a byte array or Byte in hex, and anything else by toString. A null value reaches toString
     * and throws. The whole text is escaped at the end.
     */
    private static String formatEntry(Map.Entry<String, ?> entry) {
      String title = entry.getKey();
      Object o = entry.getValue();

      String formatted;
      if (o instanceof String) {
        formatted = "" + title + strings[4] + (String) o + "";
      } else if (o instanceof String[]) {
        StringBuilder builder = new StringBuilder(512);
        String[] array;
        array = (String[]) o;
        builder.append("" + title + strings[5]);
        for (String s : array) {
          builder.append(strings[6] + s + "");
          if (s != array[array.length - 1]) {
            builder.append("");
          }
          builder.append("\n");
        }
        builder.append(strings[1]);
        formatted = builder.toString();
      } else if (o instanceof byte[]) {
        formatted = "" + title + strings[0]
            + HexEncoder.toHex((byte[]) o) + "";
      } else if (o instanceof Byte) {
        formatted = "" + title + strings[3]
            + HexEncoder.toHex(((Byte) o).byteValue())
            + "";
      } else {
        formatted = "" + title + strings[2]
            + o.toString() + "";
      }
      return HexEncoder.escape(formatted);
    }

    private static String stringify(Object o) {
      // Throws NullPointerException for null, which is how a null argument aborts joinArguments.
      return o.toString();
    }
  }

  // Undoes the masking of the string constants.
  private static char[] decodeChars(String src) {
    // Arrays shorter than two chars get their first char XORed with one extra fixed value. Longer
    // arrays are returned unchanged for decodeString.
    char[] b1 = src.toCharArray();
    if (b1.length < 2) {
      b1[0] = (char) (b1[0] ^ 0x72);
    }
    return b1;
  }

  /**
   * XORs each char in place with a value picked by its index mod 5, so indices 0 and 5 use the
   * same value. The result is interned, so equal constants share one instance.
   */
  private static String decodeString(char[] b1) {
    int x = 0;
    do {
      int distinctKey = x % 5;
      int cryptNumber = distinctKey == 0 ? 108
          : distinctKey == 1 ? 67
              : distinctKey == 2 ? 73
                  : distinctKey == 3 ? 93 : 114;
      b1[x] = (char) (b1[x] ^ cryptNumber);
      x++;
    } while (x < b1.length);
    return new String(b1).intern();
  }
}
