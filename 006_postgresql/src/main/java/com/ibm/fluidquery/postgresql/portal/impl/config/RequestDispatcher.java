package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.LoggerAPI;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.portal.api.OAuthHandlerAPI;
import com.ibm.fluidquery.portal.api.ResponseAPI;
import com.ibm.fluidquery.portal.api.SchemaHandlerAPI;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionFactory;
import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource;
import com.ibm.fluidquery.postgresql.portal.impl.util.LoggerAdapter;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Central per-driver portal entry point. Routes HTTP requests to handlers based on path and method.
 */
public class RequestDispatcher {

    private final BaseDriver driver;
    private final Caller caller;
    private final Logger logger;
    private final LoggerAPI loggerApi;

    private OAuthHandlerAPI oAuthHandler = null;
    private SchemaHandlerAPI schemaHandler = null;
    private int oAuthMode = 0;

    /**
     * Creates a new request dispatcher for the given driver.
     *
     * @param driver the driver instance
     * @param caller the caller type (JDBC or ODBC)
     */
    public RequestDispatcher(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
        this.logger = Logger.getLogger("datadirect.cloud.adapter."
                + driver.getClass().getSimpleName());
        this.loggerApi = new LoggerAdapter(this.logger);
    }

    /**
     * Central entry point — dispatches GET/POST to the appropriate handler.
     *
     * @param path the URL path (e.g. "/connect")
     * @param body the POST request body, or null for GET requests
     * @return response data, or null if no handler matched
     */
    public ResponseBuilder handleRequest(String path, byte[] body) {
        ResponseBuilder response = null;
        try {
            response = (ResponseBuilder) ((body == null) ? routeGet(path) : routePost(path, body));
        } catch (Exception ex) {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()){
                try (PrintStream ps = new PrintStream(out)) {
                    ex.printStackTrace(ps);
                }
                response = new ResponseBuilder().status(500).contentType(MIME.TEXT)
                        .rawBody(out.toByteArray());
            } catch (IOException ioe) {
                // ignore
            }
        }
        if(response != null) {
            response.header("X-Branded-Name", BaseDataSource.getSubProtocolPrefix());
            response.header("Access-Control-Expose-Headers","X-Branded-Name");
        }
        return response;
    }

    /**
     * Routes GET requests based on URL path prefix.
     *
     * @param path the URL path
     * @return the handler result
     * @throws IOException if an I/O error occurs
     */
    private ResponseAPI routeGet(String path) throws IOException {
        ResponseAPI response = null;
        String purePath = path.split("\\?")[0];

        String uiPath = PortalServer.resolveUiPath(driver, caller, null);

        if (purePath.startsWith("/form")) {
            response = new FormHandler(this.driver, this.caller).handle(path);
        } else if (purePath.startsWith("/oauth2")) {
            OAuthHandlerAPI oAuthHandler = getOAuthHandler();
            if (oAuthHandler == null) {
                response = new ResponseBuilder().status(400).contentType(MIME.TEXT)
                        .body("GET /oauth2 not implemented");
            } else {
                response = oAuthHandler.doOAuthRedirect(path);
            }
        } else if (purePath.startsWith("/diags")) {
            response = new DiagnosticsHandler(this.driver, this.caller).handle(path);
        } else if (purePath.startsWith("/help/")) {
            response = new HelpHandler(this.driver, this.caller).handle(path);
        } else if (purePath.startsWith("/about")) {
            response = new AboutHandler(this.driver, this.caller).aboutResponse();
        } else if (purePath.startsWith("/types")) {
            response = new CommandMetadataHandler(driver, caller).commandMetadataResponse();
        } else if (purePath.startsWith("/relay") && path.contains("url=")) {
            response = new RemoteResourceFetcher(this.driver, this.caller).fetchRemote(path);
        } else if ((purePath.startsWith("/jdbc"))
                || (purePath.startsWith("/odbc"))) {
            response = new PageHandler(this.driver, this.caller).handle(path);
        } else if (purePath.contains(uiPath)) {
            response = new PageHandler(this.driver, this.caller).handle(uiPath);
        } else if (purePath.endsWith("/favicon.ico")) {
            response = new LocalResourceFetcher(this.driver, this.caller).fetchLocal(path);
        } else if (purePath.endsWith(".svg") || purePath.endsWith(".png")) {
          response = new LocalResourceFetcher(this.driver, this.caller).fetchLocal(path);
        }

        if(response == null) {
            // Fall back to the OAuth token handler, if any
            OAuthHandlerAPI oAuthHandler = getOAuthHandler();
            if (oAuthHandler != null) {
              response = oAuthHandler.doOAuth2Token(path);
            }
        }
        return response;
    }

    /**
     * Returns the UI launch path for the driver.
     *
     * @param dv the launch path, or null to use the driver's default
     * @return the launch path (e.g. "jdbc.html", "odbc.html")
     */
    public String getLaunchPath(String dv) {
        if (dv == null) {
            dv = this.driver.getUILaunchPath();
        }
        if (dv == null) {
            return this.caller == Caller.ODBC ? "odbc.html" : "jdbc.html";
        }
        return dv;
    }

    /**
     * Routes POST requests based on URL path prefix.
     *
     * @param path the URL path
     * @param body the request body
     * @return the handler result
     * @throws IOException if an I/O error occurs
     */
    public ResponseAPI routePost(String path, byte[] body) throws IOException {
        ResponseAPI response = null;
        Map<String, String> params = parseBody(body);
        if (path.startsWith("/validate")) {
            response = new DriverPropertiesHandler(this.driver, this.caller)
                    .listDriverProperties(params);
        } else if (path.startsWith("/connect")) {
            response = new ConnectHandler(this.driver, this.caller).connect(params);
          } else if (path.startsWith("/oauth2")) {
              OAuthHandlerAPI oAuthHandler = getOAuthHandler();
              if (oAuthHandler == null) {
                  response = new ResponseBuilder().status(400).contentType(MIME.TEXT)
                          .body("POST /oauth2 not implemented");
              } else {
                  response = oAuthHandler.doOAuth2Authorize(params);
              }
          } else if (path.startsWith("/sample")) {
            SchemaHandlerAPI sh = getSchemaHandler();
            if(sh == null){
              response = new ResponseBuilder().status(400).contentType(MIME.TEXT)
                      .body("POST /sample not implemented");
            } else {
              response = new ResponseBuilder().status(200).contentType(MIME.JSON).body(
                      sh.getJSONResponse(params, "SAMPLE"));
            }
          } else if (path.startsWith("/entityDetails")) {
              SchemaHandlerAPI sh = getSchemaHandler();
              if(sh == null){
                  response = new ResponseBuilder().status(400).contentType(MIME.TEXT)
                          .body("POST /entityDetails not implemented");
              } else {
                  response = new ResponseBuilder().status(200).contentType(MIME.JSON).body(
                          sh.getJSONResponse(params, "ENTITYDETAILS"));
              }
          } else if (path.startsWith("/entityRelations")) {
              SchemaHandlerAPI sh = getSchemaHandler();
              if(sh == null){
                  response = new ResponseBuilder().status(400).contentType(MIME.TEXT)
                          .body("POST /entityRelations not implemented");
              } else {
                  response = new ResponseBuilder().status(200).contentType(MIME.JSON).body(
                          sh.getJSONResponse( params, "ENTITYRELATIONS"));
              }
          }

        return response;
    }

    /**
     * Returns the OAuth handler for this dispatcher, lazy-initialized.
     * Returns null if OAuth is not enabled (mode 0)
     * or if no oAuth handler can be created by the driver.
     *
     * @return the OAuthHandlerAPI, or null if unavailable.
     */
    private OAuthHandlerAPI getOAuthHandler() {
      if (oAuthMode == 0)
        return null;
        synchronized (loggerApi) {
            if (oAuthHandler == null) {
                String cn = ConnectionFactory.extractName(driver.toString(), "Driver");
                oAuthHandler = driver.newOAuthHandler(cn, oAuthMode);
            }
            return oAuthHandler;
        }
    }

    /**
     * Returns the schema handler for this dispatcher, lazy-initialized.
     *
     * @return the SchemaHandlerAPI
     */
    private SchemaHandlerAPI getSchemaHandler() {
        synchronized (loggerApi) {
            if (schemaHandler == null) {
                schemaHandler = driver.newSchemaHandler();
            }
            return schemaHandler;
        }
    }

    /**
     * Parses URL-encoded POST body into request parameters.
     *
     * @param body the raw request body bytes
     * @return map of parameter name to value
     */
    public static Map<String, String> parseBody(byte[] body) {
        Map<String, String> params = new HashMap<>();
        try {
            if (body.length > 0) {
                String raw = new String(body, StandardCharsets.UTF_8);
                String[] pairs = raw.split("\\&");
                for (String param : pairs) {
                    int pos = param.indexOf('=');
                    String name = pos < 0 ? param : param.substring(0, pos);
                    String value = pos < 0 ? "" : param.substring(pos + 1);
                    params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return params;
    }

    /**
     * Sets the OAuth mode for this dispatcher.
     *
     * @param oAuthMode the OAuth mode; 0 disables OAuth
     */
    public void setOAuthMode(int oAuthMode) {
        this.oAuthMode = oAuthMode;
    }
}
