-- Sample data of the CRM SaaS stand-in (standin.crm.CrmServer). Schema AUTH holds the logins
-- the partner login checks; schema CRM holds one table per object (quoted names keep their
-- case, a foreign key column FooId makes the relationship Foo, a table comment is the label).
CREATE SCHEMA IF NOT EXISTS AUTH;
CREATE SCHEMA IF NOT EXISTS CRM;

CREATE TABLE AUTH.LOGINS (USERNAME VARCHAR(80) PRIMARY KEY, PASSWORD VARCHAR(80) NOT NULL,
  USER_ID VARCHAR(18) NOT NULL, FULL_NAME VARCHAR(120), ORGANIZATION_ID VARCHAR(18) NOT NULL,
  ORGANIZATION_NAME VARCHAR(120), LOCALE VARCHAR(20), SANDBOX BOOLEAN DEFAULT FALSE);
INSERT INTO AUTH.LOGINS VALUES
  ('user@example.com', 'secretTOKEN', '005000000000001AAA', 'Sample User', '00D000000000001AAA', 'Sample Org', 'en_US', FALSE),
  ('admin@example.com', 'admin123', '005000000000002AAA', 'Admin User', '00D000000000001AAA', 'Sample Org', 'de_DE', FALSE);

CREATE TABLE CRM."Account" ("Id" VARCHAR(18) PRIMARY KEY, "Name" VARCHAR(255) NOT NULL,
  "Industry" VARCHAR(40), "AnnualRevenue" DECIMAL(18,2), "NumberOfEmployees" INTEGER,
  "IsActive__c" BOOLEAN, "CreatedDate" TIMESTAMP);
COMMENT ON TABLE CRM."Account" IS 'Account';
INSERT INTO CRM."Account" VALUES
  ('001000000000001AAA', 'Acme Corp', 'Manufacturing', 1200000.00, 250, TRUE, TIMESTAMP '2020-01-15 09:30:00'),
  ('001000000000002AAA', 'Globex', 'Energy', 830000.50, 90, TRUE, TIMESTAMP '2020-03-02 14:00:00'),
  ('001000000000003AAA', 'Initech', 'Technology', 450000.00, 40, FALSE, TIMESTAMP '2021-07-20 08:15:00'),
  ('001000000000004AAA', 'Umbrella', 'Healthcare', NULL, 1200, TRUE, TIMESTAMP '2022-11-05 16:45:00'),
  ('001000000000005AAA', 'Stark Industries', 'Technology', 9800000.00, 5000, TRUE, TIMESTAMP '2019-05-30 11:00:00');

CREATE TABLE CRM."Contact" ("Id" VARCHAR(18) PRIMARY KEY, "FirstName" VARCHAR(40),
  "LastName" VARCHAR(80) NOT NULL, "Email" VARCHAR(80), "Birthdate" DATE,
  "AccountId" VARCHAR(18) REFERENCES CRM."Account"("Id"), "CreatedDate" TIMESTAMP);
COMMENT ON TABLE CRM."Contact" IS 'Contact';
INSERT INTO CRM."Contact" VALUES
  ('003000000000001AAA', 'Wile', 'Coyote', 'wile@acme.example', DATE '1970-04-01', '001000000000001AAA', TIMESTAMP '2020-01-16 10:00:00'),
  ('003000000000002AAA', 'Road', 'Runner', 'road@acme.example', DATE '1972-09-09', '001000000000001AAA', TIMESTAMP '2020-01-17 10:00:00'),
  ('003000000000003AAA', 'Hank', 'Scorpio', 'hank@globex.example', DATE '1960-02-29', '001000000000002AAA', TIMESTAMP '2020-03-03 12:00:00'),
  ('003000000000004AAA', 'Peter', 'Gibbons', 'peter@initech.example', NULL, '001000000000003AAA', TIMESTAMP '2021-07-21 09:00:00'),
  ('003000000000005AAA', 'Milton', 'Waddams', NULL, DATE '1955-12-01', '001000000000003AAA', TIMESTAMP '2021-07-22 09:00:00'),
  ('003000000000006AAA', 'Tony', 'Stark', 'tony@stark.example', DATE '1970-05-29', '001000000000005AAA', TIMESTAMP '2019-06-01 09:00:00'),
  ('003000000000007AAA', 'Alice', 'Unattached', 'alice@example.com', NULL, NULL, TIMESTAMP '2023-02-01 09:00:00');

CREATE TABLE CRM."Organization" ("Id" VARCHAR(18) PRIMARY KEY, "Name" VARCHAR(120), "IsSandbox" BOOLEAN);
INSERT INTO CRM."Organization" VALUES ('00D000000000001AAA', 'Sample Org', FALSE);

