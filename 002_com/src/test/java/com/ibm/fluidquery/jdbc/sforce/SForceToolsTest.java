/*
 * Runs the driver's user-facing tools in-process against one CrmStandIn, built before all tests
 * and stopped after them. run calls SForceDriver.main with standard output captured in a buffer
 * and returns the printed text; the command-line and shell tests check that text. The portal test
 * serves the portal on a free port and talks to it with form POSTs through post. The dialog test
 * drives Swing windows with await, which polls for a showing window, and find, which searches a
 * window's component tree.
 */
package com.ibm.fluidquery.jdbc.sforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.ibm.fluidquery.sforcephoenix.portal.PortalServer;

/**
 * The driver's tools against the CRM stand-in, each started as a user starts it: the command
 * line, the SQL shell (-sql with a script), the portal and, where there is a display, the
 * connection dialog (-setup).
 */
@Timeout(value = 120, unit = TimeUnit.SECONDS)
class SForceToolsTest
{
    /**
     * Shared by the portal and dialog tests; the user and password are always given separately
     * from the URL.
     */
    private static final String URL = "jdbc:datadirect:sforce://localhost;SecurityToken=TOKEN";

    private static CrmStandIn standIn;

    @BeforeAll
    static void start() throws Exception
    {
        standIn = new CrmStandIn();
    }

    @AfterAll
    static void stop() throws Exception
    {
        standIn.stop();
    }

