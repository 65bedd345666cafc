-- Tables of the server's database for Oracle, national character columns.
-- Read by SQLScriptParser: statements end with a semicolon; comments are dropped.
-- Keep in step with the scripts of the other database types and with TableDefs.

CREATE TABLE dpa_sequence (
	sequence_name NVARCHAR2(255) NOT NULL,
	next_value NUMBER(10),
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_setting (
	setting_name NVARCHAR2(255) NOT NULL,
	setting_value NVARCHAR2(2000),
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_setting_obj (
	setting_name NVARCHAR2(255) NOT NULL,
	setting_obj BLOB,
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_ghttps_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	remarks NVARCHAR2(2000),
	package_id NVARCHAR2(255),
	recipient_email NVARCHAR2(255),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	virtual_path NVARCHAR2(2000),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	payload_id NVARCHAR2(255),
	sms_phone NVARCHAR2(255),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftp_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	remarks NVARCHAR2(2000),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	virtual_path NVARCHAR2(2000),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftps_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	remarks NVARCHAR2(2000),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	virtual_path NVARCHAR2(2000),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gofast_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	remarks NVARCHAR2(2000),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	virtual_path NVARCHAR2(2000),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gsftp_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	remarks NVARCHAR2(2000),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	virtual_path NVARCHAR2(2000),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_user (
	user_id NUMBER(10) NOT NULL,
	user_name NVARCHAR2(255),
	user_name_lc NVARCHAR2(255),
	user_desc NVARCHAR2(2000),
	user_pass NVARCHAR2(255),
	user_email NVARCHAR2(255),
	enabled NCHAR(1),
	sys_user NCHAR(1),
	last_login_date TIMESTAMP,
	home_dir NVARCHAR2(2000),
	restrict_to_home NCHAR(1),
	file_permissions NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	login_method NUMBER(10),
	user_pass_alg NUMBER(10),
	pwd_changed_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	two_factor_type NVARCHAR2(255),
	totp_secret NVARCHAR2(255),
	user_phone NVARCHAR2(255),
	sms_country_name NVARCHAR2(255),
	mobile_phone NVARCHAR2(255),
	auth_type NVARCHAR2(255),
	san_dn_validations NUMBER(10),
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX user_uk1 ON dpa_user (user_name_lc);

CREATE TABLE dpa_group (
	group_id NUMBER(10) NOT NULL,
	group_name NVARCHAR2(255),
	group_name_lc NVARCHAR2(255),
	group_desc NVARCHAR2(2000),
	sys_group NCHAR(1),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	login_method_id NUMBER(10),
	ldap_group_dn NVARCHAR2(2000),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX group_uk1 ON dpa_group (group_name_lc);

CREATE TABLE dpa_role (
	role_id NUMBER(10) NOT NULL,
	role_name NVARCHAR2(255),
	role_desc NVARCHAR2(2000),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	iam_policy BLOB,
	role_type NUMBER(10),
	object_id NUMBER(10),
	PRIMARY KEY (role_id)
);

CREATE TABLE dpa_user_role (
	user_id NUMBER(10) NOT NULL,
	role_id NUMBER(10) NOT NULL,
	PRIMARY KEY (user_id, role_id)
);

CREATE TABLE dpa_user_group (
	user_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_group_role (
	group_id NUMBER(10) NOT NULL,
	role_id NUMBER(10) NOT NULL,
	PRIMARY KEY (group_id, role_id)
);

CREATE TABLE dpa_web_user (
	user_id NUMBER(10) NOT NULL,
	user_name NVARCHAR2(255),
	user_name_lc NVARCHAR2(255),
	user_fname NVARCHAR2(255),
	user_lname NVARCHAR2(255),
	user_desc NVARCHAR2(2000),
	user_email NVARCHAR2(255),
	user_org NVARCHAR2(255),
	user_phone NVARCHAR2(255),
	user_pass NVARCHAR2(255),
	ghttps_auth_type NVARCHAR2(255),
	gftps_auth_type NVARCHAR2(255),
	gsftp_auth_type NVARCHAR2(255),
	enabled NCHAR(1),
	expires_on TIMESTAMP,
	pwd_exp_interval NUMBER(10),
	pwd_changed_on TIMESTAMP,
	force_pwd_change NCHAR(1),
	service_permissions NUMBER(10),
	last_login_date TIMESTAMP,
	login_attempts NUMBER(10) DEFAULT 0,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	ip_filter_enabled NCHAR(1),
	ip_filter_type NVARCHAR2(255),
	login_method NUMBER(10),
	inactive_days NUMBER(10),
	gftpes_auth_type NVARCHAR2(255),
	ftpes_fingerprint NVARCHAR2(255),
	ftps_fingerprint NVARCHAR2(255),
	change_password_permission NCHAR(1),
	as2_id NVARCHAR2(255),
	as2_signature_alias NVARCHAR2(255),
	as2_upload_dir NVARCHAR2(2000),
	as2_when_file_exist NUMBER(10),
	as2_require_encryption NVARCHAR2(255),
	as2_require_signature NVARCHAR2(255),
	as2_mdn_approval NVARCHAR2(255),
	secure_mail_permission NUMBER(10),
	approved NCHAR(1),
	approved_by NVARCHAR2(255),
	approved_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	max_sessions NUMBER(10),
	invite_user_permission NCHAR(1),
	invited_by NVARCHAR2(255),
	invited_on TIMESTAMP,
	limit_time NUMBER(10),
	limit_time_start NVARCHAR2(255),
	limit_time_end NVARCHAR2(255),
	limit_days NUMBER(10),
	limit_days_of_week NUMBER(10),
	view_activity_permission NCHAR(1),
	user_pass_alg NUMBER(10),
	uek NVARCHAR2(255),
	uek_iv NVARCHAR2(255),
	go_drive_permission NCHAR(1),
	gd_access NVARCHAR2(255),
	secure_folder_permission NCHAR(1),
	gd_limit_space NVARCHAR2(255),
	gd_disk_quota NUMBER(10),
	gd_disk_quota_unit NVARCHAR2(255),
	gd_lic_activation TIMESTAMP,
	as2_require_authentication NVARCHAR2(255),
	gas2_auth_type NVARCHAR2(255),
	as2_fingerprint NVARCHAR2(255),
	past_expiration NCHAR(1),
	as2_mdn_signature_alg_format NVARCHAR2(255),
	ghttps_two_factor_type NVARCHAR2(255),
	gofast_auth_type NVARCHAR2(255),
	gofast_fingerprint NVARCHAR2(255),
	domain_id NUMBER(10),
	secure_form_permission NCHAR(1),
	as2_signature_key_location NVARCHAR2(255),
	as2_signature_key_vault_name NVARCHAR2(255),
	as2_signature_key_name NVARCHAR2(255),
	certificate_key_location NVARCHAR2(255),
	certificate_key_vault_name NVARCHAR2(255),
	gd_link_permission NCHAR(1),
	totp_secret NVARCHAR2(255),
	sms_country_name NVARCHAR2(255),
	mobile_phone NVARCHAR2(255),
	personal_address_book NCHAR(1),
	address_book_restriction NCHAR(1),
	sm_lic_activation TIMESTAMP,
	pesit_auth_type NVARCHAR2(255),
	pesit_fingerprint NVARCHAR2(255),
	pesit_enabled NCHAR(1),
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX web_user_uk1 ON dpa_web_user (user_name_lc);

CREATE TABLE dpa_web_group (
	group_id NUMBER(10) NOT NULL,
	group_name NVARCHAR2(255),
	group_name_lc NVARCHAR2(255),
	group_desc NVARCHAR2(2000),
	sys_group NCHAR(1),
	service_permissions NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	change_password_permission NCHAR(1),
	secure_mail_permission NUMBER(10),
	invite_user_permission NCHAR(1),
	view_activity_permission NCHAR(1),
	login_method_id NUMBER(10),
	ldap_group_dn NVARCHAR2(2000),
	go_drive_permission NCHAR(1),
	gd_access NVARCHAR2(255),
	secure_folder_permission NCHAR(1),
	gd_limit_space NVARCHAR2(255),
	gd_disk_quota NUMBER(10),
	gd_disk_quota_unit NVARCHAR2(255),
	domain_id NUMBER(10),
	secure_form_permission NCHAR(1),
	gd_link_permission NCHAR(1),
	personal_address_book NCHAR(1),
	address_book_restriction NCHAR(1),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX web_group_uk1 ON dpa_web_group (group_name_lc);

CREATE TABLE dpa_web_user_group (
	user_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_res_type (
	type_code NVARCHAR2(255) NOT NULL,
	type_name NVARCHAR2(255),
	type_desc NVARCHAR2(2000),
	display_order NUMBER(10),
	bean_class NVARCHAR2(255),
	small_icon NVARCHAR2(255),
	large_icon NVARCHAR2(255),
	agent_type NCHAR(1),
	PRIMARY KEY (type_code)
);

CREATE TABLE dpa_resource (
	res_id NUMBER(10) NOT NULL,
	res_type NVARCHAR2(255),
	res_name NVARCHAR2(255),
	res_name_lc NVARCHAR2(255),
	res_desc NVARCHAR2(2000),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	res_addon_uuid NVARCHAR2(255),
	PRIMARY KEY (res_id)
);
CREATE UNIQUE INDEX resource_uk1 ON dpa_resource (res_type, res_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_res_obj (
	res_id NUMBER(10) NOT NULL,
	res_obj BLOB,
	PRIMARY KEY (res_id)
);

CREATE TABLE dpa_event_type (
	event_type_id NUMBER(10) NOT NULL,
	event_type_name NVARCHAR2(255),
	event_type_desc NVARCHAR2(2000),
	triggers_allowed NCHAR(1),
	PRIMARY KEY (event_type_id)
);

CREATE TABLE dpa_trigger (
	trg_id NUMBER(10) NOT NULL,
	trg_name NVARCHAR2(255),
	trg_name_lc NVARCHAR2(255),
	trg_desc NVARCHAR2(2000),
	trg_status NVARCHAR2(255),
	trg_stop_processing NCHAR(1),
	event_type_id NUMBER(10),
	priority NUMBER(10),
	service NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	domain_id NUMBER(10),
	proj_loc NVARCHAR2(255),
	run_user NVARCHAR2(255),
	user_password NVARCHAR2(255),
	PRIMARY KEY (trg_id)
);
CREATE UNIQUE INDEX trigger_uk1 ON dpa_trigger (event_type_id, trg_name_lc);

CREATE TABLE dpa_trigger_log (
	trg_event_id NUMBER(19) NOT NULL,
	trg_id NUMBER(10) NOT NULL,
	service NUMBER(5),
	trg_name NVARCHAR2(255),
	event_type_id NUMBER(10),
	status NVARCHAR2(255),
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken NUMBER(19),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	PRIMARY KEY (trg_event_id, trg_id)
);

CREATE TABLE dpa_trigger_log_detail (
	trg_event_id NUMBER(19),
	trg_id NUMBER(10),
	log_time TIMESTAMP,
	severity NVARCHAR2(255),
	remarks NVARCHAR2(2000),
	checksum NVARCHAR2(255)
);
CREATE INDEX trigger_log_detail_ix1 ON dpa_trigger_log_detail (trg_event_id);

CREATE TABLE dpa_trigger_action (
	trg_id NUMBER(10),
	action_type NUMBER(5),
	action_obj BLOB
);
CREATE INDEX trigger_action_ix1 ON dpa_trigger_action (trg_id);

CREATE TABLE dpa_att_data_type (
	type_name NVARCHAR2(255) NOT NULL,
	type_desc NVARCHAR2(2000),
	PRIMARY KEY (type_name)
);

CREATE TABLE dpa_attribute (
	att_id NUMBER(10) NOT NULL,
	att_name NVARCHAR2(255),
	data_type NVARCHAR2(255),
	att_desc NVARCHAR2(2000),
	sort_order NUMBER(10),
	PRIMARY KEY (att_id)
);

CREATE TABLE dpa_expression (
	exp_id NUMBER(10) NOT NULL,
	exp_name NVARCHAR2(255),
	exp_desc NVARCHAR2(2000),
	PRIMARY KEY (exp_id)
);

CREATE TABLE dpa_trigger_condition (
	trg_id NUMBER(10),
	att_id NUMBER(10),
	exp_id NUMBER(10),
	cond_value NVARCHAR2(2000),
	open_paren NVARCHAR2(255),
	close_paren NVARCHAR2(255),
	operand NVARCHAR2(255),
	priority NUMBER(10)
);
CREATE INDEX trigger_condition_ix1 ON dpa_trigger_condition (trg_id);

CREATE TABLE dpa_att_evt_map (
	event_type_id NUMBER(10) NOT NULL,
	att_id NUMBER(10) NOT NULL,
	PRIMARY KEY (event_type_id, att_id)
);

CREATE TABLE dpa_type_exp_map (
	type_name NVARCHAR2(255) NOT NULL,
	exp_id NUMBER(10) NOT NULL,
	PRIMARY KEY (type_name, exp_id)
);

CREATE TABLE dpa_ip_filter (
	entry_id NUMBER(10) NOT NULL,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	entry_label NVARCHAR2(255),
	entry_def NVARCHAR2(2000),
	entry_type NVARCHAR2(255),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_ip_filter_cidr (
	entry_id NUMBER(10),
	cidr NVARCHAR2(255)
);
CREATE INDEX ip_filter_cidr_ix1 ON dpa_ip_filter_cidr (entry_id);

CREATE TABLE dpa_web_user_ip_filter (
	user_id NUMBER(10),
	entry_def NVARCHAR2(2000)
);
CREATE INDEX web_user_ip_filter_ix1 ON dpa_web_user_ip_filter (user_id);

CREATE TABLE dpa_web_user_cidr (
	user_id NUMBER(10),
	cidr NVARCHAR2(255)
);
CREATE INDEX web_user_cidr_ix1 ON dpa_web_user_cidr (user_id);

CREATE TABLE dpa_login_method (
	method_id NUMBER(10) NOT NULL,
	method_name NVARCHAR2(255),
	method_name_lc NVARCHAR2(255),
	method_desc NVARCHAR2(2000),
	method_type NVARCHAR2(255),
	editable NCHAR(1),
	created_on TIMESTAMP,
	created_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	visible NCHAR(1),
	last_sync_on TIMESTAMP,
	next_sync_on TIMESTAMP,
	user_type NVARCHAR2(255),
	PRIMARY KEY (method_id)
);
CREATE UNIQUE INDEX login_method_uk1 ON dpa_login_method (method_name_lc);

CREATE TABLE dpa_login_method_setting (
	method_id NUMBER(10) NOT NULL,
	setting_name NVARCHAR2(255) NOT NULL,
	setting_value NVARCHAR2(2000),
	PRIMARY KEY (method_id, setting_name)
);

CREATE TABLE dpa_web_user_template (
	template_id NUMBER(10) NOT NULL,
	template_name NVARCHAR2(255),
	template_name_lc NVARCHAR2(255),
	template_desc NVARCHAR2(2000),
	ghttps_auth_type NVARCHAR2(255),
	gftps_auth_type NVARCHAR2(255),
	gsftp_auth_type NVARCHAR2(255),
	pwd_exp_interval NUMBER(10),
	force_pwd_change NCHAR(1),
	service_permissions NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	ip_filter_enabled NCHAR(1),
	ip_filter_type NVARCHAR2(255),
	generate_pwd NCHAR(1),
	display_pwd NCHAR(1),
	email_pwd NCHAR(1),
	expires_after NUMBER(10),
	login_method NUMBER(10),
	inactive_days NUMBER(10),
	gftpes_auth_type NVARCHAR2(255),
	change_password_permission NCHAR(1),
	as2_upload_dir NVARCHAR2(2000),
	as2_when_file_exist NUMBER(10),
	as2_require_encryption NVARCHAR2(255),
	as2_require_signature NVARCHAR2(255),
	as2_mdn_approval NVARCHAR2(255),
	secure_mail_permission NUMBER(10),
	max_sessions NUMBER(10),
	invite_user_permission NCHAR(1),
	limit_time NUMBER(10),
	limit_time_start NVARCHAR2(255),
	limit_time_end NVARCHAR2(255),
	limit_days NUMBER(10),
	limit_days_of_week NUMBER(10),
	view_activity_permission NCHAR(1),
	go_drive_permission NCHAR(1),
	gd_access NVARCHAR2(255),
	secure_folder_permission NCHAR(1),
	gd_limit_space NVARCHAR2(255),
	gd_disk_quota NUMBER(10),
	gd_disk_quota_unit NVARCHAR2(255),
	as2_require_authentication NVARCHAR2(255),
	gas2_auth_type NVARCHAR2(255),
	as2_mdn_signature_alg_format NVARCHAR2(255),
	ghttps_two_factor_type NVARCHAR2(255),
	gofast_auth_type NVARCHAR2(255),
	domain_id NUMBER(10),
	secure_form_permission NCHAR(1),
	certificate_key_location NVARCHAR2(255),
	certificate_key_vault_name NVARCHAR2(255),
	as2_signature_key_location NVARCHAR2(255),
	as2_signature_key_vault_name NVARCHAR2(255),
	gd_link_permission NCHAR(1),
	personal_address_book NCHAR(1),
	address_book_restriction NCHAR(1),
	pesit_auth_type NVARCHAR2(255),
	PRIMARY KEY (template_id)
);
CREATE UNIQUE INDEX web_user_template_uk1 ON dpa_web_user_template (template_name_lc);

CREATE TABLE dpa_web_user_template_group (
	template_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_web_user_template_ip_fltr (
	template_id NUMBER(10),
	entry_def NVARCHAR2(2000)
);
CREATE INDEX web_user_template_ip_f_ix1 ON dpa_web_user_template_ip_fltr (template_id);

CREATE TABLE dpa_wu_pass_hist (
	hist_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	pass_val NVARCHAR2(255),
	created_on TIMESTAMP,
	pass_val_alg NUMBER(10),
	PRIMARY KEY (hist_id)
);
CREATE INDEX wu_pass_hist_ix1 ON dpa_wu_pass_hist (user_id);

CREATE TABLE dpa_wu_https_fp (
	user_id NUMBER(10),
	https_fingerprint NVARCHAR2(255)
);
CREATE INDEX wu_https_fp_ix1 ON dpa_wu_https_fp (user_id);

CREATE TABLE dpa_wu_fp_req (
	user_id NUMBER(10),
	token NVARCHAR2(255) NOT NULL,
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_user_prefs (
	user_id NUMBER(10) NOT NULL,
	prefs_obj BLOB,
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_as2_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	remarks NVARCHAR2(2000),
	message_id NVARCHAR2(255),
	mic NVARCHAR2(255),
	mic_algorithm NVARCHAR2(255),
	signature_algorithm NVARCHAR2(255),
	encryption_algorithm NVARCHAR2(255),
	compressed NCHAR(1),
	mdn_type NVARCHAR2(255),
	mdn_signed NCHAR(1),
	mdn_sent NCHAR(1),
	subject NVARCHAR2(2000),
	from_id NVARCHAR2(255),
	to_id NVARCHAR2(255),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as2_audit_log_file (
	event_id NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	virtual_path NVARCHAR2(2000),
	checksum NVARCHAR2(255)
);
CREATE INDEX as2_audit_log_file_ix1 ON dpa_as2_audit_log_file (event_id);

CREATE TABLE dpa_as2_audit_log_header (
	event_id NUMBER(19),
	header_name NVARCHAR2(255),
	header_value NVARCHAR2(2000),
	checksum NVARCHAR2(255)
);
CREATE INDEX as2_audit_log_header_ix1 ON dpa_as2_audit_log_header (event_id);

CREATE TABLE dpa_as2_audit_log_mdn (
	event_id NUMBER(19) NOT NULL,
	mdn_data BLOB,
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_registration_rule (
	rule_order NUMBER(10) NOT NULL,
	rule_domain NVARCHAR2(255),
	allowed NVARCHAR2(255),
	template_id NUMBER(10),
	requires_approval NUMBER(10),
	notify_managers NCHAR(1),
	sys_rule NCHAR(1),
	email_as_user_name NCHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_wu_reg_req (
	token NVARCHAR2(255) NOT NULL,
	email NVARCHAR2(255),
	created_on TIMESTAMP,
	invited_by NVARCHAR2(255),
	virtual_file_id NUMBER(10),
	recipient_id NVARCHAR2(255),
	user_id NUMBER(10),
	verification_code NVARCHAR2(255),
	invited_by_id NUMBER(10),
	gdi_id NUMBER(10),
	gdi_role_id NUMBER(10),
	gdi_shared_name NVARCHAR2(255),
	sf_id NUMBER(10),
	sf_permissions NUMBER(10),
	sf_name NVARCHAR2(255),
	sf_subfolder_access NCHAR(1),
	PRIMARY KEY (token)
);

CREATE TABLE dpa_package (
	package_id NVARCHAR2(255) NOT NULL,
	package_status NVARCHAR2(255),
	send_status NVARCHAR2(255),
	from_address NVARCHAR2(255),
	to_address_abbr NVARCHAR2(255),
	subject NVARCHAR2(2000),
	protection_level NVARCHAR2(255),
	password_generation NVARCHAR2(255),
	package_password NVARCHAR2(255),
	send_password NVARCHAR2(255),
	max_downloads NUMBER(10),
	expires_after_days NUMBER(10),
	expires_on TIMESTAMP,
	send_copy NCHAR(1),
	notify_when_read NCHAR(1),
	package_size NUMBER(19),
	files_purged NCHAR(1) DEFAULT '0',
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	sent_on TIMESTAMP,
	inactivated_on TIMESTAMP,
	enc_key NVARCHAR2(255),
	reply_allowed NCHAR(1),
	parent_package_id NVARCHAR2(255),
	ran_before_triggers NCHAR(1),
	denial_reason NVARCHAR2(2000),
	domain_id NUMBER(10),
	template_name NVARCHAR2(255),
	package_type NVARCHAR2(255),
	cc_address_abbr NVARCHAR2(255),
	bcc_address_abbr NVARCHAR2(255),
	PRIMARY KEY (package_id)
);

CREATE TABLE dpa_package_to_address (
	package_id NVARCHAR2(255),
	to_address BLOB
);
CREATE INDEX package_to_address_ix1 ON dpa_package_to_address (package_id);

CREATE TABLE dpa_package_message (
	package_id NVARCHAR2(255),
	message BLOB
);
CREATE INDEX package_message_ix1 ON dpa_package_message (package_id);

CREATE TABLE dpa_package_file (
	file_id NUMBER(10) NOT NULL,
	package_id NVARCHAR2(255),
	file_name NVARCHAR2(255),
	file_size NUMBER(19),
	created_on TIMESTAMP,
	stubbed NCHAR(1),
	PRIMARY KEY (file_id)
);
CREATE INDEX package_file_ix1 ON dpa_package_file (package_id);

CREATE TABLE dpa_package_recipient (
	recipient_id NVARCHAR2(255) NOT NULL,
	email_address NVARCHAR2(255),
	recipient_name NVARCHAR2(255),
	package_id NVARCHAR2(255),
	status NVARCHAR2(255),
	send_attempts NUMBER(10),
	sent_on TIMESTAMP,
	read_notification_sent_on TIMESTAMP,
	user_id NUMBER(10),
	inbox_status NVARCHAR2(255),
	sms_phone NVARCHAR2(255),
	recipient_type NVARCHAR2(255),
	PRIMARY KEY (recipient_id)
);
CREATE INDEX package_recipient_ix1 ON dpa_package_recipient (package_id);

CREATE TABLE dpa_package_recipient_fldwnld (
	recipient_id NVARCHAR2(255) NOT NULL,
	file_id NUMBER(10) NOT NULL,
	download_count NUMBER(10) DEFAULT 0,
	PRIMARY KEY (recipient_id, file_id)
);

CREATE TABLE dpa_system_blacklist (
	ip_address NVARCHAR2(255) NOT NULL,
	reason_code NVARCHAR2(255),
	remarks NVARCHAR2(2000),
	created_on TIMESTAMP,
	expires_on NUMBER(19),
	PRIMARY KEY (ip_address)
);

CREATE TABLE dpa_virtual_file (
	vf_id NUMBER(10) NOT NULL,
	vf_parent_id NUMBER(10),
	vf_alias NVARCHAR2(255),
	vf_path NVARCHAR2(2000),
	vf_desc NVARCHAR2(2000),
	vf_type NVARCHAR2(255),
	vf_file_permissions NUMBER(10),
	vf_folder_permissions NUMBER(10),
	vf_apply_to_subfolders NCHAR(1),
	vf_disk_quota_option NVARCHAR2(255),
	vf_disk_quota_size NUMBER(10),
	vf_disk_quota_unit NVARCHAR2(255),
	PRIMARY KEY (vf_id)
);

CREATE TABLE dpa_virtual_file_user (
	user_id NUMBER(10) NOT NULL,
	vf_id NUMBER(10) NOT NULL,
	PRIMARY KEY (user_id, vf_id)
);

CREATE TABLE dpa_virtual_file_group (
	group_id NUMBER(10) NOT NULL,
	vf_id NUMBER(10) NOT NULL,
	PRIMARY KEY (group_id, vf_id)
);

CREATE TABLE dpa_virtual_file_template (
	template_id NUMBER(10) NOT NULL,
	vf_id NUMBER(10) NOT NULL,
	PRIMARY KEY (template_id, vf_id)
);

CREATE TABLE dpa_active_system (
	system_name NVARCHAR2(255) NOT NULL,
	system_name_lc NVARCHAR2(255),
	system_address NVARCHAR2(255),
	system_port NUMBER(10),
	system_updated_on TIMESTAMP,
	system_role NVARCHAR2(255),
	job_ready_status NCHAR(1) DEFAULT '0',
	PRIMARY KEY (system_name)
);
CREATE UNIQUE INDEX active_system_uk1 ON dpa_active_system (system_name_lc);

CREATE TABLE dpa_audit_log_event_filter (
	filter_id NUMBER(10) NOT NULL,
	filter_name NVARCHAR2(255),
	service_code NUMBER(10),
	event_type_id NUMBER(10),
	filter_type NVARCHAR2(255),
	ip_addr NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (filter_id)
);

CREATE TABLE dpa_sm_address_rule (
	rule_order NUMBER(10) NOT NULL,
	rule_to_pattern NVARCHAR2(2000),
	rule_from_pattern NVARCHAR2(2000),
	rule_permission NVARCHAR2(255),
	sys_rule NCHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_encrypted_folder (
	folder_id NUMBER(10) NOT NULL,
	folder_path NVARCHAR2(2000),
	enc_key NVARCHAR2(255),
	uuid NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	PRIMARY KEY (folder_id)
);

CREATE TABLE dpa_wu_recent_contact (
	user_id NUMBER(10),
	recent_email NVARCHAR2(255),
	last_used TIMESTAMP,
	recent_sms_country_name NVARCHAR2(255),
	recent_sms_phone NVARCHAR2(255)
);
CREATE INDEX wu_recent_contact_ix1 ON dpa_wu_recent_contact (user_id);

CREATE TABLE dpa_gd_item (
	gdi_id NUMBER(10) NOT NULL,
	gdi_type NVARCHAR2(255),
	gdi_name NVARCHAR2(255),
	created_by NUMBER(10),
	created_on TIMESTAMP,
	modified_by NUMBER(10),
	modified_on TIMESTAMP,
	stubbed NCHAR(1),
	shared NCHAR(1),
	trashed NCHAR(1),
	trashed_on TIMESTAMP,
	trashed_by NUMBER(10),
	current_volume_id NUMBER(10),
	current_relative_path NVARCHAR2(2000),
	current_file_size NUMBER(19),
	current_rev_id NUMBER(10),
	current_rev_num NUMBER(10),
	locked NCHAR(1),
	locked_by NUMBER(10),
	locked_on TIMESTAMP,
	locked_read NCHAR(1),
	has_comments NCHAR(1),
	expires_on TIMESTAMP,
	linked NCHAR(1),
	PRIMARY KEY (gdi_id)
);

CREATE TABLE dpa_gdi_user (
	gdiu_id NUMBER(10) NOT NULL,
	item_id NUMBER(10),
	user_id NUMBER(10),
	parent_item_id NUMBER(10),
	share_item_id NUMBER(10),
	role_id NUMBER(10),
	share_pending NCHAR(1),
	shared_name NVARCHAR2(255),
	shared_on TIMESTAMP,
	shared_by NUMBER(10),
	dek NVARCHAR2(255),
	dek_iv NVARCHAR2(255),
	subscription NUMBER(10) DEFAULT 0,
	PRIMARY KEY (gdiu_id)
);
CREATE INDEX gdi_user_ix1 ON dpa_gdi_user (item_id);

CREATE TABLE dpa_gd_revision (
	rev_id NUMBER(10) NOT NULL,
	gdi_id NUMBER(10),
	rev_num NUMBER(10),
	created_by NUMBER(10),
	created_on TIMESTAMP,
	volume_id NUMBER(10),
	relative_path NVARCHAR2(2000),
	file_size NUMBER(19),
	purged NCHAR(1),
	PRIMARY KEY (rev_id)
);
CREATE INDEX gd_revision_ix1 ON dpa_gd_revision (gdi_id);

CREATE TABLE dpa_gd_comment (
	comment_id NUMBER(10) NOT NULL,
	gdi_id NUMBER(10),
	comment_text NVARCHAR2(2000),
	parent_comment_id NUMBER(10),
	created_by NUMBER(10),
	created_on TIMESTAMP,
	modified_by NUMBER(10),
	modified_on TIMESTAMP,
	PRIMARY KEY (comment_id)
);

CREATE TABLE dpa_gd_device (
	device_id NVARCHAR2(255) NOT NULL,
	user_id NUMBER(10),
	user_name NVARCHAR2(255),
	os_name NVARCHAR2(255),
	client_type NVARCHAR2(255),
	status NVARCHAR2(255),
	client_system_name NVARCHAR2(255),
	folder NVARCHAR2(255),
	deactivated_from NVARCHAR2(255),
	deactivated_on TIMESTAMP,
	activated_on TIMESTAMP,
	verification_pin NVARCHAR2(255),
	pin_emailed NVARCHAR2(255),
	approved_on TIMESTAMP,
	approved_by NVARCHAR2(255),
	lost_stolen NCHAR(1),
	lost_stolen_on TIMESTAMP,
	locale_lang_cde NVARCHAR2(255),
	modified_on TIMESTAMP,
	created_on TIMESTAMP,
	last_connected_on TIMESTAMP,
	dek NVARCHAR2(255),
	domain_id NUMBER(10),
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_gdi_thumb (
	gdi_id NUMBER(10) NOT NULL,
	rev_num NUMBER(10) NOT NULL,
	target_size NUMBER(10) NOT NULL,
	volume_id NUMBER(10),
	relative_path NVARCHAR2(2000),
	thumb_size NUMBER(19),
	thumb_valid NCHAR(1),
	use_source NCHAR(1),
	PRIMARY KEY (gdi_id, rev_num, target_size)
);

CREATE TABLE dpa_gd_notification (
	notification_id NUMBER(10) NOT NULL,
	sender_id NUMBER(10),
	recipient_id NUMBER(10),
	gdi_id NUMBER(10),
	notification_type NVARCHAR2(255),
	notification_data BLOB,
	PRIMARY KEY (notification_id)
);

CREATE TABLE dpa_big_sequence (
	sequence_name NVARCHAR2(255) NOT NULL,
	next_value NUMBER(19),
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_gd_audit_log (
	entry_id NUMBER(19) NOT NULL,
	entry_index NUMBER(10) NOT NULL,
	start_time TIMESTAMP,
	indexed_godrive NCHAR(1),
	failed_godrive NCHAR(1),
	indexed_global NVARCHAR2(255),
	failed_global NCHAR(1) DEFAULT '0',
	log_data BLOB,
	domain_id NUMBER(10),
	PRIMARY KEY (entry_id, entry_index)
);

CREATE TABLE dpa_gd_volume (
	volume_id NUMBER(10) NOT NULL,
	volume_path NVARCHAR2(2000),
	limit_space NCHAR(1),
	allocated_space NUMBER(10),
	allocated_space_unit NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (volume_id)
);

CREATE TABLE dpa_email_token (
	token NVARCHAR2(255) NOT NULL,
	action_type NUMBER(10),
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_token_key_value (
	token NVARCHAR2(255) NOT NULL,
	token_key NVARCHAR2(255) NOT NULL,
	token_value NVARCHAR2(2000),
	PRIMARY KEY (token, token_key)
);

CREATE TABLE dpa_category (
	cat_id NUMBER(10) NOT NULL,
	cat_name NVARCHAR2(255),
	cat_name_lc NVARCHAR2(255),
	cat_desc NVARCHAR2(2000),
	parent_cat NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	PRIMARY KEY (cat_id)
);
CREATE UNIQUE INDEX category_uk1 ON dpa_category (parent_cat, cat_name_lc);

CREATE TABLE dpa_project (
	proj_id NUMBER(10) NOT NULL,
	proj_name NVARCHAR2(255),
	proj_name_lc NVARCHAR2(255),
	proj_desc NVARCHAR2(2000),
	cat_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	last_run_time TIMESTAMP,
	last_run_user NVARCHAR2(255),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	project_data BLOB,
	PRIMARY KEY (proj_id)
);
CREATE UNIQUE INDEX project_uk1 ON dpa_project (cat_id, proj_name_lc);

CREATE TABLE dpa_task (
	task_id NUMBER(10) NOT NULL,
	tag_name NVARCHAR2(255),
	task_name NVARCHAR2(255),
	task_desc NVARCHAR2(2000),
	impl_class NVARCHAR2(255),
	version_no NVARCHAR2(255),
	vendor_name NVARCHAR2(255),
	deprecated NCHAR(1) DEFAULT '0',
	custom_task NCHAR(1),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	task_type NVARCHAR2(255),
	PRIMARY KEY (task_id)
);

CREATE TABLE dpa_job (
	job_id NUMBER(19) NOT NULL,
	proj_id NUMBER(10),
	proj_name NVARCHAR2(255),
	proj_folder NVARCHAR2(255),
	run_user NVARCHAR2(255),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken NUMBER(19),
	job_log NVARCHAR2(255),
	status NVARCHAR2(255),
	remarks NVARCHAR2(2000),
	system_name NVARCHAR2(255),
	job_queue_name NVARCHAR2(255),
	run_mode NVARCHAR2(255),
	job_name NVARCHAR2(255),
	submit_src NVARCHAR2(255),
	submit_src_id NUMBER(10),
	submit_src_alt_id NUMBER(10),
	submit_src_name NVARCHAR2(255),
	resolved NVARCHAR2(255),
	resolved_on TIMESTAMP,
	resolved_by NVARCHAR2(255),
	job_notes NVARCHAR2(2000),
	indexed NVARCHAR2(255) DEFAULT '0',
	exception_count NUMBER(10),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	execution_id NUMBER(19),
	agent_name NVARCHAR2(255),
	agent_group_name NVARCHAR2(255),
	checksum NVARCHAR2(255),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_queued_job (
	job_id NUMBER(19) NOT NULL,
	proj_loc NVARCHAR2(255),
	run_user NVARCHAR2(255),
	user_password NVARCHAR2(255),
	submit_time TIMESTAMP,
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	job_type NVARCHAR2(255),
	repeat_def NVARCHAR2(2000),
	end_time NUMBER(19),
	next_run_time NUMBER(19),
	system_name NVARCHAR2(255),
	caller_job_id NUMBER(19),
	caller_project_id NUMBER(10),
	job_data BLOB,
	success_emails NVARCHAR2(2000),
	success_attach_joblog NVARCHAR2(255),
	failure_emails NVARCHAR2(2000),
	failure_attach_joblog NVARCHAR2(255),
	job_queue_id NUMBER(19),
	job_queue_name NVARCHAR2(255),
	job_queue_priority NUMBER(10),
	job_name NVARCHAR2(255),
	submit_src NVARCHAR2(255),
	submit_src_id NUMBER(10),
	submit_src_name NVARCHAR2(255),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	execution_id NUMBER(19),
	mac NVARCHAR2(255),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_holiday_calendar (
	calendar_id NUMBER(10) NOT NULL,
	calendar_name NVARCHAR2(255),
	calendar_name_lc NVARCHAR2(255),
	calendar_desc NVARCHAR2(2000),
	weekends NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (calendar_id)
);
CREATE UNIQUE INDEX holiday_calendar_uk1 ON dpa_holiday_calendar (calendar_name_lc);

CREATE TABLE dpa_holiday (
	calendar_id NUMBER(10),
	holiday_name NVARCHAR2(255),
	holiday_date TIMESTAMP
);
CREATE INDEX holiday_ix1 ON dpa_holiday (calendar_id);

CREATE TABLE dpa_schedule (
	schedule_id NUMBER(10) NOT NULL,
	schedule_name NVARCHAR2(255),
	schedule_name_lc NVARCHAR2(255),
	schedule_desc NVARCHAR2(2000),
	proj_loc NVARCHAR2(255),
	run_user NVARCHAR2(255),
	user_password NVARCHAR2(255),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	trigger_def NVARCHAR2(2000),
	trigger_state NVARCHAR2(255),
	prev_fire_time NUMBER(19),
	next_fire_time NUMBER(19),
	num_fires NUMBER(10) DEFAULT 0,
	num_misfires NUMBER(10) DEFAULT 0,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	repeat_def NVARCHAR2(2000),
	calendar_id NUMBER(10),
	holiday_rule NVARCHAR2(255),
	original_next_fire_time NUMBER(19),
	job_queue_id NUMBER(10),
	job_name NVARCHAR2(255),
	job_data BLOB,
	success_emails NVARCHAR2(2000),
	success_attach_joblog NCHAR(1),
	failure_emails NVARCHAR2(2000),
	failure_attach_joblog NCHAR(1),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	PRIMARY KEY (schedule_id)
);
CREATE UNIQUE INDEX schedule_uk1 ON dpa_schedule (schedule_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_ftp_type (
	file_ext NVARCHAR2(255) NOT NULL,
	data_type NVARCHAR2(255),
	PRIMARY KEY (file_ext)
);

CREATE TABLE dpa_monitor_type (
	type_id NUMBER(10) NOT NULL,
	type_name NVARCHAR2(255),
	type_desc NVARCHAR2(2000),
	PRIMARY KEY (type_id)
);

CREATE TABLE dpa_monitor (
	monitor_id NUMBER(10) NOT NULL,
	monitor_name NVARCHAR2(255),
	monitor_name_lc NVARCHAR2(255),
	monitor_desc NVARCHAR2(2000),
	status NVARCHAR2(255),
	monitor_type NUMBER(10),
	trigger_def NVARCHAR2(2000),
	prev_fire_time NUMBER(19),
	next_fire_time NUMBER(19),
	running NCHAR(1) DEFAULT '0',
	num_fires NUMBER(19) DEFAULT 0,
	num_misfires NUMBER(10) DEFAULT 0,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	system_name NVARCHAR2(255),
	domain_id NUMBER(10),
	proj_loc NVARCHAR2(255),
	run_user NVARCHAR2(255),
	user_password NVARCHAR2(255),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	PRIMARY KEY (monitor_id)
);
CREATE UNIQUE INDEX monitor_uk1 ON dpa_monitor (monitor_name_lc, monitor_type, agent_id, agent_group_id);

CREATE TABLE dpa_monitor_def (
	monitor_id NUMBER(10) NOT NULL,
	monitor_def BLOB,
	PRIMARY KEY (monitor_id)
);

CREATE TABLE dpa_monitor_action (
	monitor_id NUMBER(10),
	action_type NUMBER(10),
	action_def BLOB,
	last_run_time NUMBER(19),
	run_count NUMBER(19) DEFAULT 0
);
CREATE INDEX monitor_action_ix1 ON dpa_monitor_action (monitor_id);

CREATE TABLE dpa_active_job (
	job_id NUMBER(19) NOT NULL,
	proj_id NUMBER(10),
	proj_name NVARCHAR2(255),
	proj_folder NVARCHAR2(255),
	run_user NVARCHAR2(255),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	run_mode NVARCHAR2(255),
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	job_log NVARCHAR2(255),
	system_name NVARCHAR2(255),
	held NCHAR(1),
	job_queue_id NUMBER(10),
	job_queue_name NVARCHAR2(255),
	job_name NVARCHAR2(255),
	submit_src NVARCHAR2(255),
	submit_src_id NUMBER(10),
	submit_src_alt_id NUMBER(10),
	submit_src_name NVARCHAR2(255),
	exception_count NUMBER(10) DEFAULT 0,
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	execution_id NUMBER(19),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_category_var (
	cat_id NUMBER(10) NOT NULL,
	var_name NVARCHAR2(255) NOT NULL,
	var_desc NVARCHAR2(2000),
	var_value NVARCHAR2(2000),
	PRIMARY KEY (cat_id, var_name)
);

CREATE TABLE dpa_job_queue (
	queue_id NUMBER(10) NOT NULL,
	queue_name NVARCHAR2(255),
	queue_name_lc NVARCHAR2(255),
	description NVARCHAR2(2000),
	priority NUMBER(10),
	max_active_count NUMBER(10),
	default_queue NCHAR(1),
	status NVARCHAR2(255),
	executing_system_name NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (queue_id)
);
CREATE UNIQUE INDEX job_queue_uk1 ON dpa_job_queue (queue_name_lc);

CREATE TABLE dpa_dashboard (
	dashboard_id NUMBER(10) NOT NULL,
	dashboard_name NVARCHAR2(255),
	personal NCHAR(1),
	shared NCHAR(1),
	layout NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (dashboard_id)
);

CREATE TABLE dpa_gadget (
	gadget_id NUMBER(10) NOT NULL,
	gadget_name NVARCHAR2(255),
	gadget_type NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (gadget_id)
);

CREATE TABLE dpa_gadget_setting (
	gadget_id NUMBER(10),
	gadget_type NVARCHAR2(255),
	setting_name NVARCHAR2(255),
	setting_value NVARCHAR2(2000)
);
CREATE INDEX gadget_setting_ix1 ON dpa_gadget_setting (gadget_id);

CREATE TABLE dpa_dashboard_column (
	dashboard_id NUMBER(10),
	column_num NUMBER(10),
	gadget_id NUMBER(10),
	gadget_index NUMBER(10)
);
CREATE INDEX dashboard_column_ix1 ON dpa_dashboard_column (dashboard_id);

CREATE TABLE dpa_dashboard_user (
	dashboard_id NUMBER(10) NOT NULL,
	user_id NUMBER(10) NOT NULL,
	PRIMARY KEY (dashboard_id, user_id)
);

CREATE TABLE dpa_global_log (
	log_id NUMBER(10) NOT NULL,
	log_version NUMBER(10),
	status NUMBER(10),
	PRIMARY KEY (log_id)
);

CREATE TABLE dpa_job_file_log (
	event_id NUMBER(19) NOT NULL,
	event_type NUMBER(5),
	transfer_direction NVARCHAR2(255),
	start_time TIMESTAMP,
	time_taken NUMBER(19),
	job_id NUMBER(19),
	task_name NUMBER(5),
	status NVARCHAR2(255),
	source_file_name NVARCHAR2(255),
	source_file_path NVARCHAR2(2000),
	source_file_size NUMBER(19),
	source_server_host NVARCHAR2(255),
	source_server_user NVARCHAR2(255),
	source_resource_name NVARCHAR2(255),
	source_protocol NUMBER(5),
	destination_file_name NVARCHAR2(255),
	destination_file_path NVARCHAR2(2000),
	destination_file_size NUMBER(19),
	destination_server_host NVARCHAR2(255),
	destination_server_user NVARCHAR2(255),
	destination_resource_name NVARCHAR2(255),
	destination_protocol NUMBER(5),
	admin_user NVARCHAR2(255),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_name NVARCHAR2(255),
	agent_group_id NUMBER(10),
	agent_group_name NVARCHAR2(255),
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_admin_log (
	entry_id NUMBER(10) NOT NULL,
	entry_type NUMBER(10),
	comp_type NUMBER(10),
	comp_id NUMBER(10),
	comp_name NVARCHAR2(255),
	admin_user_id NUMBER(10),
	admin_user_name NVARCHAR2(255),
	created_on TIMESTAMP,
	comp_def BLOB,
	domain_id NUMBER(10),
	override_message NVARCHAR2(2000),
	comp_uuid NVARCHAR2(255),
	checksum NVARCHAR2(255),
	tracking_id NVARCHAR2(255),
	submitted_type NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_admin_log_detail (
	entry_id NUMBER(10),
	detail_def BLOB,
	checksum NVARCHAR2(255)
);
CREATE INDEX admin_log_detail_ix1 ON dpa_admin_log_detail (entry_id);

CREATE TABLE dpa_domain (
	domain_id NUMBER(10) NOT NULL,
	domain_name NVARCHAR2(255),
	domain_name_lc NVARCHAR2(255),
	domain_desc NVARCHAR2(2000),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	restrict_folders NCHAR(1),
	root_cat NUMBER(10),
	enabled NCHAR(1),
	allow_file_based_keys NCHAR(1),
	default_kms_vault NVARCHAR2(255),
	PRIMARY KEY (domain_id)
);
CREATE UNIQUE INDEX domain_uk1 ON dpa_domain (domain_name_lc);

CREATE TABLE dpa_domain_folder (
	domain_id NUMBER(10),
	df_path NVARCHAR2(2000)
);
CREATE INDEX domain_folder_ix1 ON dpa_domain_folder (domain_id);

CREATE TABLE dpa_user_domain (
	domain_id NUMBER(10) NOT NULL,
	user_id NUMBER(10) NOT NULL,
	PRIMARY KEY (domain_id, user_id)
);

CREATE TABLE dpa_group_domain (
	domain_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (domain_id, group_id)
);

CREATE TABLE dpa_domain_setting (
	domain_id NUMBER(10) NOT NULL,
	setting_name NVARCHAR2(255) NOT NULL,
	setting_value NVARCHAR2(2000),
	PRIMARY KEY (domain_id, setting_name)
);

CREATE TABLE dpa_secure_form (
	sf_id NUMBER(10) NOT NULL,
	sf_name NVARCHAR2(255),
	sf_name_lc NVARCHAR2(255),
	sf_desc NVARCHAR2(2000),
	sf_type NUMBER(10),
	title NVARCHAR2(255),
	instructions NVARCHAR2(2000),
	status NVARCHAR2(255),
	public_access NCHAR(1),
	public_url NVARCHAR2(2000),
	include_branding NCHAR(1),
	redirect_success NCHAR(1),
	redirect_success_url NVARCHAR2(2000),
	comp_sequence NUMBER(10),
	comp_version NUMBER(10),
	domain_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	proj_loc NVARCHAR2(255),
	run_user NVARCHAR2(255),
	user_password NVARCHAR2(255),
	job_name NVARCHAR2(255),
	webclient_enabled NCHAR(1),
	soap_enabled NCHAR(1),
	rest_enabled NCHAR(1),
	allow_embedding NVARCHAR2(255),
	allow_embedding_from NVARCHAR2(2000),
	languages NVARCHAR2(255),
	PRIMARY KEY (sf_id)
);
CREATE UNIQUE INDEX secure_form_uk1 ON dpa_secure_form (sf_name_lc);

CREATE TABLE dpa_sf_comp (
	comp_id NVARCHAR2(255) NOT NULL,
	comp_type NVARCHAR2(255),
	PRIMARY KEY (comp_id)
);

CREATE TABLE dpa_sf_comp_setting (
	comp_id NVARCHAR2(255),
	comp_type NVARCHAR2(255),
	setting_name NVARCHAR2(255),
	setting_value NVARCHAR2(2000)
);
CREATE INDEX sf_comp_setting_ix1 ON dpa_sf_comp_setting (comp_id);

CREATE TABLE dpa_sf_comp_layout (
	sf_id NUMBER(10),
	comp_id NVARCHAR2(255),
	comp_index NUMBER(10),
	comp_parent NVARCHAR2(255)
);
CREATE INDEX sf_comp_layout_ix1 ON dpa_sf_comp_layout (sf_id);

CREATE TABLE dpa_sf_comp_options (
	comp_id NVARCHAR2(255),
	option_label NVARCHAR2(255),
	option_value NVARCHAR2(2000),
	option_description NVARCHAR2(255),
	option_index NUMBER(10),
	option_default_value NCHAR(1)
);
CREATE INDEX sf_comp_options_ix1 ON dpa_sf_comp_options (comp_id);

CREATE TABLE dpa_sf_comp_params (
	comp_id NVARCHAR2(255),
	param_value NVARCHAR2(2000),
	param_index NUMBER(10)
);
CREATE INDEX sf_comp_params_ix1 ON dpa_sf_comp_params (comp_id);

CREATE TABLE dpa_sf_web_user (
	sf_id NUMBER(10) NOT NULL,
	user_id NUMBER(10) NOT NULL,
	PRIMARY KEY (sf_id, user_id)
);

CREATE TABLE dpa_sf_web_group (
	group_id NUMBER(10) NOT NULL,
	sf_id NUMBER(10) NOT NULL,
	PRIMARY KEY (group_id, sf_id)
);

CREATE TABLE dpa_sf_proj_var (
	sf_id NUMBER(10) NOT NULL,
	var_name NVARCHAR2(255) NOT NULL,
	var_value NVARCHAR2(2000),
	PRIMARY KEY (sf_id, var_name)
);

CREATE TABLE dpa_sf_payload (
	sfp_id NVARCHAR2(255) NOT NULL,
	sf_id NUMBER(10),
	status NVARCHAR2(255),
	submit_status NVARCHAR2(255),
	sf_title NVARCHAR2(255),
	sf_instructions NVARCHAR2(2000),
	job_id NUMBER(19),
	domain_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	submitted_on TIMESTAMP,
	enc_key NVARCHAR2(255),
	system_name NVARCHAR2(255),
	PRIMARY KEY (sfp_id)
);

CREATE TABLE dpa_sfp_variable (
	sfp_id NVARCHAR2(255),
	comp_id NVARCHAR2(255),
	comp_label NVARCHAR2(255),
	var_name NVARCHAR2(255),
	var_value NVARCHAR2(2000),
	comp_type NVARCHAR2(255),
	comp_index NUMBER(10),
	parent_id NVARCHAR2(255),
	sfp_var_order NUMBER(10),
	parent_index NUMBER(10),
	data_encrypted NCHAR(1)
);
CREATE INDEX sfp_variable_ix1 ON dpa_sfp_variable (sfp_id);

CREATE TABLE dpa_sfp_file (
	sfp_id NVARCHAR2(255),
	comp_id NVARCHAR2(255),
	var_name NVARCHAR2(255),
	file_name NVARCHAR2(255),
	file_size NUMBER(19),
	file_type NVARCHAR2(255),
	file_id NVARCHAR2(255)
);
CREATE INDEX sfp_file_ix1 ON dpa_sfp_file (sfp_id);

CREATE TABLE dpa_sfp_options (
	sfp_id NVARCHAR2(255),
	comp_id NVARCHAR2(255),
	var_name NVARCHAR2(255),
	option_label NVARCHAR2(255),
	option_value NVARCHAR2(2000),
	sfp_var_order NUMBER(10)
);
CREATE INDEX sfp_options_ix1 ON dpa_sfp_options (sfp_id);

CREATE TABLE dpa_template (
	template_id NUMBER(10) NOT NULL,
	template_name NVARCHAR2(255),
	template_name_lc NVARCHAR2(255),
	template_desc NVARCHAR2(2000),
	home_dir NVARCHAR2(2000),
	restrict_to_home NCHAR(1),
	file_permissions NUMBER(10),
	login_method NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	two_factor_type NVARCHAR2(255),
	auth_type NVARCHAR2(255),
	PRIMARY KEY (template_id)
);
CREATE UNIQUE INDEX template_uk1 ON dpa_template (template_name_lc);

CREATE TABLE dpa_template_group (
	template_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_template_domain (
	template_id NUMBER(10) NOT NULL,
	domain_id NUMBER(10) NOT NULL,
	PRIMARY KEY (template_id, domain_id)
);

CREATE TABLE dpa_template_role (
	template_id NUMBER(10) NOT NULL,
	role_id NUMBER(10) NOT NULL,
	PRIMARY KEY (template_id, role_id)
);

CREATE TABLE dpa_preferences (
	user_id NUMBER(10),
	user_type NVARCHAR2(255),
	pref_type NVARCHAR2(255),
	pref_name NVARCHAR2(255),
	pref_value NVARCHAR2(2000)
);
CREATE INDEX preferences_ix1 ON dpa_preferences (user_id);

CREATE TABLE dpa_wc_brand (
	brand_id NUMBER(10) NOT NULL,
	brand_name NVARCHAR2(255),
	brand_name_lc NVARCHAR2(255),
	default_brand NCHAR(1),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (brand_id)
);
CREATE UNIQUE INDEX wc_brand_uk1 ON dpa_wc_brand (brand_name_lc);

CREATE TABLE dpa_wc_brand_setting (
	brand_id NUMBER(10) NOT NULL,
	setting_name NVARCHAR2(255) NOT NULL,
	setting_value NVARCHAR2(2000),
	PRIMARY KEY (brand_id, setting_name)
);

CREATE TABLE dpa_pass_hist (
	hist_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	pass_val NVARCHAR2(255),
	created_on TIMESTAMP,
	pass_val_alg NUMBER(10),
	PRIMARY KEY (hist_id)
);
CREATE INDEX pass_hist_ix1 ON dpa_pass_hist (user_id);

CREATE TABLE dpa_agent (
	agent_id NUMBER(10) NOT NULL,
	agent_name NVARCHAR2(255),
	agent_name_lc NVARCHAR2(255),
	description NVARCHAR2(2000),
	enabled NCHAR(1),
	registered NVARCHAR2(255),
	domain_id NUMBER(10),
	reg_code NVARCHAR2(255),
	upgrade_code NVARCHAR2(255) DEFAULT 'N',
	major_version NUMBER(10) DEFAULT 0,
	minor_version NUMBER(10) DEFAULT 0,
	patch_version NUMBER(10) DEFAULT 0,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	approved_by NVARCHAR2(255),
	approved_on TIMESTAMP,
	feature_set NVARCHAR2(255),
	alert_offline_threshold NUMBER(10),
	auto_resume_transfers NVARCHAR2(255),
	auto_resume_retries NUMBER(10),
	auto_resume_interval NUMBER(10),
	PRIMARY KEY (agent_id)
);
CREATE UNIQUE INDEX agent_uk1 ON dpa_agent (domain_id, agent_name_lc);

CREATE TABLE dpa_agent_auth (
	agent_id NUMBER(10),
	auth_fingerprint NVARCHAR2(255)
);
CREATE UNIQUE INDEX agent_auth_uk1 ON dpa_agent_auth (auth_fingerprint);
CREATE INDEX agent_auth_ix1 ON dpa_agent_auth (agent_id);

CREATE TABLE dpa_agent_group (
	group_id NUMBER(10) NOT NULL,
	group_name NVARCHAR2(255),
	group_name_lc NVARCHAR2(255),
	description NVARCHAR2(2000),
	enabled NCHAR(1),
	domain_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	alert_offline_threshold NUMBER(10),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX agent_group_uk1 ON dpa_agent_group (domain_id, group_name_lc);

CREATE TABLE dpa_group_agent_map (
	agent_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (agent_id, group_id)
);

CREATE TABLE dpa_agent_reg_rule (
	rule_id NUMBER(10) NOT NULL,
	reg_code NVARCHAR2(255),
	template_id NUMBER(10),
	require_approval NCHAR(1),
	name_pattern NVARCHAR2(2000),
	notify_managers NCHAR(1),
	PRIMARY KEY (rule_id)
);

CREATE TABLE dpa_agent_name_sequence (
	domain_id NUMBER(10) NOT NULL,
	name_pattern NVARCHAR2(255) NOT NULL,
	next_value NUMBER(10),
	PRIMARY KEY (domain_id, name_pattern)
);

CREATE TABLE dpa_agent_template (
	template_id NUMBER(10) NOT NULL,
	template_name NVARCHAR2(255),
	description NVARCHAR2(2000),
	domain_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	feature_set NVARCHAR2(255),
	alert_offline_threshold NUMBER(10),
	auto_resume_transfers NVARCHAR2(255),
	auto_resume_retries NUMBER(10),
	auto_resume_interval NUMBER(10),
	PRIMARY KEY (template_id)
);

CREATE TABLE dpa_agent_template_group (
	template_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_agent_user_perm (
	agent_id NUMBER(10) NOT NULL,
	agent_type NVARCHAR2(255) NOT NULL,
	user_id NUMBER(10) NOT NULL,
	permissions NUMBER(10),
	PRIMARY KEY (agent_id, agent_type, user_id)
);

CREATE TABLE dpa_agent_group_perm (
	agent_id NUMBER(10) NOT NULL,
	agent_type NVARCHAR2(255) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	permissions NUMBER(10),
	PRIMARY KEY (agent_id, agent_type, group_id)
);

CREATE TABLE dpa_agent_notification (
	notif_id NUMBER(19) NOT NULL,
	agent_id NUMBER(10),
	created_on TIMESTAMP,
	priority NUMBER(10),
	message BLOB,
	send_when_disabled NCHAR(1),
	PRIMARY KEY (notif_id)
);

CREATE TABLE dpa_agent_group_job (
	execution_id NUMBER(19) NOT NULL,
	agent_group_id NUMBER(10),
	proj_name NVARCHAR2(255),
	proj_folder NVARCHAR2(255),
	run_user NVARCHAR2(255),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	submit_time TIMESTAMP,
	run_mode NVARCHAR2(255),
	job_name NVARCHAR2(255),
	submit_src NVARCHAR2(255),
	submit_src_id NUMBER(10),
	submit_src_alt_id NUMBER(10),
	submit_src_name NVARCHAR2(255),
	domain_id NUMBER(10),
	PRIMARY KEY (execution_id)
);

CREATE TABLE dpa_comp_location (
	comp_id NUMBER(10) NOT NULL,
	comp_type NVARCHAR2(255) NOT NULL,
	address NVARCHAR2(255),
	city NVARCHAR2(255),
	state_code NVARCHAR2(255),
	postal_code NVARCHAR2(255),
	location_type NVARCHAR2(255),
	country NVARCHAR2(255),
	latitude NVARCHAR2(255),
	longitude NVARCHAR2(255),
	PRIMARY KEY (comp_id, comp_type)
);

CREATE TABLE dpa_comp_contact (
	contact_id NUMBER(10) NOT NULL,
	comp_id NUMBER(10),
	comp_type NVARCHAR2(255),
	contact_name NVARCHAR2(255),
	contact_phone NVARCHAR2(255),
	contact_email NVARCHAR2(255),
	contact_type NVARCHAR2(255),
	primary_contact NCHAR(1),
	PRIMARY KEY (contact_id)
);

CREATE TABLE dpa_country (
	country_code NUMBER(10) NOT NULL,
	country_name NVARCHAR2(255),
	PRIMARY KEY (country_code)
);

CREATE TABLE dpa_state_province (
	state_province_code NUMBER(10) NOT NULL,
	state_province_name NVARCHAR2(255),
	PRIMARY KEY (state_province_code)
);

CREATE TABLE dpa_state_country_map (
	country_code NUMBER(10) NOT NULL,
	state_province_code NUMBER(10) NOT NULL,
	PRIMARY KEY (country_code, state_province_code)
);

CREATE TABLE dpa_software_library (
	software_id NUMBER(10) NOT NULL,
	package_code NVARCHAR2(255),
	product_name NVARCHAR2(255),
	product_code NVARCHAR2(255),
	major_version NUMBER(10),
	minor_version NUMBER(10),
	patch_version NUMBER(10),
	release_summary NVARCHAR2(2000),
	release_date TIMESTAMP,
	operating_system_label NVARCHAR2(255),
	operating_system_code NVARCHAR2(255),
	filename NVARCHAR2(255),
	filesize NUMBER(19),
	checksum NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	PRIMARY KEY (software_id)
);

CREATE TABLE dpa_as2_recipient (
	as2_recipient_id NUMBER(10) NOT NULL,
	as2_to_id NVARCHAR2(255),
	as2_to_id_lc NVARCHAR2(255),
	decryption_key_location NVARCHAR2(255),
	decryption_key_name NVARCHAR2(255),
	decryption_key_password NVARCHAR2(255),
	decryption_alias NVARCHAR2(255),
	default_upload_dir NVARCHAR2(2000),
	when_file_exists NUMBER(10),
	keep_receipts NCHAR(1),
	signature_key_location NVARCHAR2(255),
	signature_key_name NVARCHAR2(255),
	signature_key_password NVARCHAR2(255),
	signature_alias NVARCHAR2(255),
	signature_alg_format NVARCHAR2(255),
	auto_async_mdn_approval NCHAR(1),
	mdn_proxy_enabled NCHAR(1),
	require_encryption NCHAR(1),
	require_signature NCHAR(1),
	require_authentication NCHAR(1),
	PRIMARY KEY (as2_recipient_id)
);
CREATE UNIQUE INDEX as2_recipient_uk1 ON dpa_as2_recipient (as2_to_id_lc);

CREATE TABLE dpa_kms_vault (
	vault_id NVARCHAR2(255) NOT NULL,
	vault_name NVARCHAR2(255),
	vault_name_lc NVARCHAR2(255),
	description NVARCHAR2(2000),
	vault_type NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (vault_id)
);
CREATE UNIQUE INDEX kms_vault_uk1 ON dpa_kms_vault (vault_name_lc);

CREATE TABLE dpa_kms_vault_domain (
	vault_id NVARCHAR2(255) NOT NULL,
	domain_id NUMBER(10) NOT NULL,
	PRIMARY KEY (vault_id, domain_id)
);

CREATE TABLE dpa_kms_ssh_key (
	key_id NVARCHAR2(255) NOT NULL,
	vault_id NVARCHAR2(255),
	key_name NVARCHAR2(255),
	key_name_lc NVARCHAR2(255),
	key_type NVARCHAR2(255),
	description NVARCHAR2(2000),
	comments NVARCHAR2(2000),
	key_size NUMBER(10),
	algorithm NVARCHAR2(255),
	format NVARCHAR2(255),
	key_passphrase NVARCHAR2(255),
	fingerprint NVARCHAR2(255),
	key_obj BLOB,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	private_key_format NVARCHAR2(255),
	encryption_alg NVARCHAR2(255),
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_ssh_key_uk1 ON dpa_kms_ssh_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_wu_kms_ssh_key (
	user_id NUMBER(10) NOT NULL,
	key_id NVARCHAR2(255) NOT NULL,
	PRIMARY KEY (user_id, key_id)
);

CREATE TABLE dpa_kms_pgp_key (
	key_id NVARCHAR2(255) NOT NULL,
	vault_id NVARCHAR2(255),
	key_name NVARCHAR2(255),
	key_name_lc NVARCHAR2(255),
	key_type NVARCHAR2(255),
	pgp_key NVARCHAR2(2000),
	description NVARCHAR2(2000),
	signing_key_size NUMBER(10),
	encryption_key_size NUMBER(10),
	algorithm NVARCHAR2(255),
	key_passphrase NVARCHAR2(255),
	pgp_user NVARCHAR2(255),
	fingerprint NVARCHAR2(255),
	expires_on TIMESTAMP,
	encryption_algorithms NUMBER(10),
	hash_algorithms NUMBER(10),
	compression_algorithms NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_pgp_key_uk1 ON dpa_kms_pgp_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_kms_pgp_key_type (
	key_id NVARCHAR2(255),
	key_pgp_type NVARCHAR2(255),
	key_obj BLOB
);
CREATE INDEX kms_pgp_key_type_ix1 ON dpa_kms_pgp_key_type (key_id);

CREATE TABLE dpa_kms_cert_key (
	key_id NVARCHAR2(255) NOT NULL,
	vault_id NVARCHAR2(255),
	key_name NVARCHAR2(255),
	key_name_lc NVARCHAR2(255),
	key_type NVARCHAR2(255),
	description NVARCHAR2(2000),
	key_size NUMBER(10),
	algorithm NVARCHAR2(255),
	key_password NVARCHAR2(255),
	subject NVARCHAR2(2000),
	issuer NVARCHAR2(2000),
	expires_on TIMESTAMP,
	sha1_fingerprint NVARCHAR2(255),
	sha512_fingerprint NVARCHAR2(255),
	key_obj BLOB,
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_cert_key_uk1 ON dpa_kms_cert_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_alert_notification (
	comp_id NUMBER(10) NOT NULL,
	comp_type NUMBER(10) NOT NULL,
	alert_type NUMBER(10) NOT NULL,
	notify_managers NCHAR(1),
	notify_add_email NCHAR(1),
	add_email NVARCHAR2(2000),
	PRIMARY KEY (comp_id, comp_type, alert_type)
);

CREATE TABLE dpa_agent_log (
	event_id NUMBER(19) NOT NULL,
	event_time TIMESTAMP,
	event_type NUMBER(10),
	agent_id NUMBER(10),
	agent_name NVARCHAR2(255),
	domain_id NUMBER(10),
	system_name NVARCHAR2(255),
	alert_sent NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_agent_alert (
	event_id NUMBER(19) NOT NULL,
	offline_threshold NUMBER(10),
	alert_sent NCHAR(1),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_addon (
	addon_id NUMBER(10) NOT NULL,
	addon_name NVARCHAR2(255),
	addon_desc NVARCHAR2(2000),
	marketplace_addon NCHAR(1),
	addon_data BLOB,
	addon_version NVARCHAR2(255),
	enabled NCHAR(1),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	addon_uuid NVARCHAR2(255),
	addon_author_acct_id NVARCHAR2(255),
	addon_type NUMBER(10),
	PRIMARY KEY (addon_id)
);
CREATE UNIQUE INDEX addon_uk1 ON dpa_addon (addon_name);

CREATE TABLE dpa_mek (
	mek_id NUMBER(10) NOT NULL,
	mek_alias NVARCHAR2(255),
	mek_type NVARCHAR2(255),
	mek_data NVARCHAR2(2000),
	mek_fingerprint NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	mek_alias_lc NVARCHAR2(255),
	PRIMARY KEY (mek_id)
);
CREATE UNIQUE INDEX mek_uk1 ON dpa_mek (mek_alias_lc);

CREATE TABLE dpa_wc_link (
	link_uuid NVARCHAR2(255) NOT NULL,
	link_type NVARCHAR2(255),
	link_ref NVARCHAR2(255),
	link_settings BLOB,
	created_by_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	PRIMARY KEY (link_uuid)
);

CREATE TABLE dpa_ignored_package_file (
	file_hash NVARCHAR2(255),
	file_size NUMBER(19),
	file_name NVARCHAR2(255)
);
CREATE INDEX ignored_package_file_ix1 ON dpa_ignored_package_file (file_hash);

CREATE TABLE dpa_shared_file (
	sf_id NUMBER(10) NOT NULL,
	vf_id NUMBER(10),
	relative_path NVARCHAR2(2000),
	user_id NUMBER(10),
	sf_type NVARCHAR2(255),
	PRIMARY KEY (sf_id)
);

CREATE TABLE dpa_shared_file_user (
	user_id NUMBER(10) NOT NULL,
	sf_id NUMBER(10) NOT NULL,
	shared_by NUMBER(10),
	shared_on TIMESTAMP,
	share_name NVARCHAR2(255),
	share_pending NCHAR(1),
	permissions NUMBER(10),
	subfolder_access NCHAR(1),
	PRIMARY KEY (user_id, sf_id)
);

CREATE TABLE dpa_sms_country_codes (
	country_name NVARCHAR2(255),
	country_name_lc NVARCHAR2(255),
	country_code NVARCHAR2(255),
	mask NVARCHAR2(255)
);
CREATE UNIQUE INDEX sms_country_codes_uk1 ON dpa_sms_country_codes (country_name_lc);

CREATE TABLE dpa_device_auth (
	device_id NVARCHAR2(255) NOT NULL,
	redirect_uri NVARCHAR2(2000),
	code_challenge NVARCHAR2(2000),
	auth_code NVARCHAR2(2000),
	access_token NVARCHAR2(2000),
	access_token_created_on TIMESTAMP,
	refresh_token NVARCHAR2(2000),
	refresh_token_created_on TIMESTAMP,
	auth_status NVARCHAR2(255),
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_user_filter (
	filter_id NUMBER(10) NOT NULL,
	filter_name NVARCHAR2(255),
	filter_name_lc NVARCHAR2(255),
	page_id NUMBER(10),
	filter_def BLOB,
	user_id NUMBER(10),
	created_on TIMESTAMP,
	created_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	PRIMARY KEY (filter_id)
);
CREATE UNIQUE INDEX user_filter_uk1 ON dpa_user_filter (user_id, page_id, filter_name_lc);
CREATE INDEX user_filter_ix1 ON dpa_user_filter (user_id);

CREATE TABLE dpa_sla (
	sla_id NUMBER(10) NOT NULL,
	sla_name NVARCHAR2(255),
	sla_name_lc NVARCHAR2(255),
	sla_desc NVARCHAR2(2000),
	domain_id NUMBER(10),
	status NVARCHAR2(255),
	cat_type NVARCHAR2(255),
	cat_obj_id NUMBER(19),
	proj_loc NVARCHAR2(255),
	run_user NVARCHAR2(255),
	user_password NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (sla_id)
);
CREATE UNIQUE INDEX sla_uk1 ON dpa_sla (sla_name_lc);

CREATE TABLE dpa_sla_action (
	sla_id NUMBER(10),
	action_type NUMBER(10),
	action_def BLOB
);
CREATE INDEX sla_action_ix1 ON dpa_sla_action (sla_id);

CREATE TABLE dpa_sla_def (
	sla_id NUMBER(10) NOT NULL,
	sla_def BLOB,
	PRIMARY KEY (sla_id)
);

CREATE TABLE dpa_sla_event_log (
	event_id NUMBER(19) NOT NULL,
	event_time TIMESTAMP,
	sla_id NUMBER(10),
	sla_name NVARCHAR2(255),
	domain_id NUMBER(10),
	status NVARCHAR2(255),
	cat_type NVARCHAR2(255),
	cat_obj_id NUMBER(19),
	cat_obj_name NVARCHAR2(255),
	system_name NVARCHAR2(255),
	indexed NVARCHAR2(255) DEFAULT '0',
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_web_user_ext (
	entity_id NUMBER(10) NOT NULL,
	entity_type NVARCHAR2(255) NOT NULL,
	attribute_key NVARCHAR2(255) NOT NULL,
	attribute_value NVARCHAR2(2000),
	PRIMARY KEY (entity_id, entity_type, attribute_key)
);

CREATE TABLE dpa_addr_book (
	book_id NUMBER(10) NOT NULL,
	book_name NVARCHAR2(255),
	book_name_lc NVARCHAR2(255),
	book_desc NVARCHAR2(2000),
	book_type NVARCHAR2(255),
	domain_id NUMBER(10),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (book_id)
);
CREATE UNIQUE INDEX addr_book_uk1 ON dpa_addr_book (book_type, book_name_lc);

CREATE TABLE dpa_addr_book_contact (
	contact_id NUMBER(10) NOT NULL,
	book_id NUMBER(10),
	contact_name NVARCHAR2(255),
	contact_email NVARCHAR2(255),
	contact_email_lc NVARCHAR2(255),
	contact_sms_country_name NVARCHAR2(255),
	contact_sms_phone NVARCHAR2(255),
	contact_phone NVARCHAR2(255),
	contact_desc NVARCHAR2(2000),
	contact_org NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_by_type NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_by_type NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (contact_id)
);
CREATE UNIQUE INDEX addr_book_contact_uk1 ON dpa_addr_book_contact (book_id, contact_email_lc);

CREATE TABLE dpa_addr_book_con_group (
	group_id NUMBER(10) NOT NULL,
	book_id NUMBER(10),
	group_name NVARCHAR2(255),
	group_name_lc NVARCHAR2(255),
	group_desc NVARCHAR2(2000),
	created_by NVARCHAR2(255),
	created_by_type NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_by_type NVARCHAR2(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX addr_book_con_group_uk1 ON dpa_addr_book_con_group (book_id, group_name_lc);

CREATE TABLE dpa_addr_book_con_group_map (
	contact_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (contact_id, group_id)
);

CREATE TABLE dpa_addr_book_wu_map (
	book_id NUMBER(10) NOT NULL,
	user_id NUMBER(10) NOT NULL,
	PRIMARY KEY (book_id, user_id)
);

CREATE TABLE dpa_addr_book_wugroup_map (
	book_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (book_id, group_id)
);

CREATE TABLE dpa_system_event_map (
	system_name NVARCHAR2(255),
	system_name_lc NVARCHAR2(255),
	event_key NUMBER(10)
);
CREATE INDEX system_event_map_ix1 ON dpa_system_event_map (system_name_lc);

CREATE TABLE dpa_user_fp (
	user_id NUMBER(10),
	fingerprint NVARCHAR2(255)
);
CREATE UNIQUE INDEX user_fp_uk1 ON dpa_user_fp (fingerprint);
CREATE INDEX user_fp_ix1 ON dpa_user_fp (user_id);

CREATE TABLE dpa_as4_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	remarks NVARCHAR2(2000),
	message_id NVARCHAR2(255),
	compressed NCHAR(1),
	signature_algorithm NVARCHAR2(255),
	encryption_algorithm NVARCHAR2(255),
	receipt_type NVARCHAR2(255),
	receipt_signed NCHAR(1),
	receipt_sent NCHAR(1),
	from_id NVARCHAR2(255),
	from_party_type NVARCHAR2(255),
	from_role NVARCHAR2(255),
	to_id NVARCHAR2(255),
	to_party_type NVARCHAR2(255),
	to_role NVARCHAR2(255),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	mpc NVARCHAR2(255),
	indexed NVARCHAR2(255) DEFAULT '0',
	domain_id NUMBER(10),
	checksum NVARCHAR2(255),
	file_path NVARCHAR2(2000),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_audit_log_file (
	event_id NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	virtual_path NVARCHAR2(2000),
	checksum NVARCHAR2(255)
);
CREATE INDEX as4_audit_log_file_ix1 ON dpa_as4_audit_log_file (event_id);

CREATE TABLE dpa_as4_audit_log_message (
	event_id NUMBER(19) NOT NULL,
	message_data BLOB,
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_mpc (
	mpc_id NUMBER(10) NOT NULL,
	mpc_name NVARCHAR2(255),
	mpc_name_lc NVARCHAR2(255),
	domain_id NUMBER(10),
	mpc_description NVARCHAR2(255),
	mpc_type NVARCHAR2(255),
	subchannels NCHAR(1),
	created_on TIMESTAMP,
	created_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	PRIMARY KEY (mpc_id)
);
CREATE UNIQUE INDEX as4_mpc_uk1 ON dpa_as4_mpc (domain_id, mpc_name_lc);

CREATE TABLE dpa_as4_subc (
	subc_id NUMBER(10) NOT NULL,
	subc_name NVARCHAR2(255),
	subc_name_lc NVARCHAR2(255),
	mpc_id NUMBER(10),
	user_id NUMBER(10),
	user_name NVARCHAR2(255),
	PRIMARY KEY (subc_id)
);

CREATE TABLE dpa_as4_mpc_entries (
	entry_id NUMBER(10) NOT NULL,
	mpc_id NUMBER(10),
	body_xml_file_path NVARCHAR2(2000),
	conversation_id NVARCHAR2(255),
	attachment_count NUMBER(10),
	entry_status NVARCHAR2(255),
	created_on TIMESTAMP,
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_as4_message_properties (
	entry_id NUMBER(10),
	property_name NVARCHAR2(255),
	property_value NVARCHAR2(2000),
	property_type NVARCHAR2(255)
);
CREATE INDEX as4_message_properties_ix1 ON dpa_as4_message_properties (entry_id);

CREATE TABLE dpa_as4_subc_entries (
	entry_id NUMBER(10) NOT NULL,
	subc_id NUMBER(10) NOT NULL,
	entry_status NVARCHAR2(255),
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id, subc_id)
);

CREATE TABLE dpa_as4_mpc_attachments (
	entry_id NUMBER(10),
	file_path NVARCHAR2(2000)
);
CREATE INDEX as4_mpc_attachments_ix1 ON dpa_as4_mpc_attachments (entry_id);

CREATE TABLE dpa_as4_partner_id (
	user_id NUMBER(10),
	partner_id NVARCHAR2(255),
	partner_id_lc NVARCHAR2(255)
);
CREATE UNIQUE INDEX as4_partner_id_uk1 ON dpa_as4_partner_id (partner_id_lc);
CREATE INDEX as4_partner_id_ix1 ON dpa_as4_partner_id (user_id);

CREATE TABLE dpa_as4_fingerprint (
	user_id NUMBER(10),
	as4_fingerprint NVARCHAR2(255)
);
CREATE INDEX as4_fingerprint_ix1 ON dpa_as4_fingerprint (user_id);

CREATE TABLE dpa_as4_web_user_pull (
	pull_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	mpc_id NUMBER(10),
	subc_id NUMBER(10),
	key_vault_name NVARCHAR2(255),
	sign_message NCHAR(1),
	signature_algorithm NVARCHAR2(255),
	signature_key_name NVARCHAR2(255),
	signature_key_password NVARCHAR2(255),
	encrypt_message NCHAR(1),
	encryption_algorithm NVARCHAR2(255),
	encryption_key_name NVARCHAR2(255),
	decryption_key_name NVARCHAR2(255),
	decryption_key_password NVARCHAR2(255),
	from_id NVARCHAR2(255),
	from_party NVARCHAR2(255),
	from_role NVARCHAR2(255),
	to_party NVARCHAR2(255),
	to_role NVARCHAR2(255),
	agreement_ref NVARCHAR2(255),
	agreement_type NVARCHAR2(255),
	pmode NVARCHAR2(255),
	message_service NVARCHAR2(255),
	service_type NVARCHAR2(255),
	message_action NVARCHAR2(255),
	compress_message NCHAR(1),
	reception_awareness NCHAR(1),
	PRIMARY KEY (pull_id)
);

CREATE TABLE dpa_as4_web_user_push (
	push_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	pmode_name NVARCHAR2(255),
	pmode_name_lc NVARCHAR2(255),
	pmode_order NUMBER(10),
	key_vault_name NVARCHAR2(255),
	decryption_key_name NVARCHAR2(255),
	decryption_key_password NVARCHAR2(255),
	sign_message NCHAR(1),
	signature_algorithm NVARCHAR2(255),
	signature_key_name NVARCHAR2(255),
	signature_key_password NVARCHAR2(255),
	reply_mode NVARCHAR2(255),
	receipt_url NVARCHAR2(2000),
	require_encryption NCHAR(1),
	require_signature NCHAR(1),
	from_party NVARCHAR2(255),
	from_role NVARCHAR2(255),
	to_id NVARCHAR2(255),
	to_party NVARCHAR2(255),
	to_role NVARCHAR2(255),
	agreement_ref NVARCHAR2(255),
	agreement_type NVARCHAR2(255),
	conversation_id NVARCHAR2(255),
	message_service NVARCHAR2(255),
	service_type NVARCHAR2(255),
	message_action NVARCHAR2(255),
	upload_dir NVARCHAR2(2000),
	when_file_exists NUMBER(10),
	require_auth NCHAR(1),
	PRIMARY KEY (push_id)
);
CREATE UNIQUE INDEX as4_web_user_push_uk1 ON dpa_as4_web_user_push (user_id, pmode_name_lc);

CREATE TABLE dpa_as4_mpc_names (
	channel_id NUMBER(10),
	channel_name_lc NVARCHAR2(255),
	domain_id NUMBER(10),
	channel_type NVARCHAR2(255)
);
CREATE UNIQUE INDEX as4_mpc_names_uk1 ON dpa_as4_mpc_names (domain_id, channel_name_lc);

CREATE TABLE dpa_as4_usermsg (
	message_id NVARCHAR2(255) NOT NULL,
	domain_id NUMBER(10),
	key_vault_name NVARCHAR2(255),
	rec_key_name NVARCHAR2(255),
	user_id NUMBER(10),
	signature_fingerprint NVARCHAR2(255),
	msg_type NVARCHAR2(255),
	entry_id NUMBER(10),
	channel_type NVARCHAR2(255),
	channel_id NUMBER(10),
	user_msg BLOB,
	time_sent TIMESTAMP,
	finished_transmission NCHAR(1) DEFAULT '0',
	PRIMARY KEY (message_id)
);

CREATE TABLE dpa_package_cc_address (
	package_id NVARCHAR2(255),
	cc_address BLOB
);
CREATE INDEX package_cc_address_ix1 ON dpa_package_cc_address (package_id);

CREATE TABLE dpa_package_bcc_address (
	package_id NVARCHAR2(255),
	bcc_address BLOB
);
CREATE INDEX package_bcc_address_ix1 ON dpa_package_bcc_address (package_id);

CREATE TABLE dpa_pesit_ptr (
	partner_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	preconnect_id NVARCHAR2(255),
	preconnect_password NVARCHAR2(255),
	preconnect_pwd_alg NUMBER(10),
	requester_id NVARCHAR2(255),
	requester_password NVARCHAR2(255),
	requester_pwd_alg NUMBER(10),
	restart_supported NCHAR(1),
	sync_window NUMBER(10),
	sync_interval NUMBER(10),
	requester_id_lc NVARCHAR2(255),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX pesit_ptr_uk1 ON dpa_pesit_ptr (requester_id_lc);

CREATE TABLE dpa_pesit_file_tmp (
	file_tmp_id NUMBER(10) NOT NULL,
	file_tmp_name NVARCHAR2(255),
	file_tmp_name_lc NVARCHAR2(255),
	domain_id NUMBER(10),
	file_tmp_desc NVARCHAR2(2000),
	transfer_type NVARCHAR2(255),
	file_path NVARCHAR2(2000),
	maximum_block_length NUMBER(10),
	record_length NUMBER(10),
	data_encoding_type NVARCHAR2(255),
	compression_type NVARCHAR2(255),
	storage_unit_type NVARCHAR2(255),
	record_format_type NVARCHAR2(255),
	file_structure_type NVARCHAR2(255),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	file_label NVARCHAR2(255),
	free_text NVARCHAR2(2000),
	PRIMARY KEY (file_tmp_id)
);
CREATE UNIQUE INDEX pesit_file_tmp_uk1 ON dpa_pesit_file_tmp (file_tmp_name_lc);

CREATE TABLE dpa_pesit_file_tmp_ptr (
	partner_id NUMBER(10) NOT NULL,
	file_tmp_id NUMBER(10) NOT NULL,
	PRIMARY KEY (partner_id, file_tmp_id)
);

CREATE TABLE dpa_pesit_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity NVARCHAR2(255),
	local_ip NVARCHAR2(255),
	local_port NUMBER(10),
	remote_ip NVARCHAR2(255),
	remote_port NUMBER(10),
	session_id NVARCHAR2(255),
	user_name NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	remarks NVARCHAR2(2000),
	system_name NVARCHAR2(255),
	user_id NUMBER(10),
	domain_id NUMBER(10),
	preconnect_id NVARCHAR2(255),
	requester_id NVARCHAR2(255),
	server_id NVARCHAR2(255),
	transfer_id NUMBER(10),
	application_name NVARCHAR2(255),
	priority NVARCHAR2(255),
	user_message NVARCHAR2(2000),
	max_message_length NUMBER(10),
	data_encoding NVARCHAR2(255),
	compression_type NVARCHAR2(255),
	storage_unit NVARCHAR2(255),
	record_format NVARCHAR2(255),
	record_length NUMBER(10),
	local_file_structure NVARCHAR2(255),
	local_translation_table_id NVARCHAR2(255),
	error_code NUMBER(10),
	phase NVARCHAR2(255),
	indexed NVARCHAR2(255) DEFAULT '0',
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_login_method_saml_filter (
	method_id NUMBER(10),
	pattern_type NVARCHAR2(255),
	attribute_pattern NVARCHAR2(2000),
	attribute_name NVARCHAR2(255),
	filter_type NVARCHAR2(255)
);
CREATE INDEX login_method_saml_filt_ix1 ON dpa_login_method_saml_filter (method_id);

CREATE TABLE dpa_partner (
	partner_id NUMBER(10) NOT NULL,
	partner_name NVARCHAR2(255),
	partner_name_lc NVARCHAR2(255),
	description NVARCHAR2(2000),
	created_on TIMESTAMP,
	created_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX partner_uk1 ON dpa_partner (partner_name_lc);

CREATE TABLE dpa_partner_metadata (
	partner_id NUMBER(10),
	key_prefix NVARCHAR2(255),
	meta_data BLOB
);
CREATE INDEX partner_metadata_ix1 ON dpa_partner_metadata (partner_id);

CREATE TABLE dpa_partner_domain (
	domain_id NUMBER(10) NOT NULL,
	partner_id NUMBER(10) NOT NULL,
	PRIMARY KEY (domain_id, partner_id)
);

CREATE TABLE dpa_pesit_identification (
	identification_id NUMBER(10) NOT NULL,
	server_id NVARCHAR2(255),
	server_id_lc NVARCHAR2(255),
	PRIMARY KEY (identification_id)
);
CREATE UNIQUE INDEX pesit_identification_uk1 ON dpa_pesit_identification (server_id_lc);

CREATE TABLE dpa_username (
	user_id NUMBER(10),
	user_type NVARCHAR2(255),
	alias NVARCHAR2(255),
	alias_lc NVARCHAR2(255)
);
CREATE UNIQUE INDEX username_uk1 ON dpa_username (user_type, alias_lc);
CREATE INDEX username_ix1 ON dpa_username (user_id);

CREATE TABLE dpa_admin_api_key (
	api_key_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	api_key_name NVARCHAR2(255),
	api_key_name_lc NVARCHAR2(255),
	description NVARCHAR2(2000),
	api_key NVARCHAR2(255),
	api_key_created_on TIMESTAMP,
	expires_on TIMESTAMP,
	api_key_created_by NVARCHAR2(255),
	PRIMARY KEY (api_key_id)
);
CREATE UNIQUE INDEX admin_api_key_uk1 ON dpa_admin_api_key (user_id, api_key_name_lc);

CREATE TABLE dpa_user_key (
	user_id NUMBER(10) NOT NULL,
	secret_key NVARCHAR2(255),
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_partner_document (
	document_id NUMBER(10) NOT NULL,
	partner_id NUMBER(10),
	document_name NVARCHAR2(255),
	document_name_lc NVARCHAR2(255),
	document_desc NVARCHAR2(2000),
	enabled NCHAR(1),
	created_by NVARCHAR2(255),
	created_on TIMESTAMP,
	modified_by NVARCHAR2(255),
	modified_on TIMESTAMP,
	prod_test_indicator NVARCHAR2(255),
	usage_indicator NVARCHAR2(255),
	addon_uuid NVARCHAR2(255),
	gs_local_partner_id NVARCHAR2(255),
	gs_remote_partner_id NVARCHAR2(255),
	document_data BLOB,
	PRIMARY KEY (document_id)
);
CREATE UNIQUE INDEX partner_document_uk1 ON dpa_partner_document (partner_id, document_name_lc);

CREATE TABLE dpa_content_scan_log (
	event_id NUMBER(19) NOT NULL,
	file_id NUMBER(5),
	domain_id NUMBER(10),
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken NUMBER(19),
	status NVARCHAR2(255),
	command NUMBER(10),
	event_type NUMBER(10),
	service NUMBER(5),
	file_name NVARCHAR2(255),
	file_path NVARCHAR2(2000),
	file_size NUMBER(19),
	unreachable NCHAR(1),
	scanner_status_code NUMBER(10),
	http_status_code NUMBER(10),
	remarks NVARCHAR2(2000),
	scan_info BLOB,
	indexed NVARCHAR2(255) DEFAULT '0',
	checksum NVARCHAR2(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_processed_edi_data (
	process_id NUMBER(19) NOT NULL,
	partner_id NUMBER(10),
	interchange_control_num NUMBER(10),
	process_date TIMESTAMP,
	interchange_date TIMESTAMP,
	job_id NUMBER(19),
	PRIMARY KEY (process_id)
);

CREATE TABLE dpa_edi_control_number (
	process_id NUMBER(19),
	group_control_number NUMBER(10)
);
CREATE INDEX edi_control_number_ix1 ON dpa_edi_control_number (process_id);

CREATE TABLE dpa_global_log_value (
	log_id NUMBER(10),
	log_key NVARCHAR2(255),
	log_value NVARCHAR2(2000)
);
CREATE INDEX global_log_value_ix1 ON dpa_global_log_value (log_id);

