-- Stand-in for the host's repository database: sample data of the sample model (run after host-schema.sql).
-- Artifacts (ry_resource ids): domains 1-4 (DEFAULT, EMEA, AMER, CZ), contacts 11-13 (admin, alice, bob),
-- business services 21-25 (24 deleted, without criticality), web services 31-34. Revision rows in the _Rev tables have the id
-- 1000 * revision + artifact id. Owners: users admin, alice, bob, the group '_sstntgrp:developers' (member
-- alice) and the role '_sstntrl:r1' (member bob). Generated once; edit freely.

-- artifact types
INSERT INTO ry_artifactType (id, humanReadableName) VALUES ('artifactBase', 'Artifact');
INSERT INTO ry_artifactType (id, humanReadableName) VALUES ('service', 'Service');
INSERT INTO ry_artifactType (id, humanReadableName) VALUES ('businessService', 'Business Service');
INSERT INTO ry_artifactType (id, humanReadableName) VALUES ('webService', 'Web Service');
INSERT INTO ry_artifactType (id, humanReadableName) VALUES ('contact', 'Contact');
INSERT INTO ry_artifactType (id, humanReadableName) VALUES ('hpsoaDomain', 'Domain');

-- hpsoaDomain 1: Default Domain
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (1, '5a1e0000-0000-4000-8000-000000000001', 'hpsoaDomain', 'Default Domain', 'Domain Default Domain.', '0', 'admin', 'admin', 'admin', 1672617600000, 1, 9223372036854775807, 'DEFAULT', '/domains/default', NULL);
INSERT INTO ryga_hpsoaDomain (id, name_val, r_localId_val) VALUES (1, 'Default Domain', 'DEFAULT');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (1, 1, 'r_localId', 'DEFAULT');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1001, '5a1e0000-0000-4000-8000-000000000001', 'hpsoaDomain', 'Default Domain', 'Domain Default Domain.', '0', 'admin', 'admin', 'admin', 1672617600000, 1, 9223372036854775807, 'DEFAULT', '/domains/default', NULL, 1);
INSERT INTO ryga_hpsoaDomain_Rev (id, name_val, r_localId_val) VALUES (1001, 'Default Domain', 'DEFAULT');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (1, 1001, 'r_localId', 'DEFAULT');

-- hpsoaDomain 2: Europe, Middle East and Africa
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (2, '5a1e0000-0000-4000-8000-000000000002', 'hpsoaDomain', 'Europe, Middle East and Africa', 'Domain Europe, Middle East and Africa.', '0', 'admin', 'admin', 'admin', 1672704000000, 1, 9223372036854775807, 'DEFAULT', '/domains/emea', NULL);
INSERT INTO ryga_hpsoaDomain (id, name_val, r_localId_val) VALUES (2, 'Europe, Middle East and Africa', 'EMEA');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (2, 2, 'r_localId', 'EMEA');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1002, '5a1e0000-0000-4000-8000-000000000002', 'hpsoaDomain', 'Europe, Middle East and Africa', 'Domain Europe, Middle East and Africa.', '0', 'admin', 'admin', 'admin', 1672704000000, 1, 9223372036854775807, 'DEFAULT', '/domains/emea', NULL, 2);
INSERT INTO ryga_hpsoaDomain_Rev (id, name_val, r_localId_val) VALUES (1002, 'Europe, Middle East and Africa', 'EMEA');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (2, 1002, 'r_localId', 'EMEA');

-- hpsoaDomain 3: Americas
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (3, '5a1e0000-0000-4000-8000-000000000003', 'hpsoaDomain', 'Americas', 'Domain Americas.', '0', 'admin', 'admin', 'admin', 1672790400000, 1, 9223372036854775807, 'DEFAULT', '/domains/amer', NULL);
INSERT INTO ryga_hpsoaDomain (id, name_val, r_localId_val) VALUES (3, 'Americas', 'AMER');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (3, 3, 'r_localId', 'AMER');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1003, '5a1e0000-0000-4000-8000-000000000003', 'hpsoaDomain', 'Americas', 'Domain Americas.', '0', 'admin', 'admin', 'admin', 1672790400000, 1, 9223372036854775807, 'DEFAULT', '/domains/amer', NULL, 3);
INSERT INTO ryga_hpsoaDomain_Rev (id, name_val, r_localId_val) VALUES (1003, 'Americas', 'AMER');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (3, 1003, 'r_localId', 'AMER');

