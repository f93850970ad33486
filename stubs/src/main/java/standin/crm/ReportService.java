/*
 * Stand-in for the reports of the CRM SaaS (served by CrmServer beside the partner API): a
 * report's rows are those of its SOQL (AUTH.REPORT_QUERIES) over the objects in CrmStore, and its
 * filters are the comparisons of a field with a value ANDed in that SOQL's WHERE (filter n is the
 * form field pvn; a choice of the field's values in the data for text fields). With the session as
 * the sid cookie:
 *   GET /{reportId}?...export=1&xf=csv  the rows as CSV, each filter pvn given taking its value;
 *   GET or POST /{reportId}             the report's page: a form of its filters (the values given,
 *                                       else the report's) and the table of its rows.
 * With the session as Bearer token: GET /services/data/v48.0/analytics/reports/{id}/describe, the
 * report's columns (label, type) as JSON.
 */
package standin.crm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.DateTimeLiteralExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;

class ReportService extends AbstractHandler {

    private static final Pattern DESCRIBE = Pattern.compile("services/data/v[0-9.]+/analytics/reports/(\\w+)/describe");

    private final CrmStore store;
    private final PartnerService partner;

    ReportService(CrmStore store, PartnerService partner) {
        this.store = store;
        this.partner = partner;
    }

    /** A report: its SOQL and its filters (the comparisons of a field with a value in its WHERE). */
    private final class Report {
        final PlainSelect select;
        final String object;
        final List<BinaryExpression> filters = new ArrayList<>();

        Report(String soql) throws Exception {
            select = (PlainSelect) CCJSqlParserUtil.parse(CrmStore.typedLiterals(soql));
            object = ((Table) select.getFromItem()).getName();
            addFilters(select.getWhere());
        }

        private void addFilters(Expression e) {
            if (e instanceof AndExpression) {
                addFilters(((AndExpression) e).getLeftExpression());
                addFilters(((AndExpression) e).getRightExpression());
            } else if (e instanceof ComparisonOperator && ((BinaryExpression) e).getLeftExpression() instanceof Column
                    && !(((BinaryExpression) e).getRightExpression() instanceof Column)) {
                filters.add((BinaryExpression) e);
            }
        }

        String path(int filter) {
            Column c = (Column) filters.get(filter).getLeftExpression();
            return c.getTable() == null || c.getTable().getName().equalsIgnoreCase(object) ? c.getColumnName()
                    : c.getTable().getName() + "." + c.getColumnName();
        }

        /** The filter's value as text: the one given in the request, else the report's. */
        String value(int filter, HttpServletRequest req) {
            String given = req.getParameter("pv" + filter);
            if (given != null) {
                return given;
            }
            Expression v = filters.get(filter).getRightExpression();
            return v instanceof StringValue ? ((StringValue) v).getValue()
                    : v instanceof DateTimeLiteralExpression ? ((DateTimeLiteralExpression) v).getValue().replace("'", "")
                    : v.toString();
        }

        /** The field a select or filter path names. */
        CrmStore.FieldInfo field(String path) throws Exception {
            CrmStore.Translation tr = store.translate("SELECT " + path + " FROM " + object);
            String[] p = tr.paths.get(0);
            return p.length == 1 ? tr.object.field(p[0])
                    : tr.related.get(tr.object.relationship(p[0]).relationshipName()).field(p[1]);
        }

        /** The report's rows with the request's filter values; the header row first. */
        List<Object[]> run(HttpServletRequest req) throws Exception {
            for (int i = 0; i < filters.size(); i++) {
                String v = value(i, req);
                filters.get(i).setRightExpression(isText(field(path(i))) ? new StringValue(v.replace("'", "''"))
                        : CCJSqlParserUtil.parseExpression(CrmStore.typedLiterals(v)));
            }
            CrmStore.Translation tr = store.translate(select.toString());
            List<Object[]> rows = new ArrayList<>();
            List<String> header = new ArrayList<>();
            for (String[] path : tr.paths) {
                header.add(String.join(".", path));
            }
            rows.add(header.toArray());
            rows.addAll(store.run(tr.sql, Collections.emptyList()));
            return rows;
        }
    }

