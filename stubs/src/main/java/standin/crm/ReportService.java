/*
 * Stand-in for the report export of the CRM SaaS's classic pages (served by CrmServer beside the
 * partner API): GET /{reportId}?...export=1&xf=csv with the session as the sid cookie answers the
 * report's rows as CSV. A report's rows are those of its SOQL (AUTH.REPORT_QUERIES) over the
 * objects in CrmStore.
 */
package standin.crm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

class ReportService extends AbstractHandler {

    private final CrmStore store;
    private final PartnerService partner;

    ReportService(CrmStore store, PartnerService partner) {
        this.store = store;
        this.partner = partner;
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        base.setHandled(true);
        String session = null;
        for (Cookie c : req.getCookies() == null ? new Cookie[0] : req.getCookies()) {
            if (c.getName().equals("sid")) {
                session = c.getValue();
            }
        }
        String id = req.getRequestURI().replaceFirst("^/+", "");
        String body;
        int status = 200;
        if (!partner.isSession(session)) {
            // An expired session is sent to the login page.
            status = 401;
            body = "<html><a href=\"" + req.getRequestURL() + "\">Login</a></html>";
        } else if (!"1".equals(req.getParameter("export")) || !"csv".equals(req.getParameter("xf"))) {
            status = 404;
            body = "<html>Only the CSV export of a report is served here.</html>";
        } else {
            try {
                List<Object[]> def = store.run("SELECT SOQL FROM AUTH.REPORT_QUERIES WHERE REPORT_ID = ?",
                        Collections.singletonList(id));
                if (def.isEmpty()) {
                    status = 404;
                    body = "<html>No report " + id + "</html>";
                } else {
                    CrmStore.Translation tr = store.translate((String) def.get(0)[0]);
                    List<String> header = new ArrayList<>();
                    for (String[] path : tr.paths) {
                        header.add(String.join(".", path));
                    }
                    body = BulkService.queryCsv(header, store.run(tr.sql, Collections.emptyList()));
                }
            } catch (Exception e) {
                status = 500;
                body = "<html>" + e.getMessage() + "</html>";
            }
        }
        res.setStatus(status);
        res.setContentType((status == 200 ? "text/csv" : "text/html") + ";charset=UTF-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        res.setContentLength(bytes.length);
        res.getOutputStream().write(bytes);
    }
}
