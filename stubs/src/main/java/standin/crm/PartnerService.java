/*
 * Stand-in for the partner SOAP API of the CRM SaaS (the service behind partner.wsdl): login
 * against the logins of the data script, describeGlobal, describeSObjects, query, queryAll,
 * queryMore and retrieve over the H2 tables of CrmStore. Queries run in full and are handed out
 * page by page (QueryOptions batchSize) through query locators; create, update, upsert and delete
 * write the rows (CrmStore logs when, and a delete puts the record in the recycle bin), convertLead
 * converts leads, getUpdated and getDeleted read that log and emptyRecycleBin purges the bin.
 */
package standin.crm;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.jws.WebService;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.sforce.soap.partner.CallOptions;
import com.sforce.soap.partner.DeleteResult;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeGlobalSObjectResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.EmptyRecycleBinResult;
import com.sforce.soap.partner.Field;
import com.sforce.soap.partner.FieldType;
import com.sforce.soap.partner.GetDeletedResult;
import com.sforce.soap.partner.GetServerTimestampResult;
import com.sforce.soap.partner.GetUpdatedResult;
import com.sforce.soap.partner.GetUserInfoResult;
import com.sforce.soap.partner.InvalidFieldFault;
import com.sforce.soap.partner.InvalidIdFault;
import com.sforce.soap.partner.InvalidQueryLocatorFault;
import com.sforce.soap.partner.InvalidSObjectFault;
import com.sforce.soap.partner.LeadConvert;
import com.sforce.soap.partner.LeadConvertResult;
import com.sforce.soap.partner.LoginFault;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.LoginScopeHeader;
import com.sforce.soap.partner.MalformedQueryFault;
import com.sforce.soap.partner.OptionHeader;
import com.sforce.soap.partner.QueryOptions;
import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.SaveResult;
import com.sforce.soap.partner.SessionHeader;
import com.sforce.soap.partner.Soap;
import com.sforce.soap.partner.UnexpectedErrorFault;
import com.sforce.soap.partner.UpsertResult;
import com.sforce.soap.partner.fault.ExceptionCode;
import com.sforce.soap.partner.sobject.SObject;

@WebService(endpointInterface = "com.sforce.soap.partner.Soap", serviceName = "SforceService",
        portName = "Soap", targetNamespace = "urn:partner.soap.sforce.com")
public class PartnerService implements Soap {

    static final String SOBJECT_NS = "urn:sobject.partner.soap.sforce.com";
    static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
    static final int DEFAULT_BATCH = 500;

    private final CrmStore store;
    private final String serverUrl;
    private final String metadataUrl;
    /**
     * Sessions here last as long as the server and never time out, unlike real sessions, which
     * expire.
     */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Cursor> cursors = new ConcurrentHashMap<>();
    private final Document doc;

    /** The rest of a query result, handed out by queryMore. */
    private static final class Cursor {
        CrmStore.Translation tr;
        List<Object[]> rows;
        int next;
        int batch;
    }

    PartnerService(CrmStore store, String serverUrl, String metadataUrl) throws Exception {
        this.store = store;
        this.serverUrl = serverUrl;
        this.metadataUrl = metadataUrl;
        this.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // Access tokens handed out before the start (AUTH.ACCESS_TOKENS) are sessions too.
        for (Object[] row : store.run("SELECT TOKEN, USERNAME FROM AUTH.ACCESS_TOKENS", Collections.emptyList())) {
            sessions.put((String) row[0], (String) row[1]);
        }
    }

