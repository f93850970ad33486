package com.ibm.datatools.dsweb.otstext.gui;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Test helper: the monitor started as README says (TxtMain in its own JVM, stubs/bin first on PATH)
 * in a terminal that `script` makes, and the screen it draws there, kept by a small ANSI terminal
 * of 40 rows and 120 columns. Keys are typed as a terminal sends them.
 */
final class MonitorTerminal implements AutoCloseable {
    static final int ROWS = 40;
    static final int COLS = 120;
    static final String ENTER = "\r";
    static final String TAB = "\t";
    static final String ESC = "\033";

    private final Process process;
    private final OutputStream keys;
    private final char[][] screen = new char[ROWS][COLS];
    private int row;
    private int col;
    private int savedRow;
    private int savedCol;

    /** Starts the monitor in dir (its home and working directory) against the stand-in on port. */
    MonitorTerminal(Path dir, int port, String... options) throws IOException {
        String cp = System.getProperty("java.class.path");
        StringBuilder cmd = new StringBuilder("stty rows " + ROWS + " cols " + COLS + " -echo; exec ")
                .append(quote(Path.of(System.getProperty("java.home"), "bin", "java").toString()))
                .append(" -Duser.home=").append(quote(dir.toString())).append(" -cp ").append(quote(cp)).append(' ')
                .append(TxtMain.class.getName()).append(" -n localhost -r ").append(port)
                .append(" -d SAMPLE -u db2inst1 -p db2inst1 -i 2 -I 4");
        for (String o : options) {
            cmd.append(' ').append(quote(o));
        }
        ProcessBuilder pb = new ProcessBuilder("script", "-qfec", cmd.toString(), "/dev/null").directory(dir.toFile())
                .redirectErrorStream(true);
        Map<String, String> env = pb.environment();
        env.put("PATH", Path.of("stubs", "bin").toAbsolutePath() + ":" + env.getOrDefault("PATH", "/usr/bin:/bin"));
        env.put("DB2STANDIN_PORT", String.valueOf(port));
        env.put("DB2STANDIN_CP", cp);
        env.put("TERM", "xterm");
        for (char[] line : screen) {
            Arrays.fill(line, ' ');
        }
        process = pb.start();
        keys = process.getOutputStream();
        Thread reader = new Thread(this::read, "monitor terminal");
        reader.setDaemon(true);
        reader.start();
    }

    private static String quote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /** Types keys (alt-x is ESC x, ctrl-f is \u0006), as a terminal sends them. */
    void type(String s) throws IOException {
        keys.write(s.getBytes(StandardCharsets.UTF_8));
        keys.flush();
    }

    synchronized String screen() {
        StringBuilder b = new StringBuilder();
        for (char[] line : screen) {
            b.append(line).append('\n');
        }
        return b.toString();
    }

    /** Waits (at most 30 s) until the screen shows the text. */
    String waitFor(String text) throws InterruptedException {
        return waitFor(text, s -> s.contains(text));
    }

    /** Waits (at most 30 s) until the screen meets the condition; returns that screen. */
    String waitFor(String what, Predicate<String> condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        String s = screen();
        while (!condition.test(s)) {
            if (System.nanoTime() > end || !process.isAlive()) {
                fail("screen without " + what + ":\n" + s);
            }
            Thread.sleep(100);
            s = screen();
        }
        return s;
    }

    /** Types the keys, then waits until the screen shows the text. */
    String typeAndWaitFor(String keys, String text) throws IOException, InterruptedException {
        type(keys);
        return waitFor(text);
    }

    /** Reads what the monitor writes and keeps it on the screen. */
    private void read() {
        try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder seq = null;
            for (int c = in.read(); c >= 0; c = in.read()) {
                if (seq == null) {
                    if (c == 27) {
                        seq = new StringBuilder();
                    } else {
                        print((char) c);
                    }
                } else {
                    seq.append((char) c);
                    if (ended(seq)) {
                        try {
                            escape(seq.toString());
                        } catch (NumberFormatException e) {
                            // a sequence this terminal does not know
                        }
                        seq = null;
                    }
                }
            }
        } catch (IOException e) {
            // the monitor ended
        }
    }

    /** Whether an escape sequence is whole: CSI ends with a letter, OSC with BEL, others after one or two characters. */
    private static boolean ended(StringBuilder seq) {
        char first = seq.charAt(0);
        char last = seq.charAt(seq.length() - 1);
        if (first == '[') {
            return seq.length() > 1 && last >= '@' && last <= '~';
        }
        if (first == ']') {
            return last == 7 || last == '\\';
        }
        return first != '(' && first != ')' || seq.length() == 2;
    }

    private synchronized void print(char c) {
        if (c == '\r') {
            col = 0;
        } else if (c == '\n') {
            row = Math.min(row + 1, ROWS - 1);
        } else if (c == '\b') {
            col = Math.max(col - 1, 0);
        } else if (c >= ' ' && row < ROWS && col < COLS) {
            screen[row][col++] = c;
        }
    }

    private synchronized void escape(String seq) throws IOException {
        if (seq.equals("7") || seq.equals("8")) {
            escape(seq.equals("7") ? "[s" : "[u");
            return;
        }
        if (seq.charAt(0) != '[') {
            return;
        }
        char f = seq.charAt(seq.length() - 1);
        String[] p = seq.substring(1, seq.length() - 1).replace("?", "").split(";");
        int n = p[0].isEmpty() ? 1 : Integer.parseInt(p[0].replaceAll("\\D", "0"));
        switch (f) {
            case 'H': case 'f':
                row = Math.min(n, ROWS) - 1;
                col = Math.min(p.length > 1 && !p[1].isEmpty() ? Integer.parseInt(p[1]) : 1, COLS) - 1;
                break;
            case 'A': row = Math.max(row - n, 0); break;
            case 'B': row = Math.min(row + n, ROWS - 1); break;
            case 'C': col = Math.min(col + n, COLS - 1); break;
            case 'D': col = Math.max(col - n, 0); break;
            case 'G': col = Math.min(n, COLS) - 1; break;
            case 'd': row = Math.min(n, ROWS) - 1; break;
            case 's': savedRow = row; savedCol = col; break;
            case 'u': row = savedRow; col = savedCol; break;
            case 'J':
                for (int r = p[0].equals("2") ? 0 : row; r < ROWS; r++) {
                    Arrays.fill(screen[r], r == row && !p[0].equals("2") ? col : 0, COLS, ' ');
                }
                break;
            case 'K': Arrays.fill(screen[row], col, COLS, ' '); break;
            case 'n':
                // the size query: the cursor was sent past the corner
                if (p[0].equals("6")) {
                    type(ESC + "[" + ROWS + ";" + COLS + "R");
                }
                break;
            default:
        }
    }

    /** Waits (at most 30 s) until the monitor ends; its exit status. */
    int exitValue() throws InterruptedException {
        if (!process.waitFor(30, TimeUnit.SECONDS)) {
            fail("the monitor did not end:\n" + screen());
        }
        return process.exitValue();
    }

    /** Ends the monitor and its terminal. */
    @Override
    public void close() throws InterruptedException {
        process.descendants().forEach(ProcessHandle::destroyForcibly);
        process.destroyForcibly();
        process.waitFor(10, TimeUnit.SECONDS);
    }
}
