/*
 * Serves one HTTP connection accepted by the portal, on a thread of its own. run refreshes the
 * portal deadline and reads the request line. For a POST it also reads the headers up to
 * Content-Length and then the body. handleGet and handlePost first let the driver answer, and
 * handle the portal's own paths only when the driver returns null. Unmatched GETs get 404,
 * unmatched POSTs and other methods get 400, and any exception gets 500 with its message. Each
 * thread waits a second before closing its socket.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.ConstantsAPI;
import com.ibm.fluidquery.portal.api.LoggerAPI;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;
import com.ibm.fluidquery.postgresql.portal.impl.util.LoggerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class RequestHandler extends Thread implements ConstantsAPI {

    private final PortalServer portal;
    private final Socket socket;
    private final LoggerAPI logger;
    private final String adapterName;

    RequestHandler(PortalServer portal, Socket socket) {
        this.portal = portal;
        this.socket = socket;
        this.adapterName = portal.driver.getClass().getSimpleName();
        // Each driver class logs under the fixed prefix followed by its simple name.
        final Logger jul = Logger.getLogger("datadirect.cloud.adapter." + adapterName);
        this.logger = new LoggerAdapter(jul);
    }

    @Override
    public void run() {
        // Every new connection pushes the portal deadline out by the default timeout, which keeps
        // the accept loop running while the page is in use.
        portal.extendTimeout(portal.getTimeout());
        String requestLine = "";
        try {
            // A client that sends nothing within the timeout makes read throw, and that exception
            // is answered with 500.
            socket.setSoTimeout(portal.getTimeout() * 1000);
            InputStream in = socket.getInputStream();

            ByteArrayOutputStream reqIn = new ByteArrayOutputStream();
            int ch = 0;
            // Reads up to the first '\n' and drops '\r'. The newline sets ch to -2 to leave the
            // loop. A connection closed at once gives an empty request line.
            while (ch >= 0) {
                ch = in.read();
                switch (ch) {
                    case '\r':
                    case -1:
                        break;
                    case '\n':
                        ch = -2;
                        break;
                    default:
                        reqIn.write((byte) ch);
                        break;
                }
            }

            requestLine = reqIn.toString("UTF-8");
            final LoggerAPI localLogger = logger;
            if (localLogger.isConfigLoggable()) {
                localLogger.startLogMessage(requestLine).log(Level.CONFIG, getClass().toString() + ".run");
            }

            if (requestLine.startsWith("POST")) {
                // readBody consumes the remaining headers and exactly Content-Length body bytes
                // from the same stream.
                byte[] input = readBody(in);
                String uri = requestLine.split(" ")[1];
                handlePost(uri, input);
                socket.shutdownOutput();
            } else if (requestLine.startsWith("GET")) {
                String uri = requestLine.split(" ")[1]; // GET <URI> HTTP/1.1
                handleGet(uri);
                socket.shutdownOutput();
            } else if (!requestLine.isEmpty()) {
                new ResponseBuilder().status(400).writeTo(socket.getOutputStream());
                socket.shutdownOutput();
            }
        } 
        catch (Exception e) {
            try {
                if (logger.isSevereLoggable()) {
                    logger.log(Level.SEVERE, buildLogMessage(" HANDLER ERROR ", requestLine, " ERROR: "), e);
                }
                // If writing the 500 reply fails too, the second error is only logged, so no
                // exception leaves the thread.
                new ResponseBuilder().status(500).contentType(MIME.TEXT).body(e.getMessage()).writeTo(socket.getOutputStream());
                socket.shutdownOutput();
            } catch (Exception ex) {
                try {
                    if (logger.isSevereLoggable()) {
                        logger.log(Level.SEVERE, buildLogMessage(" HANDLER EXCEPTION HANDLER ERROR ", requestLine, " ERROR: "), ex);
                    }
                } catch (Exception ignore) {
                    // don't throw
                }
            }
        }

        // Waits a second before closing, so the socket stays open for a while after output was
        // shut down.
        PortalServer.sleepUninterruptibly(1000);
        try {
            socket.close();
        } catch (IOException e) {
            // don't throw
        }
    }

    private void handleGet(String requestURI) throws IOException {
        // GET handler. The driver answers first; /options is served here.
        // Otherwise, returns 404 - Not Found
        ResponseBuilder fileResponse = (ResponseBuilder) portal.driver.executeGetForUI(requestURI);

        // For /options the portal's handler always replaces whatever the driver returned. It
        // builds its reply from the session parameters.
        if (requestURI.startsWith("/options")) {
            fileResponse = new OptionsHandler(portal.driver, portal.caller).handleOptions(portal.parameters);
            fileResponse.header("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            fileResponse.header("Access-Control-Expose-Headers", "X-Branded-Name");
        }
        // The 404 and options replies carry X-Branded-Name and list it in
        // Access-Control-Expose-Headers, so browser scripts are allowed to read it.
        if (fileResponse == null) {
            fileResponse = new ResponseBuilder().status(404);
            fileResponse.header("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            fileResponse.header("Access-Control-Expose-Headers", "X-Branded-Name");
        }
        fileResponse.writeTo(socket.getOutputStream());
    }

    private void handlePost(String requestURI, byte[] input) throws IOException {
        // POST handler. The driver answers first; the portal's own requests are handled here.
        // Otherwise, returns 400 - Bad Request
        ResponseBuilder fileResponse = (ResponseBuilder) portal.driver.executePostForUI(requestURI, input);

        if (fileResponse == null) {
            // check for our requests now...
            Map<String, String> parms = RequestDispatcher.parseBody(input);
            if (requestURI.startsWith("/ping")) {
                // safari=true extends the deadline by the full session hour, otherwise by the
                // default timeout. extendTimeout changes nothing once an hour or more remains.
                String safari = parms.get("safari");
                if ("true".equals(safari)) 
                    portal.extendTimeout(PortalServer.MAX_SESSION_SECONDS);
                else
                    portal.extendTimeout(portal.getTimeout());
                fileResponse = new SuccessResponseHandler(portal.driver, portal.caller).handleSuccess(parms);
            } else if (requestURI.startsWith("/save")) {
                fileResponse = new NotImplementedHandler(portal.driver, portal.caller).notImplemented(parms);
            } else if (requestURI.startsWith("/changeTimeout")) {
                // The current timeout is put into the parameters before the handler runs. Whatever
                // "timeout" value is left afterwards is applied to the server socket with up to
                // six tries. A non-numeric value throws and gets 500.
                parms.put("timeout", Integer.toString(portal.getTimeout()));
                fileResponse = new SafariConfigHandler(portal.driver, portal.caller).handleSafariConfig(parms);
                portal.applySocketTimeout(Integer.parseInt(parms.get("timeout")), 5);
            } else if (requestURI.startsWith("/readFile")) {
                fileResponse = new FileReadHandler(portal.driver, portal.caller).readFile(parms);
            } else if (requestURI.startsWith("/quit")) {
                fileResponse = new ByeHandler(portal.driver, portal.caller).showBye(parms);
                // The accept loop sees this flag only after its next accept returns, that is, on
                // the next connection or at the socket timeout.
                portal.quitRequested = true;
            }
        }

        // Paths are matched with startsWith, so "/pingx" is handled as "/ping". Any other path, or
        // a handler that returns null, gets 400.
        if (fileResponse == null) {
            fileResponse = new ResponseBuilder().status(400);
            fileResponse.header("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            fileResponse.header("Access-Control-Expose-Headers", "X-Branded-Name");
        }
        fileResponse.writeTo(socket.getOutputStream());
    }

    /**
     * Produces text such as "<adapter>:jdbc:portal-ui:50123", a line with the request, and then
     * errorPrefix followed by errorLabel.
     */
    private String buildLogMessage(String errorLabel, String requestLine, String errorPrefix) {
        return new StringBuilder(adapterName)
                .append(portal.caller == Caller.ODBC ? ":odbc" : ":jdbc").append(":portal-ui:").append(portal.serverSocket.getLocalPort())
                .append("\r\n")
                .append(" Request: ")
                .append(requestLine)
                .append("\r\n")
                .append(errorPrefix)
                .append(errorLabel)
                .toString();
    }

    /**
     * Lowercases each header line and returns at the first content-length line, summing only its
     * digits, so "Content-Length: 1,2 3" gives 123. Any later headers stay in the stream. With no
     * such header it reads to end of stream and returns 0.
     */
    private int readContentLength(final InputStream in) throws IOException {
        StringBuilder headers = new StringBuilder();
        String line = "";
        while (true) {
            int b = in.read();
            if (b == -1)
                break;
            switch (b) {
                case '\r':
                    break;
                case '\n':
                    // newline found
                    line = headers.toString().toLowerCase();
                    if (line.startsWith("content-length:")) {
                        int lineLen = line.length();
                        int pos = line.indexOf(':');
                        int len = 0;
                        for (pos++; pos < lineLen; pos++) {
                            char c = line.charAt(pos);
                            if (c >= '0' && c <= '9')
                                len = (len * 10) + (c - '0');
                        }
                        return len;
                    }
                    headers.setLength(0);
                    break;
                default:
                    headers.append((char) b);
                    break;
            }
        }
        return 0;
    }

    private byte[] readBody(final InputStream in) throws IOException {
        int contentLength = readContentLength(in);

        // skip blank line
        for (int i = 1; i != 2; ) {
            int b = in.read();
            switch (b) {
                case '\n':
                    ++i;
                    break;
                case '\r':
                    break;
                case -1:
                    i = 2;
                    break;
                default:
                    i = 0;
                    break;
            }
        }

        // Loops because read may return fewer bytes than asked, and a stream that ends early
        // throws. A length of 0 gives an empty array and nothing is read.
        final byte[] content = new byte[contentLength];
        int l = 0;
        while (l < contentLength) {
            int r = in.read(content, l, content.length - l);
            if (r < 0)
                throw new IOException("Unexpected end of stream");
            if (r > 0)
                l += r;
        }
        return content;
    }
}
