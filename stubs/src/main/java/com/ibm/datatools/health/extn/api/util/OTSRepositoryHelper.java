/*
 * Stand-in for the web console's SQL text store, which the event monitors use: it normalizes a
 * statement (literals become parameter markers, white space is folded) and stores a statement text
 * once, under an id taken from its hash.
 */
package com.ibm.datatools.health.extn.api.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OTSRepositoryHelper {
    private static final OTSRepositoryHelper INSTANCE = new OTSRepositoryHelper();
    private final Map<Long, String> texts = new ConcurrentHashMap<>();

    public static OTSRepositoryHelper getInstance() {
        return INSTANCE;
    }

    public String getNormalizedSQL(String sql) {
        if (sql == null) return null;
        return sql.replaceAll("'([^']|'')*'", "?")
                  .replaceAll("(?<![\\w.])[-+]?\\d+(\\.\\d+)?(?![\\w.])", "?")
                  .replaceAll("\\s+", " ").trim();
    }

    public long insertSQLToRepository(String sql) throws NoSuchAlgorithmException {
        byte[] h = MessageDigest.getInstance("SHA-256").digest(String.valueOf(sql).getBytes(StandardCharsets.UTF_8));
        long id = 0;
        for (int i = 0; i < 8; i++) id = (id << 8) | (h[i] & 0xff);
        texts.putIfAbsent(id, String.valueOf(sql));
        return id;
    }
}
