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
