/*
 * Stand-in for the Metadata SOAP API of the CRM SaaS (the service behind metadata.wsdl), served
 * by CrmServer: a CustomObject is a table of schema CRM (with Id and Name), a CustomField a column
 * of it (a Lookup or MasterDetail field a foreign key); profiles and their field permissions are
 * the rows of AUTH.PROFILES and AUTH.FIELD_PERMISSIONS. No namespace prefix.
 */
package standin.crm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jws.WebService;

import com.sforce.soap._2006._04.metadata.AllOrNoneHeader;
import com.sforce.soap._2006._04.metadata.CallOptions;
import com.sforce.soap._2006._04.metadata.CustomField;
import com.sforce.soap._2006._04.metadata.CustomObject;
import com.sforce.soap._2006._04.metadata.DeleteResult;
import com.sforce.soap._2006._04.metadata.DescribeMetadataResult;
import com.sforce.soap._2006._04.metadata.Error;
import com.sforce.soap._2006._04.metadata.FileProperties;
import com.sforce.soap._2006._04.metadata.ListMetadataQuery;
import com.sforce.soap._2006._04.metadata.Metadata;
import com.sforce.soap._2006._04.metadata.MetadataPortType;
import com.sforce.soap._2006._04.metadata.Profile;
import com.sforce.soap._2006._04.metadata.ProfileFieldLevelSecurity;
import com.sforce.soap._2006._04.metadata.ProfileUserPermission;
import com.sforce.soap._2006._04.metadata.ReadResult;
import com.sforce.soap._2006._04.metadata.SaveResult;
import com.sforce.soap._2006._04.metadata.SessionHeader;
import com.sforce.soap._2006._04.metadata.StatusCode;

@WebService(endpointInterface = "com.sforce.soap._2006._04.metadata.MetadataPortType", serviceName = "MetadataService",
        portName = "Metadata", targetNamespace = "http://soap.sforce.com/2006/04/metadata")
public class MetadataService implements MetadataPortType {

    private final CrmStore store;
    private final PartnerService partner;

    MetadataService(CrmStore store, PartnerService partner) {
        this.store = store;
        this.partner = partner;
    }

    private void check(SessionHeader sh) {
        if (sh == null || !partner.isSession(sh.getSessionId())) {
            // A bad session gives a plain WebServiceException here, not the typed
            // INVALID_SESSION_ID fault that the real API sends.
            throw new javax.xml.ws.WebServiceException("INVALID_SESSION_ID: Invalid Session ID found in SessionHeader");
        }
    }

    @Override
    public DescribeMetadataResult describeMetadata(double asOfVersion, SessionHeader sh, CallOptions co) {
        check(sh);
        // Only the organization namespace is set in this stub; the real describeMetadata also
        // lists the metadata types in metadataObjects.
        DescribeMetadataResult result = new DescribeMetadataResult();
        result.setOrganizationNamespace("");
        return result;
    }

    @Override
    public List<FileProperties> listMetadata(List<ListMetadataQuery> queries, double asOfVersion, SessionHeader sh,
            CallOptions co) {
        check(sh);
        List<FileProperties> files = new ArrayList<>();
        try {
            for (ListMetadataQuery q : queries) {
                // Only Profile and CustomObject queries give rows here; any other type lists
                // nothing, while the real listMetadata answers for many more types.
                List<Object[]> rows = q.getType().equals("Profile")
                        ? store.run("SELECT NAME FROM AUTH.PROFILES ORDER BY NAME", Collections.emptyList())
                        : q.getType().equals("CustomObject")
                        ? store.run("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ?",
                                Collections.singletonList(CrmStore.SCHEMA))
                        : Collections.<Object[]>emptyList();
                for (Object[] row : rows) {
                    FileProperties f = new FileProperties();
                    f.setType(q.getType());
                    f.setFullName((String) row[0]);
                    // The real API names files like profiles/Admin.profile or
                    // objects/Account.object; here the name is the lowercased type plus "s" with
                    // no suffix, such as customobjects/Account.
                    f.setFileName(q.getType().toLowerCase() + "s/" + row[0]);
                    files.add(f);
                }
            }
        } catch (SQLException e) {
            throw new javax.xml.ws.WebServiceException(e.getMessage());
        }
        return files;
    }

