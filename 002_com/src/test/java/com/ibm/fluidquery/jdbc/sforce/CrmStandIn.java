/*
 * Starts an HTTPS CRM server on localhost port 443 and makes this JVM trust its certificate. The
 * constructor runs keytool to make a self-signed PKCS12 key pair in a new temporary directory. It
 * loads that file as the trust store of a new TLS context and installs the context and its socket
 * factory as process-wide defaults. It sets the four system properties and only then starts
 * CrmServer on the same keystore. stop() shuts the server down, restores the saved defaults and
 * clears the properties.
 */
package com.ibm.fluidquery.jdbc.sforce;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import standin.crm.CrmServer;

/**
 * The CRM stand-in for tests: HTTPS on port 443 of this machine (the driver's login host needs
 * it) with a fresh self-signed key that this JVM trusts until stop().
 */
public final class CrmStandIn
{
    /**
     * The properties the constructor sets, in the same order as its values array; stop clears each
     * one through this list.
     */
    private static final String[] PROPERTIES = { "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword",
        "javax.net.ssl.trustStoreType", "javax.xml.transform.TransformerFactory" };

    private final CrmServer server;

    private final SSLContext previousContext;

    private final SSLSocketFactory previousFactory;

    public CrmStandIn() throws Exception
    {
        Path keystore = Files.createTempDirectory("crm").resolve("crm.p12");
        Process keytool = new ProcessBuilder("keytool", "-genkeypair", "-alias", "crm", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
            "-keystore", keystore.toString(), "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        // A run over 60 seconds or a non-zero exit ends the constructor before any global default
        // or property has been changed.
        if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore))
        {
            trusted.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        // The current defaults are saved before they are replaced, so that stop can put them back.
        previousContext = SSLContext.getDefault();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        SSLContext.setDefault(ssl);
        // The web app's xalan 2.5.1 on the shared class path cannot serve JAXB's DOM output.
        String[] values = { keystore.toString(), "changeit", "PKCS12",
            "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl" };
        for (int i = 0; i < PROPERTIES.length; i++)
            System.setProperty(PROPERTIES[i], values[i]);
        server = new CrmServer("localhost", 443, CrmServer.class.getResourceAsStream("crm-data.sql"), keystore.toString(),
            "changeit".toCharArray());
    }

    /** The stand-in's database, to read what the driver stored. */
    public java.sql.Connection getDatabase()
    {
        return server.getDatabase();
    }

    public void stop() throws Exception
    {
        server.stop();
        // Runs only after the server is down, so no later connection of this JVM trusts the
        // temporary key.
        SSLContext.setDefault(previousContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        for (String p : PROPERTIES)
            System.clearProperty(p);
    }
}