    @Override
    public LoginResult login(String username, String password, LoginScopeHeader scope,
            CallOptions callOptions) throws LoginFault, InvalidIdFault, UnexpectedErrorFault {
        List<Object[]> rows;
        try {
            rows = store.run("SELECT PASSWORD, USER_ID, FULL_NAME, ORGANIZATION_ID, ORGANIZATION_NAME,"
                    + " LOCALE, SANDBOX, USERNAME FROM AUTH.LOGINS WHERE USERNAME = ?",
                    Collections.singletonList(username));
        } catch (SQLException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
        if (rows.isEmpty() || password == null || !password.equals(rows.get(0)[0])) {
            String msg = "INVALID_LOGIN: Invalid username, password, security token; or user locked out.";
            com.sforce.soap.partner.fault.LoginFault info = new com.sforce.soap.partner.fault.LoginFault();
            info.setExceptionCode(ExceptionCode.INVALID_LOGIN);
            info.setExceptionMessage(msg);
            throw new LoginFault(msg, info);
        }
        Object[] row = rows.get(0);
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, username);
        GetUserInfoResult user = new GetUserInfoResult();
        user.setUserId((String) row[1]);
        user.setUserFullName((String) row[2]);
        user.setOrganizationId((String) row[3]);
        user.setOrganizationName((String) row[4]);
        user.setUserLocale((String) row[5]);
        user.setUserName((String) row[7]);
        LoginResult result = new LoginResult();
        result.setSessionId(sessionId);
        result.setServerUrl(serverUrl);
        result.setMetadataServerUrl(metadataUrl);
        result.setUserId((String) row[1]);
        result.setSandbox(Boolean.TRUE.equals(row[6]));
        result.setUserInfo(user);
        return result;
    }