-- Report folders and reports (a report's owner is its folder, or the organization when unfiled).
CREATE TABLE CRM."Folder" ("Id" VARCHAR(18) PRIMARY KEY, "Name" VARCHAR(80), "Type" VARCHAR(40));
INSERT INTO CRM."Folder" VALUES ('00l000000000001AAA', 'Sales', 'Report');
CREATE TABLE CRM."Report" ("Id" VARCHAR(18) PRIMARY KEY, "Name" VARCHAR(120) NOT NULL,
  "Description" VARCHAR(255), "OwnerId" VARCHAR(18), "Format" VARCHAR(20));
INSERT INTO CRM."Report" VALUES
  ('00O000000000001AAA', 'Contacts by Account', 'Contacts with their account', '00l000000000001AAA', 'Tabular'),
  ('00O000000000002AAA', 'Accounts', NULL, '00D000000000001AAA', 'Tabular'),
  ('00O000000000003AAA', 'Pipeline', 'Matrix of opportunities', '00l000000000001AAA', 'MultiBlock');
-- What each report shows: its rows are those of the SOQL.
CREATE TABLE AUTH.REPORT_QUERIES (REPORT_ID VARCHAR(18) PRIMARY KEY, SOQL VARCHAR(1000) NOT NULL);
INSERT INTO AUTH.REPORT_QUERIES VALUES
  ('00O000000000001AAA', 'SELECT LastName, Account.Name FROM Contact WHERE Account.Industry = ''Technology'' ORDER BY LastName'),
  ('00O000000000002AAA', 'SELECT Name, Industry FROM Account ORDER BY Name');

CREATE TABLE CRM."Opportunity" ("Id" VARCHAR(18) PRIMARY KEY, "Name" VARCHAR(120) NOT NULL,
  "StageName" VARCHAR(40), "Amount" DECIMAL(18,2), "CloseDate" DATE,
  "AccountId" VARCHAR(18) REFERENCES CRM."Account"("Id"));
COMMENT ON TABLE CRM."Opportunity" IS 'Opportunity';
INSERT INTO CRM."Opportunity" VALUES
  ('006000000000001AAA', 'Acme renewal', 'Prospecting', 50000.00, DATE '2024-06-30', '001000000000001AAA');

-- Leads; convertLead makes an account, a contact and an opportunity of one and marks it converted.
CREATE TABLE CRM."Lead" ("Id" VARCHAR(18) PRIMARY KEY, "FirstName" VARCHAR(40), "LastName" VARCHAR(80) NOT NULL,
  "Company" VARCHAR(255) NOT NULL, "Email" VARCHAR(80), "Status" VARCHAR(40), "IsConverted" BOOLEAN DEFAULT FALSE NOT NULL,
  "ConvertedAccountId" VARCHAR(18), "ConvertedContactId" VARCHAR(18), "ConvertedOpportunityId" VARCHAR(18),
  "ConvertedDate" DATE);
COMMENT ON TABLE CRM."Lead" IS 'Lead';
INSERT INTO CRM."Lead" ("Id", "FirstName", "LastName", "Company", "Email", "Status") VALUES
  ('00Q000000000001AAA', 'Jane', 'Doe', 'Doe Widgets', 'jane@doe.example', 'Open - Not Contacted'),
  ('00Q000000000002AAA', 'John', 'Roe', 'Roe Logistics', NULL, 'Working - Contacted');

-- When each record was last written and which were deleted (getUpdated, getDeleted); a deleted
-- record stays in the recycle bin until emptyRecycleBin purges it.
CREATE TABLE AUTH.MODIFIED_RECORDS (ID VARCHAR(18) PRIMARY KEY, OBJECT_NAME VARCHAR(80) NOT NULL,
  MODIFIED_DATE TIMESTAMP NOT NULL);
CREATE TABLE AUTH.DELETED_RECORDS (ID VARCHAR(18) PRIMARY KEY, OBJECT_NAME VARCHAR(80) NOT NULL,
  DELETED_DATE TIMESTAMP NOT NULL, IN_RECYCLE_BIN BOOLEAN NOT NULL);

-- Profiles of the Metadata API: an admin profile (ViewAllData) and the field access granted.
CREATE TABLE AUTH.PROFILES (NAME VARCHAR(80) PRIMARY KEY, VIEW_ALL_DATA BOOLEAN NOT NULL);
INSERT INTO AUTH.PROFILES VALUES ('Admin', TRUE), ('Standard', FALSE);
CREATE TABLE AUTH.FIELD_PERMISSIONS (PROFILE VARCHAR(80) NOT NULL, FIELD VARCHAR(160) NOT NULL,
  READABLE BOOLEAN NOT NULL, EDITABLE BOOLEAN NOT NULL, PRIMARY KEY (PROFILE, FIELD));

-- OAuth: a connected app (client), a refresh token it was given, an access token issued earlier.
CREATE TABLE AUTH.OAUTH_CLIENTS (CLIENT_ID VARCHAR(80) PRIMARY KEY, CLIENT_SECRET VARCHAR(80) NOT NULL);
INSERT INTO AUTH.OAUTH_CLIENTS VALUES ('sample-client', 'client-secret');
CREATE TABLE AUTH.REFRESH_TOKENS (TOKEN VARCHAR(120) PRIMARY KEY, USERNAME VARCHAR(80) NOT NULL,
  CLIENT_ID VARCHAR(80) NOT NULL REFERENCES AUTH.OAUTH_CLIENTS(CLIENT_ID));
INSERT INTO AUTH.REFRESH_TOKENS VALUES ('refresh-1', 'user@example.com', 'sample-client');
CREATE TABLE AUTH.ACCESS_TOKENS (TOKEN VARCHAR(120) PRIMARY KEY, USERNAME VARCHAR(80) NOT NULL);
INSERT INTO AUTH.ACCESS_TOKENS VALUES ('access-1', 'admin@example.com');