    private static String run(String... args)
    {
        // The previous stream is restored in finally, so a main that throws does not leave later
        // output captured. The PrintStream autoflushes, so the buffer holds everything once main
        // returns.
        PrintStream previous = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            SForceDriver.main(args);
        }
        finally
        {
            System.setOut(previous);
        }
        return out.toString();
    }

    @Test
    void commandLineNamesItsTools()
    {
        // With no arguments main prints its usage text, which must name both the -sql and -setup
        // tools.
        String out = run();
        assertTrue(out.startsWith("SForce JDBC driver"), out);
        assertTrue(out.contains("-sql [script]") && out.contains("-setup [url]"), out);
    }

    @Test
    void shellConnectsAndRunsAQuery() throws Exception
    {
        // The script signs in with USER, PASSWORD and CONNECT, then sends a query spread over two
        // lines and ended by a semicolon.
        Path script = Files.createTempFile("isql", ".sql");
        // A row count that is no number is refused, and the shell goes on.
        Files.write(script, ("USER user@example.com\nPASSWORD secret\nCONNECT //localhost;SecurityToken=TOKEN\nMAXROWS many\n"
            + "SELECT LastName FROM Contact\n  ORDER BY LastName LIMIT 2;\n").getBytes("UTF-8"));
        String out = run("-sql", script.toString());
        assertTrue(out.contains("ISQL: Connected to Salesforce"), out);
        // Spaces are removed first, so column padding does not matter: the header, a dashed rule,
        // two sorted names and the row count.
        assertTrue(out.replace(" ", "").contains("LastName\n--------\nCoyote\nGibbons\n2rows"), out);
    }

    @Test
    void portalServesItsPageAndTestsAConnection() throws Exception
    {
        PortalServer portal = new PortalServer(new SForceDriver(), false);
        // Port 0 lets the system choose a free port; serve returns the chosen port, which forms
        // the base URL.
        String base = "http://127.0.0.1:" + portal.serve(0, 5);
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        HttpResponse<String> page = http.send(HttpRequest.newBuilder(URI.create(base + "/jdbc.html")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode());
        assertTrue(page.body().contains("Test a connection"));

        // Form values are encoded by hand: the URL's semicolon becomes %3B, @ becomes %40, and the
        // SQL's = and quotes become %3D and %27. The JSON answer holds a rows array with one inner
        // array per row.
        JSONObject result = new JSONObject(post(http, base + "/connect", "dv=" + URL.replace(";", "%3B")
            + "&us=user%40example.com&pw=secret&sql=SELECT+Name+FROM+Account+WHERE+Industry+%3D+%27Technology%27+ORDER+BY+Name"));
        assertEquals("[[\"Initech\"],[\"Stark Industries\"]]", result.getJSONArray("rows").toString(), result.toString());
        // The connection properties: the driver's options, with the URL's values, defaults and choices.
        JSONObject props = new JSONObject(post(http, base + "/validate", "dv=" + URL.replace(";", "%3B") + "%3BWSFetchSize%3D500"));
        // The three answers are joined with bars: the WSFetchSize value taken from the URL, the
        // BulkLoadVersion choices and the CustomSuffix value.
        assertEquals("500|[\"V1\",\"V2\"]|0", props.getJSONObject("WSFetchSize").getString("value") + "|"
            + props.getJSONObject("BulkLoadVersion").getJSONArray("choices") + "|" + props.getJSONObject("CustomSuffix").getString("value"));

        // /quit must answer with text that contains closed. join then waits up to ten seconds
        // before isAlive is checked.
        assertTrue(post(http, base + "/quit", "").contains("closed"));
        portal.join(10000);
        assertTrue(!portal.isAlive());
    }

    private static String post(HttpClient http, String uri, String body) throws Exception
    {
        return http.send(HttpRequest.newBuilder(URI.create(uri)).header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void dialogEditsAndTestsAConnectionUrl() throws Exception
    {
        // The test is skipped, not failed, where no display exists.
        assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
        // main blocks while the dialog is open, so it runs on its own thread. As a daemon thread
        // it cannot keep the JVM running.
        Thread ui = new Thread(() -> run("-setup", URL));
        ui.setDaemon(true);
        ui.start();
        // The dialog is found by its class's simple name among the showing windows.
        Window dialog = await(w -> w.getClass().getSimpleName().equals("SessionDialog"));
        assertEquals("Success!", testConnect(dialog));
        // A second test with other options opens a new session.
        JSpinner fetchSize = (JSpinner) find(dialog, JLabel.class, l -> "WSFetchSize:".equals(l.getText())).getLabelFor();
        // Swing components are changed on the event dispatch thread. invokeAndWait returns only
        // after the spinner holds 500, so the URL text is read after that change.
        SwingUtilities.invokeAndWait(() -> fetchSize.setValue(500));
        JTextArea url = find(dialog, JTextArea.class, a -> a.getText().startsWith("jdbc:datadirect:sforce:"));
        // The option is expected at the end of the URL text, after a semicolon.
        assertEquals(URL + ";WSFetchSize=500", url.getText());
        assertEquals("Success!", testConnect(dialog));
        // Disposed on the event thread; the join then waits up to ten seconds for the ui thread.
        SwingUtilities.invokeAndWait(dialog::dispose);
        ui.join(10000);
    }

    /** Clicks Test Connect, answers the credentials prompt and returns the message shown. */
    private static Object testConnect(Window dialog) throws Exception
    {
        // The click goes through invokeLater, so this thread does not wait for it and can go on to
        // find and answer the credentials window it opens.
        SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, b -> "Test Connect".equals(b.getText())).doClick());
        Window credentials = await(w -> w.getClass().getSimpleName().equals("CredentialsDialog"));
        SwingUtilities.invokeAndWait(() -> {
            // JPasswordField extends JTextField, so the password field is excluded to reach the
            // user field.
            find(credentials, JTextField.class, f -> !(f instanceof JPasswordField)).setText("user@example.com");
            find(credentials, JPasswordField.class, f -> true).setText("secret");
            find(credentials, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
        });
        // The result is the first showing window, other than the dialog, that contains a
        // JOptionPane; its message is the value returned.
        Window message = await(w -> w != dialog && find(w, JOptionPane.class, p -> true) != null);
        Object text = find(message, JOptionPane.class, p -> true).getMessage();
        SwingUtilities.invokeAndWait(message::dispose);
        return text;
    }

    private static Window await(Predicate<Window> test) throws InterruptedException
    {
        // Checks every window of this JVM up to 300 times, 100 ms apart, so it gives up after
        // about thirty seconds.
        for (int i = 0; i < 300; i++)
        {
            for (Window w : Window.getWindows())
                if (w.isShowing() && test.test(w))
                    return w;
            Thread.sleep(100);
        }
        // The failure message lists the simple names of the windows that were showing, to tell
        // which window appeared instead.
        StringBuilder showing = new StringBuilder();
        for (Window w : Window.getWindows())
            showing.append(w.isShowing() ? " " + w.getClass().getSimpleName() : "");
        throw new AssertionError("no such window; showing:" + showing);
    }

    private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test)
    {
        // Depth-first search that tests a component before its children, so the first match in
        // that order wins; null means no component matched.
        if (type.isInstance(c) && test.test(type.cast(c)))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
            {
                T found = find(child, type, test);
                if (found != null)
                    return found;
            }
        return null;
    }
}
