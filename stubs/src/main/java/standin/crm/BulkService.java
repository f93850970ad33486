/*
 * Stand-in for the Bulk API of the CRM SaaS (served by CrmServer beside the partner API):
 * version 1 (services/async/{v}/job..., XML job and batch descriptions, CSV batches, header
 * X-SFDC-Session; query jobs with the Sforce-Enable-PKChunking header split their rows into chunk
 * batches) and version 2.0 ingest jobs (services/data/v{v}/jobs/ingest..., JSON, bearer session).
 * Each batch is processed when it arrives, row by row through CrmStore.
 */
package standin.crm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;

class BulkService extends AbstractHandler {

    static final String JOB_NS = "http://www.force.com/2009/06/asyncapi/dataload";

    private final CrmStore store;
    private final PartnerService partner;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();

    /** A job: its operation on an object, its batches, and (2.0) its rows' outcomes. */
    private static final class Job {
        String id;
        String object;
        String operation;
        String externalId;
        String state = "Open";
        int chunkSize;
        boolean v2;
        String data;
        int processed;
        int failed;
        final List<Batch> batches = new ArrayList<>();
        final StringBuilder successful = new StringBuilder();
        final StringBuilder failures = new StringBuilder();
    }

    /** A batch: its state and its result (CSV, or a query's result CSV). */
    private static final class Batch {
        String id;
        /**
         * Batches start out Completed because each is processed as soon as it is posted; the real
         * service queues a new batch and reports Queued and InProgress before Completed or Failed.
         */
        String state = "Completed";
        String message;
        int processed;
        int failed;
        String result;
    }

    BulkService(CrmStore store, PartnerService partner) {
        this.store = store;
        this.partner = partner;
    }