-- hpsoaDomain 4: Czech Republic
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (4, '5a1e0000-0000-4000-8000-000000000004', 'hpsoaDomain', 'Czech Republic', 'Domain Czech Republic.', '0', 'admin', 'admin', 'admin', 1672876800000, 1, 9223372036854775807, 'DEFAULT', '/domains/cz', NULL);
INSERT INTO ryga_hpsoaDomain (id, name_val, r_localId_val) VALUES (4, 'Czech Republic', 'CZ');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (4, 4, 'r_localId', 'CZ');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1004, '5a1e0000-0000-4000-8000-000000000004', 'hpsoaDomain', 'Czech Republic', 'Domain Czech Republic.', '0', 'admin', 'admin', 'admin', 1672876800000, 1, 9223372036854775807, 'DEFAULT', '/domains/cz', NULL, 4);
INSERT INTO ryga_hpsoaDomain_Rev (id, name_val, r_localId_val) VALUES (1004, 'Czech Republic', 'CZ');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (4, 1004, 'r_localId', 'CZ');

-- contact 11: Administrator
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (11, '5a1e0000-0000-4000-8000-000000000011', 'contact', 'Administrator', 'Contact of Administrator.', '0', 'admin', 'admin', 'admin', 1673481600000, 1, 9223372036854775807, 'DEFAULT', '/contacts/admin', NULL);
INSERT INTO ryga_contact (id, name_val, loginName_val, email_val) VALUES (11, 'Administrator', 'admin', 'admin@example.com');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (5, 11, 'loginName', 'admin');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (6, 11, 'email', 'admin@example.com');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1011, '5a1e0000-0000-4000-8000-000000000011', 'contact', 'Administrator', 'Contact of Administrator.', '0', 'admin', 'admin', 'admin', 1673481600000, 1, 9223372036854775807, 'DEFAULT', '/contacts/admin', NULL, 11);
INSERT INTO ryga_contact_Rev (id, name_val, loginName_val, email_val) VALUES (1011, 'Administrator', 'admin', 'admin@example.com');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (5, 1011, 'loginName', 'admin');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (6, 1011, 'email', 'admin@example.com');

-- contact 12: Alice Smith
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (12, '5a1e0000-0000-4000-8000-000000000012', 'contact', 'Alice Smith', 'Contact of Alice Smith.', '0', 'alice', 'alice', 'admin', 1673568000000, 1, 9223372036854775807, 'DEFAULT', '/contacts/alice', NULL);
INSERT INTO ryga_contact (id, name_val, loginName_val, email_val) VALUES (12, 'Alice Smith', 'alice', 'alice@example.com');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (7, 12, 'loginName', 'alice');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (8, 12, 'email', 'alice@example.com');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1012, '5a1e0000-0000-4000-8000-000000000012', 'contact', 'Alice Smith', 'Contact of Alice Smith.', '0', 'alice', 'alice', 'admin', 1673568000000, 1, 9223372036854775807, 'DEFAULT', '/contacts/alice', NULL, 12);
INSERT INTO ryga_contact_Rev (id, name_val, loginName_val, email_val) VALUES (1012, 'Alice Smith', 'alice', 'alice@example.com');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (7, 1012, 'loginName', 'alice');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (8, 1012, 'email', 'alice@example.com');

-- contact 13: Bob Jones
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (13, '5a1e0000-0000-4000-8000-000000000013', 'contact', 'Bob Jones', 'Contact of Bob Jones.', '0', 'bob', 'bob', 'admin', 1673654400000, 1, 9223372036854775807, 'DEFAULT', '/contacts/bob', NULL);
INSERT INTO ryga_contact (id, name_val, loginName_val, email_val) VALUES (13, 'Bob Jones', 'bob', 'bob@example.com');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (9, 13, 'loginName', 'bob');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (10, 13, 'email', 'bob@example.com');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1013, '5a1e0000-0000-4000-8000-000000000013', 'contact', 'Bob Jones', 'Contact of Bob Jones.', '0', 'bob', 'bob', 'admin', 1673654400000, 1, 9223372036854775807, 'DEFAULT', '/contacts/bob', NULL, 13);
INSERT INTO ryga_contact_Rev (id, name_val, loginName_val, email_val) VALUES (1013, 'Bob Jones', 'bob', 'bob@example.com');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (9, 1013, 'loginName', 'bob');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (10, 1013, 'email', 'bob@example.com');

