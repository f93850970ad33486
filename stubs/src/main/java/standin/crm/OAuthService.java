/*
 * Stand-in for the OAuth 2.0 sign-in of the CRM SaaS, served by CrmServer: the token endpoint
 * (services/oauth2/token, grant_type=refresh_token with a client of AUTH.OAUTH_CLIENTS and a
 * refresh token of AUTH.REFRESH_TOKENS; the access token issued is a session of the partner API),
 * services/oauth2/userinfo, the identity URL (id/{organization}/{user}: locale and the partner,
 * metadata and REST URLs) and the REST query (services/data/v{v}/query) the driver reads the
 * organization with.
 */
package standin.crm;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

class OAuthService extends AbstractHandler {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final CrmStore store;
    private final PartnerService partner;
    private final String baseUrl;

    OAuthService(CrmStore store, PartnerService partner, String baseUrl) {
        this.store = store;
        this.partner = partner;
        this.baseUrl = baseUrl;
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) throws IOException {
        base.setHandled(true);
        String path = req.getRequestURI();
        try {
            if (path.equals("/services/oauth2/token") && req.getMethod().equals("POST")) {
                token(req, res);
            } else if (path.equals("/services/oauth2/userinfo")) {
                // The token is read only from the oauth_token parameter here; an Authorization
                // bearer header, which the real endpoint accepts, is ignored.
                String user = partner.sessionUser(req.getParameter("oauth_token"));
                if (user == null) {
                    send(res, 401, JSON.createObjectNode().put("error", "invalid_token"));
                    return;
                }
                send(res, 200, JSON.createObjectNode().put("sub", identityUrl(login(user))));
            } else if (path.startsWith("/id/")) {
                String[] p = path.split("/");
                List<Object[]> rows = store.run("SELECT LOCALE, ORGANIZATION_ID, USER_ID, USERNAME FROM AUTH.LOGINS"
                        + " WHERE ORGANIZATION_ID = ? AND USER_ID = ?", java.util.Arrays.asList(p[2], p[3]));
                if (rows.isEmpty()) {
                    send(res, 404, JSON.createObjectNode().put("error", "not_found"));
                    return;
                }
                ObjectNode id = JSON.createObjectNode().put("locale", (String) rows.get(0)[0])
                        .put("organization_id", (String) rows.get(0)[1]).put("user_id", (String) rows.get(0)[2])
                        .put("username", (String) rows.get(0)[3]);
                id.putObject("urls").put("partner", baseUrl + "/services/Soap/u/{version}")
                        .put("metadata", baseUrl + "/services/Soap/m/{version}")
                        .put("rest", baseUrl + "/services/data/v{version}/");
                send(res, 200, id);
            } else if (path.matches("/services/data/v[^/]+/query/?")) {
                query(req.getParameter("q"), res);
            } else {
                send(res, 404, JSON.createObjectNode().put("error", "not_found"));
            }
        } catch (SQLException | CrmStore.SoqlException e) {
            send(res, 400, JSON.createObjectNode().put("error", e.getMessage()));
        }
    }

    /** The refresh-token grant: a new access token for the token's user, if the client matches. */
    private void token(HttpServletRequest req, HttpServletResponse res) throws IOException, SQLException {
        // Only the refresh-token grant is served here; any other grant_type gets invalid_grant,
        // where the real endpoint offers other flows too.
        List<Object[]> rows = "refresh_token".equals(req.getParameter("grant_type"))
                ? store.run("SELECT R.USERNAME FROM AUTH.REFRESH_TOKENS R JOIN AUTH.OAUTH_CLIENTS C ON C.CLIENT_ID = R.CLIENT_ID"
                        + " WHERE R.TOKEN = ? AND C.CLIENT_ID = ? AND C.CLIENT_SECRET = ?", java.util.Arrays.asList(
                        req.getParameter("refresh_token"), req.getParameter("client_id"), req.getParameter("client_secret")))
                : Collections.<Object[]>emptyList();
        if (rows.isEmpty()) {
            send(res, 400, JSON.createObjectNode().put("error", "invalid_grant")
                    .put("error_description", "expired access/refresh token"));
            return;
        }
        String user = (String) rows.get(0)[0];
        send(res, 200, JSON.createObjectNode().put("access_token", partner.openSession(user))
                .put("id", identityUrl(login(user))).put("instance_url", baseUrl).put("token_type", "Bearer"));
    }

    private Object[] login(String user) throws SQLException {
        return store.run("SELECT ORGANIZATION_ID, USER_ID FROM AUTH.LOGINS WHERE USERNAME = ?",
                Collections.singletonList(user)).get(0);
    }

    private String identityUrl(Object[] login) {
        return baseUrl + "/id/" + login[0] + "/" + login[1];
    }

    /** A SOQL query answered as REST records (field name to value). */
    private void query(String soql, HttpServletResponse res) throws IOException, SQLException, CrmStore.SoqlException {
        CrmStore.Translation tr = store.translate(soql);
        List<Object[]> rows = store.run(tr.sql, Collections.emptyList());
        // The query asks for no access token here and returns every row with done always true,
        // without the nextRecordsUrl paging of the real REST API.
        ObjectNode result = JSON.createObjectNode().put("totalSize", rows.size()).put("done", true);
        ArrayNode records = result.putArray("records");
        for (Object[] row : rows) {
            ObjectNode rec = records.addObject();
            rec.putObject("attributes").put("type", tr.object.name);
            for (int i = 0; i < tr.paths.size(); i++) {
                String name = String.join(".", tr.paths.get(i));
                if (row[i] instanceof Boolean) {
                    rec.put(name, (Boolean) row[i]);
                } else {
                    rec.put(name, row[i] == null ? null : PartnerService.format(row[i]));
                }
            }
        }
        send(res, 200, result);
    }

    private static void send(HttpServletResponse res, int status, ObjectNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        res.setStatus(status);
        res.setContentType("application/json;charset=UTF-8");
        res.setContentLength(bytes.length);
        res.getOutputStream().write(bytes);
    }
}