    @Override
    public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res)
            throws IOException {
        base.setHandled(true);
        String path = req.getRequestURI();
        String session = req.getHeader("X-SFDC-Session");
        String auth = req.getHeader("Authorization");
        if (session == null && auth != null && auth.startsWith("Bearer ")) {
            session = auth.substring(7);
        }
        if (!partner.isSession(session)) {
            // Session errors use the version 1 XML error body on both API versions, as does the
            // 400 below; the real 2.0 API answers with a JSON array of errorCode and message.
            send(res, 401, "application/xml", error("InvalidSessionId", "Invalid session id"));
            return;
        }
        String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String[] p = path.replaceFirst("^/services/(async/[^/]+|data/v[^/]+/jobs/ingest)/?", "").split("/");
        try {
            if (path.startsWith("/services/data/")) {
                ingestV2(req.getMethod(), p, body, res);
            } else {
                asyncV1(req.getMethod(), p, body, req.getHeader("Sforce-Enable-PKChunking"), res);
            }
        } catch (IllegalArgumentException e) {
            send(res, 400, "application/xml", error("InvalidJob", e.getMessage()));
        }
    }

    private Job job(String id) {
        Job job = jobs.get(id);
        if (job == null) {
            throw new IllegalArgumentException("Unknown job " + id);
        }
        return job;
    }

    private Batch batch(Job job, String id) {
        for (Batch b : job.batches) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        throw new IllegalArgumentException("Unknown batch " + id);
    }

    /** Version 1: job, job/{id}, job/{id}/batch[/{bid}[/result[/{rid}]]]. */
    private void asyncV1(String method, String[] p, String body, String pkChunking, HttpServletResponse res)
            throws IOException {
        if (p[0].equals("job") && p.length == 1 && method.equals("POST")) {
            Job job = new Job();
            job.id = "750" + newId();
            job.object = tag(body, "object");
            job.operation = tag(body, "operation");
            job.externalId = tag(body, "externalIdFieldName");
            if (pkChunking != null) {
                Matcher m = Pattern.compile("chunkSize=(\\d+)").matcher(pkChunking);
                // The chunk size is not capped here; the real service rejects a PK chunking
                // chunkSize above 250,000.
                job.chunkSize = m.find() ? Integer.parseInt(m.group(1)) : 100000;
            }
            jobs.put(job.id, job);
            send(res, 201, "application/xml", jobInfo(job));
            return;
        }
        Job job = job(p[1]);
        if (p.length == 2) {
            // Any state in the body is stored as it is. The real service lets a client set only
            // Closed or Aborted, and it refuses new batches on such a job, which this stub still
            // accepts.
            if (method.equals("POST") && tag(body, "state") != null) {
                job.state = tag(body, "state");
            }
            send(res, 200, "application/xml", jobInfo(job));
        } else if (p.length == 3 && method.equals("POST")) {
            Batch first = job.operation.equals("query") ? query(job, body) : ingest(job, body);
            send(res, 201, "application/xml", batchInfo(job, first));
        } else if (p.length == 3) {
            StringBuilder list = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><batchInfoList xmlns=\""
                    + JOB_NS + "\">");
            for (Batch b : job.batches) {
                list.append(batchInfo(job, b).replaceFirst("<\\?xml[^>]*>", "").replace(" xmlns=\"" + JOB_NS + "\"", ""));
            }
            send(res, 200, "application/xml", list.append("</batchInfoList>").toString());
        } else if (p.length == 4) {
            send(res, 200, "application/xml", batchInfo(job, batch(job, p[3])));
        } else if (p.length == 5 && job.operation.equals("query")) {
            // The list always names one result, the batch id plus R, and the branches below ignore
            // that id; the real service may list several results for one query batch.
            send(res, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result-list xmlns=\""
                    + JOB_NS + "\"><result>" + p[3] + "R</result></result-list>");
        } else if (p.length == 5) {
            send(res, 200, "text/csv", batch(job, p[3]).result);
        } else {
            send(res, 200, "text/csv", batch(job, p[3]).result);
        }
    }

    /** Writes the rows of a CSV batch; the result holds each row's Id, success, creation and error. */
    private Batch ingest(Job job, String csv) {
        Batch b = new Batch();
        b.id = "751" + newId();
        StringBuilder result = new StringBuilder("\"Id\",\"Success\",\"Created\",\"Error\"\n");
        for (String[] out : write(job, csv)) {
            result.append(csvLine(out[0], String.valueOf(out[1] == null), out[2], out[1] == null ? "" : out[1]));
            b.processed++;
            if (out[1] != null) {
                b.failed++;
            }
        }
        b.result = result.toString();
        job.batches.add(b);
        return b;
    }

    /** Writes each CSV row by the job's operation: {id, error or null, created}. */
    private List<String[]> write(Job job, String csv) {
        List<String[]> rows = parseCsv(csv);
        List<String[]> outcomes = new ArrayList<>();
        String[] head = rows.isEmpty() ? new String[0] : rows.get(0);
        for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size())) {
            Map<String, String> values = new LinkedHashMap<>();
            List<String> nulls = new ArrayList<>();
            String id = null;
            for (int i = 0; i < head.length && i < row.length; i++) {
                String v = row[i] == null || row[i].equals("#N/A") ? null : row[i];
                if (head[i].equalsIgnoreCase("Id") && !job.operation.equals("upsert")) {
                    id = v;
                } else if (v == null) {
                    nulls.add(head[i]);
                } else {
                    values.put(head[i], v);
                }
            }
            CrmStore.WriteResult w;
            if (job.operation.equals("delete") || job.operation.equals("hardDelete")) {
                // hardDelete takes the same path as delete here, while the real service deletes
                // such records without moving them to the recycle bin.
                w = store.delete(id);
            } else if (job.operation.equals("update") && id == null) {
                w = new CrmStore.WriteResult();
                w.status = "MISSING_ARGUMENT";
                w.message = "Id not specified in an update call";
            } else {
                w = store.write(job.object, job.operation.equals("update") ? id : null,
                        job.operation.equals("upsert") ? job.externalId : null, values, nulls);
            }
            outcomes.add(new String[] {w.status == null ? w.id : "", w.status == null ? null : w.status + ":" + w.message,
                    String.valueOf(w.created)});
        }
        return outcomes;
    }

    /**
     * Runs the SOQL of a query batch. With PK chunking the batch itself is not processed and its
     * rows, in the order of their Id, are split into one completed batch per chunk.
     */
    private Batch query(Job job, String soql) {
        Batch first = new Batch();
        first.id = "751" + newId();
        job.batches.add(first);
        List<String> header = new ArrayList<>();
        List<Object[]> rows;
        try {
            CrmStore.Translation tr = store.translate(soql);
            for (String[] path : tr.paths) {
                header.add(String.join(".", path));
            }
            rows = store.run(tr.sql, Collections.emptyList());
        } catch (Exception e) {
            first.state = "Failed";
            first.message = "InvalidBatch : " + e.getMessage();
            return first;
        }
        if (job.chunkSize <= 0) {
            first.result = queryCsv(header, rows);
            first.processed = rows.size();
            return first;
        }
        first.state = "NotProcessed";
        // The chunks follow Id order only when Id is a selected field, and all of them are
        // complete at once; the real service splits by record Id ranges whatever the query
        // selects, and queues each chunk as a batch.
        int idAt = header.indexOf("Id");
        if (idAt >= 0) {
            rows.sort((a, b) -> String.valueOf(a[idAt]).compareTo(String.valueOf(b[idAt])));
        }
        for (int from = 0; from < rows.size(); from += job.chunkSize) {
            Batch chunk = new Batch();
            chunk.id = "751" + newId();
            List<Object[]> part = rows.subList(from, Math.min(rows.size(), from + job.chunkSize));
            chunk.result = queryCsv(header, part);
            chunk.processed = part.size();
            job.batches.add(chunk);
        }
        return first;
    }

    static String queryCsv(List<String> header, List<Object[]> rows) {
        StringBuilder csv = new StringBuilder(csvLine(header.toArray(new String[0])));
        for (Object[] row : rows) {
            String[] text = new String[header.size()];
            for (int i = 0; i < text.length; i++) {
                text[i] = row[i] == null ? "" : PartnerService.format(row[i]);
            }
            csv.append(csvLine(text));
        }
        return csv.toString();
    }

    /** Version 2.0: jobs/ingest, jobs/ingest/{id}[/batches|/successfulResults|/failedResults]. */
    private void ingestV2(String method, String[] p, String body, HttpServletResponse res) throws IOException {
        if (p[0].isEmpty() && method.equals("POST")) {
            Job job = new Job();
            job.v2 = true;
            job.id = "750" + newId();
            job.object = json(body, "object");
            job.operation = json(body, "operation");
            job.externalId = json(body, "externalIdFieldName");
            jobs.put(job.id, job);
            send(res, 200, "application/json", jobJson(job));
            return;
        }
        Job job = job(p[0]);
        if (p.length == 2 && p[1].equals("batches")) {
            job.data = job.data == null ? body : job.data + body.substring(body.indexOf('\n') + 1);
            send(res, 201, "text/plain", "");
        } else if (p.length == 2) {
            List<String> head = job.data == null ? Collections.emptyList() : java.util.Arrays.asList(parseCsv(job.data).get(0));
            StringBuilder csv = new StringBuilder(csvLine("sf__Id",
                    p[1].equals("failedResults") ? "sf__Error" : "sf__Created"));
            csv.setLength(csv.length() - 1);
            for (String h : head) {
                csv.append(",\"").append(h).append('"');
            }
            csv.append('\n').append(p[1].equals("failedResults") ? job.failures : job.successful);
            send(res, 200, "text/csv", csv.toString());
        } else if (method.equals("PATCH")) {
            String state = json(body, "state");
            // UploadComplete writes every row at once and jumps straight to JobComplete; the real
            // service moves through InProgress and processes the upload later.
            if ("UploadComplete".equals(state) && job.data != null) {
                List<String[]> rows = parseCsv(job.data);
                List<String[]> outcomes = write(job, job.data);
                for (int i = 0; i < outcomes.size(); i++) {
                    String[] out = outcomes.get(i);
                    String[] row = rows.get(i + 1);
                    StringBuilder line = new StringBuilder(csvLine(out[0], out[1] == null ? out[2] : out[1]));
                    line.setLength(line.length() - 1);
                    for (String v : row) {
                        line.append(",\"").append(v == null ? "" : v.replace("\"", "\"\"")).append('"');
                    }
                    (out[1] == null ? job.successful : job.failures).append(line).append('\n');
                    job.processed++;
                    job.failed += out[1] == null ? 0 : 1;
                }
                job.state = "JobComplete";
            } else {
                job.state = state;
            }
            send(res, 200, "application/json", jobJson(job));
        } else {
            send(res, 200, "application/json", jobJson(job));
        }
    }

    private String jobJson(Job job) {
        // Both dates are the time of each call and the creator is fixed, whereas the real service
        // reports the job's own creation time, modification time and creator.
        String now = PartnerService.format(new java.sql.Timestamp(System.currentTimeMillis()));
        return "{\"id\":\"" + job.id + "\",\"operation\":\"" + job.operation + "\",\"object\":\"" + job.object
                + "\",\"createdById\":\"005000000000001AAA\",\"createdDate\":\"" + now + "\",\"systemModstamp\":\"" + now
                + "\",\"state\":\"" + job.state + "\",\"concurrencyMode\":\"Parallel\",\"contentType\":\"CSV\",\"apiVersion\":"
                + CrmServer.API_VERSION + ",\"contentUrl\":\"services/data/v" + CrmServer.API_VERSION + "/jobs/ingest/" + job.id
                + "/batches\",\"lineEnding\":\"LF\",\"columnDelimiter\":\"COMMA\",\"numberRecordsProcessed\":" + job.processed
                + ",\"numberRecordsFailed\":" + job.failed + "}";
    }

    private String jobInfo(Job job) {
        // Unlike the real jobInfo, this leaves out dates and batch and record counts, and it
        // always reports CSV and Parallel whatever the job request asked for.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jobInfo xmlns=\"" + JOB_NS + "\"><id>" + job.id
                + "</id><operation>" + job.operation + "</operation><object>" + job.object + "</object>"
                + "<createdById>005000000000001AAA</createdById><state>" + job.state + "</state>"
                + "<concurrencyMode>Parallel</concurrencyMode><contentType>CSV</contentType><apiVersion>"
                + CrmServer.API_VERSION + "</apiVersion></jobInfo>";
    }

    private String batchInfo(Job job, Batch b) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><batchInfo xmlns=\"" + JOB_NS + "\"><id>" + b.id + "</id><jobId>"
                + job.id + "</jobId><state>" + b.state + "</state>"
                + (b.message == null ? "" : "<stateMessage>" + escape(b.message) + "</stateMessage>")
                + "<numberRecordsProcessed>" + b.processed + "</numberRecordsProcessed><numberRecordsFailed>" + b.failed
                + "</numberRecordsFailed></batchInfo>";
    }

    private static String error(String code, String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error xmlns=\"" + JOB_NS + "\"><exceptionCode>" + code
                + "</exceptionCode><exceptionMessage>" + escape(message) + "</exceptionMessage></error>";
    }

    /** The text for XML or HTML content and attribute values. */
    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String json(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The ids keep the real 18-character length, but the last three characters are always AAA
     * rather than the checksum the real service derives from the case of the first fifteen.
     */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase() + "AAA";
    }

    private static String csvLine(String... values) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            line.append(i > 0 ? "," : "").append('"').append(values[i].replace("\"", "\"\"")).append('"');
        }
        return line.append('\n').toString();
    }

    /** The rows of a CSV text (quoted values may hold commas, quotes and line breaks). */
    static List<String[]> parseCsv(String csv) {
        List<String[]> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < csv.length(); i++) {
            char c = csv.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < csv.length() && csv.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(value.toString());
                value.setLength(0);
            } else if (c == '\n') {
                row.add(value.toString());
                value.setLength(0);
                rows.add(row.toArray(new String[0]));
                row.clear();
            } else if (c != '\r') {
                value.append(c);
            }
        }
        if (value.length() > 0 || !row.isEmpty()) {
            row.add(value.toString());
            rows.add(row.toArray(new String[0]));
        }
        return rows;
    }

    private static void send(HttpServletResponse res, int status, String type, String body) throws IOException {
        res.setStatus(status);
        res.setContentType(type + ";charset=UTF-8");
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        res.setContentLength(bytes.length);
        res.getOutputStream().write(bytes);
    }
}