-- businessService 21: Order Service
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (21, '5a1e0000-0000-4000-8000-000000000021', 'businessService', 'Order Service', 'Takes and tracks customer orders.', '0', 'alice', 'alice', 'alice', 1675987200000, 3, 9223372036854775807, 'EMEA', '/businessServices/order-service', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (21, 'businessService', '2.0', NULL);
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (11, 21, 'version', '2.0');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (12, 21, 'environment', 'production');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (13, 21, 'environment', 'staging');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (1, 21, 'keyword', 'orders');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (2, 21, 'keyword', 'sales');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (3, 21, 'keyword', 'eu');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (1, 21, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'High', 'high');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (2, 21, NULL, 'categoryBag', 'businessService_cBag', 'uddi:sample:region', 'Region', 'eu');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (3, 21, NULL, 'categoryBag', 'businessService_cBag', 'uddi:sample:tier', 'Tier', 'gold');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (4, 21, NULL, 'identifierBag', 'businessService_iBag', 'uddi:sample:duns', 'DUNS', '123456789');
INSERT INTO rygt_ctgryPtyGroup (id, fk_id, propertyName, taxUri) VALUES (1, 21, 'categoryBag', 'uddi:sample:geo');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (5, 21, 1, 'categoryBag', 'businessService_cGrp', 'uddi:sample:country', 'Country', 'CZ');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (6, 21, 1, 'categoryBag', 'businessService_cGrp', 'uddi:sample:city', 'City', 'Prague');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (1, 21, 'Takes and tracks customer orders. ');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (2, 21, 'Orders come from the web shop & the call center; ');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (3, 21, 'each order is confirmed within one hour.');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1021, '5a1e0000-0000-4000-8000-000000000021', 'businessService', 'Order Service', 'Takes orders.', '0', 'alice', 'alice', 'alice', 1674259200000, 1, 1675123200000, 'EMEA', '/businessServices/order-service', NULL, 21);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1021, 'businessService', '1.0', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (11, 1021, 'version', '1.0');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (12, 1021, 'environment', 'test');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (1, 1021, 'keyword', 'orders');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (1, 1021, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'Medium', 'medium');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (2, 1021, NULL, 'categoryBag', 'businessService_cBag', 'uddi:sample:region', 'Region', 'eu');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (1, 1021, 'Takes orders.');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (2021, '5a1e0000-0000-4000-8000-000000000021', 'businessService', 'Order Service', 'Takes orders.', '0', 'alice', 'alice', 'alice', 1675123200000, 2, 1675987200000, 'EMEA', '/businessServices/order-service', NULL, 21);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (2021, 'businessService', '1.1', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (13, 2021, 'version', '1.1');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (14, 2021, 'environment', 'test');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (15, 2021, 'environment', 'staging');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (2, 2021, 'keyword', 'orders');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (3, 2021, 'keyword', 'sales');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (3, 2021, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'High', 'high');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (4, 2021, NULL, 'categoryBag', 'businessService_cBag', 'uddi:sample:region', 'Region', 'eu');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (2, 2021, 'Takes orders.');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (3021, '5a1e0000-0000-4000-8000-000000000021', 'businessService', 'Order Service', 'Takes and tracks customer orders.', '0', 'alice', 'alice', 'alice', 1675987200000, 3, 9223372036854775807, 'EMEA', '/businessServices/order-service', NULL, 21);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (3021, 'businessService', '2.0', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (16, 3021, 'version', '2.0');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (17, 3021, 'environment', 'production');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (18, 3021, 'environment', 'staging');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (4, 3021, 'keyword', 'orders');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (5, 3021, 'keyword', 'sales');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (6, 3021, 'keyword', 'eu');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (5, 3021, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'High', 'high');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (6, 3021, NULL, 'categoryBag', 'businessService_cBag', 'uddi:sample:region', 'Region', 'eu');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (7, 3021, NULL, 'categoryBag', 'businessService_cBag', 'uddi:sample:tier', 'Tier', 'gold');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (8, 3021, NULL, 'identifierBag', 'businessService_iBag', 'uddi:sample:duns', 'DUNS', '123456789');
INSERT INTO rygt_ctgryPtyGroup_Rev (id, fk_id, propertyName, taxUri) VALUES (1, 3021, 'categoryBag', 'uddi:sample:geo');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (9, 3021, 1, 'categoryBag', 'businessService_cGrp', 'uddi:sample:country', 'Country', 'CZ');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (10, 3021, 1, 'categoryBag', 'businessService_cGrp', 'uddi:sample:city', 'City', 'Prague');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (3, 3021, 'Takes and tracks customer orders. ');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (4, 3021, 'Orders come from the web shop & the call center; ');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (5, 3021, 'each order is confirmed within one hour.');

-- businessService 22: Billing Service
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (22, '5a1e0000-0000-4000-8000-000000000022', 'businessService', 'Billing Service', 'Bills customers.', '0', 'bob', 'bob', 'bob', 1675555200000, 2, 9223372036854775807, 'AMER', '/businessServices/billing-service', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (22, 'businessService', '1.2', NULL);
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (14, 22, 'version', '1.2');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (15, 22, 'environment', 'production');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (4, 22, 'keyword', 'billing');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (7, 22, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'Low', 'low');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (4, 22, 'Bills customers ');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (5, 22, 'once a month.');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1022, '5a1e0000-0000-4000-8000-000000000022', 'businessService', 'Billing Service', 'Bills customers.', '0', 'bob', 'bob', 'bob', 1674345600000, 1, 1675555200000, 'AMER', '/businessServices/billing-service', NULL, 22);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1022, 'businessService', '1.0', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (19, 1022, 'version', '1.0');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (20, 1022, 'environment', 'test');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (7, 1022, 'keyword', 'billing');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (11, 1022, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'Low', 'low');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (6, 1022, 'Bills customers.');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (2022, '5a1e0000-0000-4000-8000-000000000022', 'businessService', 'Billing Service', 'Bills customers.', '0', 'bob', 'bob', 'bob', 1675555200000, 2, 9223372036854775807, 'AMER', '/businessServices/billing-service', NULL, 22);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (2022, 'businessService', '1.2', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (21, 2022, 'version', '1.2');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (22, 2022, 'environment', 'production');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (8, 2022, 'keyword', 'billing');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (12, 2022, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'Low', 'low');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (7, 2022, 'Bills customers ');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (8, 2022, 'once a month.');

-- businessService 23: Inventory Service
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (23, '5a1e0000-0000-4000-8000-000000000023', 'businessService', 'Inventory Service', 'Keeps the stock.', '0', '_sstntgrp:developers', '_sstntgrp:developers', 'alice', 1674432000000, 1, 9223372036854775807, 'CZ', '/businessServices/inventory-service', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (23, 'businessService', '0.9', NULL);
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (16, 23, 'version', '0.9');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (17, 23, 'environment', 'test');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (18, 23, 'environment', 'staging');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (19, 23, 'environment', 'production');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (5, 23, 'keyword', 'stock');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (8, 23, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'High', 'high');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1023, '5a1e0000-0000-4000-8000-000000000023', 'businessService', 'Inventory Service', 'Keeps the stock.', '0', '_sstntgrp:developers', '_sstntgrp:developers', 'alice', 1674432000000, 1, 9223372036854775807, 'CZ', '/businessServices/inventory-service', NULL, 23);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1023, 'businessService', '0.9', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (23, 1023, 'version', '0.9');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (24, 1023, 'environment', 'test');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (25, 1023, 'environment', 'staging');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (26, 1023, 'environment', 'production');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (9, 1023, 'keyword', 'stock');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (13, 1023, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'High', 'high');

-- businessService 24: Legacy Payroll
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (24, '5a1e0000-0000-4000-8000-000000000024', 'businessService', 'Legacy Payroll', 'Old payroll.', '1', 'admin', 'admin', 'admin', 1676851200000, 2, 9223372036854775807, 'DEFAULT', '/businessServices/legacy-payroll', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (24, 'businessService', '0.1', NULL);
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (20, 24, 'version', '0.1');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (21, 24, 'environment', 'production');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1024, '5a1e0000-0000-4000-8000-000000000024', 'businessService', 'Legacy Payroll', 'Old payroll.', '0', 'admin', 'admin', 'admin', 1674518400000, 1, 1676851200000, 'DEFAULT', '/businessServices/legacy-payroll', NULL, 24);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1024, 'businessService', '0.1', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (27, 1024, 'version', '0.1');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (28, 1024, 'environment', 'production');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (2024, '5a1e0000-0000-4000-8000-000000000024', 'businessService', 'Legacy Payroll', 'Old payroll.', '1', 'admin', 'admin', 'admin', 1676851200000, 2, 9223372036854775807, 'DEFAULT', '/businessServices/legacy-payroll', NULL, 24);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (2024, 'businessService', '0.1', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (29, 2024, 'version', '0.1');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (30, 2024, 'environment', 'production');

-- businessService 25: Shipping Service
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (25, '5a1e0000-0000-4000-8000-000000000025', 'businessService', 'Shipping Service', 'Ships goods.', '0', '_sstntrl:r1', '_sstntrl:r1', 'bob', 1674604800000, 1, 9223372036854775807, 'AMER', '/businessServices/shipping-service', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (25, 'businessService', '1.0', NULL);
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (22, 25, 'version', '1.0');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (23, 25, 'environment', 'production');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (6, 25, 'keyword', 'shipping');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (10, 25, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'Medium', 'medium');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1025, '5a1e0000-0000-4000-8000-000000000025', 'businessService', 'Shipping Service', 'Ships goods.', '0', '_sstntrl:r1', '_sstntrl:r1', 'bob', 1674604800000, 1, 9223372036854775807, 'AMER', '/businessServices/shipping-service', NULL, 25);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1025, 'businessService', '1.0', NULL);
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (31, 1025, 'version', '1.0');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (32, 1025, 'environment', 'production');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (10, 1025, 'keyword', 'shipping');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (16, 1025, NULL, 'criticality', 'businessService_criticality', 'uddi:sample:criticality', 'Medium', 'medium');

-- webService 31: Order WS
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (31, '5a1e0000-0000-4000-8000-000000000031', 'webService', 'Order WS', 'Order web service.', '0', 'alice', 'alice', 'alice', 1676419200000, 2, 9223372036854775807, 'EMEA', '/webServices/order-ws', STRINGTOUTF8('<definitions name="OrderWS" version="1.1"/>'));
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (31, 'webService', '1.1', 'https://orders.example.com/ws');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (24, 31, 'version', '1.1');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (25, 31, 'endpoint', 'https://orders.example.com/ws');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (7, 31, 'keyword', 'orders');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (8, 31, 'keyword', 'soap');
INSERT INTO rygt_ctgryPty (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (11, 31, NULL, 'identifierBag', 'webService_iBag', 'uddi:sample:wsid', 'WSID', 'ws-31');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (6, 31, 'Order web service, ');
INSERT INTO ry_resource_desc_segments (id, fk_ry_resource, segm_text) VALUES (7, 31, 'version 1.1.');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1031, '5a1e0000-0000-4000-8000-000000000031', 'webService', 'Order WS', 'Order web service.', '0', 'alice', 'alice', 'alice', 1674691200000, 1, 1676419200000, 'EMEA', '/webServices/order-ws', STRINGTOUTF8('<definitions name="OrderWS"/>'), 31);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1031, 'webService', '1.0', 'http://orders.example.com/ws');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (33, 1031, 'version', '1.0');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (34, 1031, 'endpoint', 'http://orders.example.com/ws');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (11, 1031, 'keyword', 'orders');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (12, 1031, 'keyword', 'soap');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (17, 1031, NULL, 'identifierBag', 'webService_iBag', 'uddi:sample:wsid', 'WSID', 'ws-31');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (2031, '5a1e0000-0000-4000-8000-000000000031', 'webService', 'Order WS', 'Order web service.', '0', 'alice', 'alice', 'alice', 1676419200000, 2, 9223372036854775807, 'EMEA', '/webServices/order-ws', STRINGTOUTF8('<definitions name="OrderWS" version="1.1"/>'), 31);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (2031, 'webService', '1.1', 'https://orders.example.com/ws');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (35, 2031, 'version', '1.1');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (36, 2031, 'endpoint', 'https://orders.example.com/ws');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (13, 2031, 'keyword', 'orders');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (14, 2031, 'keyword', 'soap');
INSERT INTO rygt_ctgryPty_Rev (id, fk_resource_id, fk_rygt_ctgryPtyGroup, propertyName, discriminator, taxUri, name, val) VALUES (18, 2031, NULL, 'identifierBag', 'webService_iBag', 'uddi:sample:wsid', 'WSID', 'ws-31');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (9, 2031, 'Order web service, ');
INSERT INTO ry_resource_desc_segments_Rev (id, fk_ry_resource, segm_text) VALUES (10, 2031, 'version 1.1.');

-- webService 32: Payment WS
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (32, '5a1e0000-0000-4000-8000-000000000032', 'webService', 'Payment WS', 'Payment web service.', '0', 'bob', 'bob', 'bob', 1674777600000, 1, 9223372036854775807, 'AMER', '/webServices/payment-ws', STRINGTOUTF8('<definitions name="PaymentWS" title="Zahlungsdienst für Rechnungen"/>'));
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (32, 'webService', '3.2', 'https://pay.example.com/ws');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (26, 32, 'version', '3.2');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (27, 32, 'endpoint', 'https://pay.example.com/ws');
INSERT INTO ryt_keyword (id, fk_resource_id, propertyName, val) VALUES (9, 32, 'keyword', 'payments');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1032, '5a1e0000-0000-4000-8000-000000000032', 'webService', 'Payment WS', 'Payment web service.', '0', 'bob', 'bob', 'bob', 1674777600000, 1, 9223372036854775807, 'AMER', '/webServices/payment-ws', STRINGTOUTF8('<definitions name="PaymentWS" title="Zahlungsdienst für Rechnungen"/>'), 32);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1032, 'webService', '3.2', 'https://pay.example.com/ws');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (37, 1032, 'version', '3.2');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (38, 1032, 'endpoint', 'https://pay.example.com/ws');
INSERT INTO ryt_keyword_Rev (id, fk_resource_id, propertyName, val) VALUES (15, 1032, 'keyword', 'payments');

