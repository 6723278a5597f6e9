-- Stand-in for the host's repository database: the schema of the sample model (H2 in Oracle mode).
-- Last revisions live in the tables, every revision (the current one included, m_revision_timestampTo =
-- 9223372036854775807) in the _Rev twins, whose ids are revision row ids; ry_resource_Rev.fk_ry_resource is
-- the id of the artifact's ry_resource row. Booleans are CHAR(1) '0'/'1', dates BIGINT milliseconds.
-- Run by com.hp.systinet.host.HostDatabase before host-data.sql.

DROP ALL OBJECTS;

-- Oracle's DBMS_XMLGEN.GETXML(sql), used for multi-valued columns and long descriptions.
CREATE SCHEMA DBMS_XMLGEN;
CREATE ALIAS DBMS_XMLGEN.GETXML FOR 'com.hp.systinet.host.OracleXmlGen.getXml';

-- Artifact types; id is the sdm name held in ry_resource.fk_artifactType.
CREATE TABLE ry_artifactType (
  id VARCHAR(100) PRIMARY KEY,
  humanReadableName VARCHAR(255)
);

-- Every artifact: data (d_), metadata (m_) and the blob-mapped properties (column named like the property).
CREATE TABLE ry_resource (
  id BIGINT PRIMARY KEY,
  uuid CHAR(36) NOT NULL,
  fk_artifactType VARCHAR(100) NOT NULL,
  d_name VARCHAR(255),
  d_description VARCHAR(1024),
  m_deleted CHAR(1) NOT NULL,
  m_owner VARCHAR(255),
  m_ownerLowerCase VARCHAR(255),
  m_revision_creator VARCHAR(255),
  m_revision_timestamp BIGINT,
  m_revision_number INT,
  m_revision_timestampTo BIGINT,
  m_domainId VARCHAR(255),
  m_path VARCHAR(1024),
  wsdlContent BLOB
);

CREATE TABLE ry_resource_Rev (
  id BIGINT PRIMARY KEY,
  uuid CHAR(36) NOT NULL,
  fk_artifactType VARCHAR(100) NOT NULL,
  d_name VARCHAR(255),
  d_description VARCHAR(1024),
  m_deleted CHAR(1) NOT NULL,
  m_owner VARCHAR(255),
  m_ownerLowerCase VARCHAR(255),
  m_revision_creator VARCHAR(255),
  m_revision_timestamp BIGINT,
  m_revision_number INT,
  m_revision_timestampTo BIGINT,
  m_domainId VARCHAR(255),
  m_path VARCHAR(1024),
  wsdlContent BLOB,
  fk_ry_resource BIGINT NOT NULL
);

-- Segments of long descriptions, in id order.
CREATE TABLE ry_resource_desc_segments (
  id BIGINT PRIMARY KEY,
  fk_ry_resource BIGINT NOT NULL,
  segm_text VARCHAR(4000)
);

CREATE TABLE ry_resource_desc_segments_Rev (
  id BIGINT PRIMARY KEY,
  fk_ry_resource BIGINT NOT NULL,
  segm_text VARCHAR(4000)
);

-- Artifact table of the service hierarchy (service, businessService, webService): one row per artifact,
-- artifactType as in ry_resource, the single properties declared below artifactBase (wsdlContent is the
-- blob column of ry_resource; the single category property criticality is criticality_val/_name).
CREATE TABLE ryga_service (
  id BIGINT PRIMARY KEY,
  artifactType VARCHAR(255) NOT NULL,
  version_val VARCHAR(255),
  endpoint_val VARCHAR(1024),
  criticality_val VARCHAR(255),
  criticality_name VARCHAR(255)
);

CREATE TABLE ryga_service_Rev (
  id BIGINT PRIMARY KEY,
  artifactType VARCHAR(255) NOT NULL,
  version_val VARCHAR(255),
  endpoint_val VARCHAR(1024),
  criticality_val VARCHAR(255),
  criticality_name VARCHAR(255)
);

-- Artifact table of contact; name_val repeats d_name for the owner name join.
CREATE TABLE ryga_contact (
  id BIGINT PRIMARY KEY,
  name_val VARCHAR(255),
  loginName_val VARCHAR(255),
  email_val VARCHAR(255)
);

CREATE TABLE ryga_contact_Rev (
  id BIGINT PRIMARY KEY,
  name_val VARCHAR(255),
  loginName_val VARCHAR(255),
  email_val VARCHAR(255)
);

-- Artifact table of hpsoaDomain; name_val repeats d_name for the domain name join.
CREATE TABLE ryga_hpsoaDomain (
  id BIGINT PRIMARY KEY,
  name_val VARCHAR(255),
  r_localId_val VARCHAR(255)
);

CREATE TABLE ryga_hpsoaDomain_Rev (
  id BIGINT PRIMARY KEY,
  name_val VARCHAR(255),
  r_localId_val VARCHAR(255)
);

-- Values of text properties by property name: the multi-valued ones, and a copy of the single ones.
CREATE TABLE ryt_text (
  id BIGINT PRIMARY KEY,
  fk_resource_id BIGINT NOT NULL,
  propertyName VARCHAR(100) NOT NULL,
  val VARCHAR(4000)
);

