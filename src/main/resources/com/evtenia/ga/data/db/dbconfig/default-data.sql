-- Default rows of a new database, for every database type (run after the type's table script).
-- Read by SQLScriptParser: statements end with a semicolon; comments are dropped.
-- Rows built in Java (the built-in admin roles with their policies, the key vaults) are inserted by
-- com.evtenia.tools.ToolsWorker.insertDefaultData.

-- Next ids of the tables whose rows take their id from dpa_sequence. Ids below 1000 are kept for the
-- built-in rows (the anonymous web user 101, the admin group 101, login methods 100 and 101, the admin
-- roles 101 and up, the default domain 1); custom tasks get ids of their own range.
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('custom_task', 100000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_addon', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_addr_book', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_addr_book_con_group', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_addr_book_contact', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_admin_api_key', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_admin_log', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_agent', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_agent_group', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_agent_template', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_as2_recipient', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_as4_mpc', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_as4_mpc_entries', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_as4_subc', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_as4_web_user_pull', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_as4_web_user_push', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_audit_log_event_filter', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_category', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_comp_contact', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_dashboard', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_domain', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_encrypted_folder', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_gadget', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_gd_comment', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_gd_item', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_gd_notification', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_gd_revision', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_gdi_user', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_global_log', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_group', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_holiday_calendar', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_ip_filter', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_job_queue', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_login_method', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_mek', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_monitor', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_package_file', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_partner', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_partner_document', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_pass_hist', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_pesit_file_tmp', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_pesit_identification', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_pesit_ptr', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_project', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_resource', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_role', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_schedule', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_secure_form', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_shared_file', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_sla', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_software_library', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_task', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_template', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_trigger', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_user', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_user_filter', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_virtual_file', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_wc_brand', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_web_group', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_web_user', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_web_user_template', 1000);
INSERT INTO dpa_sequence (sequence_name, next_value) VALUES ('dpa_wu_pass_hist', 1000);

-- Next ids of the tables and logs whose ids are long values.
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('dpa_job', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('execution_id', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('dpa_agent_log', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('dpa_agent_notification', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('dpa_job_file_log', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('gofast_fileid', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('dpa_processed_edi_data', 1);
INSERT INTO dpa_big_sequence (sequence_name, next_value) VALUES ('dpa_sla_event_log', 1);

-- Global settings that are parsed with no default (DPAWebAppListener.initializeBandwidthThrottling and
-- UpdateSettingsForm.loadCurrentSettings parse them as they are): limits off, no bytes, times of day
-- TimeOfDayUtilities' defaults (08:00-17:00), no days; the locale UpdateSettingsForm splits.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('general.locale', 'en_US');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.enabled', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.maxBytes', '0');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.maxBytesUnit', 'K');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.limitTime', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.limitTimeStart', '08:00');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.limitTimeEnd', '17:00');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.limitDays', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.inbound.limitDaysOfWeek', '0');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.enabled', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.maxBytes', '0');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.maxBytesUnit', 'K');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.limitTime', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.limitTimeStart', '08:00');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.limitTimeEnd', '17:00');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.limitDays', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('bandwidth.outbound.limitDaysOfWeek', '0');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('gofast.enabled', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('gofast.memorylimit.size', '0');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('gofast.memorylimit.unit', 'MB');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('logs.dir', 'userdata/logs');
-- The monitors folder that DPASettings defaults to: the global settings page reads the setting with no
-- default and refuses to save without it.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('data.monitorsDirectory', 'userdata/monitors');
-- The mail server's connection type the page starts from (NORMAL); the settings comparison of the admin log
-- labels the stored type and has no label for none.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('smtp.connectionType', 'normal');
-- Text messages off: the SMS settings hold what is stored, and the admin log's comparison reads this flag.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('sms.enabled', 'false');
-- Database backups as DPASettings and the backup page start them: off, daily at midnight; the admin log's
-- comparison of a saved backup page reads the stored schedule.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('db.backup.enabled', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('db.backup.schedule', 'DLY 20100121 0000 1');
-- Database tuning as DPASettings and the tuning page start it: off, daily at midnight; the admin log's
-- comparison of a saved tuning page reads the stored schedule.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('db.tuning.enabled', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('db.tuning.schedule', 'DLY 20100121 0000 1');
-- Pending until the first start makes the default keys that the settings files name (SSHKeyController.
-- createDefaultServerKeys, CertificateKeyController.createDefaultServerKey delete it).
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('default.admin.keys.created', 'false');
-- The IP filter as DPASettings and the IP filter page start it: off, a deny list; the admin log's comparison
-- of saved IP filter settings reads the stored type.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('ipFilter.enabled', 'false');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('ipFilter.type', 'D');

-- The default domain (UserWorker.DEFAULT_DOMAIN) with its project root folder and its default message
-- channel, as DomainController creates them for a new domain.
INSERT INTO dpa_category (cat_id, cat_name, cat_name_lc, cat_desc, parent_cat, created_by, created_on, modified_by, modified_on, domain_id, agent_id, agent_group_id)
	VALUES (1, '/', '/', ' ', 1, 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 1, 0, 0);
INSERT INTO dpa_domain (domain_id, domain_name, domain_name_lc, domain_desc, created_by, created_on, modified_by, modified_on, restrict_folders, root_cat, enabled, allow_file_based_keys, default_kms_vault)
	VALUES (1, 'Default', 'default', 'The default domain', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, '0', 1, '1', '1', 'cd7f043e-2cf7-ed26-6af5-2e500c1a0e7f');
-- Its seven settings rows (DomainDAOImpl.insertDomainSettings writes them for a new domain and
-- DomainCache resolves its directories from them): folders under the home's userdata folder, web docs
-- kept 90 days when expiry is on (ConfigureDomainForm's defaults), the other values DomainVO's defaults.
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'data.projectsDirectory', 'userdata/projects');
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'data.workspaceDirectory', 'userdata/workspace');
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'services.webDocsDir', 'userdata/webdocs');
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'services.expireWebDocsFiles', 'false');
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'services.expireWebDocsFilesAfterDays', '90');
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'access.allowExecuteNativeCommand', 'true');
INSERT INTO dpa_domain_setting (domain_id, setting_name, setting_value) VALUES (1, 'ghttps.siteUrl', ' ');
INSERT INTO dpa_as4_mpc (mpc_id, mpc_name, mpc_name_lc, domain_id, mpc_description, mpc_type, subchannels, created_on, created_by, modified_on, modified_by)
	VALUES (1, 'Default', 'default', 1, 'The default MPC for the domain.', 'D', '0', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'system');
INSERT INTO dpa_as4_mpc_names (channel_id, channel_name_lc, domain_id, channel_type) VALUES (1, 'default', 1, 'M');

-- The file types GoDrive shows in its media viewer and as thumbnails: every type it supports
-- (GoDriveSettings' supported lists); the settings comparator reads both rows.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('godrive.mediaViewer.selectedFileTypes', 'BMP,GIF,JFI,JFIF,JIF,JPE,JPEG,JPG,PDF,PNG');
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('godrive.thumbnails.selectedFileTypes', 'BMP,GIF,JPG,JPEG,PNG');
-- The days a new GoDrive link lasts by default (the value GoDriveSettings' setDefaults gives):
-- without the row the settings load a null, which saving the GoDrive settings stores as "null".
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('godrive.link.defaultLinkExpiration', '1');

-- The one GoDrive volume (GoDriveVolumeDAOImpl reads the table's single row and only updates it): the
-- home's userdata/godrive folder, with no space limit.
INSERT INTO dpa_gd_volume (volume_id, volume_path, limit_space, allocated_space, allocated_space_unit, created_by, created_on, modified_by, modified_on)
	VALUES (1, 'userdata/godrive', '0', 0, 'G', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP);

-- The catch-all last Secure Mail address rule that the settings page keeps at the end of its list (a new
-- rule goes before the last one): Secure Mail allowed between any addresses.
INSERT INTO dpa_sm_address_rule (rule_order, rule_to_pattern, rule_from_pattern, rule_permission, sys_rule)
	VALUES (1, '*', '*', 'A', '1');

-- The built-in login methods: 100 anonymous web access (LoginMethodVO.ANONYMOUS_LOGIN_METHOD) and 101
-- the server's own user table (LoginMethodVO's internal method), for admin and web users.
INSERT INTO dpa_login_method (method_id, method_name, method_name_lc, method_desc, method_type, editable, created_on, created_by, modified_on, modified_by, visible, user_type)
	VALUES (100, 'Anonymous', 'anonymous', 'Anonymous web user access', 'com.evtenia.dpa.security.AnonymousLoginMethod', '0', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'system', '0', 'W');
INSERT INTO dpa_login_method (method_id, method_name, method_name_lc, method_desc, method_type, editable, created_on, created_by, modified_on, modified_by, visible, user_type)
	VALUES (101, 'Internal', 'internal', 'Users and passwords kept by this server', 'com.evtenia.dpa.security.InternalLoginMethod', '0', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'system', '1', 'B');

-- The group every admin user belongs to (GroupDAOImpl.ALL_ADMIN_USER_ID).
INSERT INTO dpa_group (group_id, group_name, group_name_lc, group_desc, sys_group, created_by, created_on, modified_by, modified_on, login_method_id)
	VALUES (101, 'All Admin Users', 'all admin users', 'Every admin user', '1', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, -1);
INSERT INTO dpa_group_domain (domain_id, group_id) VALUES (1, 101);

-- The web user of anonymous access (WebUserDAOImpl.ANONYMOUS_USER_ID), signed in through login method 100.
INSERT INTO dpa_web_user (user_id, user_name, user_name_lc, user_fname, user_lname, user_desc, user_email, user_org, user_phone,
		ghttps_auth_type, gftps_auth_type, gsftp_auth_type, enabled, pwd_exp_interval, force_pwd_change, service_permissions,
		login_attempts, created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, login_method,
		inactive_days, change_password_permission, as2_when_file_exist, secure_mail_permission, approved, max_sessions,
		invite_user_permission, limit_time, limit_days, limit_days_of_week, view_activity_permission, user_pass_alg,
		go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit,
		past_expiration, domain_id, secure_form_permission, certificate_key_location, as2_signature_key_location,
		gd_link_permission, personal_address_book, address_book_restriction, pesit_enabled)
	VALUES (101, 'anonymous', 'anonymous', ' ', ' ', 'Anonymous web access', ' ', ' ', ' ',
		' ', ' ', ' ', '1', 0, '0', 0,
		0, 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, '0', 'A', 100,
		0, '0', 0, 0, '1', 0,
		'0', 0, 0, 0, '0', 0,
		'0', 'F', '0', 'B', 0, 'M',
		'0', 1, '0', 'F', 'F',
		'0', '0', '0', '0');

-- The largest file the HTTPS service takes in one upload, in megabytes (GHTTPSSettings); every upload
-- path uses it as a hard limit, so it holds a size rather than 0.
INSERT INTO dpa_setting (setting_name, setting_value) VALUES ('ghttps.client.maxUploadFileSize', '2048');

-- The web client brand that listeners without a brand of their own show (BrandMapStore.getDefaultBrand),
-- with English on, as ConfigureWebClientBrandForm sets up a new brand.
INSERT INTO dpa_wc_brand (brand_id, brand_name, brand_name_lc, default_brand, created_by, created_on, modified_by, modified_on)
	VALUES (1, 'Default', 'default', '1', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP);
INSERT INTO dpa_wc_brand_setting (brand_id, setting_name, setting_value) VALUES (1, 'ghttps.en.enabled', 'true');
INSERT INTO dpa_wc_brand_setting (brand_id, setting_name, setting_value) VALUES (1, 'ghttps.en.clientTitle', 'Web Client');
INSERT INTO dpa_wc_brand_setting (brand_id, setting_name, setting_value) VALUES (1, 'ghttps.en.displayDisclaimer', 'false');

-- The self-registration rule of every email domain no other rule names (RegistrationFilter's system rule;
-- the settings page keeps it last): registration denied ("0", RegistrationRuleVO.RegistrationRuleStatus.DENY).
INSERT INTO dpa_registration_rule (rule_order, rule_domain, allowed, template_id, requires_approval, notify_managers,
		sys_rule, email_as_user_name)
	VALUES (1, '*', '0', NULL, 0, '0', '1', '0');

-- The queue that jobs go to when none is named (JobQueueController.getDefaultQueue), active ("A").
INSERT INTO dpa_job_queue (queue_id, queue_name, queue_name_lc, description, priority, max_active_count, default_queue, status, created_by, created_on, modified_by, modified_on)
	VALUES (1, 'Default', 'default', 'The default job queue', 5, 10, '1', 'A', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP);

-- The built-in tasks of the task registry (RDBMSTaskRegistry: tag and version -> class), one row per task
-- class of the code, under its id of com.evtenia.ga.core.project.TaskDef (the designer's palette and
-- Components look tasks up by these ids) and the tag its getTagName() returns; report tasks are type 'R'.
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (101, 'sql', 'SQL', 'Runs SQL queries and statements against a database', 'com.evtenia.ga.projects.tasks.sql.SQLTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (122, 'pgpEncrypt', 'PGP Encrypt', 'Encrypts files with OpenPGP', 'com.evtenia.ga.projects.tasks.pgp.EncryptTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (123, 'pgpSign', 'PGP Sign', 'Signs files with OpenPGP', 'com.evtenia.ga.projects.tasks.pgp.SignTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (124, 'pgpDecrypt', 'PGP Decrypt', 'Decrypts OpenPGP files', 'com.evtenia.ga.projects.tasks.pgp.DecryptTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (125, 'pgpVerify', 'PGP Verify', 'Verifies the signatures of OpenPGP files', 'com.evtenia.ga.projects.tasks.pgp.VerifyTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (126, 'ftp', 'FTP', 'Transfers files with an FTP server', 'com.evtenia.ga.projects.tasks.ftp.FTPTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (127, 'ftps', 'FTPS', 'Transfers files with an FTP server over SSL/TLS', 'com.evtenia.ga.projects.tasks.ftp.FTPSTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (128, 'sftp', 'SFTP', 'Transfers files with an SSH server over SFTP', 'com.evtenia.ga.projects.tasks.ftp.SFTPTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (146, 'ghttps', 'HTTPS File Transfer', 'Transfers files with an HTTPS file transfer server', 'com.evtenia.ga.projects.tasks.ghttps.GHTTPSTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (148, 'callProject', 'Call Project', 'Runs another project', 'com.evtenia.ga.projects.tasks.callproject.CallProjectTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (165, 'callModule', 'Call Module', 'Runs a module of this project', 'com.evtenia.ga.projects.tasks.callmodule.CallModuleTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (169, 'execSSH', 'Execute SSH Command', 'Runs a command on an SSH server', 'com.evtenia.ga.projects.tasks.execssh.ExecSSHTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (174, 'dbStatsReport', 'Database Statistics Report', 'Writes the database statistics report', 'com.evtenia.ga.projects.tasks.reports.DBStatsReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (175, 'blacklistedIPReport', 'Blacklisted IP Report', 'Writes the blacklisted IP addresses report', 'com.evtenia.ga.projects.tasks.reports.BlacklistedIPReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (176, 'packageSizeReport', 'Package Size Report', 'Writes the secure mail package size report', 'com.evtenia.ga.projects.tasks.reports.PackageSizeReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (177, 'gdDiskUsageReport', 'GoDrive Disk Usage Report', 'Writes the GoDrive disk usage report', 'com.evtenia.ga.projects.tasks.reports.GoDriveDiskUsageReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (179, 'jobCountSumReport', 'Job Count Summary Report', 'Writes the job count summary report', 'com.evtenia.ga.projects.tasks.reports.JobCountSumReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (180, 'serviceActivitySumReport', 'Service Activity Summary Report', 'Writes the service activity summary report', 'com.evtenia.ga.projects.tasks.reports.ServiceActivitySumReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (181, 'jobDetailReport', 'Completed Jobs Report', 'Writes the completed jobs report', 'com.evtenia.ga.projects.tasks.reports.CompletedJobReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (182, 'mergeReports', 'Merge Reports', 'Merges report files into one', 'com.evtenia.ga.projects.tasks.reports.MergeReportsTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (184, 'securemailActivityReport', 'Secure Mail Activity Report', 'Writes the secure mail activity report', 'com.evtenia.ga.projects.tasks.reports.SecureMailActivityReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (185, 'completedJobStatisticsReport', 'Completed Job Statistics Report', 'Writes the completed job statistics report', 'com.evtenia.ga.projects.tasks.reports.CompletedJobStatisticsReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (186, 'securityAuditReport', 'Security Audit Report', 'Writes the security audit report', 'com.evtenia.ga.projects.tasks.reports.SecurityAuditReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (187, 'expiringOpenPGPKeysReport', 'Expiring OpenPGP Keys Report', 'Writes the expiring OpenPGP keys report', 'com.evtenia.ga.projects.tasks.reports.ExpiringOpenPGPKeysReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (188, 'expiringSSLCertsReport', 'Expiring SSL Certificates Report', 'Writes the expiring SSL certificates report', 'com.evtenia.ga.projects.tasks.reports.ExpiringSSLCertsReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (189, 'triggerActivityReport', 'Trigger Activity Report', 'Writes the trigger activity report', 'com.evtenia.ga.projects.tasks.reports.TriggerActivityReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (191, 'secureMailDiskUsageReport', 'Secure Mail Disk Usage Report', 'Writes the secure mail disk usage report', 'com.evtenia.ga.projects.tasks.reports.SecureMailDiskUsageReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (192, 'globalActivityDetailsReport', 'Global Activity Details Report', 'Writes the global activity details report', 'com.evtenia.ga.projects.tasks.reports.GlobalActivityDetailsReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (193, 'serviceErrorReport', 'Service Error Report', 'Writes the service error report', 'com.evtenia.ga.projects.tasks.reports.ServiceErrorReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (194, 'serviceActivityByModuleReport', 'Service Activity by Module Report', 'Writes the service activity by module report', 'com.evtenia.ga.projects.tasks.reports.ServiceActivityByModuleReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (197, 'gofast', 'Go Fast Transfer', 'Transfers files with a GoFast server', 'com.evtenia.ga.projects.tasks.gofast.GoFastTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (198, 'godriveUpload', 'GoDrive Upload', 'Uploads files to a GoDrive folder', 'com.evtenia.ga.projects.tasks.godrive.GoDriveUploadTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (204, 'jobUnresolvedReport', 'Unresolved Jobs Report', 'Writes the unresolved jobs report', 'com.evtenia.ga.projects.tasks.reports.UnresolvedJobReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (205, 'fileTransferSumReport', 'File Transfer Summary Report', 'Writes the file transfer summary report', 'com.evtenia.ga.projects.tasks.reports.FileTransferSummaryReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (206, 'writeCustomReport', 'Write Custom Report', 'Writes a report of a row set', 'com.evtenia.ga.projects.tasks.reports.WriteCustomReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (212, 'soap', 'SOAP', 'Calls a SOAP web service', 'com.evtenia.ga.projects.tasks.webservices.soap.SOAPTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (213, 'adminUserActivityDetailsReport', 'Admin User Activity Details Report', 'Writes the admin user activity details report', 'com.evtenia.ga.projects.tasks.reports.AdminUserActivityDetailsReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (214, 'completedJobsByProjectReport', 'Completed Jobs by Project Report', 'Writes the completed jobs by project report', 'com.evtenia.ga.projects.tasks.reports.CompletedJobsByProjectReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (215, 'callAgentProject', 'Call Agent Project', 'Runs a project on an agent', 'com.evtenia.ga.projects.tasks.agent.CallAgentProjectTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (216, 'callAgentGroupProject', 'Call Agent Group Project', 'Runs a project on the agents of an agent group', 'com.evtenia.ga.projects.tasks.agent.CallAgentGroupProjectTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (217, 'amazonS3', 'Amazon S3', 'Transfers files with an Amazon S3 bucket', 'com.evtenia.ga.projects.tasks.s3.S3Task', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (224, 'productUsageReport', 'Product Usage Report', 'Writes the product usage report', 'com.evtenia.ga.projects.tasks.reports.ProductUsageReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (227, 'serviceLevelAgreementReport', 'Service Level Agreement Report', 'Writes the service level agreement report', 'com.evtenia.ga.projects.tasks.reports.ServiceLevelAgreementReportTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'R');
INSERT INTO dpa_task (task_id, tag_name, task_name, task_desc, impl_class, version_no, vendor_name, deprecated, custom_task, created_by, created_on, modified_by, modified_on, task_type)
	VALUES (241, 'fileCatalyst', 'FileCatalyst Transfer', 'Transfers files with a FileCatalyst server', 'com.evtenia.ga.projects.tasks.filecatalyst.task.FileCatalystTask', '1.0', NULL, '0', '0', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'G');

-- The resource types (ResourceAPI.getResourceTypes): one row per Resource class of the code, under the
-- code its getResourceType() returns; bean_class is the class a new resource of the type is made of.
-- agent_type marks the types the agent file chooser browses (network shares, S3, WebDAV, Azure blob).
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('as2', 'AS2', 'An AS2 trading partner', NULL, 'com.evtenia.ga.projects.resources.AS2Resource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('as4', 'AS4', 'An AS4 trading partner', NULL, 'com.evtenia.ga.projects.resources.AS4Resource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('as400', 'IBM i', 'An IBM i system', NULL, 'com.evtenia.ga.projects.resources.AS400Resource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('azureblob', 'Azure Blob Storage', 'An Azure blob storage container', NULL, 'com.evtenia.ga.projects.resources.AzureResource', NULL, NULL, '1');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('cc', 'Cloud Connectors', 'The settings of a cloud connector', NULL, 'com.evtenia.ga.projects.resources.CloudConnectorResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('database', 'Database Servers', 'A database reached through JDBC', NULL, 'com.evtenia.ga.projects.resources.DatabaseResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('ftp', 'FTP Servers', 'An FTP server', NULL, 'com.evtenia.ga.projects.resources.FTPResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('ftps', 'FTPS Servers', 'An FTP server reached over SSL/TLS', NULL, 'com.evtenia.ga.projects.resources.FTPSResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('gadirector', 'MFT Servers', 'Another server of this product whose projects are run remotely', NULL, 'com.evtenia.ga.projects.resources.GADirectorResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('ghttps', 'HTTPS File Transfer Servers', 'A server reached over the HTTPS file transfer protocol', NULL, 'com.evtenia.ga.projects.resources.GHTTPSResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('gofast', 'GoFast Servers', 'A GoFast server', NULL, 'com.evtenia.ga.projects.resources.GoFastResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('http', 'HTTP Servers', 'A web server reached over HTTP', NULL, 'com.evtenia.ga.projects.resources.HTTPResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('https', 'HTTPS Servers', 'A web server reached over HTTPS', NULL, 'com.evtenia.ga.projects.resources.HTTPSResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('icap', 'ICAP Servers', 'An ICAP (antivirus) server', NULL, 'com.evtenia.ga.projects.resources.ICAPResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('mailbox', 'Mail Boxes', 'A mail box read over POP3 or IMAP', NULL, 'com.evtenia.ga.projects.resources.MailBoxResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('mq', 'Message Queue Servers', 'A message queue server', NULL, 'com.evtenia.ga.projects.resources.MQResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('pesit', 'PeSIT Partners', 'A PeSIT partner', NULL, 'com.evtenia.ga.projects.resources.PeSITResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('pgpKeyRing', 'PGP Key Rings', 'A pair of OpenPGP key ring files', NULL, 'com.evtenia.ga.projects.resources.PGPKeyRingResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('rest', 'REST Services', 'A REST web service', NULL, 'com.evtenia.ga.projects.resources.RESTResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('s3', 'Amazon S3 Buckets', 'An Amazon S3 bucket', NULL, 'com.evtenia.ga.projects.resources.AmazonS3Resource', NULL, NULL, '1');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('smb', 'Network Shares', 'A Windows (SMB) network share', NULL, 'com.evtenia.ga.projects.resources.SMBResource', NULL, NULL, '1');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('smtp', 'SMTP Servers', 'A mail server mail is sent through', NULL, 'com.evtenia.ga.projects.resources.SMTPResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('snmp', 'SNMP Managers', 'An SNMP manager that receives traps', NULL, 'com.evtenia.ga.projects.resources.SNMPResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('soap', 'SOAP Services', 'A SOAP web service', NULL, 'com.evtenia.ga.projects.resources.SOAPResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('ssh', 'SSH Servers', 'An SSH server, used for SFTP and SCP', NULL, 'com.evtenia.ga.projects.resources.SSHResource', NULL, NULL, '0');
INSERT INTO dpa_res_type (type_code, type_name, type_desc, display_order, bean_class, small_icon, large_icon, agent_type)
	VALUES ('webdav', 'WebDAV Servers', 'A WebDAV server', NULL, 'com.evtenia.ga.projects.resources.WebDAVResource', NULL, NULL, '1');

-- The event types (dpa.services.EventType: code and name; the UI labels them through the name). The trigger
-- executor runs the active triggers of whatever event it is handed, so every type allows triggers.
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (0, 'not_logged_in', 'not logged in', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (100, 'before_login', 'before login', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (101, 'login_failed', 'login failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (102, 'login_successful', 'login successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (103, 'login_successful_partial', 'login successful partial', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (110, 'before_download', 'before download', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (111, 'download_failed', 'download failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (112, 'download_successful', 'download successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (120, 'before_upload', 'before upload', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (121, 'upload_failed', 'upload failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (122, 'upload_successful', 'upload successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (123, 'before_godrive_upload', 'before godrive upload', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (130, 'before_create_folder', 'before create folder', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (131, 'create_folder_failed', 'create folder failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (132, 'create_folder_successful', 'create folder successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (140, 'before_delete_file', 'before delete file', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (141, 'delete_file_failed', 'delete file failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (142, 'delete_file_successful', 'delete file successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (145, 'before_delete_folder', 'before delete folder', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (146, 'delete_folder_failed', 'delete folder failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (147, 'delete_folder_successful', 'delete folder successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (150, 'before_rename_file', 'before rename file', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (151, 'rename_file_failed', 'rename file failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (152, 'rename_file_successful', 'rename file successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (155, 'before_rename_folder', 'before rename folder', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (156, 'rename_folder_failed', 'rename folder failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (157, 'rename_folder_successful', 'rename folder successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (160, 'chmod', 'chmod', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (161, 'as2_message_receive_successful', 'as2 message receive successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (162, 'as2_message_receive_failed', 'as2 message receive failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (163, 'before_as2_message_receive', 'before as2 message receive', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (164, 'before_as2_mdn_send', 'before as2 mdn send', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (166, 'as2_mdn_receive_failed', 'as2 mdn receive failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (167, 'as2_mdn_receive_successful', 'as2 mdn receive successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (170, 'before_checksum', 'before checksum', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (171, 'checksum_failed', 'checksum failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (172, 'checksum_successful', 'checksum successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (180, 'share_failed', 'share failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (181, 'share_successful', 'share successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (301, 'pkg_create_failed', 'pkg create failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (302, 'pkg_create_successful', 'pkg create successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (311, 'pkg_attachment_add_failed', 'pkg attachment add failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (312, 'pkg_attachment_add_successful', 'pkg attachment add successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (321, 'pkg_read_failed', 'pkg read failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (322, 'pkg_read_successful', 'pkg read successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (331, 'pkg_attachment_download_failed', 'pkg attachment download failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (332, 'pkg_attachment_downlaod_successful', 'pkg attachment downlaod successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (341, 'pkg_recipient_email_failed', 'pkg recipient email failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (342, 'pkg_recipient_email_successful', 'pkg recipient email successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (351, 'pkg_revoke_failed', 'pkg revoke failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (352, 'pkg_revoke_successful', 'pkg revoke successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (361, 'pkg_delete_failed', 'pkg delete failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (362, 'pkg_delete_successful', 'pkg delete successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (371, 'pkg_attachment_delete_failed', 'pkg attachment delete failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (372, 'pkg_attachment_delete_successful', 'pkg attachment delete successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (381, 'pkg_submit_failed', 'pkg submit failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (382, 'pkg_submit_successful', 'pkg submit successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (391, 'pkg_inbox_removal_failed', 'pkg inbox removal failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (392, 'pkg_inbox_removal_successful', 'pkg inbox removal successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (393, 'before_secure_mail_send', 'before secure mail send', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (700, 'before_service_started', 'before service started', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (701, 'service_started_failed', 'service started failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (702, 'service_started_successful', 'service started successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (705, 'before_service_stopped', 'before service stopped', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (706, 'service_stopped_failed', 'service stopped failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (707, 'service_stopped_successful', 'service stopped successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (800, 'connect', 'connect', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (801, 'connection_rejected', 'connection rejected', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (810, 'disconnect', 'disconnect', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (940, 'before_invitation', 'before invitation', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (941, 'invitation_failed', 'invitation failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (942, 'invitation_successful', 'invitation successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (950, 'before_registration', 'before registration', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (951, 'registration_failed', 'registration failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (952, 'registration_successful', 'registration successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (960, 'before_forgot_password', 'before forgot password', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (961, 'forgot_password_request_failed', 'forgot password request failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (962, 'forgot_password_request_successful', 'forgot password request successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (970, 'account_disabled', 'account disabled', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (975, 'ip_address_blocked', 'ip address blocked', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (980, 'before_change_password', 'before change password', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (981, 'change_password_failed', 'change password failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (982, 'change_password_successful', 'change password successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (990, 'logout', 'logout', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1000, 'upload_form_file_successful', 'upload form file successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1001, 'upload_form_file_failed', 'upload form file failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1002, 'delete_form_file_successful', 'delete form file successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1003, 'delete_form_file_failed', 'delete form file failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1004, 'submit_form_successful', 'submit form successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1005, 'submit_form_failed', 'submit form failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1006, 'create_form_successful', 'create form successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1007, 'create_form_failed', 'create form failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1008, 'download_form_file_successful', 'download form file successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1009, 'download_form_file_failed', 'download form file failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1010, 'delete_form_successful', 'delete form successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1011, 'delete_form_failed', 'delete form failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1012, 'as4_push_successful', 'as4 push successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1013, 'as4_push_failed', 'as4 push failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1014, 'as4_pull_successful', 'as4 pull successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1015, 'as4_pull_failed', 'as4 pull failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1016, 'as4_receipt_receive_successful', 'as4 receipt receive successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1017, 'as4_receipt_receive_failed', 'as4 receipt receive failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1018, 'as4_error_receive', 'as4 error receive', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1019, 'before_as4_pull_receive', 'before as4 pull receive', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1020, 'before_as4_receipt_send', 'before as4 receipt send', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1021, 'as4_receipt_received_warning', 'as4 receipt received warning', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1100, 'pesit_send_successful', 'pesit send successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1101, 'pesit_send_failed', 'pesit send failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1102, 'pesit_receive_successful', 'pesit receive successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1103, 'pesit_receive_failed', 'pesit receive failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1200, 'antivirus_scan_skipped', 'antivirus scan skipped', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1201, 'antivirus_scan_successful', 'antivirus scan successful', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1202, 'antivirus_scan_failed', 'antivirus scan failed', '1');
INSERT INTO dpa_event_type (event_type_id, event_type_name, event_type_desc, triggers_allowed) VALUES (1203, 'antivirus_scan_unreachable', 'antivirus scan unreachable', '1');

-- The event attributes trigger conditions test (dpa.services.triggers.Attribute: id, name, data type code).
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (100, 'event.userName', 'user', 'event.userName', 100);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (101, 'event.user.email', 'string', 'event.user.email', 101);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (102, 'event.user.phone', 'string', 'event.user.phone', 102);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (103, 'event.user.description', 'string', 'event.user.description', 103);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (104, 'event.user.organization', 'string', 'event.user.organization', 104);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (105, 'event.user.loginDirectory', 'directory', 'event.user.loginDirectory', 105);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (106, 'event.localAddress', 'string', 'event.localAddress', 106);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (107, 'event.localPort', 'int', 'event.localPort', 107);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (108, 'event.remoteAddress', 'string', 'event.remoteAddress', 108);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (109, 'event.remotePort', 'int', 'event.remotePort', 109);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (110, 'event.physicalPath', 'fileordir', 'event.physicalPath', 110);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (111, 'event.physicalFolder', 'directory', 'event.physicalFolder', 111);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (112, 'event.virtualPath', 'string', 'event.virtualPath', 112);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (113, 'event.virtualFolder', 'string', 'event.virtualFolder', 113);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (114, 'event.fileName', 'string', 'event.fileName', 114);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (115, 'event.fileSize', 'long', 'event.fileSize', 115);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (116, 'event.toPhysicalPath', 'fileordir', 'event.toPhysicalPath', 116);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (117, 'event.toPhysicalFolder', 'directory', 'event.toPhysicalFolder', 117);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (118, 'event.toVirtualPath', 'string', 'event.toVirtualPath', 118);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (119, 'event.toVirtualFolder', 'string', 'event.toVirtualFolder', 119);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (120, 'event.toFileName', 'string', 'event.toFileName', 120);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (121, 'event.toFileSize', 'long', 'event.toFileSize', 121);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (122, 'event.remarks', 'string', 'event.remarks', 122);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (123, 'event.id', 'long', 'event.id', 123);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (124, 'event.user.firstName', 'string', 'event.user.firstName', 124);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (125, 'event.user.lastName', 'string', 'event.user.lastName', 125);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (126, 'event.as2.messageId', 'string', 'event.as2.messageId', 126);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (127, 'event.as2.fromId', 'string', 'event.as2.fromId', 127);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (128, 'event.as2.toId', 'string', 'event.as2.toId', 128);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (129, 'event.as2.subject', 'string', 'event.as2.subject', 129);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (130, 'event.as2.encryptionAlgorithm', 'string', 'event.as2.encryptionAlgorithm', 130);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (131, 'event.as2.signatureAlgorithm', 'string', 'event.as2.signatureAlgorithm', 131);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (132, 'event.as2.compressed', 'string', 'event.as2.compressed', 132);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (133, 'event.as2.mdnType', 'string', 'event.as2.mdnType', 133);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (134, 'event.as2.mdnSigned', 'string', 'event.as2.mdnSigned', 134);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (135, 'event.as2.mdnSent', 'string', 'event.as2.mdnSent', 135);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (136, 'event.as2.mic', 'string', 'event.as2.mic', 136);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (137, 'event.as2.micAlgorithm', 'string', 'event.as2.micAlgorithm', 137);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (138, 'event.as2.physicalFolder', 'string', 'event.as2.physicalFolder', 138);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (139, 'event.as2.physicalFilePaths', 'string', 'event.as2.physicalFilePaths', 139);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (140, 'event.as2.virtualFolder', 'string', 'event.as2.virtualFolder', 140);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (141, 'event.as2.virtualFilePaths', 'string', 'event.as2.virtualFilePaths', 141);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (142, 'event.reasonCode', 'string', 'event.reasonCode', 142);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (143, 'event.invitee', 'string', 'event.invitee', 143);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (144, 'event.systemName', 'string', 'event.systemName', 144);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (145, 'event.user.invitedBy', 'string', 'event.user.invitedBy', 145);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (146, 'event.package', 'object', 'event.package', 146);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (147, 'event.package.subject', 'string', 'event.package.subject', 147);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (148, 'event.package.message', 'string', 'event.package.message', 148);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (149, 'event.package.fromAddress', 'string', 'event.package.fromAddress', 149);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (150, 'event.package.toAddresses', 'string', 'event.package.toAddresses', 150);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (151, 'event.package.toAddressList', 'object', 'event.package.toAddressList', 151);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (152, 'event.package.attachmentCount', 'int', 'event.package.attachmentCount', 152);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (153, 'event.package.attachmentList', 'object', 'event.package.attachmentList', 153);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (154, 'event.package.protectionLevel', 'string', 'event.package.protectionLevel', 154);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (155, 'event.package.passwordGeneration', 'string', 'event.package.passwordGeneration', 155);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (156, 'event.package.sendPassword', 'string', 'event.package.sendPassword', 156);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (157, 'event.package.maxDownloads', 'int', 'event.package.maxDownloads', 157);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (158, 'event.package.expiresAfterDays', 'int', 'event.package.expiresAfterDays', 158);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (159, 'event.package.expiresOn', 'object', 'event.package.expiresOn', 159);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (160, 'event.package.replyAllowed', 'string', 'event.package.replyAllowed', 160);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (161, 'event.file', 'object', 'event.file', 161);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (162, 'event.as2.fileList', 'object', 'event.as2.fileList', 162);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (163, 'event.package.id', 'string', 'event.package.id', 163);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (164, 'event.mdn.originalMessageId', 'string', 'event.mdn.originalMessageId', 164);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (165, 'event.mdn.fromId', 'string', 'event.mdn.fromId', 165);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (166, 'event.mdn.toId', 'string', 'event.mdn.toId', 166);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (167, 'event.mdn.subject', 'string', 'event.mdn.subject', 167);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (168, 'event.mdn.signatureAlgorithmName', 'string', 'event.mdn.signatureAlgorithmName', 168);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (169, 'event.mdn.type', 'string', 'event.mdn.type', 169);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (170, 'event.mdn.signed', 'string', 'event.mdn.signed', 170);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (171, 'event.mdn.receivedMic', 'string', 'event.mdn.receivedMic', 171);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (172, 'event.mdn.receivedMicAlgorithm', 'string', 'event.mdn.receivedMicAlgorithm', 172);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (173, 'event.mdn.receiptText', 'string', 'event.mdn.receiptText', 173);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (176, 'event.link', 'string', 'event.link', 176);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (177, 'event.as4.messageId', 'string', 'event.as4.messageId', 177);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (178, 'event.as4.messageChannel', 'string', 'event.as4.messageChannel', 178);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (179, 'event.as4.subchannel', 'string', 'event.as4.subchannel', 179);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (180, 'event.as4.signed', 'string', 'event.as4.signed', 180);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (181, 'event.as4.encrypted', 'string', 'event.as4.encrypted', 181);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (182, 'event.as4.conversationId', 'string', 'event.as4.conversationId', 182);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (183, 'event.as4.agreementRef', 'string', 'event.as4.agreementRef', 183);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (184, 'event.as4.agreementType', 'string', 'event.as4.agreementType', 184);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (185, 'event.as4.processingMode', 'string', 'event.as4.processingMode', 185);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (186, 'event.as4.service', 'string', 'event.as4.service', 186);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (187, 'event.as4.serviceType', 'string', 'event.as4.serviceType', 187);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (188, 'event.as4.action', 'string', 'event.as4.action', 188);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (189, 'event.as4.compressed', 'string', 'event.as4.compressed', 189);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (191, 'event.as4.fromId', 'string', 'event.as4.fromId', 191);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (192, 'event.as4.fromIdPartyType', 'string', 'event.as4.fromIdPartyType', 192);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (193, 'event.as4.fromRole', 'string', 'event.as4.fromRole', 193);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (194, 'event.as4.toId', 'string', 'event.as4.toId', 194);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (195, 'event.as4.toIdPartyType', 'string', 'event.as4.toIdPartyType', 195);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (196, 'event.as4.toRole', 'string', 'event.as4.toRole', 196);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (197, 'event.as4.receiptSent', 'string', 'event.as4.receiptSent', 197);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (198, 'event.as4.fileList', 'object', 'event.as4.fileList', 198);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (199, 'event.as4.bodyXml', 'fileordir', 'event.as4.bodyXml', 199);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (200, 'event.as4.originalMessageId', 'string', 'event.as4.originalMessageId', 200);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (201, 'event.as4.messageProperties', 'string', 'event.as4.messageProperties', 201);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (202, 'event.as4.messageExchangePattern', 'string', 'event.as4.messageExchangePattern', 202);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (203, 'event.as4.failureReason', 'string', 'event.as4.failureReason', 203);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (204, 'event.pesit.serverId', 'string', 'event.pesit.serverId', 204);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (205, 'event.pesit.preconnectId', 'string', 'event.pesit.preconnectId', 205);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (206, 'event.pesit.requesterId', 'string', 'event.pesit.requesterId', 206);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (207, 'event.pesit.fileLabel', 'string', 'event.pesit.fileLabel', 207);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (208, 'event.pesit.freeText', 'string', 'event.pesit.freeText', 208);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (209, 'event.pesit.file', 'fileordir', 'event.pesit.file', 209);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (210, 'event.pesit.errorCode', 'int', 'event.pesit.errorCode', 210);
INSERT INTO dpa_attribute (att_id, att_name, data_type, att_desc, sort_order) VALUES (211, 'event.pesit.phase', 'string', 'event.pesit.phase', 211);

-- The expressions of trigger conditions (dpa.services.triggers.TriggerExpression: id and name).
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (100, 'equals', 'equals');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (101, 'not_equals', 'not equals');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (102, 'greater_than', 'greater than');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (103, 'greater_equals', 'greater equals');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (104, 'less_than', 'less than');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (105, 'less_equals', 'less equals');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (106, 'contains', 'contains');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (107, 'not_contains', 'not contains');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (108, 'starts_with', 'starts with');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (109, 'ends_with', 'ends with');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (110, 'empty', 'empty');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (111, 'not_empty', 'not empty');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (112, 'member', 'member');
INSERT INTO dpa_expression (exp_id, exp_name, exp_desc) VALUES (113, 'not_member', 'not member');

-- The expressions a condition offers for each data type of an attribute (TriggerUtilities.getExpressions,
-- the value input each pair needs is ValueType.find's, the text each gives getConditionExpressionSyntax's):
-- texts and paths compare, search and test emptiness, a user also tests group membership, numbers order.
-- Attributes of type object are in no condition (AttributeDAO.getAttributesForConditions).
INSERT INTO dpa_type_exp_map (type_name, exp_id) SELECT 'string', exp_id FROM dpa_expression
	WHERE exp_id IN (100, 101, 106, 107, 108, 109, 110, 111);
INSERT INTO dpa_type_exp_map (type_name, exp_id) SELECT 'user', exp_id FROM dpa_expression
	WHERE exp_id IN (100, 101, 106, 107, 108, 109, 110, 111, 112, 113);
INSERT INTO dpa_type_exp_map (type_name, exp_id) SELECT 'directory', exp_id FROM dpa_expression
	WHERE exp_id IN (100, 101, 106, 107, 108, 109, 110, 111);
INSERT INTO dpa_type_exp_map (type_name, exp_id) SELECT 'fileordir', exp_id FROM dpa_expression
	WHERE exp_id IN (100, 101, 106, 107, 108, 109, 110, 111);
INSERT INTO dpa_type_exp_map (type_name, exp_id) SELECT 'int', exp_id FROM dpa_expression
	WHERE exp_id IN (100, 101, 102, 103, 104, 105);
INSERT INTO dpa_type_exp_map (type_name, exp_id) SELECT 'long', exp_id FROM dpa_expression
	WHERE exp_id IN (100, 101, 102, 103, 104, 105);

-- The attributes each event type carries: a trigger reads "event.a.b" from its event as getA().getB()
-- (BaseEvent.getAttributeValue), so an event type has the attributes whose getters its event class has.
-- The service start and stop events run in the service's own session, not a web user's, so of the user
-- they carry only the name. Event types that no event class fires have none.
-- AccountDisabledEvent, AdminLogEvent, ChangePasswordFailedEvent, ChangePasswordSuccessfulEvent,
-- ConnectEvent, ConnectionRejectedEvent, CreateFormFailedEvent, CreateFormSuccessfulEvent,
-- DeleteFormFailedEvent, DeleteFormSuccessfulEvent, DisconnectEvent, ForgotPasswordFailedEvent,
-- ForgotPasswordSuccessfulEvent, InboxRemovalFailedEvent, InboxRemovalSuccessfulEvent,
-- LoginFailedEvent, LoginSuccessfulEvent, LogoutEvent, MFAInitiatedSuccessfulEvent,
-- NotLoggedInEvent, PackageCreateFailedEvent, PackageCreateSuccessfulEvent,
-- PackageDeleteFailedEvent, PackageDeleteSuccessfulEvent, PackageReadFailedEvent,
-- PackageReadSuccessfulEvent, PackageRevokeFailedEvent, PackageRevokeSuccessfulEvent,
-- PackageSubmitFailedEvent, PackageSubmitSuccessfulEvent, PesitConnectFailedEvent,
-- PesitLoginFailedEvent, PesitLoginSuccessfulEvent, RecipientEmailFailedEvent,
-- RecipientEmailSuccessfulEvent, RegistrationFailedEvent, RegistrationSuccessfulEvent,
-- SubmitFormFailedEvent, SubmitFormSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (0, 101, 102, 103, 301, 302, 321, 322, 341, 342, 351, 352, 361, 362, 381, 382, 391, 392, 800,
		801, 810, 951, 952, 961, 962, 970, 981, 982, 990, 1004, 1005, 1006, 1007, 1010, 1011)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145);
-- BeforeChangePasswordEvent, BeforeCreateFolderEvent, BeforeDeleteFolderEvent,
-- BeforeForgotPasswordEvent, BeforeLoginEvent, BeforeRegistrationEvent, BeforeRenameFileEvent,
-- BeforeRenameFolderEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (100, 130, 145, 150, 155, 950, 960, 980)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 123, 124, 125, 144, 145);
-- BeforeDeleteFileEvent, BeforeDownloadEvent, BeforeUploadEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (110, 120, 140)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 123, 124, 125, 144, 145, 161);
-- ChecksumFailedEvent, ChecksumSuccessfulEvent, CreateFolderFailedEvent,
-- CreateFolderSuccessfulEvent, DeleteFileFailedEvent, DeleteFileSuccessfulEvent,
-- DeleteFolderFailedEvent, DeleteFolderSuccessfulEvent, DownloadFailedEvent,
-- DownloadSuccessfulEvent, ShareFailedEvent, ShareSuccessfulEvent, UploadFailedEvent,
-- UploadSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (111, 112, 121, 122, 131, 132, 141, 142, 146, 147, 171, 172, 180, 181)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 122, 123, 124,
		125, 144, 145, 161);
-- BeforeGoDriveUploadEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (123)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 114, 115, 123, 124, 125, 144, 145, 161, 176);
-- RenameFileFailedEvent, RenameFileSuccessfulEvent, RenameFolderFailedEvent,
-- RenameFolderSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (151, 152, 156, 157)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118,
		119, 120, 121, 122, 123, 124, 125, 144, 145, 161);
-- AS2UploadFailedEvent, AS2UploadSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (161, 162)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 126, 127, 128, 129, 130,
		131, 132, 133, 134, 136, 137, 138, 139, 140, 144, 145, 162);
-- BeforeAS2MDNSendEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (164)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 123, 124, 125, 126, 127, 128, 129, 130, 131,
		133, 136, 137, 138, 140, 144, 145, 162);
-- AS2MDNReceivedFailedEvent, AS2MDNReceivedSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (166, 167)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145, 164, 165, 166,
		167, 169, 171, 172, 173);
-- AttachmentAddFailedEvent, AttachmentAddSuccessfulEvent, AttachmentDeleteFailedEvent,
-- AttachmentDeleteSuccessfulEvent, AttachmentDownloadFailedEvent,
-- AttachmentDownloadSuccessfulEvent, DeleteFormFileFailedEvent, DeleteFormFileSuccessfulEvent,
-- DownloadFormFileFailedEvent, DownloadFormFileSuccessfulEvent, UploadFormFileFailedEvent,
-- UploadFormFileSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (311, 312, 331, 332, 371, 372, 1000, 1001, 1002, 1003, 1008, 1009)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 114, 115, 122, 123, 124, 125, 144,
		145, 161);
-- BeforeSecureMailSendEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (393)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 123, 124, 125, 144, 145, 146, 147, 148, 149,
		150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 160, 163);
-- BeforeServiceStartedEvent, BeforeServiceStoppedEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (700, 705)
	AND a.att_id IN (100, 106, 107, 108, 109, 123, 144);
-- ServiceStartedFailedEvent, ServiceStartedSuccessfulEvent, ServiceStoppedFailedEvent,
-- ServiceStoppedSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (701, 702, 706, 707)
	AND a.att_id IN (100, 106, 107, 108, 109, 122, 123, 144);
-- InvitationFailedEvent, InvitationSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (941, 942)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 143, 144, 145);
-- IPAddressBlacklistedEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (975)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 142, 144, 145);
-- AS4PushFailedEvent, AS4PushSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1012, 1013)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145, 177, 180, 181,
		182, 183, 184, 185, 186, 187, 188, 189, 191, 192, 193, 194, 195, 196, 197, 198, 199, 201);
-- AS4PullFailedEvent, AS4PullSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1014, 1015)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145, 177, 178, 179,
		180, 181, 199);
-- AS4ErrorEvent, AS4ReceiptSuccessfulEvent, AS4ReceiptWarningEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1016, 1018, 1021)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145, 177, 180, 200,
		202);
-- AS4ReceiptFailedEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1017)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145, 177, 178, 182,
		183, 184, 185, 186, 187, 188, 191, 192, 193, 194, 195, 196, 202, 203);
-- BeforeAS4PullReceiveEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1019)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 123, 124, 125, 144, 145, 177, 178, 179, 180,
		181, 199);
-- BeforeAS4ReceiptSendEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1020)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 123, 124, 125, 144, 145, 177, 180, 181, 182,
		183, 184, 185, 186, 187, 188, 189, 191, 192, 193, 194, 195, 196, 197, 198, 199, 201);
-- PesitReceiveFailedEvent, PesitReceiveSuccessfulEvent, PesitSendFailedEvent,
-- PesitSendSuccessfulEvent
INSERT INTO dpa_att_evt_map (event_type_id, att_id) SELECT e.event_type_id, a.att_id FROM dpa_event_type e, dpa_attribute a
	WHERE e.event_type_id IN (1100, 1101, 1102, 1103)
	AND a.att_id IN (100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 122, 123, 124, 125, 144, 145, 204, 205, 206,
		207, 208, 209, 210, 211);
