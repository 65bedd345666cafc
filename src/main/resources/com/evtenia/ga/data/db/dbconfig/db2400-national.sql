-- Tables of the server's database for DB2 for IBM i, national character columns.
-- Read by SQLScriptParser: statements end with a semicolon; comments are dropped.
-- Keep in step with the scripts of the other database types and with TableDefs.

CREATE TABLE dpa_sequence (
	sequence_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	next_value INTEGER,
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_setting (
	setting_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	setting_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_setting_obj (
	setting_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	setting_obj BLOB(2G),
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_ghttps_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	package_id VARGRAPHIC(255) CCSID 1200,
	recipient_email VARGRAPHIC(255) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	virtual_path DBCLOB(1G) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	payload_id VARGRAPHIC(255) CCSID 1200,
	sms_phone VARGRAPHIC(255) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftp_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	virtual_path VARGRAPHIC(4000) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftps_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	virtual_path VARGRAPHIC(4000) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gofast_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	virtual_path VARGRAPHIC(4000) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gsftp_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	virtual_path VARGRAPHIC(4000) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_user (
	user_id INTEGER NOT NULL,
	user_name VARGRAPHIC(255) CCSID 1200,
	user_name_lc VARGRAPHIC(255) CCSID 1200,
	user_desc VARGRAPHIC(4000) CCSID 1200,
	user_pass VARGRAPHIC(255) CCSID 1200,
	user_email VARGRAPHIC(255) CCSID 1200,
	enabled GRAPHIC(1) CCSID 1200,
	sys_user GRAPHIC(1) CCSID 1200,
	last_login_date TIMESTAMP,
	home_dir VARGRAPHIC(4000) CCSID 1200,
	restrict_to_home GRAPHIC(1) CCSID 1200,
	file_permissions INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	login_method INTEGER,
	user_pass_alg INTEGER,
	pwd_changed_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	two_factor_type VARGRAPHIC(255) CCSID 1200,
	totp_secret VARGRAPHIC(255) CCSID 1200,
	user_phone VARGRAPHIC(255) CCSID 1200,
	sms_country_name VARGRAPHIC(255) CCSID 1200,
	mobile_phone VARGRAPHIC(255) CCSID 1200,
	auth_type VARGRAPHIC(255) CCSID 1200,
	san_dn_validations INTEGER,
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX user_uk1 ON dpa_user (user_name_lc);

CREATE TABLE dpa_group (
	group_id INTEGER NOT NULL,
	group_name VARGRAPHIC(255) CCSID 1200,
	group_name_lc VARGRAPHIC(255) CCSID 1200,
	group_desc VARGRAPHIC(4000) CCSID 1200,
	sys_group GRAPHIC(1) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	login_method_id INTEGER,
	ldap_group_dn VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX group_uk1 ON dpa_group (group_name_lc);

CREATE TABLE dpa_role (
	role_id INTEGER NOT NULL,
	role_name VARGRAPHIC(255) CCSID 1200,
	role_desc VARGRAPHIC(4000) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	iam_policy BLOB(2G),
	role_type INTEGER,
	object_id INTEGER,
	PRIMARY KEY (role_id)
);

CREATE TABLE dpa_user_role (
	user_id INTEGER NOT NULL,
	role_id INTEGER NOT NULL,
	PRIMARY KEY (user_id, role_id)
);

CREATE TABLE dpa_user_group (
	user_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_group_role (
	group_id INTEGER NOT NULL,
	role_id INTEGER NOT NULL,
	PRIMARY KEY (group_id, role_id)
);

CREATE TABLE dpa_web_user (
	user_id INTEGER NOT NULL,
	user_name VARGRAPHIC(255) CCSID 1200,
	user_name_lc VARGRAPHIC(255) CCSID 1200,
	user_fname VARGRAPHIC(255) CCSID 1200,
	user_lname VARGRAPHIC(255) CCSID 1200,
	user_desc DBCLOB(1G) CCSID 1200,
	user_email VARGRAPHIC(255) CCSID 1200,
	user_org VARGRAPHIC(255) CCSID 1200,
	user_phone VARGRAPHIC(255) CCSID 1200,
	user_pass VARGRAPHIC(255) CCSID 1200,
	ghttps_auth_type VARGRAPHIC(255) CCSID 1200,
	gftps_auth_type VARGRAPHIC(255) CCSID 1200,
	gsftp_auth_type VARGRAPHIC(255) CCSID 1200,
	enabled GRAPHIC(1) CCSID 1200,
	expires_on TIMESTAMP,
	pwd_exp_interval INTEGER,
	pwd_changed_on TIMESTAMP,
	force_pwd_change GRAPHIC(1) CCSID 1200,
	service_permissions INTEGER,
	last_login_date TIMESTAMP,
	login_attempts INTEGER DEFAULT 0,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	ip_filter_enabled GRAPHIC(1) CCSID 1200,
	ip_filter_type VARGRAPHIC(255) CCSID 1200,
	login_method INTEGER,
	inactive_days INTEGER,
	gftpes_auth_type VARGRAPHIC(255) CCSID 1200,
	ftpes_fingerprint VARGRAPHIC(255) CCSID 1200,
	ftps_fingerprint VARGRAPHIC(255) CCSID 1200,
	change_password_permission GRAPHIC(1) CCSID 1200,
	as2_id VARGRAPHIC(255) CCSID 1200,
	as2_signature_alias VARGRAPHIC(255) CCSID 1200,
	as2_upload_dir DBCLOB(1G) CCSID 1200,
	as2_when_file_exist INTEGER,
	as2_require_encryption VARGRAPHIC(255) CCSID 1200,
	as2_require_signature VARGRAPHIC(255) CCSID 1200,
	as2_mdn_approval VARGRAPHIC(255) CCSID 1200,
	secure_mail_permission INTEGER,
	approved GRAPHIC(1) CCSID 1200,
	approved_by VARGRAPHIC(255) CCSID 1200,
	approved_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	max_sessions INTEGER,
	invite_user_permission GRAPHIC(1) CCSID 1200,
	invited_by VARGRAPHIC(255) CCSID 1200,
	invited_on TIMESTAMP,
	limit_time INTEGER,
	limit_time_start VARGRAPHIC(255) CCSID 1200,
	limit_time_end VARGRAPHIC(255) CCSID 1200,
	limit_days INTEGER,
	limit_days_of_week INTEGER,
	view_activity_permission GRAPHIC(1) CCSID 1200,
	user_pass_alg INTEGER,
	uek VARGRAPHIC(255) CCSID 1200,
	uek_iv VARGRAPHIC(255) CCSID 1200,
	go_drive_permission GRAPHIC(1) CCSID 1200,
	gd_access VARGRAPHIC(255) CCSID 1200,
	secure_folder_permission GRAPHIC(1) CCSID 1200,
	gd_limit_space VARGRAPHIC(255) CCSID 1200,
	gd_disk_quota INTEGER,
	gd_disk_quota_unit VARGRAPHIC(255) CCSID 1200,
	gd_lic_activation TIMESTAMP,
	as2_require_authentication VARGRAPHIC(255) CCSID 1200,
	gas2_auth_type VARGRAPHIC(255) CCSID 1200,
	as2_fingerprint VARGRAPHIC(255) CCSID 1200,
	past_expiration GRAPHIC(1) CCSID 1200,
	as2_mdn_signature_alg_format VARGRAPHIC(255) CCSID 1200,
	ghttps_two_factor_type VARGRAPHIC(255) CCSID 1200,
	gofast_auth_type VARGRAPHIC(255) CCSID 1200,
	gofast_fingerprint VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	secure_form_permission GRAPHIC(1) CCSID 1200,
	as2_signature_key_location VARGRAPHIC(255) CCSID 1200,
	as2_signature_key_vault_name VARGRAPHIC(255) CCSID 1200,
	as2_signature_key_name VARGRAPHIC(255) CCSID 1200,
	certificate_key_location VARGRAPHIC(255) CCSID 1200,
	certificate_key_vault_name VARGRAPHIC(255) CCSID 1200,
	gd_link_permission GRAPHIC(1) CCSID 1200,
	totp_secret VARGRAPHIC(255) CCSID 1200,
	sms_country_name VARGRAPHIC(255) CCSID 1200,
	mobile_phone VARGRAPHIC(255) CCSID 1200,
	personal_address_book GRAPHIC(1) CCSID 1200,
	address_book_restriction GRAPHIC(1) CCSID 1200,
	sm_lic_activation TIMESTAMP,
	pesit_auth_type VARGRAPHIC(255) CCSID 1200,
	pesit_fingerprint VARGRAPHIC(255) CCSID 1200,
	pesit_enabled GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX web_user_uk1 ON dpa_web_user (user_name_lc);

CREATE TABLE dpa_web_group (
	group_id INTEGER NOT NULL,
	group_name VARGRAPHIC(255) CCSID 1200,
	group_name_lc VARGRAPHIC(255) CCSID 1200,
	group_desc VARGRAPHIC(4000) CCSID 1200,
	sys_group GRAPHIC(1) CCSID 1200,
	service_permissions INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	change_password_permission GRAPHIC(1) CCSID 1200,
	secure_mail_permission INTEGER,
	invite_user_permission GRAPHIC(1) CCSID 1200,
	view_activity_permission GRAPHIC(1) CCSID 1200,
	login_method_id INTEGER,
	ldap_group_dn VARGRAPHIC(4000) CCSID 1200,
	go_drive_permission GRAPHIC(1) CCSID 1200,
	gd_access VARGRAPHIC(255) CCSID 1200,
	secure_folder_permission GRAPHIC(1) CCSID 1200,
	gd_limit_space VARGRAPHIC(255) CCSID 1200,
	gd_disk_quota INTEGER,
	gd_disk_quota_unit VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	secure_form_permission GRAPHIC(1) CCSID 1200,
	gd_link_permission GRAPHIC(1) CCSID 1200,
	personal_address_book GRAPHIC(1) CCSID 1200,
	address_book_restriction GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX web_group_uk1 ON dpa_web_group (group_name_lc);

CREATE TABLE dpa_web_user_group (
	user_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_res_type (
	type_code VARGRAPHIC(255) CCSID 1200 NOT NULL,
	type_name VARGRAPHIC(255) CCSID 1200,
	type_desc VARGRAPHIC(4000) CCSID 1200,
	display_order INTEGER,
	bean_class VARGRAPHIC(255) CCSID 1200,
	small_icon VARGRAPHIC(255) CCSID 1200,
	large_icon VARGRAPHIC(255) CCSID 1200,
	agent_type GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (type_code)
);

CREATE TABLE dpa_resource (
	res_id INTEGER NOT NULL,
	res_type VARGRAPHIC(255) CCSID 1200,
	res_name VARGRAPHIC(255) CCSID 1200,
	res_name_lc VARGRAPHIC(255) CCSID 1200,
	res_desc VARGRAPHIC(4000) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	res_addon_uuid VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (res_id)
);
CREATE UNIQUE INDEX resource_uk1 ON dpa_resource (res_type, res_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_res_obj (
	res_id INTEGER NOT NULL,
	res_obj BLOB(2G),
	PRIMARY KEY (res_id)
);

CREATE TABLE dpa_event_type (
	event_type_id INTEGER NOT NULL,
	event_type_name VARGRAPHIC(255) CCSID 1200,
	event_type_desc VARGRAPHIC(4000) CCSID 1200,
	triggers_allowed GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (event_type_id)
);

CREATE TABLE dpa_trigger (
	trg_id INTEGER NOT NULL,
	trg_name VARGRAPHIC(255) CCSID 1200,
	trg_name_lc VARGRAPHIC(255) CCSID 1200,
	trg_desc VARGRAPHIC(4000) CCSID 1200,
	trg_status VARGRAPHIC(255) CCSID 1200,
	trg_stop_processing GRAPHIC(1) CCSID 1200,
	event_type_id INTEGER,
	priority INTEGER,
	service INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	domain_id INTEGER,
	proj_loc VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	user_password VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (trg_id)
);
CREATE UNIQUE INDEX trigger_uk1 ON dpa_trigger (event_type_id, trg_name_lc);

CREATE TABLE dpa_trigger_log (
	trg_event_id BIGINT NOT NULL,
	trg_id INTEGER NOT NULL,
	service SMALLINT,
	trg_name VARGRAPHIC(255) CCSID 1200,
	event_type_id INTEGER,
	status VARGRAPHIC(255) CCSID 1200,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken BIGINT,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (trg_event_id, trg_id)
);

CREATE TABLE dpa_trigger_log_detail (
	trg_event_id BIGINT,
	trg_id INTEGER,
	log_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	remarks VARGRAPHIC(4000) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX trigger_log_detail_ix1 ON dpa_trigger_log_detail (trg_event_id);

CREATE TABLE dpa_trigger_action (
	trg_id INTEGER,
	action_type SMALLINT,
	action_obj BLOB(2G)
);
CREATE INDEX trigger_action_ix1 ON dpa_trigger_action (trg_id);

CREATE TABLE dpa_att_data_type (
	type_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	type_desc VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (type_name)
);

CREATE TABLE dpa_attribute (
	att_id INTEGER NOT NULL,
	att_name VARGRAPHIC(255) CCSID 1200,
	data_type VARGRAPHIC(255) CCSID 1200,
	att_desc VARGRAPHIC(4000) CCSID 1200,
	sort_order INTEGER,
	PRIMARY KEY (att_id)
);

CREATE TABLE dpa_expression (
	exp_id INTEGER NOT NULL,
	exp_name VARGRAPHIC(255) CCSID 1200,
	exp_desc VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (exp_id)
);

CREATE TABLE dpa_trigger_condition (
	trg_id INTEGER,
	att_id INTEGER,
	exp_id INTEGER,
	cond_value VARGRAPHIC(4000) CCSID 1200,
	open_paren VARGRAPHIC(255) CCSID 1200,
	close_paren VARGRAPHIC(255) CCSID 1200,
	operand VARGRAPHIC(255) CCSID 1200,
	priority INTEGER
);
CREATE INDEX trigger_condition_ix1 ON dpa_trigger_condition (trg_id);

CREATE TABLE dpa_att_evt_map (
	event_type_id INTEGER NOT NULL,
	att_id INTEGER NOT NULL,
	PRIMARY KEY (event_type_id, att_id)
);

CREATE TABLE dpa_type_exp_map (
	type_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	exp_id INTEGER NOT NULL,
	PRIMARY KEY (type_name, exp_id)
);

CREATE TABLE dpa_ip_filter (
	entry_id INTEGER NOT NULL,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	entry_label VARGRAPHIC(255) CCSID 1200,
	entry_def VARGRAPHIC(4000) CCSID 1200,
	entry_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_ip_filter_cidr (
	entry_id INTEGER,
	cidr VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX ip_filter_cidr_ix1 ON dpa_ip_filter_cidr (entry_id);

CREATE TABLE dpa_web_user_ip_filter (
	user_id INTEGER,
	entry_def VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX web_user_ip_filter_ix1 ON dpa_web_user_ip_filter (user_id);

CREATE TABLE dpa_web_user_cidr (
	user_id INTEGER,
	cidr VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX web_user_cidr_ix1 ON dpa_web_user_cidr (user_id);

CREATE TABLE dpa_login_method (
	method_id INTEGER NOT NULL,
	method_name VARGRAPHIC(255) CCSID 1200,
	method_name_lc VARGRAPHIC(255) CCSID 1200,
	method_desc VARGRAPHIC(4000) CCSID 1200,
	method_type VARGRAPHIC(255) CCSID 1200,
	editable GRAPHIC(1) CCSID 1200,
	created_on TIMESTAMP,
	created_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	visible GRAPHIC(1) CCSID 1200,
	last_sync_on TIMESTAMP,
	next_sync_on TIMESTAMP,
	user_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (method_id)
);
CREATE UNIQUE INDEX login_method_uk1 ON dpa_login_method (method_name_lc);

CREATE TABLE dpa_login_method_setting (
	method_id INTEGER NOT NULL,
	setting_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	setting_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (method_id, setting_name)
);

CREATE TABLE dpa_web_user_template (
	template_id INTEGER NOT NULL,
	template_name VARGRAPHIC(255) CCSID 1200,
	template_name_lc VARGRAPHIC(255) CCSID 1200,
	template_desc DBCLOB(1G) CCSID 1200,
	ghttps_auth_type VARGRAPHIC(255) CCSID 1200,
	gftps_auth_type VARGRAPHIC(255) CCSID 1200,
	gsftp_auth_type VARGRAPHIC(255) CCSID 1200,
	pwd_exp_interval INTEGER,
	force_pwd_change GRAPHIC(1) CCSID 1200,
	service_permissions INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	ip_filter_enabled GRAPHIC(1) CCSID 1200,
	ip_filter_type VARGRAPHIC(255) CCSID 1200,
	generate_pwd GRAPHIC(1) CCSID 1200,
	display_pwd GRAPHIC(1) CCSID 1200,
	email_pwd GRAPHIC(1) CCSID 1200,
	expires_after INTEGER,
	login_method INTEGER,
	inactive_days INTEGER,
	gftpes_auth_type VARGRAPHIC(255) CCSID 1200,
	change_password_permission GRAPHIC(1) CCSID 1200,
	as2_upload_dir VARGRAPHIC(4000) CCSID 1200,
	as2_when_file_exist INTEGER,
	as2_require_encryption VARGRAPHIC(255) CCSID 1200,
	as2_require_signature VARGRAPHIC(255) CCSID 1200,
	as2_mdn_approval VARGRAPHIC(255) CCSID 1200,
	secure_mail_permission INTEGER,
	max_sessions INTEGER,
	invite_user_permission GRAPHIC(1) CCSID 1200,
	limit_time INTEGER,
	limit_time_start VARGRAPHIC(255) CCSID 1200,
	limit_time_end VARGRAPHIC(255) CCSID 1200,
	limit_days INTEGER,
	limit_days_of_week INTEGER,
	view_activity_permission GRAPHIC(1) CCSID 1200,
	go_drive_permission GRAPHIC(1) CCSID 1200,
	gd_access VARGRAPHIC(255) CCSID 1200,
	secure_folder_permission GRAPHIC(1) CCSID 1200,
	gd_limit_space VARGRAPHIC(255) CCSID 1200,
	gd_disk_quota INTEGER,
	gd_disk_quota_unit VARGRAPHIC(255) CCSID 1200,
	as2_require_authentication VARGRAPHIC(255) CCSID 1200,
	gas2_auth_type VARGRAPHIC(255) CCSID 1200,
	as2_mdn_signature_alg_format VARGRAPHIC(255) CCSID 1200,
	ghttps_two_factor_type VARGRAPHIC(255) CCSID 1200,
	gofast_auth_type VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	secure_form_permission GRAPHIC(1) CCSID 1200,
	certificate_key_location VARGRAPHIC(255) CCSID 1200,
	certificate_key_vault_name VARGRAPHIC(255) CCSID 1200,
	as2_signature_key_location VARGRAPHIC(255) CCSID 1200,
	as2_signature_key_vault_name VARGRAPHIC(255) CCSID 1200,
	gd_link_permission GRAPHIC(1) CCSID 1200,
	personal_address_book GRAPHIC(1) CCSID 1200,
	address_book_restriction GRAPHIC(1) CCSID 1200,
	pesit_auth_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (template_id)
);
CREATE UNIQUE INDEX web_user_template_uk1 ON dpa_web_user_template (template_name_lc);

CREATE TABLE dpa_web_user_template_group (
	template_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_web_user_template_ip_fltr (
	template_id INTEGER,
	entry_def VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX web_user_template_ip_f_ix1 ON dpa_web_user_template_ip_fltr (template_id);

CREATE TABLE dpa_wu_pass_hist (
	hist_id INTEGER NOT NULL,
	user_id INTEGER,
	pass_val VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	pass_val_alg INTEGER,
	PRIMARY KEY (hist_id)
);
CREATE INDEX wu_pass_hist_ix1 ON dpa_wu_pass_hist (user_id);

CREATE TABLE dpa_wu_https_fp (
	user_id INTEGER,
	https_fingerprint VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX wu_https_fp_ix1 ON dpa_wu_https_fp (user_id);

CREATE TABLE dpa_wu_fp_req (
	user_id INTEGER,
	token VARGRAPHIC(255) CCSID 1200 NOT NULL,
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_user_prefs (
	user_id INTEGER NOT NULL,
	prefs_obj BLOB(2G),
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_as2_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	message_id VARGRAPHIC(255) CCSID 1200,
	mic VARGRAPHIC(255) CCSID 1200,
	mic_algorithm VARGRAPHIC(255) CCSID 1200,
	signature_algorithm VARGRAPHIC(255) CCSID 1200,
	encryption_algorithm VARGRAPHIC(255) CCSID 1200,
	compressed GRAPHIC(1) CCSID 1200,
	mdn_type VARGRAPHIC(255) CCSID 1200,
	mdn_signed GRAPHIC(1) CCSID 1200,
	mdn_sent GRAPHIC(1) CCSID 1200,
	subject VARGRAPHIC(4000) CCSID 1200,
	from_id VARGRAPHIC(255) CCSID 1200,
	to_id VARGRAPHIC(255) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as2_audit_log_file (
	event_id BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	virtual_path VARGRAPHIC(4000) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX as2_audit_log_file_ix1 ON dpa_as2_audit_log_file (event_id);

CREATE TABLE dpa_as2_audit_log_header (
	event_id BIGINT,
	header_name VARGRAPHIC(255) CCSID 1200,
	header_value VARGRAPHIC(4000) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX as2_audit_log_header_ix1 ON dpa_as2_audit_log_header (event_id);

CREATE TABLE dpa_as2_audit_log_mdn (
	event_id BIGINT NOT NULL,
	mdn_data BLOB(2G),
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_registration_rule (
	rule_order INTEGER NOT NULL,
	rule_domain VARGRAPHIC(255) CCSID 1200,
	allowed VARGRAPHIC(255) CCSID 1200,
	template_id INTEGER,
	requires_approval INTEGER,
	notify_managers GRAPHIC(1) CCSID 1200,
	sys_rule GRAPHIC(1) CCSID 1200,
	email_as_user_name GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_wu_reg_req (
	token VARGRAPHIC(255) CCSID 1200 NOT NULL,
	email VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	invited_by VARGRAPHIC(255) CCSID 1200,
	virtual_file_id INTEGER,
	recipient_id VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	verification_code VARGRAPHIC(255) CCSID 1200,
	invited_by_id INTEGER,
	gdi_id INTEGER,
	gdi_role_id INTEGER,
	gdi_shared_name VARGRAPHIC(255) CCSID 1200,
	sf_id INTEGER,
	sf_permissions INTEGER,
	sf_name VARGRAPHIC(255) CCSID 1200,
	sf_subfolder_access GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_package (
	package_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	package_status VARGRAPHIC(255) CCSID 1200,
	send_status VARGRAPHIC(255) CCSID 1200,
	from_address VARGRAPHIC(255) CCSID 1200,
	to_address_abbr VARGRAPHIC(255) CCSID 1200,
	subject VARGRAPHIC(4000) CCSID 1200,
	protection_level VARGRAPHIC(255) CCSID 1200,
	password_generation VARGRAPHIC(255) CCSID 1200,
	package_password VARGRAPHIC(255) CCSID 1200,
	send_password VARGRAPHIC(255) CCSID 1200,
	max_downloads INTEGER,
	expires_after_days INTEGER,
	expires_on TIMESTAMP,
	send_copy GRAPHIC(1) CCSID 1200,
	notify_when_read GRAPHIC(1) CCSID 1200,
	package_size BIGINT,
	files_purged GRAPHIC(1) CCSID 1200 DEFAULT '0',
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	sent_on TIMESTAMP,
	inactivated_on TIMESTAMP,
	enc_key VARGRAPHIC(255) CCSID 1200,
	reply_allowed GRAPHIC(1) CCSID 1200,
	parent_package_id VARGRAPHIC(255) CCSID 1200,
	ran_before_triggers GRAPHIC(1) CCSID 1200,
	denial_reason VARGRAPHIC(4000) CCSID 1200,
	domain_id INTEGER,
	template_name VARGRAPHIC(255) CCSID 1200,
	package_type VARGRAPHIC(255) CCSID 1200,
	cc_address_abbr VARGRAPHIC(255) CCSID 1200,
	bcc_address_abbr VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (package_id)
);

CREATE TABLE dpa_package_to_address (
	package_id VARGRAPHIC(255) CCSID 1200,
	to_address BLOB(2G)
);
CREATE INDEX package_to_address_ix1 ON dpa_package_to_address (package_id);

CREATE TABLE dpa_package_message (
	package_id VARGRAPHIC(255) CCSID 1200,
	message BLOB(2G)
);
CREATE INDEX package_message_ix1 ON dpa_package_message (package_id);

CREATE TABLE dpa_package_file (
	file_id INTEGER NOT NULL,
	package_id VARGRAPHIC(255) CCSID 1200,
	file_name VARGRAPHIC(255) CCSID 1200,
	file_size BIGINT,
	created_on TIMESTAMP,
	stubbed GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (file_id)
);
CREATE INDEX package_file_ix1 ON dpa_package_file (package_id);

CREATE TABLE dpa_package_recipient (
	recipient_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	email_address VARGRAPHIC(255) CCSID 1200,
	recipient_name VARGRAPHIC(255) CCSID 1200,
	package_id VARGRAPHIC(255) CCSID 1200,
	status VARGRAPHIC(255) CCSID 1200,
	send_attempts INTEGER,
	sent_on TIMESTAMP,
	read_notification_sent_on TIMESTAMP,
	user_id INTEGER,
	inbox_status VARGRAPHIC(255) CCSID 1200,
	sms_phone VARGRAPHIC(255) CCSID 1200,
	recipient_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (recipient_id)
);
CREATE INDEX package_recipient_ix1 ON dpa_package_recipient (package_id);

CREATE TABLE dpa_package_recipient_fldwnld (
	recipient_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	file_id INTEGER NOT NULL,
	download_count INTEGER DEFAULT 0,
	PRIMARY KEY (recipient_id, file_id)
);

CREATE TABLE dpa_system_blacklist (
	ip_address VARGRAPHIC(255) CCSID 1200 NOT NULL,
	reason_code VARGRAPHIC(255) CCSID 1200,
	remarks VARGRAPHIC(4000) CCSID 1200,
	created_on TIMESTAMP,
	expires_on BIGINT,
	PRIMARY KEY (ip_address)
);

CREATE TABLE dpa_virtual_file (
	vf_id INTEGER NOT NULL,
	vf_parent_id INTEGER,
	vf_alias VARGRAPHIC(255) CCSID 1200,
	vf_path VARGRAPHIC(4000) CCSID 1200,
	vf_desc VARGRAPHIC(4000) CCSID 1200,
	vf_type VARGRAPHIC(255) CCSID 1200,
	vf_file_permissions INTEGER,
	vf_folder_permissions INTEGER,
	vf_apply_to_subfolders GRAPHIC(1) CCSID 1200,
	vf_disk_quota_option VARGRAPHIC(255) CCSID 1200,
	vf_disk_quota_size INTEGER,
	vf_disk_quota_unit VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (vf_id)
);

CREATE TABLE dpa_virtual_file_user (
	user_id INTEGER NOT NULL,
	vf_id INTEGER NOT NULL,
	PRIMARY KEY (user_id, vf_id)
);

CREATE TABLE dpa_virtual_file_group (
	group_id INTEGER NOT NULL,
	vf_id INTEGER NOT NULL,
	PRIMARY KEY (group_id, vf_id)
);

CREATE TABLE dpa_virtual_file_template (
	template_id INTEGER NOT NULL,
	vf_id INTEGER NOT NULL,
	PRIMARY KEY (template_id, vf_id)
);

CREATE TABLE dpa_active_system (
	system_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	system_name_lc VARGRAPHIC(255) CCSID 1200,
	system_address VARGRAPHIC(255) CCSID 1200,
	system_port INTEGER,
	system_updated_on TIMESTAMP,
	system_role VARGRAPHIC(255) CCSID 1200,
	job_ready_status GRAPHIC(1) CCSID 1200 DEFAULT '0',
	PRIMARY KEY (system_name)
);
CREATE UNIQUE INDEX active_system_uk1 ON dpa_active_system (system_name_lc);

CREATE TABLE dpa_audit_log_event_filter (
	filter_id INTEGER NOT NULL,
	filter_name VARGRAPHIC(255) CCSID 1200,
	service_code INTEGER,
	event_type_id INTEGER,
	filter_type VARGRAPHIC(255) CCSID 1200,
	ip_addr VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (filter_id)
);

CREATE TABLE dpa_sm_address_rule (
	rule_order INTEGER NOT NULL,
	rule_to_pattern VARGRAPHIC(4000) CCSID 1200,
	rule_from_pattern VARGRAPHIC(4000) CCSID 1200,
	rule_permission VARGRAPHIC(255) CCSID 1200,
	sys_rule GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_encrypted_folder (
	folder_id INTEGER NOT NULL,
	folder_path VARGRAPHIC(4000) CCSID 1200,
	enc_key VARGRAPHIC(255) CCSID 1200,
	uuid VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	PRIMARY KEY (folder_id)
);

CREATE TABLE dpa_wu_recent_contact (
	user_id INTEGER,
	recent_email VARGRAPHIC(255) CCSID 1200,
	last_used TIMESTAMP,
	recent_sms_country_name VARGRAPHIC(255) CCSID 1200,
	recent_sms_phone VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX wu_recent_contact_ix1 ON dpa_wu_recent_contact (user_id);

CREATE TABLE dpa_gd_item (
	gdi_id INTEGER NOT NULL,
	gdi_type VARGRAPHIC(255) CCSID 1200,
	gdi_name VARGRAPHIC(255) CCSID 1200,
	created_by INTEGER,
	created_on TIMESTAMP,
	modified_by INTEGER,
	modified_on TIMESTAMP,
	stubbed GRAPHIC(1) CCSID 1200,
	shared GRAPHIC(1) CCSID 1200,
	trashed GRAPHIC(1) CCSID 1200,
	trashed_on TIMESTAMP,
	trashed_by INTEGER,
	current_volume_id INTEGER,
	current_relative_path VARGRAPHIC(4000) CCSID 1200,
	current_file_size BIGINT,
	current_rev_id INTEGER,
	current_rev_num INTEGER,
	locked GRAPHIC(1) CCSID 1200,
	locked_by INTEGER,
	locked_on TIMESTAMP,
	locked_read GRAPHIC(1) CCSID 1200,
	has_comments GRAPHIC(1) CCSID 1200,
	expires_on TIMESTAMP,
	linked GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (gdi_id)
);

CREATE TABLE dpa_gdi_user (
	gdiu_id INTEGER NOT NULL,
	item_id INTEGER,
	user_id INTEGER,
	parent_item_id INTEGER,
	share_item_id INTEGER,
	role_id INTEGER,
	share_pending GRAPHIC(1) CCSID 1200,
	shared_name VARGRAPHIC(255) CCSID 1200,
	shared_on TIMESTAMP,
	shared_by INTEGER,
	dek VARGRAPHIC(255) CCSID 1200,
	dek_iv VARGRAPHIC(255) CCSID 1200,
	subscription INTEGER DEFAULT 0,
	PRIMARY KEY (gdiu_id)
);
CREATE INDEX gdi_user_ix1 ON dpa_gdi_user (item_id);

CREATE TABLE dpa_gd_revision (
	rev_id INTEGER NOT NULL,
	gdi_id INTEGER,
	rev_num INTEGER,
	created_by INTEGER,
	created_on TIMESTAMP,
	volume_id INTEGER,
	relative_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	purged GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (rev_id)
);
CREATE INDEX gd_revision_ix1 ON dpa_gd_revision (gdi_id);

CREATE TABLE dpa_gd_comment (
	comment_id INTEGER NOT NULL,
	gdi_id INTEGER,
	comment_text VARGRAPHIC(4000) CCSID 1200,
	parent_comment_id INTEGER,
	created_by INTEGER,
	created_on TIMESTAMP,
	modified_by INTEGER,
	modified_on TIMESTAMP,
	PRIMARY KEY (comment_id)
);

CREATE TABLE dpa_gd_device (
	device_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	user_id INTEGER,
	user_name VARGRAPHIC(255) CCSID 1200,
	os_name VARGRAPHIC(255) CCSID 1200,
	client_type VARGRAPHIC(255) CCSID 1200,
	status VARGRAPHIC(255) CCSID 1200,
	client_system_name VARGRAPHIC(255) CCSID 1200,
	folder VARGRAPHIC(255) CCSID 1200,
	deactivated_from VARGRAPHIC(255) CCSID 1200,
	deactivated_on TIMESTAMP,
	activated_on TIMESTAMP,
	verification_pin VARGRAPHIC(255) CCSID 1200,
	pin_emailed VARGRAPHIC(255) CCSID 1200,
	approved_on TIMESTAMP,
	approved_by VARGRAPHIC(255) CCSID 1200,
	lost_stolen GRAPHIC(1) CCSID 1200,
	lost_stolen_on TIMESTAMP,
	locale_lang_cde VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	created_on TIMESTAMP,
	last_connected_on TIMESTAMP,
	dek VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_gdi_thumb (
	gdi_id INTEGER NOT NULL,
	rev_num INTEGER NOT NULL,
	target_size INTEGER NOT NULL,
	volume_id INTEGER,
	relative_path VARGRAPHIC(4000) CCSID 1200,
	thumb_size BIGINT,
	thumb_valid GRAPHIC(1) CCSID 1200,
	use_source GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (gdi_id, rev_num, target_size)
);

CREATE TABLE dpa_gd_notification (
	notification_id INTEGER NOT NULL,
	sender_id INTEGER,
	recipient_id INTEGER,
	gdi_id INTEGER,
	notification_type VARGRAPHIC(255) CCSID 1200,
	notification_data BLOB(2G),
	PRIMARY KEY (notification_id)
);

CREATE TABLE dpa_big_sequence (
	sequence_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	next_value BIGINT,
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_gd_audit_log (
	entry_id BIGINT NOT NULL,
	entry_index INTEGER NOT NULL,
	start_time TIMESTAMP,
	indexed_godrive GRAPHIC(1) CCSID 1200,
	failed_godrive GRAPHIC(1) CCSID 1200,
	indexed_global VARGRAPHIC(255) CCSID 1200,
	failed_global GRAPHIC(1) CCSID 1200 DEFAULT '0',
	log_data BLOB(2G),
	domain_id INTEGER,
	PRIMARY KEY (entry_id, entry_index)
);

CREATE TABLE dpa_gd_volume (
	volume_id INTEGER NOT NULL,
	volume_path VARGRAPHIC(4000) CCSID 1200,
	limit_space GRAPHIC(1) CCSID 1200,
	allocated_space INTEGER,
	allocated_space_unit VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (volume_id)
);

CREATE TABLE dpa_email_token (
	token VARGRAPHIC(255) CCSID 1200 NOT NULL,
	action_type INTEGER,
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_token_key_value (
	token VARGRAPHIC(255) CCSID 1200 NOT NULL,
	token_key VARGRAPHIC(255) CCSID 1200 NOT NULL,
	token_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (token, token_key)
);

CREATE TABLE dpa_category (
	cat_id INTEGER NOT NULL,
	cat_name VARGRAPHIC(255) CCSID 1200,
	cat_name_lc VARGRAPHIC(255) CCSID 1200,
	cat_desc VARGRAPHIC(4000) CCSID 1200,
	parent_cat INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	PRIMARY KEY (cat_id)
);
CREATE UNIQUE INDEX category_uk1 ON dpa_category (parent_cat, cat_name_lc);

CREATE TABLE dpa_project (
	proj_id INTEGER NOT NULL,
	proj_name VARGRAPHIC(255) CCSID 1200,
	proj_name_lc VARGRAPHIC(255) CCSID 1200,
	proj_desc VARGRAPHIC(4000) CCSID 1200,
	cat_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	last_run_time TIMESTAMP,
	last_run_user VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	project_data BLOB(2G),
	PRIMARY KEY (proj_id)
);
CREATE UNIQUE INDEX project_uk1 ON dpa_project (cat_id, proj_name_lc);

CREATE TABLE dpa_task (
	task_id INTEGER NOT NULL,
	tag_name VARGRAPHIC(255) CCSID 1200,
	task_name VARGRAPHIC(255) CCSID 1200,
	task_desc VARGRAPHIC(4000) CCSID 1200,
	impl_class VARGRAPHIC(255) CCSID 1200,
	version_no VARGRAPHIC(255) CCSID 1200,
	vendor_name VARGRAPHIC(255) CCSID 1200,
	deprecated GRAPHIC(1) CCSID 1200 DEFAULT '0',
	custom_task GRAPHIC(1) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	task_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (task_id)
);

CREATE TABLE dpa_job (
	job_id BIGINT NOT NULL,
	proj_id INTEGER,
	proj_name VARGRAPHIC(255) CCSID 1200,
	proj_folder VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	queue_priority INTEGER,
	run_priority INTEGER,
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken BIGINT,
	job_log VARGRAPHIC(255) CCSID 1200,
	status VARGRAPHIC(255) CCSID 1200,
	remarks VARGRAPHIC(4000) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	job_queue_name VARGRAPHIC(255) CCSID 1200,
	run_mode VARGRAPHIC(255) CCSID 1200,
	job_name VARGRAPHIC(255) CCSID 1200,
	submit_src VARGRAPHIC(255) CCSID 1200,
	submit_src_id INTEGER,
	submit_src_alt_id INTEGER,
	submit_src_name VARGRAPHIC(255) CCSID 1200,
	resolved VARGRAPHIC(255) CCSID 1200,
	resolved_on TIMESTAMP,
	resolved_by VARGRAPHIC(255) CCSID 1200,
	job_notes VARGRAPHIC(4000) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	exception_count INTEGER,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	execution_id BIGINT,
	agent_name VARGRAPHIC(255) CCSID 1200,
	agent_group_name VARGRAPHIC(255) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_queued_job (
	job_id BIGINT NOT NULL,
	proj_loc VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	user_password VARGRAPHIC(255) CCSID 1200,
	submit_time TIMESTAMP,
	queue_priority INTEGER,
	run_priority INTEGER,
	job_type VARGRAPHIC(255) CCSID 1200,
	repeat_def VARGRAPHIC(4000) CCSID 1200,
	end_time BIGINT,
	next_run_time BIGINT,
	system_name VARGRAPHIC(255) CCSID 1200,
	caller_job_id BIGINT,
	caller_project_id INTEGER,
	job_data BLOB(2G),
	success_emails DBCLOB(1G) CCSID 1200,
	success_attach_joblog VARGRAPHIC(255) CCSID 1200,
	failure_emails VARGRAPHIC(4000) CCSID 1200,
	failure_attach_joblog VARGRAPHIC(255) CCSID 1200,
	job_queue_id BIGINT,
	job_queue_name VARGRAPHIC(255) CCSID 1200,
	job_queue_priority INTEGER,
	job_name VARGRAPHIC(255) CCSID 1200,
	submit_src VARGRAPHIC(255) CCSID 1200,
	submit_src_id INTEGER,
	submit_src_name VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	execution_id BIGINT,
	mac VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_holiday_calendar (
	calendar_id INTEGER NOT NULL,
	calendar_name VARGRAPHIC(255) CCSID 1200,
	calendar_name_lc VARGRAPHIC(255) CCSID 1200,
	calendar_desc VARGRAPHIC(4000) CCSID 1200,
	weekends INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (calendar_id)
);
CREATE UNIQUE INDEX holiday_calendar_uk1 ON dpa_holiday_calendar (calendar_name_lc);

CREATE TABLE dpa_holiday (
	calendar_id INTEGER,
	holiday_name VARGRAPHIC(255) CCSID 1200,
	holiday_date TIMESTAMP
);
CREATE INDEX holiday_ix1 ON dpa_holiday (calendar_id);

CREATE TABLE dpa_schedule (
	schedule_id INTEGER NOT NULL,
	schedule_name VARGRAPHIC(255) CCSID 1200,
	schedule_name_lc VARGRAPHIC(255) CCSID 1200,
	schedule_desc VARGRAPHIC(4000) CCSID 1200,
	proj_loc VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	user_password VARGRAPHIC(255) CCSID 1200,
	queue_priority INTEGER,
	run_priority INTEGER,
	trigger_def DBCLOB(1G) CCSID 1200,
	trigger_state VARGRAPHIC(255) CCSID 1200,
	prev_fire_time BIGINT,
	next_fire_time BIGINT,
	num_fires INTEGER DEFAULT 0,
	num_misfires INTEGER DEFAULT 0,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	repeat_def VARGRAPHIC(4000) CCSID 1200,
	calendar_id INTEGER,
	holiday_rule VARGRAPHIC(255) CCSID 1200,
	original_next_fire_time BIGINT,
	job_queue_id INTEGER,
	job_name VARGRAPHIC(255) CCSID 1200,
	job_data BLOB(2G),
	success_emails DBCLOB(1G) CCSID 1200,
	success_attach_joblog GRAPHIC(1) CCSID 1200,
	failure_emails VARGRAPHIC(4000) CCSID 1200,
	failure_attach_joblog GRAPHIC(1) CCSID 1200,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	PRIMARY KEY (schedule_id)
);
CREATE UNIQUE INDEX schedule_uk1 ON dpa_schedule (schedule_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_ftp_type (
	file_ext VARGRAPHIC(255) CCSID 1200 NOT NULL,
	data_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (file_ext)
);

CREATE TABLE dpa_monitor_type (
	type_id INTEGER NOT NULL,
	type_name VARGRAPHIC(255) CCSID 1200,
	type_desc VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (type_id)
);

CREATE TABLE dpa_monitor (
	monitor_id INTEGER NOT NULL,
	monitor_name VARGRAPHIC(255) CCSID 1200,
	monitor_name_lc VARGRAPHIC(255) CCSID 1200,
	monitor_desc VARGRAPHIC(4000) CCSID 1200,
	status VARGRAPHIC(255) CCSID 1200,
	monitor_type INTEGER,
	trigger_def VARGRAPHIC(4000) CCSID 1200,
	prev_fire_time BIGINT,
	next_fire_time BIGINT,
	running GRAPHIC(1) CCSID 1200 DEFAULT '0',
	num_fires BIGINT DEFAULT 0,
	num_misfires INTEGER DEFAULT 0,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	system_name VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	proj_loc VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	user_password VARGRAPHIC(255) CCSID 1200,
	agent_id INTEGER,
	agent_group_id INTEGER,
	PRIMARY KEY (monitor_id)
);
CREATE UNIQUE INDEX monitor_uk1 ON dpa_monitor (monitor_name_lc, monitor_type, agent_id, agent_group_id);

CREATE TABLE dpa_monitor_def (
	monitor_id INTEGER NOT NULL,
	monitor_def BLOB(2G),
	PRIMARY KEY (monitor_id)
);

CREATE TABLE dpa_monitor_action (
	monitor_id INTEGER,
	action_type INTEGER,
	action_def BLOB(2G),
	last_run_time BIGINT,
	run_count BIGINT DEFAULT 0
);
CREATE INDEX monitor_action_ix1 ON dpa_monitor_action (monitor_id);

CREATE TABLE dpa_active_job (
	job_id BIGINT NOT NULL,
	proj_id INTEGER,
	proj_name VARGRAPHIC(255) CCSID 1200,
	proj_folder VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	queue_priority INTEGER,
	run_priority INTEGER,
	run_mode VARGRAPHIC(255) CCSID 1200,
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	job_log VARGRAPHIC(255) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	held GRAPHIC(1) CCSID 1200,
	job_queue_id INTEGER,
	job_queue_name VARGRAPHIC(255) CCSID 1200,
	job_name VARGRAPHIC(255) CCSID 1200,
	submit_src VARGRAPHIC(255) CCSID 1200,
	submit_src_id INTEGER,
	submit_src_alt_id INTEGER,
	submit_src_name VARGRAPHIC(255) CCSID 1200,
	exception_count INTEGER DEFAULT 0,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	execution_id BIGINT,
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_category_var (
	cat_id INTEGER NOT NULL,
	var_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	var_desc VARGRAPHIC(4000) CCSID 1200,
	var_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (cat_id, var_name)
);

CREATE TABLE dpa_job_queue (
	queue_id INTEGER NOT NULL,
	queue_name VARGRAPHIC(255) CCSID 1200,
	queue_name_lc VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	priority INTEGER,
	max_active_count INTEGER,
	default_queue GRAPHIC(1) CCSID 1200,
	status VARGRAPHIC(255) CCSID 1200,
	executing_system_name VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (queue_id)
);
CREATE UNIQUE INDEX job_queue_uk1 ON dpa_job_queue (queue_name_lc);

CREATE TABLE dpa_dashboard (
	dashboard_id INTEGER NOT NULL,
	dashboard_name VARGRAPHIC(255) CCSID 1200,
	personal GRAPHIC(1) CCSID 1200,
	shared GRAPHIC(1) CCSID 1200,
	layout INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (dashboard_id)
);

CREATE TABLE dpa_gadget (
	gadget_id INTEGER NOT NULL,
	gadget_name VARGRAPHIC(255) CCSID 1200,
	gadget_type VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (gadget_id)
);

CREATE TABLE dpa_gadget_setting (
	gadget_id INTEGER,
	gadget_type VARGRAPHIC(255) CCSID 1200,
	setting_name VARGRAPHIC(255) CCSID 1200,
	setting_value VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX gadget_setting_ix1 ON dpa_gadget_setting (gadget_id);

CREATE TABLE dpa_dashboard_column (
	dashboard_id INTEGER,
	column_num INTEGER,
	gadget_id INTEGER,
	gadget_index INTEGER
);
CREATE INDEX dashboard_column_ix1 ON dpa_dashboard_column (dashboard_id);

CREATE TABLE dpa_dashboard_user (
	dashboard_id INTEGER NOT NULL,
	user_id INTEGER NOT NULL,
	PRIMARY KEY (dashboard_id, user_id)
);

CREATE TABLE dpa_global_log (
	log_id INTEGER NOT NULL,
	log_version INTEGER,
	status INTEGER,
	PRIMARY KEY (log_id)
);

CREATE TABLE dpa_job_file_log (
	event_id BIGINT NOT NULL,
	event_type SMALLINT,
	transfer_direction VARGRAPHIC(255) CCSID 1200,
	start_time TIMESTAMP,
	time_taken BIGINT,
	job_id BIGINT,
	task_name SMALLINT,
	status VARGRAPHIC(255) CCSID 1200,
	source_file_name VARGRAPHIC(255) CCSID 1200,
	source_file_path VARGRAPHIC(4000) CCSID 1200,
	source_file_size BIGINT,
	source_server_host VARGRAPHIC(255) CCSID 1200,
	source_server_user VARGRAPHIC(255) CCSID 1200,
	source_resource_name VARGRAPHIC(255) CCSID 1200,
	source_protocol SMALLINT,
	destination_file_name VARGRAPHIC(255) CCSID 1200,
	destination_file_path VARGRAPHIC(4000) CCSID 1200,
	destination_file_size BIGINT,
	destination_server_host VARGRAPHIC(255) CCSID 1200,
	destination_server_user VARGRAPHIC(255) CCSID 1200,
	destination_resource_name VARGRAPHIC(255) CCSID 1200,
	destination_protocol SMALLINT,
	admin_user VARGRAPHIC(255) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	agent_id INTEGER,
	agent_name VARGRAPHIC(255) CCSID 1200,
	agent_group_id INTEGER,
	agent_group_name VARGRAPHIC(255) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_admin_log (
	entry_id INTEGER NOT NULL,
	entry_type INTEGER,
	comp_type INTEGER,
	comp_id INTEGER,
	comp_name VARGRAPHIC(255) CCSID 1200,
	admin_user_id INTEGER,
	admin_user_name VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	comp_def BLOB(2G),
	domain_id INTEGER,
	override_message VARGRAPHIC(4000) CCSID 1200,
	comp_uuid VARGRAPHIC(255) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200,
	tracking_id VARGRAPHIC(255) CCSID 1200,
	submitted_type VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_admin_log_detail (
	entry_id INTEGER,
	detail_def BLOB(2G),
	checksum VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX admin_log_detail_ix1 ON dpa_admin_log_detail (entry_id);

CREATE TABLE dpa_domain (
	domain_id INTEGER NOT NULL,
	domain_name VARGRAPHIC(255) CCSID 1200,
	domain_name_lc VARGRAPHIC(255) CCSID 1200,
	domain_desc VARGRAPHIC(4000) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	restrict_folders GRAPHIC(1) CCSID 1200,
	root_cat INTEGER,
	enabled GRAPHIC(1) CCSID 1200,
	allow_file_based_keys GRAPHIC(1) CCSID 1200,
	default_kms_vault VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (domain_id)
);
CREATE UNIQUE INDEX domain_uk1 ON dpa_domain (domain_name_lc);

CREATE TABLE dpa_domain_folder (
	domain_id INTEGER,
	df_path VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX domain_folder_ix1 ON dpa_domain_folder (domain_id);

CREATE TABLE dpa_user_domain (
	domain_id INTEGER NOT NULL,
	user_id INTEGER NOT NULL,
	PRIMARY KEY (domain_id, user_id)
);

CREATE TABLE dpa_group_domain (
	domain_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (domain_id, group_id)
);

CREATE TABLE dpa_domain_setting (
	domain_id INTEGER NOT NULL,
	setting_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	setting_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (domain_id, setting_name)
);

CREATE TABLE dpa_secure_form (
	sf_id INTEGER NOT NULL,
	sf_name VARGRAPHIC(255) CCSID 1200,
	sf_name_lc VARGRAPHIC(255) CCSID 1200,
	sf_desc DBCLOB(1G) CCSID 1200,
	sf_type INTEGER,
	title VARGRAPHIC(255) CCSID 1200,
	instructions VARGRAPHIC(4000) CCSID 1200,
	status VARGRAPHIC(255) CCSID 1200,
	public_access GRAPHIC(1) CCSID 1200,
	public_url DBCLOB(1G) CCSID 1200,
	include_branding GRAPHIC(1) CCSID 1200,
	redirect_success GRAPHIC(1) CCSID 1200,
	redirect_success_url DBCLOB(1G) CCSID 1200,
	comp_sequence INTEGER,
	comp_version INTEGER,
	domain_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	proj_loc VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	user_password VARGRAPHIC(255) CCSID 1200,
	job_name VARGRAPHIC(255) CCSID 1200,
	webclient_enabled GRAPHIC(1) CCSID 1200,
	soap_enabled GRAPHIC(1) CCSID 1200,
	rest_enabled GRAPHIC(1) CCSID 1200,
	allow_embedding VARGRAPHIC(255) CCSID 1200,
	allow_embedding_from VARGRAPHIC(4000) CCSID 1200,
	languages VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (sf_id)
);
CREATE UNIQUE INDEX secure_form_uk1 ON dpa_secure_form (sf_name_lc);

CREATE TABLE dpa_sf_comp (
	comp_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	comp_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (comp_id)
);

CREATE TABLE dpa_sf_comp_setting (
	comp_id VARGRAPHIC(255) CCSID 1200,
	comp_type VARGRAPHIC(255) CCSID 1200,
	setting_name VARGRAPHIC(255) CCSID 1200,
	setting_value VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX sf_comp_setting_ix1 ON dpa_sf_comp_setting (comp_id);

CREATE TABLE dpa_sf_comp_layout (
	sf_id INTEGER,
	comp_id VARGRAPHIC(255) CCSID 1200,
	comp_index INTEGER,
	comp_parent VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX sf_comp_layout_ix1 ON dpa_sf_comp_layout (sf_id);

CREATE TABLE dpa_sf_comp_options (
	comp_id VARGRAPHIC(255) CCSID 1200,
	option_label VARGRAPHIC(255) CCSID 1200,
	option_value VARGRAPHIC(4000) CCSID 1200,
	option_description VARGRAPHIC(255) CCSID 1200,
	option_index INTEGER,
	option_default_value GRAPHIC(1) CCSID 1200
);
CREATE INDEX sf_comp_options_ix1 ON dpa_sf_comp_options (comp_id);

CREATE TABLE dpa_sf_comp_params (
	comp_id VARGRAPHIC(255) CCSID 1200,
	param_value VARGRAPHIC(4000) CCSID 1200,
	param_index INTEGER
);
CREATE INDEX sf_comp_params_ix1 ON dpa_sf_comp_params (comp_id);

CREATE TABLE dpa_sf_web_user (
	sf_id INTEGER NOT NULL,
	user_id INTEGER NOT NULL,
	PRIMARY KEY (sf_id, user_id)
);

CREATE TABLE dpa_sf_web_group (
	group_id INTEGER NOT NULL,
	sf_id INTEGER NOT NULL,
	PRIMARY KEY (group_id, sf_id)
);

CREATE TABLE dpa_sf_proj_var (
	sf_id INTEGER NOT NULL,
	var_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	var_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (sf_id, var_name)
);

CREATE TABLE dpa_sf_payload (
	sfp_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	sf_id INTEGER,
	status VARGRAPHIC(255) CCSID 1200,
	submit_status VARGRAPHIC(255) CCSID 1200,
	sf_title VARGRAPHIC(255) CCSID 1200,
	sf_instructions VARGRAPHIC(4000) CCSID 1200,
	job_id BIGINT,
	domain_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	submitted_on TIMESTAMP,
	enc_key VARGRAPHIC(255) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (sfp_id)
);

CREATE TABLE dpa_sfp_variable (
	sfp_id VARGRAPHIC(255) CCSID 1200,
	comp_id VARGRAPHIC(255) CCSID 1200,
	comp_label VARGRAPHIC(255) CCSID 1200,
	var_name VARGRAPHIC(255) CCSID 1200,
	var_value VARGRAPHIC(4000) CCSID 1200,
	comp_type VARGRAPHIC(255) CCSID 1200,
	comp_index INTEGER,
	parent_id VARGRAPHIC(255) CCSID 1200,
	sfp_var_order INTEGER,
	parent_index INTEGER,
	data_encrypted GRAPHIC(1) CCSID 1200
);
CREATE INDEX sfp_variable_ix1 ON dpa_sfp_variable (sfp_id);

CREATE TABLE dpa_sfp_file (
	sfp_id VARGRAPHIC(255) CCSID 1200,
	comp_id VARGRAPHIC(255) CCSID 1200,
	var_name VARGRAPHIC(255) CCSID 1200,
	file_name VARGRAPHIC(255) CCSID 1200,
	file_size BIGINT,
	file_type VARGRAPHIC(255) CCSID 1200,
	file_id VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX sfp_file_ix1 ON dpa_sfp_file (sfp_id);

CREATE TABLE dpa_sfp_options (
	sfp_id VARGRAPHIC(255) CCSID 1200,
	comp_id VARGRAPHIC(255) CCSID 1200,
	var_name VARGRAPHIC(255) CCSID 1200,
	option_label VARGRAPHIC(255) CCSID 1200,
	option_value VARGRAPHIC(4000) CCSID 1200,
	sfp_var_order INTEGER
);
CREATE INDEX sfp_options_ix1 ON dpa_sfp_options (sfp_id);

CREATE TABLE dpa_template (
	template_id INTEGER NOT NULL,
	template_name VARGRAPHIC(255) CCSID 1200,
	template_name_lc VARGRAPHIC(255) CCSID 1200,
	template_desc VARGRAPHIC(4000) CCSID 1200,
	home_dir VARGRAPHIC(4000) CCSID 1200,
	restrict_to_home GRAPHIC(1) CCSID 1200,
	file_permissions INTEGER,
	login_method INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	two_factor_type VARGRAPHIC(255) CCSID 1200,
	auth_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (template_id)
);
CREATE UNIQUE INDEX template_uk1 ON dpa_template (template_name_lc);

CREATE TABLE dpa_template_group (
	template_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_template_domain (
	template_id INTEGER NOT NULL,
	domain_id INTEGER NOT NULL,
	PRIMARY KEY (template_id, domain_id)
);

CREATE TABLE dpa_template_role (
	template_id INTEGER NOT NULL,
	role_id INTEGER NOT NULL,
	PRIMARY KEY (template_id, role_id)
);

CREATE TABLE dpa_preferences (
	user_id INTEGER,
	user_type VARGRAPHIC(255) CCSID 1200,
	pref_type VARGRAPHIC(255) CCSID 1200,
	pref_name VARGRAPHIC(255) CCSID 1200,
	pref_value VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX preferences_ix1 ON dpa_preferences (user_id);

CREATE TABLE dpa_wc_brand (
	brand_id INTEGER NOT NULL,
	brand_name VARGRAPHIC(255) CCSID 1200,
	brand_name_lc VARGRAPHIC(255) CCSID 1200,
	default_brand GRAPHIC(1) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (brand_id)
);
CREATE UNIQUE INDEX wc_brand_uk1 ON dpa_wc_brand (brand_name_lc);

CREATE TABLE dpa_wc_brand_setting (
	brand_id INTEGER NOT NULL,
	setting_name VARGRAPHIC(255) CCSID 1200 NOT NULL,
	setting_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (brand_id, setting_name)
);

CREATE TABLE dpa_pass_hist (
	hist_id INTEGER NOT NULL,
	user_id INTEGER,
	pass_val VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	pass_val_alg INTEGER,
	PRIMARY KEY (hist_id)
);
CREATE INDEX pass_hist_ix1 ON dpa_pass_hist (user_id);

CREATE TABLE dpa_agent (
	agent_id INTEGER NOT NULL,
	agent_name VARGRAPHIC(255) CCSID 1200,
	agent_name_lc VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	enabled GRAPHIC(1) CCSID 1200,
	registered VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	reg_code VARGRAPHIC(255) CCSID 1200,
	upgrade_code VARGRAPHIC(255) CCSID 1200 DEFAULT 'N',
	major_version INTEGER DEFAULT 0,
	minor_version INTEGER DEFAULT 0,
	patch_version INTEGER DEFAULT 0,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	approved_by VARGRAPHIC(255) CCSID 1200,
	approved_on TIMESTAMP,
	feature_set VARGRAPHIC(255) CCSID 1200,
	alert_offline_threshold INTEGER,
	auto_resume_transfers VARGRAPHIC(255) CCSID 1200,
	auto_resume_retries INTEGER,
	auto_resume_interval INTEGER,
	PRIMARY KEY (agent_id)
);
CREATE UNIQUE INDEX agent_uk1 ON dpa_agent (domain_id, agent_name_lc);

CREATE TABLE dpa_agent_auth (
	agent_id INTEGER,
	auth_fingerprint VARGRAPHIC(255) CCSID 1200
);
CREATE UNIQUE INDEX agent_auth_uk1 ON dpa_agent_auth (auth_fingerprint);
CREATE INDEX agent_auth_ix1 ON dpa_agent_auth (agent_id);

CREATE TABLE dpa_agent_group (
	group_id INTEGER NOT NULL,
	group_name VARGRAPHIC(255) CCSID 1200,
	group_name_lc VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	enabled GRAPHIC(1) CCSID 1200,
	domain_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	alert_offline_threshold INTEGER,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX agent_group_uk1 ON dpa_agent_group (domain_id, group_name_lc);

CREATE TABLE dpa_group_agent_map (
	agent_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (agent_id, group_id)
);

CREATE TABLE dpa_agent_reg_rule (
	rule_id INTEGER NOT NULL,
	reg_code VARGRAPHIC(255) CCSID 1200,
	template_id INTEGER,
	require_approval GRAPHIC(1) CCSID 1200,
	name_pattern VARGRAPHIC(4000) CCSID 1200,
	notify_managers GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (rule_id)
);

CREATE TABLE dpa_agent_name_sequence (
	domain_id INTEGER NOT NULL,
	name_pattern VARGRAPHIC(255) CCSID 1200 NOT NULL,
	next_value INTEGER,
	PRIMARY KEY (domain_id, name_pattern)
);

CREATE TABLE dpa_agent_template (
	template_id INTEGER NOT NULL,
	template_name VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	domain_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	feature_set VARGRAPHIC(255) CCSID 1200,
	alert_offline_threshold INTEGER,
	auto_resume_transfers VARGRAPHIC(255) CCSID 1200,
	auto_resume_retries INTEGER,
	auto_resume_interval INTEGER,
	PRIMARY KEY (template_id)
);

CREATE TABLE dpa_agent_template_group (
	template_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_agent_user_perm (
	agent_id INTEGER NOT NULL,
	agent_type VARGRAPHIC(255) CCSID 1200 NOT NULL,
	user_id INTEGER NOT NULL,
	permissions INTEGER,
	PRIMARY KEY (agent_id, agent_type, user_id)
);

CREATE TABLE dpa_agent_group_perm (
	agent_id INTEGER NOT NULL,
	agent_type VARGRAPHIC(255) CCSID 1200 NOT NULL,
	group_id INTEGER NOT NULL,
	permissions INTEGER,
	PRIMARY KEY (agent_id, agent_type, group_id)
);

CREATE TABLE dpa_agent_notification (
	notif_id BIGINT NOT NULL,
	agent_id INTEGER,
	created_on TIMESTAMP,
	priority INTEGER,
	message BLOB(2G),
	send_when_disabled GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (notif_id)
);

CREATE TABLE dpa_agent_group_job (
	execution_id BIGINT NOT NULL,
	agent_group_id INTEGER,
	proj_name VARGRAPHIC(255) CCSID 1200,
	proj_folder VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	queue_priority INTEGER,
	run_priority INTEGER,
	submit_time TIMESTAMP,
	run_mode VARGRAPHIC(255) CCSID 1200,
	job_name VARGRAPHIC(255) CCSID 1200,
	submit_src VARGRAPHIC(255) CCSID 1200,
	submit_src_id INTEGER,
	submit_src_alt_id INTEGER,
	submit_src_name VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	PRIMARY KEY (execution_id)
);

CREATE TABLE dpa_comp_location (
	comp_id INTEGER NOT NULL,
	comp_type VARGRAPHIC(255) CCSID 1200 NOT NULL,
	address VARGRAPHIC(255) CCSID 1200,
	city VARGRAPHIC(255) CCSID 1200,
	state_code VARGRAPHIC(255) CCSID 1200,
	postal_code VARGRAPHIC(255) CCSID 1200,
	location_type VARGRAPHIC(255) CCSID 1200,
	country VARGRAPHIC(255) CCSID 1200,
	latitude VARGRAPHIC(255) CCSID 1200,
	longitude VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (comp_id, comp_type)
);

CREATE TABLE dpa_comp_contact (
	contact_id INTEGER NOT NULL,
	comp_id INTEGER,
	comp_type VARGRAPHIC(255) CCSID 1200,
	contact_name VARGRAPHIC(255) CCSID 1200,
	contact_phone VARGRAPHIC(255) CCSID 1200,
	contact_email VARGRAPHIC(255) CCSID 1200,
	contact_type VARGRAPHIC(255) CCSID 1200,
	primary_contact GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (contact_id)
);

CREATE TABLE dpa_country (
	country_code INTEGER NOT NULL,
	country_name VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (country_code)
);

CREATE TABLE dpa_state_province (
	state_province_code INTEGER NOT NULL,
	state_province_name VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (state_province_code)
);

CREATE TABLE dpa_state_country_map (
	country_code INTEGER NOT NULL,
	state_province_code INTEGER NOT NULL,
	PRIMARY KEY (country_code, state_province_code)
);

CREATE TABLE dpa_software_library (
	software_id INTEGER NOT NULL,
	package_code VARGRAPHIC(255) CCSID 1200,
	product_name VARGRAPHIC(255) CCSID 1200,
	product_code VARGRAPHIC(255) CCSID 1200,
	major_version INTEGER,
	minor_version INTEGER,
	patch_version INTEGER,
	release_summary VARGRAPHIC(4000) CCSID 1200,
	release_date TIMESTAMP,
	operating_system_label VARGRAPHIC(255) CCSID 1200,
	operating_system_code VARGRAPHIC(255) CCSID 1200,
	filename VARGRAPHIC(255) CCSID 1200,
	filesize BIGINT,
	checksum VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	PRIMARY KEY (software_id)
);

CREATE TABLE dpa_as2_recipient (
	as2_recipient_id INTEGER NOT NULL,
	as2_to_id VARGRAPHIC(255) CCSID 1200,
	as2_to_id_lc VARGRAPHIC(255) CCSID 1200,
	decryption_key_location VARGRAPHIC(255) CCSID 1200,
	decryption_key_name VARGRAPHIC(255) CCSID 1200,
	decryption_key_password VARGRAPHIC(255) CCSID 1200,
	decryption_alias VARGRAPHIC(255) CCSID 1200,
	default_upload_dir VARGRAPHIC(4000) CCSID 1200,
	when_file_exists INTEGER,
	keep_receipts GRAPHIC(1) CCSID 1200,
	signature_key_location VARGRAPHIC(255) CCSID 1200,
	signature_key_name VARGRAPHIC(255) CCSID 1200,
	signature_key_password VARGRAPHIC(255) CCSID 1200,
	signature_alias VARGRAPHIC(255) CCSID 1200,
	signature_alg_format VARGRAPHIC(255) CCSID 1200,
	auto_async_mdn_approval GRAPHIC(1) CCSID 1200,
	mdn_proxy_enabled GRAPHIC(1) CCSID 1200,
	require_encryption GRAPHIC(1) CCSID 1200,
	require_signature GRAPHIC(1) CCSID 1200,
	require_authentication GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (as2_recipient_id)
);
CREATE UNIQUE INDEX as2_recipient_uk1 ON dpa_as2_recipient (as2_to_id_lc);

CREATE TABLE dpa_kms_vault (
	vault_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	vault_name VARGRAPHIC(255) CCSID 1200,
	vault_name_lc VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	vault_type VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (vault_id)
);
CREATE UNIQUE INDEX kms_vault_uk1 ON dpa_kms_vault (vault_name_lc);

CREATE TABLE dpa_kms_vault_domain (
	vault_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	domain_id INTEGER NOT NULL,
	PRIMARY KEY (vault_id, domain_id)
);

CREATE TABLE dpa_kms_ssh_key (
	key_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	vault_id VARGRAPHIC(255) CCSID 1200,
	key_name VARGRAPHIC(255) CCSID 1200,
	key_name_lc VARGRAPHIC(255) CCSID 1200,
	key_type VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	comments VARGRAPHIC(4000) CCSID 1200,
	key_size INTEGER,
	algorithm VARGRAPHIC(255) CCSID 1200,
	format VARGRAPHIC(255) CCSID 1200,
	key_passphrase VARGRAPHIC(255) CCSID 1200,
	fingerprint VARGRAPHIC(255) CCSID 1200,
	key_obj BLOB(2G),
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	private_key_format VARGRAPHIC(255) CCSID 1200,
	encryption_alg VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_ssh_key_uk1 ON dpa_kms_ssh_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_wu_kms_ssh_key (
	user_id INTEGER NOT NULL,
	key_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	PRIMARY KEY (user_id, key_id)
);

CREATE TABLE dpa_kms_pgp_key (
	key_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	vault_id VARGRAPHIC(255) CCSID 1200,
	key_name VARGRAPHIC(255) CCSID 1200,
	key_name_lc VARGRAPHIC(255) CCSID 1200,
	key_type VARGRAPHIC(255) CCSID 1200,
	pgp_key VARGRAPHIC(4000) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	signing_key_size INTEGER,
	encryption_key_size INTEGER,
	algorithm VARGRAPHIC(255) CCSID 1200,
	key_passphrase VARGRAPHIC(255) CCSID 1200,
	pgp_user VARGRAPHIC(255) CCSID 1200,
	fingerprint VARGRAPHIC(255) CCSID 1200,
	expires_on TIMESTAMP,
	encryption_algorithms INTEGER,
	hash_algorithms INTEGER,
	compression_algorithms INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_pgp_key_uk1 ON dpa_kms_pgp_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_kms_pgp_key_type (
	key_id VARGRAPHIC(255) CCSID 1200,
	key_pgp_type VARGRAPHIC(255) CCSID 1200,
	key_obj BLOB(2G)
);
CREATE INDEX kms_pgp_key_type_ix1 ON dpa_kms_pgp_key_type (key_id);

CREATE TABLE dpa_kms_cert_key (
	key_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	vault_id VARGRAPHIC(255) CCSID 1200,
	key_name VARGRAPHIC(255) CCSID 1200,
	key_name_lc VARGRAPHIC(255) CCSID 1200,
	key_type VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	key_size INTEGER,
	algorithm VARGRAPHIC(255) CCSID 1200,
	key_password VARGRAPHIC(255) CCSID 1200,
	subject VARGRAPHIC(4000) CCSID 1200,
	issuer VARGRAPHIC(4000) CCSID 1200,
	expires_on TIMESTAMP,
	sha1_fingerprint VARGRAPHIC(255) CCSID 1200,
	sha512_fingerprint VARGRAPHIC(255) CCSID 1200,
	key_obj BLOB(2G),
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_cert_key_uk1 ON dpa_kms_cert_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_alert_notification (
	comp_id INTEGER NOT NULL,
	comp_type INTEGER NOT NULL,
	alert_type INTEGER NOT NULL,
	notify_managers GRAPHIC(1) CCSID 1200,
	notify_add_email GRAPHIC(1) CCSID 1200,
	add_email VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (comp_id, comp_type, alert_type)
);

CREATE TABLE dpa_agent_log (
	event_id BIGINT NOT NULL,
	event_time TIMESTAMP,
	event_type INTEGER,
	agent_id INTEGER,
	agent_name VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	system_name VARGRAPHIC(255) CCSID 1200,
	alert_sent VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_agent_alert (
	event_id BIGINT NOT NULL,
	offline_threshold INTEGER,
	alert_sent GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_addon (
	addon_id INTEGER NOT NULL,
	addon_name VARGRAPHIC(255) CCSID 1200,
	addon_desc VARGRAPHIC(4000) CCSID 1200,
	marketplace_addon GRAPHIC(1) CCSID 1200,
	addon_data BLOB(2G),
	addon_version VARGRAPHIC(255) CCSID 1200,
	enabled GRAPHIC(1) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	addon_uuid VARGRAPHIC(255) CCSID 1200,
	addon_author_acct_id VARGRAPHIC(255) CCSID 1200,
	addon_type INTEGER,
	PRIMARY KEY (addon_id)
);
CREATE UNIQUE INDEX addon_uk1 ON dpa_addon (addon_name);

CREATE TABLE dpa_mek (
	mek_id INTEGER NOT NULL,
	mek_alias VARGRAPHIC(255) CCSID 1200,
	mek_type VARGRAPHIC(255) CCSID 1200,
	mek_data VARGRAPHIC(4000) CCSID 1200,
	mek_fingerprint VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	mek_alias_lc VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (mek_id)
);
CREATE UNIQUE INDEX mek_uk1 ON dpa_mek (mek_alias_lc);

CREATE TABLE dpa_wc_link (
	link_uuid VARGRAPHIC(255) CCSID 1200 NOT NULL,
	link_type VARGRAPHIC(255) CCSID 1200,
	link_ref VARGRAPHIC(255) CCSID 1200,
	link_settings BLOB(2G),
	created_by_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	PRIMARY KEY (link_uuid)
);

CREATE TABLE dpa_ignored_package_file (
	file_hash VARGRAPHIC(255) CCSID 1200,
	file_size BIGINT,
	file_name VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX ignored_package_file_ix1 ON dpa_ignored_package_file (file_hash);

CREATE TABLE dpa_shared_file (
	sf_id INTEGER NOT NULL,
	vf_id INTEGER,
	relative_path VARGRAPHIC(4000) CCSID 1200,
	user_id INTEGER,
	sf_type VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (sf_id)
);

CREATE TABLE dpa_shared_file_user (
	user_id INTEGER NOT NULL,
	sf_id INTEGER NOT NULL,
	shared_by INTEGER,
	shared_on TIMESTAMP,
	share_name VARGRAPHIC(255) CCSID 1200,
	share_pending GRAPHIC(1) CCSID 1200,
	permissions INTEGER,
	subfolder_access GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (user_id, sf_id)
);

CREATE TABLE dpa_sms_country_codes (
	country_name VARGRAPHIC(255) CCSID 1200,
	country_name_lc VARGRAPHIC(255) CCSID 1200,
	country_code VARGRAPHIC(255) CCSID 1200,
	mask VARGRAPHIC(255) CCSID 1200
);
CREATE UNIQUE INDEX sms_country_codes_uk1 ON dpa_sms_country_codes (country_name_lc);

CREATE TABLE dpa_device_auth (
	device_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	redirect_uri DBCLOB(1G) CCSID 1200,
	code_challenge VARGRAPHIC(4000) CCSID 1200,
	auth_code VARGRAPHIC(4000) CCSID 1200,
	access_token VARGRAPHIC(4000) CCSID 1200,
	access_token_created_on TIMESTAMP,
	refresh_token DBCLOB(1G) CCSID 1200,
	refresh_token_created_on TIMESTAMP,
	auth_status VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_user_filter (
	filter_id INTEGER NOT NULL,
	filter_name VARGRAPHIC(255) CCSID 1200,
	filter_name_lc VARGRAPHIC(255) CCSID 1200,
	page_id INTEGER,
	filter_def BLOB(2G),
	user_id INTEGER,
	created_on TIMESTAMP,
	created_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (filter_id)
);
CREATE UNIQUE INDEX user_filter_uk1 ON dpa_user_filter (user_id, page_id, filter_name_lc);
CREATE INDEX user_filter_ix1 ON dpa_user_filter (user_id);

CREATE TABLE dpa_sla (
	sla_id INTEGER NOT NULL,
	sla_name VARGRAPHIC(255) CCSID 1200,
	sla_name_lc VARGRAPHIC(255) CCSID 1200,
	sla_desc VARGRAPHIC(4000) CCSID 1200,
	domain_id INTEGER,
	status VARGRAPHIC(255) CCSID 1200,
	cat_type VARGRAPHIC(255) CCSID 1200,
	cat_obj_id BIGINT,
	proj_loc VARGRAPHIC(255) CCSID 1200,
	run_user VARGRAPHIC(255) CCSID 1200,
	user_password VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (sla_id)
);
CREATE UNIQUE INDEX sla_uk1 ON dpa_sla (sla_name_lc);

CREATE TABLE dpa_sla_action (
	sla_id INTEGER,
	action_type INTEGER,
	action_def BLOB(2G)
);
CREATE INDEX sla_action_ix1 ON dpa_sla_action (sla_id);

CREATE TABLE dpa_sla_def (
	sla_id INTEGER NOT NULL,
	sla_def BLOB(2G),
	PRIMARY KEY (sla_id)
);

CREATE TABLE dpa_sla_event_log (
	event_id BIGINT NOT NULL,
	event_time TIMESTAMP,
	sla_id INTEGER,
	sla_name VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	status VARGRAPHIC(255) CCSID 1200,
	cat_type VARGRAPHIC(255) CCSID 1200,
	cat_obj_id BIGINT,
	cat_obj_name VARGRAPHIC(255) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_web_user_ext (
	entity_id INTEGER NOT NULL,
	entity_type VARGRAPHIC(255) CCSID 1200 NOT NULL,
	attribute_key VARGRAPHIC(255) CCSID 1200 NOT NULL,
	attribute_value VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (entity_id, entity_type, attribute_key)
);

CREATE TABLE dpa_addr_book (
	book_id INTEGER NOT NULL,
	book_name VARGRAPHIC(255) CCSID 1200,
	book_name_lc VARGRAPHIC(255) CCSID 1200,
	book_desc VARGRAPHIC(4000) CCSID 1200,
	book_type VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (book_id)
);
CREATE UNIQUE INDEX addr_book_uk1 ON dpa_addr_book (book_type, book_name_lc);

CREATE TABLE dpa_addr_book_contact (
	contact_id INTEGER NOT NULL,
	book_id INTEGER,
	contact_name VARGRAPHIC(255) CCSID 1200,
	contact_email VARGRAPHIC(255) CCSID 1200,
	contact_email_lc VARGRAPHIC(255) CCSID 1200,
	contact_sms_country_name VARGRAPHIC(255) CCSID 1200,
	contact_sms_phone VARGRAPHIC(255) CCSID 1200,
	contact_phone VARGRAPHIC(255) CCSID 1200,
	contact_desc VARGRAPHIC(4000) CCSID 1200,
	contact_org VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_by_type VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_by_type VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (contact_id)
);
CREATE UNIQUE INDEX addr_book_contact_uk1 ON dpa_addr_book_contact (book_id, contact_email_lc);

CREATE TABLE dpa_addr_book_con_group (
	group_id INTEGER NOT NULL,
	book_id INTEGER,
	group_name VARGRAPHIC(255) CCSID 1200,
	group_name_lc VARGRAPHIC(255) CCSID 1200,
	group_desc VARGRAPHIC(4000) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_by_type VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_by_type VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX addr_book_con_group_uk1 ON dpa_addr_book_con_group (book_id, group_name_lc);

CREATE TABLE dpa_addr_book_con_group_map (
	contact_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (contact_id, group_id)
);

CREATE TABLE dpa_addr_book_wu_map (
	book_id INTEGER NOT NULL,
	user_id INTEGER NOT NULL,
	PRIMARY KEY (book_id, user_id)
);

CREATE TABLE dpa_addr_book_wugroup_map (
	book_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (book_id, group_id)
);

CREATE TABLE dpa_system_event_map (
	system_name VARGRAPHIC(255) CCSID 1200,
	system_name_lc VARGRAPHIC(255) CCSID 1200,
	event_key INTEGER
);
CREATE INDEX system_event_map_ix1 ON dpa_system_event_map (system_name_lc);

CREATE TABLE dpa_user_fp (
	user_id INTEGER,
	fingerprint VARGRAPHIC(255) CCSID 1200
);
CREATE UNIQUE INDEX user_fp_uk1 ON dpa_user_fp (fingerprint);
CREATE INDEX user_fp_ix1 ON dpa_user_fp (user_id);

CREATE TABLE dpa_as4_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	message_id VARGRAPHIC(255) CCSID 1200,
	compressed GRAPHIC(1) CCSID 1200,
	signature_algorithm VARGRAPHIC(255) CCSID 1200,
	encryption_algorithm VARGRAPHIC(255) CCSID 1200,
	receipt_type VARGRAPHIC(255) CCSID 1200,
	receipt_signed GRAPHIC(1) CCSID 1200,
	receipt_sent GRAPHIC(1) CCSID 1200,
	from_id VARGRAPHIC(255) CCSID 1200,
	from_party_type VARGRAPHIC(255) CCSID 1200,
	from_role VARGRAPHIC(255) CCSID 1200,
	to_id VARGRAPHIC(255) CCSID 1200,
	to_party_type VARGRAPHIC(255) CCSID 1200,
	to_role VARGRAPHIC(255) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	mpc VARGRAPHIC(255) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	domain_id INTEGER,
	checksum VARGRAPHIC(255) CCSID 1200,
	file_path VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_audit_log_file (
	event_id BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	virtual_path VARGRAPHIC(4000) CCSID 1200,
	checksum VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX as4_audit_log_file_ix1 ON dpa_as4_audit_log_file (event_id);

CREATE TABLE dpa_as4_audit_log_message (
	event_id BIGINT NOT NULL,
	message_data BLOB(2G),
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_mpc (
	mpc_id INTEGER NOT NULL,
	mpc_name VARGRAPHIC(255) CCSID 1200,
	mpc_name_lc VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	mpc_description VARGRAPHIC(255) CCSID 1200,
	mpc_type VARGRAPHIC(255) CCSID 1200,
	subchannels GRAPHIC(1) CCSID 1200,
	created_on TIMESTAMP,
	created_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (mpc_id)
);
CREATE UNIQUE INDEX as4_mpc_uk1 ON dpa_as4_mpc (domain_id, mpc_name_lc);

CREATE TABLE dpa_as4_subc (
	subc_id INTEGER NOT NULL,
	subc_name VARGRAPHIC(255) CCSID 1200,
	subc_name_lc VARGRAPHIC(255) CCSID 1200,
	mpc_id INTEGER,
	user_id INTEGER,
	user_name VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (subc_id)
);

CREATE TABLE dpa_as4_mpc_entries (
	entry_id INTEGER NOT NULL,
	mpc_id INTEGER,
	body_xml_file_path VARGRAPHIC(4000) CCSID 1200,
	conversation_id VARGRAPHIC(255) CCSID 1200,
	attachment_count INTEGER,
	entry_status VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_as4_message_properties (
	entry_id INTEGER,
	property_name VARGRAPHIC(255) CCSID 1200,
	property_value VARGRAPHIC(4000) CCSID 1200,
	property_type VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX as4_message_properties_ix1 ON dpa_as4_message_properties (entry_id);

CREATE TABLE dpa_as4_subc_entries (
	entry_id INTEGER NOT NULL,
	subc_id INTEGER NOT NULL,
	entry_status VARGRAPHIC(255) CCSID 1200,
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id, subc_id)
);

CREATE TABLE dpa_as4_mpc_attachments (
	entry_id INTEGER,
	file_path VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX as4_mpc_attachments_ix1 ON dpa_as4_mpc_attachments (entry_id);

CREATE TABLE dpa_as4_partner_id (
	user_id INTEGER,
	partner_id VARGRAPHIC(255) CCSID 1200,
	partner_id_lc VARGRAPHIC(255) CCSID 1200
);
CREATE UNIQUE INDEX as4_partner_id_uk1 ON dpa_as4_partner_id (partner_id_lc);
CREATE INDEX as4_partner_id_ix1 ON dpa_as4_partner_id (user_id);

CREATE TABLE dpa_as4_fingerprint (
	user_id INTEGER,
	as4_fingerprint VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX as4_fingerprint_ix1 ON dpa_as4_fingerprint (user_id);

CREATE TABLE dpa_as4_web_user_pull (
	pull_id INTEGER NOT NULL,
	user_id INTEGER,
	mpc_id INTEGER,
	subc_id INTEGER,
	key_vault_name VARGRAPHIC(255) CCSID 1200,
	sign_message GRAPHIC(1) CCSID 1200,
	signature_algorithm VARGRAPHIC(255) CCSID 1200,
	signature_key_name VARGRAPHIC(255) CCSID 1200,
	signature_key_password VARGRAPHIC(255) CCSID 1200,
	encrypt_message GRAPHIC(1) CCSID 1200,
	encryption_algorithm VARGRAPHIC(255) CCSID 1200,
	encryption_key_name VARGRAPHIC(255) CCSID 1200,
	decryption_key_name VARGRAPHIC(255) CCSID 1200,
	decryption_key_password VARGRAPHIC(255) CCSID 1200,
	from_id VARGRAPHIC(255) CCSID 1200,
	from_party VARGRAPHIC(255) CCSID 1200,
	from_role VARGRAPHIC(255) CCSID 1200,
	to_party VARGRAPHIC(255) CCSID 1200,
	to_role VARGRAPHIC(255) CCSID 1200,
	agreement_ref VARGRAPHIC(255) CCSID 1200,
	agreement_type VARGRAPHIC(255) CCSID 1200,
	pmode VARGRAPHIC(255) CCSID 1200,
	message_service VARGRAPHIC(255) CCSID 1200,
	service_type VARGRAPHIC(255) CCSID 1200,
	message_action VARGRAPHIC(255) CCSID 1200,
	compress_message GRAPHIC(1) CCSID 1200,
	reception_awareness GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (pull_id)
);

CREATE TABLE dpa_as4_web_user_push (
	push_id INTEGER NOT NULL,
	user_id INTEGER,
	pmode_name VARGRAPHIC(255) CCSID 1200,
	pmode_name_lc VARGRAPHIC(255) CCSID 1200,
	pmode_order INTEGER,
	key_vault_name VARGRAPHIC(255) CCSID 1200,
	decryption_key_name VARGRAPHIC(255) CCSID 1200,
	decryption_key_password VARGRAPHIC(255) CCSID 1200,
	sign_message GRAPHIC(1) CCSID 1200,
	signature_algorithm VARGRAPHIC(255) CCSID 1200,
	signature_key_name VARGRAPHIC(255) CCSID 1200,
	signature_key_password VARGRAPHIC(255) CCSID 1200,
	reply_mode VARGRAPHIC(255) CCSID 1200,
	receipt_url VARGRAPHIC(4000) CCSID 1200,
	require_encryption GRAPHIC(1) CCSID 1200,
	require_signature GRAPHIC(1) CCSID 1200,
	from_party VARGRAPHIC(255) CCSID 1200,
	from_role VARGRAPHIC(255) CCSID 1200,
	to_id VARGRAPHIC(255) CCSID 1200,
	to_party VARGRAPHIC(255) CCSID 1200,
	to_role VARGRAPHIC(255) CCSID 1200,
	agreement_ref VARGRAPHIC(255) CCSID 1200,
	agreement_type VARGRAPHIC(255) CCSID 1200,
	conversation_id VARGRAPHIC(255) CCSID 1200,
	message_service VARGRAPHIC(255) CCSID 1200,
	service_type VARGRAPHIC(255) CCSID 1200,
	message_action VARGRAPHIC(255) CCSID 1200,
	upload_dir VARGRAPHIC(4000) CCSID 1200,
	when_file_exists INTEGER,
	require_auth GRAPHIC(1) CCSID 1200,
	PRIMARY KEY (push_id)
);
CREATE UNIQUE INDEX as4_web_user_push_uk1 ON dpa_as4_web_user_push (user_id, pmode_name_lc);

CREATE TABLE dpa_as4_mpc_names (
	channel_id INTEGER,
	channel_name_lc VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	channel_type VARGRAPHIC(255) CCSID 1200
);
CREATE UNIQUE INDEX as4_mpc_names_uk1 ON dpa_as4_mpc_names (domain_id, channel_name_lc);

CREATE TABLE dpa_as4_usermsg (
	message_id VARGRAPHIC(255) CCSID 1200 NOT NULL,
	domain_id INTEGER,
	key_vault_name VARGRAPHIC(255) CCSID 1200,
	rec_key_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	signature_fingerprint VARGRAPHIC(255) CCSID 1200,
	msg_type VARGRAPHIC(255) CCSID 1200,
	entry_id INTEGER,
	channel_type VARGRAPHIC(255) CCSID 1200,
	channel_id INTEGER,
	user_msg BLOB(2G),
	time_sent TIMESTAMP,
	finished_transmission GRAPHIC(1) CCSID 1200 DEFAULT '0',
	PRIMARY KEY (message_id)
);

CREATE TABLE dpa_package_cc_address (
	package_id VARGRAPHIC(255) CCSID 1200,
	cc_address BLOB(2G)
);
CREATE INDEX package_cc_address_ix1 ON dpa_package_cc_address (package_id);

CREATE TABLE dpa_package_bcc_address (
	package_id VARGRAPHIC(255) CCSID 1200,
	bcc_address BLOB(2G)
);
CREATE INDEX package_bcc_address_ix1 ON dpa_package_bcc_address (package_id);

CREATE TABLE dpa_pesit_ptr (
	partner_id INTEGER NOT NULL,
	user_id INTEGER,
	preconnect_id VARGRAPHIC(255) CCSID 1200,
	preconnect_password VARGRAPHIC(255) CCSID 1200,
	preconnect_pwd_alg INTEGER,
	requester_id VARGRAPHIC(255) CCSID 1200,
	requester_password VARGRAPHIC(255) CCSID 1200,
	requester_pwd_alg INTEGER,
	restart_supported GRAPHIC(1) CCSID 1200,
	sync_window INTEGER,
	sync_interval INTEGER,
	requester_id_lc VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX pesit_ptr_uk1 ON dpa_pesit_ptr (requester_id_lc);

CREATE TABLE dpa_pesit_file_tmp (
	file_tmp_id INTEGER NOT NULL,
	file_tmp_name VARGRAPHIC(255) CCSID 1200,
	file_tmp_name_lc VARGRAPHIC(255) CCSID 1200,
	domain_id INTEGER,
	file_tmp_desc VARGRAPHIC(4000) CCSID 1200,
	transfer_type VARGRAPHIC(255) CCSID 1200,
	file_path VARGRAPHIC(4000) CCSID 1200,
	maximum_block_length INTEGER,
	record_length INTEGER,
	data_encoding_type VARGRAPHIC(255) CCSID 1200,
	compression_type VARGRAPHIC(255) CCSID 1200,
	storage_unit_type VARGRAPHIC(255) CCSID 1200,
	record_format_type VARGRAPHIC(255) CCSID 1200,
	file_structure_type VARGRAPHIC(255) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	file_label VARGRAPHIC(255) CCSID 1200,
	free_text VARGRAPHIC(4000) CCSID 1200,
	PRIMARY KEY (file_tmp_id)
);
CREATE UNIQUE INDEX pesit_file_tmp_uk1 ON dpa_pesit_file_tmp (file_tmp_name_lc);

CREATE TABLE dpa_pesit_file_tmp_ptr (
	partner_id INTEGER NOT NULL,
	file_tmp_id INTEGER NOT NULL,
	PRIMARY KEY (partner_id, file_tmp_id)
);

CREATE TABLE dpa_pesit_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARGRAPHIC(255) CCSID 1200,
	local_ip VARGRAPHIC(255) CCSID 1200,
	local_port INTEGER,
	remote_ip VARGRAPHIC(255) CCSID 1200,
	remote_port INTEGER,
	session_id VARGRAPHIC(255) CCSID 1200,
	user_name VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	remarks VARGRAPHIC(4000) CCSID 1200,
	system_name VARGRAPHIC(255) CCSID 1200,
	user_id INTEGER,
	domain_id INTEGER,
	preconnect_id VARGRAPHIC(255) CCSID 1200,
	requester_id VARGRAPHIC(255) CCSID 1200,
	server_id VARGRAPHIC(255) CCSID 1200,
	transfer_id INTEGER,
	application_name VARGRAPHIC(255) CCSID 1200,
	priority VARGRAPHIC(255) CCSID 1200,
	user_message DBCLOB(1G) CCSID 1200,
	max_message_length INTEGER,
	data_encoding VARGRAPHIC(255) CCSID 1200,
	compression_type VARGRAPHIC(255) CCSID 1200,
	storage_unit VARGRAPHIC(255) CCSID 1200,
	record_format VARGRAPHIC(255) CCSID 1200,
	record_length INTEGER,
	local_file_structure VARGRAPHIC(255) CCSID 1200,
	local_translation_table_id VARGRAPHIC(255) CCSID 1200,
	error_code INTEGER,
	phase VARGRAPHIC(255) CCSID 1200,
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_login_method_saml_filter (
	method_id INTEGER,
	pattern_type VARGRAPHIC(255) CCSID 1200,
	attribute_pattern VARGRAPHIC(4000) CCSID 1200,
	attribute_name VARGRAPHIC(255) CCSID 1200,
	filter_type VARGRAPHIC(255) CCSID 1200
);
CREATE INDEX login_method_saml_filt_ix1 ON dpa_login_method_saml_filter (method_id);

CREATE TABLE dpa_partner (
	partner_id INTEGER NOT NULL,
	partner_name VARGRAPHIC(255) CCSID 1200,
	partner_name_lc VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	created_on TIMESTAMP,
	created_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX partner_uk1 ON dpa_partner (partner_name_lc);

CREATE TABLE dpa_partner_metadata (
	partner_id INTEGER,
	key_prefix VARGRAPHIC(255) CCSID 1200,
	meta_data BLOB(2G)
);
CREATE INDEX partner_metadata_ix1 ON dpa_partner_metadata (partner_id);

CREATE TABLE dpa_partner_domain (
	domain_id INTEGER NOT NULL,
	partner_id INTEGER NOT NULL,
	PRIMARY KEY (domain_id, partner_id)
);

CREATE TABLE dpa_pesit_identification (
	identification_id INTEGER NOT NULL,
	server_id VARGRAPHIC(255) CCSID 1200,
	server_id_lc VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (identification_id)
);
CREATE UNIQUE INDEX pesit_identification_uk1 ON dpa_pesit_identification (server_id_lc);

CREATE TABLE dpa_username (
	user_id INTEGER,
	user_type VARGRAPHIC(255) CCSID 1200,
	alias VARGRAPHIC(255) CCSID 1200,
	alias_lc VARGRAPHIC(255) CCSID 1200
);
CREATE UNIQUE INDEX username_uk1 ON dpa_username (user_type, alias_lc);
CREATE INDEX username_ix1 ON dpa_username (user_id);

CREATE TABLE dpa_admin_api_key (
	api_key_id INTEGER NOT NULL,
	user_id INTEGER,
	api_key_name VARGRAPHIC(255) CCSID 1200,
	api_key_name_lc VARGRAPHIC(255) CCSID 1200,
	description VARGRAPHIC(4000) CCSID 1200,
	api_key VARGRAPHIC(255) CCSID 1200,
	api_key_created_on TIMESTAMP,
	expires_on TIMESTAMP,
	api_key_created_by VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (api_key_id)
);
CREATE UNIQUE INDEX admin_api_key_uk1 ON dpa_admin_api_key (user_id, api_key_name_lc);

CREATE TABLE dpa_user_key (
	user_id INTEGER NOT NULL,
	secret_key VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_partner_document (
	document_id INTEGER NOT NULL,
	partner_id INTEGER,
	document_name VARGRAPHIC(255) CCSID 1200,
	document_name_lc VARGRAPHIC(255) CCSID 1200,
	document_desc VARGRAPHIC(4000) CCSID 1200,
	enabled GRAPHIC(1) CCSID 1200,
	created_by VARGRAPHIC(255) CCSID 1200,
	created_on TIMESTAMP,
	modified_by VARGRAPHIC(255) CCSID 1200,
	modified_on TIMESTAMP,
	prod_test_indicator VARGRAPHIC(255) CCSID 1200,
	usage_indicator VARGRAPHIC(255) CCSID 1200,
	addon_uuid VARGRAPHIC(255) CCSID 1200,
	gs_local_partner_id VARGRAPHIC(255) CCSID 1200,
	gs_remote_partner_id VARGRAPHIC(255) CCSID 1200,
	document_data BLOB(2G),
	PRIMARY KEY (document_id)
);
CREATE UNIQUE INDEX partner_document_uk1 ON dpa_partner_document (partner_id, document_name_lc);

CREATE TABLE dpa_content_scan_log (
	event_id BIGINT NOT NULL,
	file_id SMALLINT,
	domain_id INTEGER,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken BIGINT,
	status VARGRAPHIC(255) CCSID 1200,
	command INTEGER,
	event_type INTEGER,
	service SMALLINT,
	file_name VARGRAPHIC(255) CCSID 1200,
	file_path VARGRAPHIC(4000) CCSID 1200,
	file_size BIGINT,
	unreachable GRAPHIC(1) CCSID 1200,
	scanner_status_code INTEGER,
	http_status_code INTEGER,
	remarks VARGRAPHIC(4000) CCSID 1200,
	scan_info BLOB(2G),
	indexed VARGRAPHIC(255) CCSID 1200 DEFAULT '0',
	checksum VARGRAPHIC(255) CCSID 1200,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_processed_edi_data (
	process_id BIGINT NOT NULL,
	partner_id INTEGER,
	interchange_control_num INTEGER,
	process_date TIMESTAMP,
	interchange_date TIMESTAMP,
	job_id BIGINT,
	PRIMARY KEY (process_id)
);

CREATE TABLE dpa_edi_control_number (
	process_id BIGINT,
	group_control_number INTEGER
);
CREATE INDEX edi_control_number_ix1 ON dpa_edi_control_number (process_id);

CREATE TABLE dpa_global_log_value (
	log_id INTEGER,
	log_key VARGRAPHIC(255) CCSID 1200,
	log_value VARGRAPHIC(4000) CCSID 1200
);
CREATE INDEX global_log_value_ix1 ON dpa_global_log_value (log_id);