    @Override
    public DescribeGlobalResult describeGlobal(SessionHeader sh, CallOptions co, OptionHeader x1,
            OptionHeader x2) throws UnexpectedErrorFault {
        checkSession(sh);
        DescribeGlobalResult result = new DescribeGlobalResult();
        result.setEncoding("UTF-8");
        result.setMaxBatchSize(200);
        try {
            for (CrmStore.ObjectInfo o : store.describeAll()) {
                DescribeGlobalSObjectResult r = new DescribeGlobalSObjectResult();
                r.setName(o.name);
                r.setLabel(o.label);
                r.setCustom(o.name.endsWith("__c"));
                // Every object is reported queryable, retrievable, createable, updateable and
                // deletable, whatever its table, while the real describeGlobal sets these flags
                // per object.
                r.setQueryable(true);
                r.setRetrieveable(true);
                r.setCreateable(true);
                r.setUpdateable(true);
                r.setDeletable(true);
                result.getSobjects().add(r);
            }
        } catch (SQLException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
        return result;
    }

    @Override
    public List<DescribeSObjectResult> describeSObjects(List<String> types, SessionHeader sh,
            CallOptions co, OptionHeader x1, OptionHeader x2, OptionHeader x3)
            throws UnexpectedErrorFault, InvalidSObjectFault {
        checkSession(sh);
        List<DescribeSObjectResult> results = new ArrayList<>();
        try {
            for (String type : types) {
                CrmStore.ObjectInfo o = object(type);
                DescribeSObjectResult r = new DescribeSObjectResult();
                r.setName(o.name);
                r.setLabel(o.label);
                r.setCustom(o.name.endsWith("__c"));
                // As in describeGlobal, all the capability flags are true for every object here,
                // not set per object as by the real describeSObjects.
                r.setQueryable(true);
                r.setRetrieveable(true);
                r.setCreateable(true);
                r.setUpdateable(true);
                r.setDeletable(true);
                for (CrmStore.FieldInfo f : o.fields.values()) {
                    r.getFields().add(toField(f));
                }
                results.add(r);
            }
        } catch (SQLException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
        return results;
    }

    /** The object of the name; an unknown name is an INVALID_TYPE fault. */
    private CrmStore.ObjectInfo object(String type) throws SQLException, InvalidSObjectFault {
        CrmStore.ObjectInfo o = store.describe(type);
        if (o == null) {
            String msg = "INVALID_TYPE: sObject type '" + type + "' is not supported.";
            com.sforce.soap.partner.fault.InvalidSObjectFault info =
                    new com.sforce.soap.partner.fault.InvalidSObjectFault();
            info.setExceptionCode(ExceptionCode.INVALID_TYPE);
            info.setExceptionMessage(msg);
            throw new InvalidSObjectFault(msg, info);
        }
        return o;
    }

    private static Field toField(CrmStore.FieldInfo f) {
        Field field = new Field();
        boolean isId = f.name.equals("Id");
        String type = CrmStore.fieldType(f);
        field.setName(f.name);
        // The label is the field's API name in this stub, not its label; every field is also
        // filterable and sortable and none is an external id, where the real describe reports each
        // per field.
        field.setLabel(f.name);
        field.setType(FieldType.fromValue(type));
        field.setCustom(f.name.endsWith("__c"));
        field.setNillable(f.nillable && !isId);
        field.setCreateable(!isId);
        field.setUpdateable(!isId);
        field.setIdLookup(isId);
        field.setFilterable(true);
        field.setSortable(true);
        field.setExternalId(false);
        if (type.equals("string") || type.equals("textarea") || type.equals("id")
                || type.equals("reference")) {
            field.setLength(f.length);
            field.setByteLength(f.length * 3);
        } else if (type.equals("double")) {
            field.setPrecision(f.precision);
            field.setScale(f.scale);
        } else if (type.equals("int") || type.equals("long")) {
            field.setDigits(f.precision);
        }
        if (f.referenceTo != null) {
            field.getReferenceTo().add(f.referenceTo);
            field.setRelationshipName(f.relationshipName());
        }
        return field;
    }

    @Override
    public QueryResult query(String soql, SessionHeader sh, CallOptions co, QueryOptions qo,
            OptionHeader x1, OptionHeader x2, OptionHeader x3) throws MalformedQueryFault,
            InvalidIdFault, UnexpectedErrorFault, InvalidQueryLocatorFault, InvalidFieldFault,
            InvalidSObjectFault {
        checkSession(sh);
        CrmStore.Translation tr = translate(soql);
        Cursor cursor = new Cursor();
        cursor.tr = tr;
        // Any positive batch size is used exactly as given here; the real API accepts 200 to 2000
        // and may return a different size. A missing or non-positive value falls back to 500, as
        // the real API also defaults.
        cursor.batch = qo != null && qo.getBatchSize() != null && qo.getBatchSize() > 0
                ? qo.getBatchSize() : DEFAULT_BATCH;
        try {
            cursor.rows = store.run(tr.sql, Collections.emptyList());
        } catch (SQLException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
        if (tr.countOnly) {
            QueryResult result = new QueryResult();
            result.setDone(true);
            result.setSize(((Number) cursor.rows.get(0)[0]).intValue());
            return result;
        }
        return page(cursor, null);
    }

    @Override
    public QueryResult queryAll(String soql, SessionHeader sh, CallOptions co, QueryOptions qo,
            OptionHeader x1) throws MalformedQueryFault, InvalidIdFault, UnexpectedErrorFault,
            InvalidQueryLocatorFault, InvalidFieldFault, InvalidSObjectFault {
        // The recycle bin keeps no values of deleted rows, so all rows are the live rows.
        return query(soql, sh, co, qo, x1, null, null);
    }

    @Override
    public QueryResult queryMore(String locator, SessionHeader sh, CallOptions co, QueryOptions qo,
            OptionHeader x1) throws MalformedQueryFault, UnexpectedErrorFault, InvalidFieldFault,
            InvalidQueryLocatorFault {
        checkSession(sh);
        Cursor cursor = locator == null ? null : cursors.remove(locator);
        if (cursor == null) {
            String msg = "INVALID_QUERY_LOCATOR: invalid query locator";
            com.sforce.soap.partner.fault.InvalidQueryLocatorFault info =
                    new com.sforce.soap.partner.fault.InvalidQueryLocatorFault();
            info.setExceptionCode(ExceptionCode.INVALID_QUERY_LOCATOR);
            info.setExceptionMessage(msg);
            throw new InvalidQueryLocatorFault(msg, info);
        }
        if (qo != null && qo.getBatchSize() != null && qo.getBatchSize() > 0) {
            cursor.batch = qo.getBatchSize();
        }
        return page(cursor, locator);
    }

    /** The next page of a cursor; a locator is issued while rows remain. */
    private QueryResult page(Cursor cursor, String locator) throws UnexpectedErrorFault {
        QueryResult result = new QueryResult();
        result.setSize(cursor.rows.size());
        int end = Math.min(cursor.rows.size(), cursor.next + cursor.batch);
        for (int i = cursor.next; i < end; i++) {
            result.getRecords().add(toRecord(cursor.tr, cursor.rows.get(i)));
        }
        cursor.next = end;
        result.setDone(end >= cursor.rows.size());
        if (!result.isDone()) {
            String next = locator != null ? locator : UUID.randomUUID().toString().replace("-", "");
            String loc = next.split("-")[0] + "-" + end;
            cursors.put(loc, cursor);
            result.setQueryLocator(loc);
        }
        return result;
    }

    @Override
    public List<SObject> retrieve(String fieldList, String type, List<String> ids, SessionHeader sh,
            CallOptions co, QueryOptions qo, OptionHeader x1, OptionHeader x2, OptionHeader x3)
            throws MalformedQueryFault, InvalidIdFault, UnexpectedErrorFault, InvalidSObjectFault,
            InvalidFieldFault {
        checkSession(sh);
        List<SObject> records = new ArrayList<>();
        CrmStore.Translation tr = translateRetrieve("SELECT " + fieldList + ", Id FROM " + type
                + " WHERE Id = ?");
        // The Id added last sets the record's Id; it is no field of the answer.
        tr.paths.remove(tr.paths.size() - 1);
        for (String id : ids) {
            List<Object[]> rows;
            try {
                rows = store.run(tr.sql, Collections.singletonList(id));
            } catch (SQLException e) {
                throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
            }
            if (rows.isEmpty()) {
                records.add(null);
                continue;
            }
            Object[] row = rows.get(0);
            SObject rec = toRecord(tr, row);
            rec.setId((String) row[row.length - 1]);
            records.add(rec);
        }
        return records;
    }

    private CrmStore.Translation translateRetrieve(String soql) throws MalformedQueryFault,
            InvalidFieldFault, InvalidSObjectFault, UnexpectedErrorFault {
        try {
            return translate(soql);
        } catch (InvalidIdFault | InvalidQueryLocatorFault e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    private CrmStore.Translation translate(String soql) throws MalformedQueryFault, InvalidFieldFault,
            InvalidSObjectFault, UnexpectedErrorFault, InvalidIdFault, InvalidQueryLocatorFault {
        try {
            return store.translate(soql);
        } catch (CrmStore.SoqlException e) {
            ExceptionCode code = ExceptionCode.fromValue(e.code);
            if (code == ExceptionCode.INVALID_FIELD) {
                com.sforce.soap.partner.fault.InvalidFieldFault info =
                        new com.sforce.soap.partner.fault.InvalidFieldFault();
                info.setExceptionCode(code);
                info.setExceptionMessage(e.getMessage());
                throw new InvalidFieldFault(e.getMessage(), info);
            }
            if (code == ExceptionCode.INVALID_TYPE) {
                com.sforce.soap.partner.fault.InvalidSObjectFault info =
                        new com.sforce.soap.partner.fault.InvalidSObjectFault();
                info.setExceptionCode(code);
                info.setExceptionMessage(e.getMessage());
                throw new InvalidSObjectFault(e.getMessage(), info);
            }
            com.sforce.soap.partner.fault.MalformedQueryFault info =
                    new com.sforce.soap.partner.fault.MalformedQueryFault();
            info.setExceptionCode(ExceptionCode.MALFORMED_QUERY);
            info.setExceptionMessage(e.getMessage());
            throw new MalformedQueryFault(e.getMessage(), info);
        } catch (SQLException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    /**
     * One record: each selected field is an element in select order; the fields of a related
     * object are grouped in one nested sObject element named after the relationship (nil when
     * the reference is empty).
     */
    private SObject toRecord(CrmStore.Translation tr, Object[] row) {
        SObject rec = new SObject();
        rec.setType(tr.object.name);
        Map<String, Element> nested = new java.util.HashMap<>();
        Map<String, Boolean> nestedHasId = new java.util.HashMap<>();
        for (int i = 0; i < tr.paths.size(); i++) {
            String[] path = tr.paths.get(i);
            Object value = row[i];
            if (path.length == 1) {
                String name = tr.object.field(path[0]).name;
                if (name.equals("Id")) {
                    rec.setId((String) value);
                }
                rec.getAny().add(valueElement(name, value));
                continue;
            }
            CrmStore.FieldInfo ref = tr.object.relationship(path[0]);
            String rel = ref.relationshipName();
            CrmStore.ObjectInfo target = tr.related.get(rel);
            Element parent = nested.get(rel);
            if (parent == null) {
                parent = doc.createElementNS(SOBJECT_NS, "sf:" + rel);
                parent.setAttributeNS(XSI_NS, "xsi:type", "sf:sObject");
                Element type = doc.createElementNS(SOBJECT_NS, "sf:type");
                type.setTextContent(target.name);
                parent.appendChild(type);
                nested.put(rel, parent);
                rec.getAny().add(parent);
            }
            String name = target.field(path[1]).name;
            parent.appendChild(valueElement(name, value));
            if (name.equals("Id")) {
                nestedHasId.put(rel, Boolean.TRUE);
            }
        }
        // A related object whose reference is empty is sent as nil, as a field would be.
        for (int i = 0; i < tr.paths.size(); i++) {
            String[] path = tr.paths.get(i);
            if (path.length == 2) {
                CrmStore.FieldInfo ref = tr.object.relationship(path[0]);
                Element parent = nested.get(ref.relationshipName());
                if (refIsNull(tr, row, ref) && parent != null && parent.hasChildNodes()) {
                    while (parent.hasChildNodes()) {
                        parent.removeChild(parent.getFirstChild());
                    }
                    parent.removeAttributeNS(XSI_NS, "type");
                    parent.setAttributeNS(XSI_NS, "xsi:nil", "true");
                }
            }
        }
        return rec;
    }

    /** A related row is absent when every selected field of it is null. */
    private static boolean refIsNull(CrmStore.Translation tr, Object[] row, CrmStore.FieldInfo ref) {
        for (int i = 0; i < tr.paths.size(); i++) {
            String[] path = tr.paths.get(i);
            if (path.length == 2 && ref.relationshipName().equalsIgnoreCase(path[0]) && row[i] != null) {
                return false;
            }
        }
        return true;
    }

    private Element valueElement(String name, Object value) {
        Element e = doc.createElementNS(SOBJECT_NS, "sf:" + name);
        if (value == null) {
            e.setAttributeNS(XSI_NS, "xsi:nil", "true");
        } else {
            e.setTextContent(format(value));
        }
        return e;
    }

    /** Values as the partner API writes them: ISO dates and UTC date-times, plain decimals. */
    static String format(Object value) {
        if (value instanceof Timestamp) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.format((Timestamp) value);
        }
        if (value instanceof java.time.LocalDateTime) {
            return format(Timestamp.valueOf((java.time.LocalDateTime) value));
        }
        if (value instanceof Date || value instanceof java.time.LocalDate) {
            return value.toString();
        }
        if (value instanceof Time || value instanceof java.time.LocalTime) {
            return value.toString() + ".000Z";
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[]) {
            return java.util.Base64.getEncoder().encodeToString((byte[]) value);
        }
        return value.toString();
    }

    @Override
    public GetServerTimestampResult getServerTimestamp(SessionHeader sh, CallOptions co,
            OptionHeader x1) throws UnexpectedErrorFault {
        checkSession(sh);
        GetServerTimestampResult result = new GetServerTimestampResult();
        result.setTimestamp(calendar(System.currentTimeMillis()));
        return result;
    }

    /** The instant (epoch milliseconds) as a UTC date-time of the API. */
    private static XMLGregorianCalendar calendar(long millis) throws UnexpectedErrorFault {
        GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(millis);
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
        } catch (javax.xml.datatype.DatatypeConfigurationException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }

    /** The user of a session (or access token), or null. */
    String sessionUser(String sessionId) {
        return sessionId == null ? null : sessions.get(sessionId);
    }

    /** Opens a session of the user (an OAuth access token); returns its id. */
    String openSession(String username) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, username);
        return sessionId;
    }

    /** Whether the id is that of a session signed in. */
    boolean isSession(String sessionId) {
        return sessionId != null && sessions.containsKey(sessionId);
    }

    private void checkSession(SessionHeader sh) throws UnexpectedErrorFault {
        if (sh == null || sh.getSessionId() == null || !sessions.containsKey(sh.getSessionId())) {
            throw unexpected(ExceptionCode.INVALID_SESSION_ID,
                    "Invalid Session ID found in SessionHeader: Illegal Session");
        }
    }

    private static UnexpectedErrorFault unexpected(ExceptionCode code, String message) {
        String msg = code.value() + ": " + message;
        com.sforce.soap.partner.fault.UnexpectedErrorFault info =
                new com.sforce.soap.partner.fault.UnexpectedErrorFault();
        info.setExceptionCode(code);
        info.setExceptionMessage(msg);
        return new UnexpectedErrorFault(msg, info);
    }

    /** Writes one record: its field elements are the values, fieldsToNull the fields cleared. */
    private CrmStore.WriteResult write(SObject rec, String id, String match) {
        Map<String, String> values = new java.util.LinkedHashMap<>();
        for (Object o : rec.getAny()) {
            if (o instanceof Element) {
                Element e = (Element) o;
                boolean nil = "true".equals(e.getAttributeNS(XSI_NS, "nil"));
                values.put(e.getLocalName() != null ? e.getLocalName() : e.getTagName(), nil ? null : e.getTextContent());
            }
        }
        if (rec.getId() != null && match != null) {
            values.put("Id", rec.getId());
        }
        List<String> nulls = new ArrayList<>(rec.getFieldsToNull());
        values.entrySet().removeIf(e -> e.getValue() == null && nulls.add(e.getKey()));
        return store.write(rec.getType(), id, match, values, nulls);
    }

    private static SaveResult saved(CrmStore.WriteResult w) {
        SaveResult r = new SaveResult();
        r.setId(w.status == null ? w.id : null);
        r.setSuccess(w.status == null);
        addError(r.getErrors(), w);
        return r;
    }

    private static void addError(List<com.sforce.soap.partner.Error> errors, CrmStore.WriteResult w) {
        if (w.status != null) {
            com.sforce.soap.partner.Error e = new com.sforce.soap.partner.Error();
            e.setStatusCode(com.sforce.soap.partner.StatusCode.fromValue(w.status));
            e.setMessage(w.message);
            errors.add(e);
        }
    }

    @Override
    public List<LeadConvertResult> convertLead(List<LeadConvert> leadConverts, SessionHeader sh,
            CallOptions co, OptionHeader x1, OptionHeader x2, OptionHeader x3, OptionHeader x4,
            OptionHeader x5, OptionHeader x6, OptionHeader x7, OptionHeader x8, OptionHeader x9)
            throws UnexpectedErrorFault {
        checkSession(sh);
        List<LeadConvertResult> results = new ArrayList<>();
        for (LeadConvert lc : leadConverts) {
            LeadConvertResult r = new LeadConvertResult();
            r.setLeadId(lc.getLeadId());
            CrmStore.WriteResult w;
            try {
                w = convert(lc, r);
            } catch (SQLException e) {
                throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
            }
            r.setSuccess(w.status == null);
            addError(r.getErrors(), w);
            results.add(r);
        }
        return results;
    }

    /**
     * Converts one lead: the account (the one given, else a new one named after the lead's
     * company), the contact (the one given, else a new one of the lead's name and email on the
     * account) and, unless declined, a new opportunity on the account; the lead is then marked
     * converted with the converted status. Returns the first write that failed, else success.
     */
    private CrmStore.WriteResult convert(LeadConvert lc, LeadConvertResult r) throws SQLException {
        // The ownerId, sendNotificationEmail and overwriteLeadSource settings of the LeadConvert
        // are ignored here. Only the lead's name, company and email are carried over, while the
        // real conversion maps more lead fields.
        CrmStore.WriteResult w = new CrmStore.WriteResult();
        List<Object[]> lead = store.run("SELECT \"FirstName\", \"LastName\", \"Company\", \"Email\", \"IsConverted\""
                + " FROM CRM.\"Lead\" WHERE \"Id\" = ?", Collections.singletonList(lc.getLeadId()));
        if (lead.isEmpty() || !exists("Account", lc.getAccountId()) || !exists("Contact", lc.getContactId())) {
            w.status = "INVALID_CROSS_REFERENCE_KEY";
            w.message = "invalid cross reference id";
        } else if (Boolean.TRUE.equals(lead.get(0)[4])) {
            w.status = "FIELD_INTEGRITY_EXCEPTION";
            w.message = "The lead " + lc.getLeadId() + " is already converted.";
        } else if (lc.getConvertedStatus() == null) {
            w.status = "REQUIRED_FIELD_MISSING";
            w.message = "Required fields are missing: [ConvertedStatus]";
        }
        if (w.status != null) {
            return w;
        }
        Object[] l = lead.get(0);
        String account = lc.getAccountId();
        if (account == null) {
            w = store.write("Account", null, null, fields("Name", l[2]), Collections.emptyList());
            account = w.id;
        }
        String contact = lc.getContactId();
        if (w.status == null && contact == null) {
            w = store.write("Contact", null, null, fields("FirstName", l[0], "LastName", l[1], "Email", l[3],
                    "AccountId", account), Collections.emptyList());
            contact = w.id;
        }
        String opportunity = null;
        if (w.status == null && !lc.isDoNotCreateOpportunity()) {
            w = store.write("Opportunity", null, null, fields("Name", lc.getOpportunityName() != null
                    ? lc.getOpportunityName() : l[2], "AccountId", account), Collections.emptyList());
            opportunity = w.id;
        }
        if (w.status == null) {
            w = store.write("Lead", lc.getLeadId(), null, fields("IsConverted", "true", "Status", lc.getConvertedStatus(),
                    "ConvertedAccountId", account, "ConvertedContactId", contact, "ConvertedOpportunityId", opportunity,
                    "ConvertedDate", java.time.LocalDate.now().toString()), Collections.emptyList());
        }
        if (w.status == null) {
            r.setAccountId(account);
            r.setContactId(contact);
            r.setOpportunityId(opportunity);
        }
        return w;
    }

    /** Whether the record of the object exists (true when no id is given). */
    private boolean exists(String object, String id) throws SQLException {
        return id == null || !store.run("SELECT \"Id\" FROM CRM.\"" + object + "\" WHERE \"Id\" = ?",
                Collections.singletonList(id)).isEmpty();
    }

    /** Field values by name from name, value pairs; null values are left out. */
    private static Map<String, String> fields(Object... pairs) {
        Map<String, String> values = new java.util.LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                values.put((String) pairs[i], pairs[i + 1].toString());
            }
        }
        return values;
    }

    @Override
    public List<DeleteResult> delete(List<String> ids, SessionHeader sh, CallOptions co,
            OptionHeader x1, OptionHeader x2, OptionHeader x3, OptionHeader x4, OptionHeader x5,
            OptionHeader x6, OptionHeader x7, OptionHeader x8, OptionHeader x9, OptionHeader x10,
            OptionHeader x11, OptionHeader x12) throws UnexpectedErrorFault {
        checkSession(sh);
        List<DeleteResult> results = new ArrayList<>();
        for (String id : ids) {
            CrmStore.WriteResult w = store.delete(id);
            DeleteResult r = new DeleteResult();
            r.setId(w.id);
            r.setSuccess(w.status == null);
            addError(r.getErrors(), w);
            results.add(r);
        }
        return results;
    }

    @Override
    public List<SaveResult> update(List<SObject> sObjects, SessionHeader sh, CallOptions co,
            OptionHeader x1, OptionHeader x2, OptionHeader x3, OptionHeader x4, OptionHeader x5,
            OptionHeader x6, OptionHeader x7, OptionHeader x8, OptionHeader x9, OptionHeader x10,
            OptionHeader x11, OptionHeader x12, OptionHeader x13, OptionHeader x14)
            throws InvalidIdFault, UnexpectedErrorFault, InvalidSObjectFault, InvalidFieldFault {
        checkSession(sh);
        List<SaveResult> results = new ArrayList<>();
        for (SObject rec : sObjects) {
            results.add(saved(write(rec, rec.getId(), null)));
        }
        return results;
    }

    @Override
    public List<UpsertResult> upsert(String externalIdFieldName, List<SObject> sObjects,
            SessionHeader sh, CallOptions co, OptionHeader x1, OptionHeader x2, OptionHeader x3,
            OptionHeader x4, OptionHeader x5, OptionHeader x6, OptionHeader x7, OptionHeader x8,
            OptionHeader x9, OptionHeader x10, OptionHeader x11, OptionHeader x12, OptionHeader x13,
            OptionHeader x14) throws InvalidIdFault, UnexpectedErrorFault, InvalidSObjectFault,
            InvalidFieldFault {
        checkSession(sh);
        List<UpsertResult> results = new ArrayList<>();
        for (SObject rec : sObjects) {
            CrmStore.WriteResult w = write(rec, null, externalIdFieldName);
            UpsertResult r = new UpsertResult();
            r.setId(w.status == null ? w.id : null);
            r.setSuccess(w.status == null);
            r.setCreated(w.created);
            addError(r.getErrors(), w);
            results.add(r);
        }
        return results;
    }

    @Override
    public List<SaveResult> create(List<SObject> sObjects, SessionHeader sh, CallOptions co,
            OptionHeader x1, OptionHeader x2, OptionHeader x3, OptionHeader x4, OptionHeader x5,
            OptionHeader x6, OptionHeader x7, OptionHeader x8, OptionHeader x9, OptionHeader x10,
            OptionHeader x11, OptionHeader x12, OptionHeader x13) throws InvalidIdFault,
            UnexpectedErrorFault, InvalidSObjectFault, InvalidFieldFault {
        checkSession(sh);
        List<SaveResult> results = new ArrayList<>();
        // No limit is set here on the number of records per call, where the real create, update,
        // upsert and delete each take at most 200.
        for (SObject rec : sObjects) {
            results.add(saved(write(rec, null, null)));
        }
        return results;
    }

    @Override
    public List<EmptyRecycleBinResult> emptyRecycleBin(List<String> ids, SessionHeader sh,
            CallOptions co, OptionHeader x1) throws UnexpectedErrorFault {
        checkSession(sh);
        List<EmptyRecycleBinResult> results = new ArrayList<>();
        for (String id : ids) {
            CrmStore.WriteResult w = new CrmStore.WriteResult();
            try {
                if (store.update("UPDATE AUTH.DELETED_RECORDS SET IN_RECYCLE_BIN = FALSE WHERE ID = ? AND IN_RECYCLE_BIN",
                        Collections.singletonList(id)) == 0) {
                    w.status = "INVALID_ID_FIELD";
                    w.message = "The record " + id + " is not in the recycle bin.";
                }
            } catch (SQLException e) {
                throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
            }
            EmptyRecycleBinResult r = new EmptyRecycleBinResult();
            r.setId(id);
            r.setSuccess(w.status == null);
            addError(r.getErrors(), w);
            results.add(r);
        }
        return results;
    }

    @Override
    public GetDeletedResult getDeleted(String type, XMLGregorianCalendar start,
            XMLGregorianCalendar end, SessionHeader sh, CallOptions co, OptionHeader x1)
            throws UnexpectedErrorFault, InvalidSObjectFault {
        GetDeletedResult result = new GetDeletedResult();
        for (Object[] row : changes("DELETED_RECORDS", "DELETED_DATE", type, start, end, sh)) {
            com.sforce.soap.partner.DeletedRecord rec = new com.sforce.soap.partner.DeletedRecord();
            rec.setId((String) row[0]);
            rec.setDeletedDate(calendar(((Timestamp) row[1]).getTime()));
            result.getDeletedRecords().add(rec);
        }
        // The earliest date available is just the start asked for. The real getDeleted reports how
        // far back the organization's log reaches and rejects a start too far in the past, which
        // nothing checks here.
        result.setEarliestDateAvailable(start);
        result.setLatestDateCovered(end);
        return result;
    }

    @Override
    public GetUpdatedResult getUpdated(String type, XMLGregorianCalendar start,
            XMLGregorianCalendar end, SessionHeader sh, CallOptions co, OptionHeader x1)
            throws UnexpectedErrorFault, InvalidSObjectFault {
        GetUpdatedResult result = new GetUpdatedResult();
        for (Object[] row : changes("MODIFIED_RECORDS", "MODIFIED_DATE", type, start, end, sh)) {
            result.getIds().add((String) row[0]);
        }
        result.setLatestDateCovered(end);
        return result;
    }

    /** The ids and dates of the log's records of the object dated from start to end, oldest first. */
    private List<Object[]> changes(String log, String date, String type, XMLGregorianCalendar start,
            XMLGregorianCalendar end, SessionHeader sh) throws UnexpectedErrorFault, InvalidSObjectFault {
        checkSession(sh);
        try {
            CrmStore.ObjectInfo o = object(type);
            return store.run("SELECT ID, " + date + " FROM AUTH." + log + " WHERE OBJECT_NAME = ? AND " + date
                    + " BETWEEN ? AND ? ORDER BY " + date, java.util.Arrays.asList(o.name,
                    new Timestamp(start.toGregorianCalendar().getTimeInMillis()),
                    new Timestamp(end.toGregorianCalendar().getTimeInMillis())));
        } catch (SQLException e) {
            throw unexpected(ExceptionCode.UNKNOWN_EXCEPTION, e.getMessage());
        }
    }
}
