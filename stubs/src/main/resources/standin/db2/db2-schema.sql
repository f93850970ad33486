-- Db2 stand-in (see com.ibm.db2.jcc.DB2Driver): the Db2 catalog views, administrative views and
-- routines its callers read, as H2 tables and aliases. The table functions TABLE(f(...)) read the
-- plain tables TABLEFN.F (StandInSql rewrites the call); TABLEFN.ARGS names, for each function,
-- the column each argument position selects rows by. The rows are in db2-sample.sql.

CREATE SCHEMA STANDIN;
-- Settings of the stand-in. PRODUCT_VERSION is the Db2 version it reports, SQLvvrrm.
CREATE TABLE STANDIN.SETTINGS (NAME VARCHAR(64) PRIMARY KEY, VAL VARCHAR(256));
INSERT INTO STANDIN.SETTINGS VALUES ('PRODUCT_VERSION', 'SQL11050'), ('CURRENT_MEMBER', '0');

CREATE SCHEMA SYSIBM;
CREATE VIEW SYSIBM.SYSVERSIONS AS SELECT
  CAST(SUBSTRING(VAL, 4, 2) AS INTEGER) * 1000000 + CAST(SUBSTRING(VAL, 6, 2) AS INTEGER) * 10000
    + CAST(SUBSTRING(VAL, 8, 1) AS INTEGER) * 100 AS VERSIONNUMBER,
  TIMESTAMP '2026-01-01 00:00:00' AS VERSION_TIMESTAMP, 'DB2INST1' AS AUTHID,
  VAL AS VERSIONBUILDLEVEL
  FROM STANDIN.SETTINGS WHERE NAME = 'PRODUCT_VERSION';

CREATE SCHEMA SYSPROC;
CREATE ALIAS SYSPROC.ADMIN_CMD FOR 'com.ibm.db2.jcc.StandInFunctions.adminCmd';
CREATE ALIAS JULIAN_DAY FOR 'com.ibm.db2.jcc.StandInFunctions.julianDay';

CREATE SCHEMA TABLEFN;
CREATE TABLE TABLEFN.ARGS (FUNCNAME VARCHAR(128) PRIMARY KEY, COLNAMES VARCHAR(1000));
