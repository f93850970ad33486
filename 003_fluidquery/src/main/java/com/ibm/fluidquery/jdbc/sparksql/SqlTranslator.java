package com.ibm.fluidquery.jdbc.sparksql;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the SQL an application sends into the dialect of the connected server. The options come
 * from the server version found at open (SqlTranslatorBuilder). Servers from SparkSQL 2 on take
 * the text as it is (feature level NONE); translations are kept per schema while the cache is on.
 */
public class SqlTranslator
{
    public final SqlTranslatorBuilder options;
    private final Map<String, String> cache = new HashMap<String, String>();

    public SqlTranslator(SqlTranslatorBuilder options)
    {
        this.options = options;
    }

    /**
     * Returns the text to send for sql while schema is the current schema.
     */
    public String translate(String sql, String schema)
    {
        if (sql == null)
            return null;
        String key = schema + '\0' + sql;
        if (options.cacheEnabled)
        {
            String cached = cache.get(key);
            if (cached != null)
                return cached;
        }
        String translated = sql;
        if (options.cacheEnabled)
            cache.put(key, translated);
        return translated;
    }

    /**
     * Drops the kept translations.
     */
    public void reset()
    {
        cache.clear();
    }

    /**
     * Options of a translator.
     */
    public static class SqlTranslatorBuilder
    {
        /** How much of the SQL the server lacks is rewritten. */
        public enum FeatureLevel
        {
            NONE,
            SIMPLE,
            FULL
        }

        public boolean cacheEnabled = true;
        public boolean sqlParser;
        public boolean impalaMode;
        public int fetchSize;
        public boolean removeColumnQualifiers;
        public boolean arrayInsert;
        public FeatureLevel featureLevel = FeatureLevel.NONE;

        public SqlTranslatorBuilder withSqlParser(boolean enabled)
        {
            sqlParser = enabled;
            return this;
        }

        public SqlTranslatorBuilder withImpalaMode(boolean enabled)
        {
            impalaMode = enabled;
            return this;
        }

        public SqlTranslatorBuilder withFetchSize(int size)
        {
            fetchSize = size;
            return this;
        }

        public SqlTranslatorBuilder withRemoveColumnQualifiers(boolean enabled)
        {
            removeColumnQualifiers = enabled;
            return this;
        }

        public SqlTranslatorBuilder withArrayInsert(boolean enabled)
        {
            arrayInsert = enabled;
            return this;
        }

        public SqlTranslatorBuilder withFeatureLevel(FeatureLevel level)
        {
            featureLevel = level;
            return this;
        }
    }
}