-- webService 33: Stock WS
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (33, '5a1e0000-0000-4000-8000-000000000033', 'webService', 'Stock WS', 'Stock web service.', '0', '_sstntgrp:developers', '_sstntgrp:developers', 'alice', 1674864000000, 1, 9223372036854775807, 'CZ', '/webServices/stock-ws', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (33, 'webService', '0.9', 'https://stock.example.com/ws');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (28, 33, 'version', '0.9');
INSERT INTO ryt_text (id, fk_resource_id, propertyName, val) VALUES (29, 33, 'endpoint', 'https://stock.example.com/ws');
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1033, '5a1e0000-0000-4000-8000-000000000033', 'webService', 'Stock WS', 'Stock web service.', '0', '_sstntgrp:developers', '_sstntgrp:developers', 'alice', 1674864000000, 1, 9223372036854775807, 'CZ', '/webServices/stock-ws', NULL, 33);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1033, 'webService', '0.9', 'https://stock.example.com/ws');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (39, 1033, 'version', '0.9');
INSERT INTO ryt_text_Rev (id, fk_resource_id, propertyName, val) VALUES (40, 1033, 'endpoint', 'https://stock.example.com/ws');

-- webService 34: Echo WS
INSERT INTO ry_resource (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent) VALUES (34, '5a1e0000-0000-4000-8000-000000000034', 'webService', 'Echo WS', 'Echoes requests.', '0', 'admin', 'admin', 'admin', 1674950400000, 1, 9223372036854775807, 'DEFAULT', '/webServices/echo-ws', NULL);
INSERT INTO ryga_service (id, artifactType, version_val, endpoint_val) VALUES (34, 'webService', NULL, NULL);
INSERT INTO ry_resource_Rev (id, uuid, fk_artifactType, d_name, d_description, m_deleted, m_owner, m_ownerLowerCase, m_revision_creator, m_revision_timestamp, m_revision_number, m_revision_timestampTo, m_domainId, m_path, wsdlContent, fk_ry_resource) VALUES (1034, '5a1e0000-0000-4000-8000-000000000034', 'webService', 'Echo WS', 'Echoes requests.', '0', 'admin', 'admin', 'admin', 1674950400000, 1, 9223372036854775807, 'DEFAULT', '/webServices/echo-ws', NULL, 34);
INSERT INTO ryga_service_Rev (id, artifactType, version_val, endpoint_val) VALUES (1034, 'webService', NULL, NULL);

