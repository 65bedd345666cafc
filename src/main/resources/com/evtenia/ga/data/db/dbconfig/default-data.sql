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

-- The default domain (UserWorker.DEFAULT_DOMAIN) with its project root folder and its default message
-- channel, as DomainController creates them for a new domain.
INSERT INTO dpa_category (cat_id, cat_name, cat_name_lc, cat_desc, parent_cat, created_by, created_on, modified_by, modified_on, domain_id, agent_id, agent_group_id)
	VALUES (1, '/', '/', ' ', 1, 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 1, 0, 0);
INSERT INTO dpa_domain (domain_id, domain_name, domain_name_lc, domain_desc, created_by, created_on, modified_by, modified_on, restrict_folders, root_cat, enabled, allow_file_based_keys, default_kms_vault)
	VALUES (1, 'Default', 'default', 'The default domain', 'system', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, '0', 1, '1', '1', 'cd7f043e-2cf7-ed26-6af5-2e500c1a0e7f');
INSERT INTO dpa_as4_mpc (mpc_id, mpc_name, mpc_name_lc, domain_id, mpc_description, mpc_type, subchannels, created_on, created_by, modified_on, modified_by)
	VALUES (1, 'Default', 'default', 1, 'The default MPC for the domain.', 'D', '0', CURRENT_TIMESTAMP, 'system', CURRENT_TIMESTAMP, 'system');
INSERT INTO dpa_as4_mpc_names (channel_id, channel_name_lc, domain_id, channel_type) VALUES (1, 'default', 1, 'M');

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