    @Override
    public ReadResult readMetadata(String type, List<String> fullNames, SessionHeader sh, CallOptions co) {
        check(sh);
        ReadResult result = new ReadResult();
        try {
            for (String name : fullNames) {
                List<Object[]> rows = type.equals("Profile")
                        ? store.run("SELECT VIEW_ALL_DATA FROM AUTH.PROFILES WHERE NAME = ?", Collections.singletonList(name))
                        : Collections.<Object[]>emptyList();
                if (rows.isEmpty()) {
                    continue;
                }
                Profile p = new Profile();
                p.setFullName(name);
                ProfileUserPermission up = new ProfileUserPermission();
                // Only the ViewAllData user permission is read here, where the real readMetadata
                // returns every user permission and the other profile settings.
                up.setName("ViewAllData");
                up.setEnabled(Boolean.TRUE.equals(rows.get(0)[0]));
                p.getUserPermissions().add(up);
                for (Object[] f : store.run("SELECT FIELD, READABLE, EDITABLE FROM AUTH.FIELD_PERMISSIONS WHERE PROFILE = ?",
                        Collections.singletonList(name))) {
                    ProfileFieldLevelSecurity s = new ProfileFieldLevelSecurity();
                    s.setField((String) f[0]);
                    s.setReadable(Boolean.TRUE.equals(f[1]));
                    s.setEditable(Boolean.TRUE.equals(f[2]));
                    p.getFieldPermissions().add(s);
                }
                result.getRecords().add(p);
            }
        } catch (SQLException e) {
            throw new javax.xml.ws.WebServiceException(e.getMessage());
        }
        return result;
    }

    /** One change of the metadata: returns the error, or null when done. */
    private interface Change {
        String apply(Metadata m) throws SQLException;
    }

    /**
     * The AllOrNoneHeader never reaches this method, so each component is saved on its own even
     * where the real API would roll the whole call back.
     */
    private List<SaveResult> saveEach(List<Metadata> metadata, SessionHeader sh, Change change) {
        check(sh);
        List<SaveResult> results = new ArrayList<>();
        for (Metadata m : metadata) {
            String error;
            try {
                error = change.apply(m);
            } catch (SQLException e) {
                error = e.getMessage();
            }
            results.add(saved(m.getFullName(), error));
        }
        return results;
    }

    @Override
    public List<SaveResult> updateMetadata(List<Metadata> metadata, SessionHeader sh, CallOptions co,
            AllOrNoneHeader allOrNone) {
        return saveEach(metadata, sh, m -> {
            if (!(m instanceof Profile)) {
                return "only profiles are updated here";
            }
            for (ProfileFieldLevelSecurity s : ((Profile) m).getFieldPermissions()) {
                store.update("MERGE INTO AUTH.FIELD_PERMISSIONS KEY (PROFILE, FIELD) VALUES (?, ?, ?, ?)",
                        java.util.Arrays.asList(m.getFullName(), s.getField(), s.isReadable(), s.isEditable()));
            }
            return null;
        });
    }

    @Override
    public List<SaveResult> createMetadata(List<Metadata> metadata, SessionHeader sh, CallOptions co,
            AllOrNoneHeader allOrNone) {
        return saveEach(metadata, sh, m -> {
            if (m instanceof CustomObject) {
                String table = CrmStore.SCHEMA + "." + CrmStore.quote(m.getFullName());
                store.update("CREATE TABLE " + table + " (\"Id\" VARCHAR(18) PRIMARY KEY, \"Name\" VARCHAR(80))",
                        Collections.emptyList());
                String label = ((CustomObject) m).getLabel();
                store.update("COMMENT ON TABLE " + table + " IS '" + (label == null ? m.getFullName() : label).replace("'", "''") + "'",
                        Collections.emptyList());
                return null;
            }
            if (m instanceof CustomField) {
                CustomField f = (CustomField) m;
                String[] name = f.getFullName().split("\\.", 2);
                store.update("ALTER TABLE " + CrmStore.SCHEMA + "." + CrmStore.quote(name[0]) + " ADD COLUMN "
                        + CrmStore.quote(name[1]) + " " + columnType(f), Collections.emptyList());
                return null;
            }
            return "only custom objects and fields are created here";
        });
    }