-- single category properties: columns of the artifact table too (rygt_ctgryPty keeps the rows for _category)
UPDATE ryga_service s SET criticality_val = (SELECT c.val FROM rygt_ctgryPty c WHERE c.fk_resource_id = s.id AND c.propertyName = 'criticality'),
  criticality_name = (SELECT c.name FROM rygt_ctgryPty c WHERE c.fk_resource_id = s.id AND c.propertyName = 'criticality');
UPDATE ryga_service_Rev s SET criticality_val = (SELECT c.val FROM rygt_ctgryPty_Rev c WHERE c.fk_resource_id = s.id AND c.propertyName = 'criticality'),
  criticality_name = (SELECT c.name FROM rygt_ctgryPty_Rev c WHERE c.fk_resource_id = s.id AND c.propertyName = 'criticality');

-- relationships uses / usedBy (21 used 34 in its revisions 1-2 only)
INSERT INTO ry_docRel (sourceId, targetId, sourceRevision, targetRevision, sourceRevisionTo, targetRevisionTo, obsolete, useType, rtype) VALUES (21, 31, 1, 1, 0, 0, '0', 'hard', '{http://systinet.com/2005/05/soa/model/property}uses');
INSERT INTO ry_docRel (sourceId, targetId, sourceRevision, targetRevision, sourceRevisionTo, targetRevisionTo, obsolete, useType, rtype) VALUES (21, 34, 1, 1, 2, 0, '1', 'soft', '{http://systinet.com/2005/05/soa/model/property}uses');
INSERT INTO ry_docRel (sourceId, targetId, sourceRevision, targetRevision, sourceRevisionTo, targetRevisionTo, obsolete, useType, rtype) VALUES (21, 32, 3, 1, 0, 0, '0', 'hard', '{http://systinet.com/2005/05/soa/model/property}uses');
INSERT INTO ry_docRel (sourceId, targetId, sourceRevision, targetRevision, sourceRevisionTo, targetRevisionTo, obsolete, useType, rtype) VALUES (22, 32, 1, 1, 0, 0, '0', 'hard', '{http://systinet.com/2005/05/soa/model/property}uses');
INSERT INTO ry_docRel (sourceId, targetId, sourceRevision, targetRevision, sourceRevisionTo, targetRevisionTo, obsolete, useType, rtype) VALUES (23, 33, 1, 1, 0, 0, '0', 'soft', '{http://systinet.com/2005/05/soa/model/property}uses');
INSERT INTO ry_docRel (sourceId, targetId, sourceRevision, targetRevision, sourceRevisionTo, targetRevisionTo, obsolete, useType, rtype) VALUES (25, 31, 1, 2, 0, 0, '0', 'hard', '{http://systinet.com/2005/05/soa/model/property}uses');