    private static boolean isText(CrmStore.FieldInfo f) {
        String type = CrmStore.fieldType(f);
        return type.equals("string") || type.equals("textarea");
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        base.setHandled(true);
        String path = req.getRequestURI().replaceFirst("^/+", "");
        Matcher describe = DESCRIBE.matcher(path);
        String session = null;
        String auth = req.getHeader("Authorization");
        if (describe.matches() && auth != null && auth.startsWith("Bearer ")) {
            session = auth.substring(7);
        }
        for (Cookie c : req.getCookies() == null ? new Cookie[0] : req.getCookies()) {
            if (c.getName().equals("sid")) {
                session = c.getValue();
            }
        }
        String id = describe.matches() ? describe.group(1) : path;
        String body;
        String type = "text/html";
        int status = 200;
        if (!partner.isSession(session)) {
            // An expired session is sent to the login page.
            status = 401;
            body = "<html><a href=\"" + req.getRequestURL() + "\">Login</a></html>";
        } else {
            try {
                List<Object[]> def = store.run("SELECT SOQL FROM AUTH.REPORT_QUERIES WHERE REPORT_ID = ?",
                        Collections.singletonList(id));
                if (def.isEmpty()) {
                    status = 404;
                    body = "<html>No report " + id + "</html>";
                } else if (describe.matches()) {
                    type = "application/json";
                    body = describe(new Report((String) def.get(0)[0]));
                } else if ("1".equals(req.getParameter("export")) && "csv".equals(req.getParameter("xf"))) {
                    type = "text/csv";
                    List<Object[]> rows = new Report((String) def.get(0)[0]).run(req);
                    List<String> header = new ArrayList<>();
                    for (Object h : rows.remove(0)) {
                        header.add((String) h);
                    }
                    body = BulkService.queryCsv(header, rows);
                } else {
                    body = page(id, new Report((String) def.get(0)[0]), req);
                }
            } catch (Exception e) {
                status = 500;
                body = "<html>" + e.getMessage() + "</html>";
            }
        }
        res.setStatus(status);
        res.setContentType(type + ";charset=UTF-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        res.setContentLength(bytes.length);
        res.getOutputStream().write(bytes);
    }

    /** The analytics describe: each selected field as a detail column of its label and type. */
    private String describe(Report report) throws Exception {
        ObjectMapper json = new ObjectMapper();
        ObjectNode root = json.createObjectNode();
        ObjectNode extended = root.putObject("reportExtendedMetadata");
        ObjectNode detail = extended.putObject("detailColumnInfo");
        extended.putObject("aggregateColumnInfo");
        extended.putObject("groupingColumnInfo");
        for (String[] path : store.translate(report.select.toString()).paths) {
            String label = String.join(".", path);
            detail.putObject(label).put("label", label).put("dataType", CrmStore.fieldType(report.field(label)));
        }
        return json.writeValueAsString(root);
    }

    /** The report's page: the form of its filters, then its rows under their headings. */
    private String page(String id, Report report, HttpServletRequest req) throws Exception {
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"/").append(id).append("\">\n");
        html.append("<input type=\"hidden\" name=\"").append("_CONFIRMATIONTOKEN").append("\" value=\"")
                .append(java.util.UUID.randomUUID()).append("\">\n");
        for (int i = 0; i < report.filters.size(); i++) {
            String path = report.path(i);
            String value = report.value(i, req);
            CrmStore.FieldInfo f = report.field(path);
            if (isText(f)) {
                html.append("<select name=\"pv").append(i).append("\" title=\"").append(BulkService.escape(path)).append("\" required>\n");
                CrmStore.Translation tr = store.translate("SELECT " + path + " FROM " + report.object
                        + " WHERE " + path + " != null ORDER BY " + path);
                java.util.Set<String> choices = new java.util.LinkedHashSet<>();
                for (Object[] row : store.run(tr.sql, Collections.emptyList())) {
                    choices.add(PartnerService.format(row[0]));
                }
                for (String v : choices) {
                    html.append("<option value=\"").append(BulkService.escape(v)).append('"').append(v.equals(value) ? " selected" : "")
                            .append('>').append(BulkService.escape(v)).append("</option>\n");
                }
                html.append("</select>\n");
            } else {
                html.append("<input type=\"text\" name=\"pv").append(i).append("\" title=\"").append(BulkService.escape(path))
                        .append("\" value=\"").append(BulkService.escape(value)).append("\" required>\n");
            }
        }
        html.append("<input type=\"submit\" value=\"Run Report\"></form>\n<table>\n");
        List<Object[]> rows = report.run(req);
        for (int r = 0; r < rows.size(); r++) {
            html.append("<tr>");
            for (Object v : rows.get(r)) {
                html.append(r == 0 ? "<th>" : "<td>").append(v == null ? "" : BulkService.escape(PartnerService.format(v)))
                        .append(r == 0 ? "</th>" : "</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</table></body></html>").toString();
    }
}