CREATE TABLE ryt_text_Rev (
  id BIGINT PRIMARY KEY,
  fk_resource_id BIGINT NOT NULL,
  propertyName VARCHAR(100) NOT NULL,
  val VARCHAR(4000)
);

-- Values of keyword properties.
CREATE TABLE ryt_keyword (
  id BIGINT PRIMARY KEY,
  fk_resource_id BIGINT NOT NULL,
  propertyName VARCHAR(100) NOT NULL,
  val VARCHAR(255)
);

CREATE TABLE ryt_keyword_Rev (
  id BIGINT PRIMARY KEY,
  fk_resource_id BIGINT NOT NULL,
  propertyName VARCHAR(100) NOT NULL,
  val VARCHAR(255)
);

-- Category groups of category bags.
CREATE TABLE rygt_ctgryPtyGroup (
  id BIGINT PRIMARY KEY,
  fk_id BIGINT NOT NULL,
  propertyName VARCHAR(100),
  taxUri VARCHAR(255)
);

CREATE TABLE rygt_ctgryPtyGroup_Rev (
  id BIGINT PRIMARY KEY,
  fk_id BIGINT NOT NULL,
  propertyName VARCHAR(100),
  taxUri VARCHAR(255)
);

-- Categories: of category properties (discriminator <artifact>_<property>), of category bags (<artifact>_cBag),
-- of identifier bags (<artifact>_iBag) and of category groups (<artifact>_cGrp, fk_rygt_ctgryPtyGroup set).
CREATE TABLE rygt_ctgryPty (
  id BIGINT PRIMARY KEY,
  fk_resource_id BIGINT NOT NULL,
  fk_rygt_ctgryPtyGroup BIGINT,
  propertyName VARCHAR(100),
  discriminator VARCHAR(255),
  taxUri VARCHAR(255),
  name VARCHAR(255),
  val VARCHAR(255)
);

CREATE TABLE rygt_ctgryPty_Rev (
  id BIGINT PRIMARY KEY,
  fk_resource_id BIGINT NOT NULL,
  fk_rygt_ctgryPtyGroup BIGINT,
  propertyName VARCHAR(100),
  discriminator VARCHAR(255),
  taxUri VARCHAR(255),
  name VARCHAR(255),
  val VARCHAR(255)
);

-- Relationships between artifacts (ids of ry_resource rows). A row holds for the source revisions
-- sourceRevision..sourceRevisionTo (0 = open end); obsolete '1' marks a relationship no longer current.
-- rtype is {namespace} + the sdm name of the outgoing property.
CREATE TABLE ry_docRel (
  sourceId BIGINT NOT NULL,
  targetId BIGINT NOT NULL,
  sourceRevision INT,
  targetRevision INT,
  sourceRevisionTo INT,
  targetRevisionTo INT,
  obsolete CHAR(1) NOT NULL,
  useType VARCHAR(100),
  rtype VARCHAR(255) NOT NULL
);

-- Roles that own artifacts (m_owner '_sstntrl:' || roleId).
CREATE TABLE shared_roles (
  roleId VARCHAR(100) PRIMARY KEY,
  name VARCHAR(255)
);

-- Current compliance of an artifact (by uuid); no id column on purpose.
CREATE TABLE pm_compStatusCurrent (
  artifact CHAR(36) NOT NULL,
  compliance INT
);

-- Governance processes.
CREATE TABLE rylf_process (
  id BIGINT PRIMARY KEY,
  name VARCHAR(255),
  baseUuid CHAR(36)
);

-- Current lifecycle state of an artifact (current stage taxUri/name/val, last approved stage *L).
CREATE TABLE rylf_record (
  artifactUuid CHAR(36) NOT NULL,
  lastApprovedRevision INT,
  lastApprovalDate BIGINT,
  taxUri VARCHAR(255),
  name VARCHAR(255),
  val VARCHAR(255),
  taxUriL VARCHAR(255),
  nameL VARCHAR(255),
  valL VARCHAR(255),
  process BIGINT,
  lifecycleStatus VARCHAR(100),
  startRollback CHAR(1)
);

-- Lifecycle history ('state', 'approval' and 'process' rows valid from validFrom to validTo).
CREATE TABLE rylf_governanceHistory (
  id BIGINT PRIMARY KEY,
  artifactUuid CHAR(36) NOT NULL,
  validFrom BIGINT,
  validTo BIGINT,
  discriminator VARCHAR(20),
  status VARCHAR(20),
  rolledback CHAR(1),
  taxUriL VARCHAR(255),
  nameL VARCHAR(255),
  valL VARCHAR(255),
  processUuid CHAR(36),
  approvedRevision INT,
  lifecycleStatus VARCHAR(100)
);

-- Security (see com.hp.systinet.security.acl.Authorizer): the principals of each user (own name,
-- '_sstntgrp:' groups, '_sstntrl:' roles, 'system#everyone') and the grants on artifacts (ry_resource ids).
CREATE TABLE ry_principal (
  userName VARCHAR(255) NOT NULL,
  principal VARCHAR(255) NOT NULL
);

CREATE TABLE ry_acl (
  fk_ry_resource BIGINT NOT NULL,
  principal VARCHAR(255) NOT NULL,
  action VARCHAR(10) NOT NULL
);