    /** The H2 column of a custom field. */
    private static String columnType(CustomField f) {
        int length = f.getLength() == null ? 255 : f.getLength();
        int precision = f.getPrecision() == null ? 18 : f.getPrecision();
        int scale = f.getScale() == null ? 0 : f.getScale();
        String notNull = Boolean.TRUE.equals(f.isRequired()) ? " NOT NULL" : "";
        switch (f.getType()) {
            case CHECKBOX:
                return "BOOLEAN DEFAULT FALSE";
            case NUMBER:
            case CURRENCY:
            case PERCENT:
                return "DECIMAL(" + precision + "," + scale + ")" + notNull;
            case DATE:
                return "DATE" + notNull;
            case DATE_TIME:
                return "TIMESTAMP" + notNull;
            case LOOKUP:
            case MASTER_DETAIL:
                return "VARCHAR(18) REFERENCES " + CrmStore.SCHEMA + "." + CrmStore.quote(f.getReferenceTo()) + "(\"Id\")"
                        + (f.getType() == com.sforce.soap._2006._04.metadata.FieldType.MASTER_DETAIL ? " NOT NULL" : "");
            case LONG_TEXT_AREA:
            case HTML:
                return "VARCHAR(" + Math.max(length, 256) + ")" + notNull;
            default:
                return "VARCHAR(" + length + ")" + notNull;
        }
    }

    @Override
    public List<DeleteResult> deleteMetadata(String type, List<String> fullNames, SessionHeader sh, CallOptions co,
            AllOrNoneHeader allOrNone) {
        check(sh);
        List<DeleteResult> results = new ArrayList<>();
        for (String name : fullNames) {
            String error = null;
            try {
                if (type.equals("CustomObject")) {
                    store.update("DROP TABLE " + CrmStore.SCHEMA + "." + CrmStore.quote(name), Collections.emptyList());
                } else if (type.equals("CustomField")) {
                    String[] n = name.split("\\.", 2);
                    store.update("ALTER TABLE " + CrmStore.SCHEMA + "." + CrmStore.quote(n[0]) + " DROP COLUMN "
                            + CrmStore.quote(n[1]), Collections.emptyList());
                } else {
                    error = "only custom objects and fields are deleted here";
                }
                if (error == null) {
                    store.update("DELETE FROM AUTH.FIELD_PERMISSIONS WHERE FIELD = ? OR FIELD LIKE ?",
                            java.util.Arrays.asList(name, name + ".%"));
                }
            } catch (SQLException e) {
                error = e.getMessage();
            }
            DeleteResult r = new DeleteResult();
            r.setFullName(name);
            r.setSuccess(error == null);
            if (error != null) {
                r.getErrors().add(error(error));
            }
            results.add(r);
        }
        return results;
    }

    private static SaveResult saved(String name, String error) {
        SaveResult r = new SaveResult();
        r.setFullName(name);
        r.setSuccess(error == null);
        if (error != null) {
            r.getErrors().add(error(error));
        }
        return r;
    }

    private static Error error(String message) {
        Error e = new Error();
        // Every error carries FIELD_INTEGRITY_EXCEPTION here, whatever failed, while the real API
        // picks a status code for each failure.
        e.setStatusCode(StatusCode.FIELD_INTEGRITY_EXCEPTION);
        e.setMessage(message);
        return e;
    }
}
