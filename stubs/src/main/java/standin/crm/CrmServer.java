/*
 * Stand-in server for the CRM SaaS that the CRM-API driver (com.ibm.fluidquery.jdbc.sforce)
 * connects to: publishes the partner SOAP API (PartnerService), the Metadata API (MetadataService),
 * the Bulk API (BulkService), the OAuth sign-in (OAuthService) and the reports (ReportService) on this machine, its data in an
 * embedded H2 database loaded from a SQL script (the sample standin/crm/crm-data.sql unless
 * --data names another). With --keystore it serves HTTPS, as the driver's login host needs.
 *
 *   java standin.crm.CrmServer [--port 8080] [--host localhost] [--data file.sql]
 *        [--keystore file.p12 --storepass pass]
 */
package standin.crm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.xml.ws.Endpoint;

import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

public class CrmServer {

    static final String API_VERSION = "48.0";

    private final CrmStore store;
    private final Endpoint partner;
    private final Endpoint metadata;
    private final String baseUrl;
    private final int port;

    /** Starts the partner API at {base}/services/Soap/u/48.0; port 0 picks a free port. */
    public CrmServer(String host, int port, InputStream data, String keystore, char[] storepass)
            throws Exception {
        if (port == 0) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        this.port = port;
        String scheme = keystore == null ? "http" : "https";
        if (keystore != null) {
            KeyStore ks = KeyStore.getInstance(keystore.endsWith(".jks") ? "JKS" : "PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, storepass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storepass);
            TLSServerParameters tls = new TLSServerParameters();
            tls.setKeyManagers(kmf.getKeyManagers());
            BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class)
                    .setTLSServerParametersForPort(port, tls);
        }
        baseUrl = scheme + "://" + host + ":" + port;
        store = new CrmStore("jdbc:h2:mem:crm" + port + ";DB_CLOSE_DELAY=-1", data);
        String soapUrl = baseUrl + "/services/Soap/u/" + API_VERSION;
        PartnerService service = new PartnerService(store, soapUrl, baseUrl + "/services/Soap/m/" + API_VERSION);
        partner = Endpoint.publish(soapUrl, service);
        metadata = Endpoint.publish(baseUrl + "/services/Soap/m/" + API_VERSION, new MetadataService(store, service));
        // The REST side (Bulk API, OAuth) is served by the same server, beside the SOAP endpoints.
        org.eclipse.jetty.server.Server jetty = BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class)
                .retrieveJettyHTTPServerEngine(port).getServer();
        org.eclipse.jetty.server.handler.ContextHandlerCollection contexts =
                jetty.getChildHandlerByClass(org.eclipse.jetty.server.handler.ContextHandlerCollection.class);
        for (String path : new String[] {"/services/async", "/services/data", "/services/oauth2", "/id",
            "/services/data/v" + API_VERSION + "/query"}) {
            org.eclipse.jetty.server.handler.ContextHandler context = new org.eclipse.jetty.server.handler.ContextHandler(path);
            context.setHandler(path.startsWith("/services/async") || path.equals("/services/data")
                    ? new BulkService(store, service) : new OAuthService(store, service, baseUrl));
            contexts.addHandler(context);
            context.start();
        }
        // The classic report pages, /{reportId} below the instance, and the reports' analytics describe.
        for (String path : new String[] {"/", "/services/data/v" + API_VERSION + "/analytics"}) {
            org.eclipse.jetty.server.handler.ContextHandler reports = new org.eclipse.jetty.server.handler.ContextHandler(path);
            reports.setHandler(new ReportService(store, service));
            contexts.addHandler(reports);
            reports.start();
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The H2 connection that holds the objects, for loading or changing rows. */
    public java.sql.Connection getDatabase() {
        return store.getConnection();
    }

    /** Stops the API, frees its port and drops the database, so a new server can take both. */
    public void stop() throws Exception {
        partner.stop();
        metadata.stop();
        JettyHTTPServerEngineFactory.destroyForPort(port);
        try (java.sql.Statement s = store.getConnection().createStatement()) {
            s.execute("SHUTDOWN");
        }
    }

    public static void main(String[] args) throws Exception {
        String host = "localhost";
        int port = 8080;
        String data = null;
        String keystore = null;
        char[] storepass = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = args[i + 1]; break;
                case "--keystore": keystore = args[i + 1]; break;
                case "--storepass": storepass = args[i + 1].toCharArray(); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        InputStream script = data != null ? new FileInputStream(data)
                : CrmServer.class.getResourceAsStream("crm-data.sql");
        CrmServer server = new CrmServer(host, port, script, keystore, storepass);
        System.out.println("CRM stand-in: partner API at " + server.getBaseUrl()
                + "/services/Soap/u/" + API_VERSION);
    }
}