-- owner role
INSERT INTO shared_roles (roleId, name) VALUES ('r1', 'Operations');

-- compliance
INSERT INTO pm_compStatusCurrent (artifact, compliance) VALUES ('5a1e0000-0000-4000-8000-000000000021', 80);
INSERT INTO pm_compStatusCurrent (artifact, compliance) VALUES ('5a1e0000-0000-4000-8000-000000000022', 100);
INSERT INTO pm_compStatusCurrent (artifact, compliance) VALUES ('5a1e0000-0000-4000-8000-000000000023', 30);
INSERT INTO pm_compStatusCurrent (artifact, compliance) VALUES ('5a1e0000-0000-4000-8000-000000000031', 50);

-- lifecycle: 21 is in the approval process (revision 2 approved), 22 approved, 31 in the process
INSERT INTO rylf_process (id, name, baseUuid) VALUES (1, 'Standard Approval', '5a1e0000-0000-4000-8000-000000000900');
INSERT INTO rylf_record (artifactUuid, lastApprovedRevision, lastApprovalDate, taxUri, name, val, taxUriL, nameL, valL, process, lifecycleStatus, startRollback) VALUES ('5a1e0000-0000-4000-8000-000000000021', 2, 1675555200000, 'uddi:sample:lifecycle', 'Production', 'production', 'uddi:sample:lifecycle', 'Testing', 'testing', 1, 'inProgress', '0');
INSERT INTO rylf_record (artifactUuid, lastApprovedRevision, lastApprovalDate, taxUri, name, val, taxUriL, nameL, valL, process, lifecycleStatus, startRollback) VALUES ('5a1e0000-0000-4000-8000-000000000022', 2, 1675987200000, 'uddi:sample:lifecycle', 'Production', 'production', 'uddi:sample:lifecycle', 'Production', 'production', NULL, 'approved', '0');
INSERT INTO rylf_record (artifactUuid, lastApprovedRevision, lastApprovalDate, taxUri, name, val, taxUriL, nameL, valL, process, lifecycleStatus, startRollback) VALUES ('5a1e0000-0000-4000-8000-000000000031', 1, 1675123200000, 'uddi:sample:lifecycle', 'Testing', 'testing', 'uddi:sample:lifecycle', 'Development', 'development', 1, 'inProgress', '0');
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (1, '5a1e0000-0000-4000-8000-000000000021', 1674259200000, 1675555200000, 'state', NULL, '0', 'uddi:sample:lifecycle', 'Development', 'development', '5a1e0000-0000-4000-8000-000000000900', NULL, NULL);
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (2, '5a1e0000-0000-4000-8000-000000000021', 1675555200000, 9223372036854775807, 'state', NULL, '0', 'uddi:sample:lifecycle', 'Production', 'production', '5a1e0000-0000-4000-8000-000000000900', NULL, NULL);
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (3, '5a1e0000-0000-4000-8000-000000000021', 1675555200000, 9223372036854775807, 'approval', 'APPROVED', '0', 'uddi:sample:lifecycle', 'Testing', 'testing', '5a1e0000-0000-4000-8000-000000000900', 2, 'inProgress');
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (4, '5a1e0000-0000-4000-8000-000000000021', 1674259200000, 9223372036854775807, 'process', NULL, '0', NULL, NULL, NULL, '5a1e0000-0000-4000-8000-000000000900', NULL, NULL);
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (5, '5a1e0000-0000-4000-8000-000000000022', 1675987200000, 9223372036854775807, 'state', NULL, '0', 'uddi:sample:lifecycle', 'Production', 'production', NULL, NULL, NULL);
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (6, '5a1e0000-0000-4000-8000-000000000022', 1675987200000, 9223372036854775807, 'approval', 'APPROVED', '0', 'uddi:sample:lifecycle', 'Production', 'production', NULL, 2, 'approved');
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (7, '5a1e0000-0000-4000-8000-000000000031', 1674691200000, 9223372036854775807, 'state', NULL, '0', 'uddi:sample:lifecycle', 'Testing', 'testing', '5a1e0000-0000-4000-8000-000000000900', NULL, NULL);
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (8, '5a1e0000-0000-4000-8000-000000000031', 1675123200000, 9223372036854775807, 'approval', 'APPROVED', '0', 'uddi:sample:lifecycle', 'Development', 'development', '5a1e0000-0000-4000-8000-000000000900', 1, 'inProgress');
INSERT INTO rylf_governanceHistory (id, artifactUuid, validFrom, validTo, discriminator, status, rolledback, taxUriL, nameL, valL, processUuid, approvedRevision, lifecycleStatus) VALUES (9, '5a1e0000-0000-4000-8000-000000000031', 1674691200000, 9223372036854775807, 'process', NULL, '0', NULL, NULL, NULL, '5a1e0000-0000-4000-8000-000000000900', NULL, NULL);

-- security: principals of the users and grants (see com.hp.systinet.security.acl.Authorizer)
INSERT INTO ry_principal (userName, principal) VALUES ('admin', 'admin');
INSERT INTO ry_principal (userName, principal) VALUES ('admin', '_sstntgrp:administrators');
INSERT INTO ry_principal (userName, principal) VALUES ('admin', 'system#everyone');
INSERT INTO ry_principal (userName, principal) VALUES ('alice', 'alice');
INSERT INTO ry_principal (userName, principal) VALUES ('alice', '_sstntgrp:developers');
INSERT INTO ry_principal (userName, principal) VALUES ('alice', 'system#everyone');
INSERT INTO ry_principal (userName, principal) VALUES ('bob', 'bob');
INSERT INTO ry_principal (userName, principal) VALUES ('bob', '_sstntrl:r1');
INSERT INTO ry_principal (userName, principal) VALUES ('bob', 'system#everyone');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (21, 'bob', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (31, 'bob', 'WRITE');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (25, 'alice', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (22, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (1, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (2, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (3, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (4, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (11, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (12, 'system#everyone', 'READ');
INSERT INTO ry_acl (fk_ry_resource, principal, action) VALUES (13, 'system#everyone', 'READ');
