-- Tables of the server's database for Oracle.
-- Read by SQLScriptParser: statements end with a semicolon; comments are dropped.
-- Keep in step with the scripts of the other database types and with TableDefs.

CREATE TABLE dpa_sequence (
	sequence_name VARCHAR2(255 CHAR) NOT NULL,
	next_value NUMBER(10),
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_setting (
	setting_name VARCHAR2(255 CHAR) NOT NULL,
	setting_value VARCHAR2(4000),
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_setting_obj (
	setting_name VARCHAR2(255 CHAR) NOT NULL,
	setting_obj BLOB,
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_ghttps_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	remarks VARCHAR2(4000),
	package_id VARCHAR2(255 CHAR),
	recipient_email VARCHAR2(255 CHAR),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	virtual_path VARCHAR2(4000),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	payload_id VARCHAR2(255 CHAR),
	sms_phone VARCHAR2(255 CHAR),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftp_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	remarks VARCHAR2(4000),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	virtual_path VARCHAR2(4000),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftps_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	remarks VARCHAR2(4000),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	virtual_path VARCHAR2(4000),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gofast_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	remarks VARCHAR2(4000),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	virtual_path VARCHAR2(4000),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gsftp_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	remarks VARCHAR2(4000),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	virtual_path VARCHAR2(4000),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_user (
	user_id NUMBER(10) NOT NULL,
	user_name VARCHAR2(255 CHAR),
	user_name_lc VARCHAR2(255 CHAR),
	user_desc VARCHAR2(4000),
	user_pass VARCHAR2(255 CHAR),
	user_email VARCHAR2(255 CHAR),
	enabled CHAR(1),
	sys_user CHAR(1),
	last_login_date TIMESTAMP,
	home_dir VARCHAR2(4000),
	restrict_to_home CHAR(1),
	file_permissions NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	login_method NUMBER(10),
	user_pass_alg NUMBER(10),
	pwd_changed_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	two_factor_type VARCHAR2(255 CHAR),
	totp_secret VARCHAR2(255 CHAR),
	user_phone VARCHAR2(255 CHAR),
	sms_country_name VARCHAR2(255 CHAR),
	mobile_phone VARCHAR2(255 CHAR),
	auth_type VARCHAR2(255 CHAR),
	san_dn_validations NUMBER(10),
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX user_uk1 ON dpa_user (user_name_lc);

CREATE TABLE dpa_group (
	group_id NUMBER(10) NOT NULL,
	group_name VARCHAR2(255 CHAR),
	group_name_lc VARCHAR2(255 CHAR),
	group_desc VARCHAR2(4000),
	sys_group CHAR(1),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	login_method_id NUMBER(10),
	ldap_group_dn VARCHAR2(4000),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX group_uk1 ON dpa_group (group_name_lc);

CREATE TABLE dpa_role (
	role_id NUMBER(10) NOT NULL,
	role_name VARCHAR2(255 CHAR),
	role_desc VARCHAR2(4000),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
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
	user_name VARCHAR2(255 CHAR),
	user_name_lc VARCHAR2(255 CHAR),
	user_fname VARCHAR2(255 CHAR),
	user_lname VARCHAR2(255 CHAR),
	user_desc VARCHAR2(4000),
	user_email VARCHAR2(255 CHAR),
	user_org VARCHAR2(255 CHAR),
	user_phone VARCHAR2(255 CHAR),
	user_pass VARCHAR2(255 CHAR),
	ghttps_auth_type VARCHAR2(255 CHAR),
	gftps_auth_type VARCHAR2(255 CHAR),
	gsftp_auth_type VARCHAR2(255 CHAR),
	enabled CHAR(1),
	expires_on TIMESTAMP,
	pwd_exp_interval NUMBER(10),
	pwd_changed_on TIMESTAMP,
	force_pwd_change CHAR(1),
	service_permissions NUMBER(10),
	last_login_date TIMESTAMP,
	login_attempts NUMBER(10) DEFAULT 0,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	ip_filter_enabled CHAR(1),
	ip_filter_type VARCHAR2(255 CHAR),
	login_method NUMBER(10),
	inactive_days NUMBER(10),
	gftpes_auth_type VARCHAR2(255 CHAR),
	ftpes_fingerprint VARCHAR2(255 CHAR),
	ftps_fingerprint VARCHAR2(255 CHAR),
	change_password_permission CHAR(1),
	as2_id VARCHAR2(255 CHAR),
	as2_signature_alias VARCHAR2(255 CHAR),
	as2_upload_dir VARCHAR2(4000),
	as2_when_file_exist NUMBER(10),
	as2_require_encryption VARCHAR2(255 CHAR),
	as2_require_signature VARCHAR2(255 CHAR),
	as2_mdn_approval VARCHAR2(255 CHAR),
	secure_mail_permission NUMBER(10),
	approved CHAR(1),
	approved_by VARCHAR2(255 CHAR),
	approved_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	max_sessions NUMBER(10),
	invite_user_permission CHAR(1),
	invited_by VARCHAR2(255 CHAR),
	invited_on TIMESTAMP,
	limit_time NUMBER(10),
	limit_time_start VARCHAR2(255 CHAR),
	limit_time_end VARCHAR2(255 CHAR),
	limit_days NUMBER(10),
	limit_days_of_week NUMBER(10),
	view_activity_permission CHAR(1),
	user_pass_alg NUMBER(10),
	uek VARCHAR2(255 CHAR),
	uek_iv VARCHAR2(255 CHAR),
	go_drive_permission CHAR(1),
	gd_access VARCHAR2(255 CHAR),
	secure_folder_permission CHAR(1),
	gd_limit_space VARCHAR2(255 CHAR),
	gd_disk_quota NUMBER(10),
	gd_disk_quota_unit VARCHAR2(255 CHAR),
	gd_lic_activation TIMESTAMP,
	as2_require_authentication VARCHAR2(255 CHAR),
	gas2_auth_type VARCHAR2(255 CHAR),
	as2_fingerprint VARCHAR2(255 CHAR),
	past_expiration CHAR(1),
	as2_mdn_signature_alg_format VARCHAR2(255 CHAR),
	ghttps_two_factor_type VARCHAR2(255 CHAR),
	gofast_auth_type VARCHAR2(255 CHAR),
	gofast_fingerprint VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	secure_form_permission CHAR(1),
	as2_signature_key_location VARCHAR2(255 CHAR),
	as2_signature_key_vault_name VARCHAR2(255 CHAR),
	as2_signature_key_name VARCHAR2(255 CHAR),
	certificate_key_location VARCHAR2(255 CHAR),
	certificate_key_vault_name VARCHAR2(255 CHAR),
	gd_link_permission CHAR(1),
	totp_secret VARCHAR2(255 CHAR),
	sms_country_name VARCHAR2(255 CHAR),
	mobile_phone VARCHAR2(255 CHAR),
	personal_address_book CHAR(1),
	address_book_restriction CHAR(1),
	sm_lic_activation TIMESTAMP,
	pesit_auth_type VARCHAR2(255 CHAR),
	pesit_fingerprint VARCHAR2(255 CHAR),
	pesit_enabled CHAR(1),
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX web_user_uk1 ON dpa_web_user (user_name_lc);

CREATE TABLE dpa_web_group (
	group_id NUMBER(10) NOT NULL,
	group_name VARCHAR2(255 CHAR),
	group_name_lc VARCHAR2(255 CHAR),
	group_desc VARCHAR2(4000),
	sys_group CHAR(1),
	service_permissions NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	change_password_permission CHAR(1),
	secure_mail_permission NUMBER(10),
	invite_user_permission CHAR(1),
	view_activity_permission CHAR(1),
	login_method_id NUMBER(10),
	ldap_group_dn VARCHAR2(4000),
	go_drive_permission CHAR(1),
	gd_access VARCHAR2(255 CHAR),
	secure_folder_permission CHAR(1),
	gd_limit_space VARCHAR2(255 CHAR),
	gd_disk_quota NUMBER(10),
	gd_disk_quota_unit VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	secure_form_permission CHAR(1),
	gd_link_permission CHAR(1),
	personal_address_book CHAR(1),
	address_book_restriction CHAR(1),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX web_group_uk1 ON dpa_web_group (group_name_lc);

CREATE TABLE dpa_web_user_group (
	user_id NUMBER(10) NOT NULL,
	group_id NUMBER(10) NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_res_type (
	type_code VARCHAR2(255 CHAR) NOT NULL,
	type_name VARCHAR2(255 CHAR),
	type_desc VARCHAR2(4000),
	display_order NUMBER(10),
	bean_class VARCHAR2(255 CHAR),
	small_icon VARCHAR2(255 CHAR),
	large_icon VARCHAR2(255 CHAR),
	agent_type CHAR(1),
	PRIMARY KEY (type_code)
);

CREATE TABLE dpa_resource (
	res_id NUMBER(10) NOT NULL,
	res_type VARCHAR2(255 CHAR),
	res_name VARCHAR2(255 CHAR),
	res_name_lc VARCHAR2(255 CHAR),
	res_desc VARCHAR2(4000),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	res_addon_uuid VARCHAR2(255 CHAR),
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
	event_type_name VARCHAR2(255 CHAR),
	event_type_desc VARCHAR2(4000),
	triggers_allowed CHAR(1),
	PRIMARY KEY (event_type_id)
);

CREATE TABLE dpa_trigger (
	trg_id NUMBER(10) NOT NULL,
	trg_name VARCHAR2(255 CHAR),
	trg_name_lc VARCHAR2(255 CHAR),
	trg_desc VARCHAR2(4000),
	trg_status VARCHAR2(255 CHAR),
	trg_stop_processing CHAR(1),
	event_type_id NUMBER(10),
	priority NUMBER(10),
	service NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	domain_id NUMBER(10),
	proj_loc VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	user_password VARCHAR2(255 CHAR),
	PRIMARY KEY (trg_id)
);
CREATE UNIQUE INDEX trigger_uk1 ON dpa_trigger (event_type_id, trg_name_lc);

CREATE TABLE dpa_trigger_log (
	trg_event_id NUMBER(19) NOT NULL,
	trg_id NUMBER(10) NOT NULL,
	service NUMBER(5),
	trg_name VARCHAR2(255 CHAR),
	event_type_id NUMBER(10),
	status VARCHAR2(255 CHAR),
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken NUMBER(19),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (trg_event_id, trg_id)
);

CREATE TABLE dpa_trigger_log_detail (
	trg_event_id NUMBER(19),
	trg_id NUMBER(10),
	log_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	remarks VARCHAR2(4000),
	checksum VARCHAR2(255 CHAR)
);
CREATE INDEX trigger_log_detail_ix1 ON dpa_trigger_log_detail (trg_event_id);

CREATE TABLE dpa_trigger_action (
	trg_id NUMBER(10),
	action_type NUMBER(5),
	action_obj BLOB
);
CREATE INDEX trigger_action_ix1 ON dpa_trigger_action (trg_id);

CREATE TABLE dpa_att_data_type (
	type_name VARCHAR2(255 CHAR) NOT NULL,
	type_desc VARCHAR2(4000),
	PRIMARY KEY (type_name)
);

CREATE TABLE dpa_attribute (
	att_id NUMBER(10) NOT NULL,
	att_name VARCHAR2(255 CHAR),
	data_type VARCHAR2(255 CHAR),
	att_desc VARCHAR2(4000),
	sort_order NUMBER(10),
	PRIMARY KEY (att_id)
);

CREATE TABLE dpa_expression (
	exp_id NUMBER(10) NOT NULL,
	exp_name VARCHAR2(255 CHAR),
	exp_desc VARCHAR2(4000),
	PRIMARY KEY (exp_id)
);

CREATE TABLE dpa_trigger_condition (
	trg_id NUMBER(10),
	att_id NUMBER(10),
	exp_id NUMBER(10),
	cond_value VARCHAR2(4000),
	open_paren VARCHAR2(255 CHAR),
	close_paren VARCHAR2(255 CHAR),
	operand VARCHAR2(255 CHAR),
	priority NUMBER(10)
);
CREATE INDEX trigger_condition_ix1 ON dpa_trigger_condition (trg_id);

CREATE TABLE dpa_att_evt_map (
	event_type_id NUMBER(10) NOT NULL,
	att_id NUMBER(10) NOT NULL,
	PRIMARY KEY (event_type_id, att_id)
);

CREATE TABLE dpa_type_exp_map (
	type_name VARCHAR2(255 CHAR) NOT NULL,
	exp_id NUMBER(10) NOT NULL,
	PRIMARY KEY (type_name, exp_id)
);

CREATE TABLE dpa_ip_filter (
	entry_id NUMBER(10) NOT NULL,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	entry_label VARCHAR2(255 CHAR),
	entry_def VARCHAR2(4000),
	entry_type VARCHAR2(255 CHAR),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_ip_filter_cidr (
	entry_id NUMBER(10),
	cidr VARCHAR2(255 CHAR)
);
CREATE INDEX ip_filter_cidr_ix1 ON dpa_ip_filter_cidr (entry_id);

CREATE TABLE dpa_web_user_ip_filter (
	user_id NUMBER(10),
	entry_def VARCHAR2(4000)
);
CREATE INDEX web_user_ip_filter_ix1 ON dpa_web_user_ip_filter (user_id);

CREATE TABLE dpa_web_user_cidr (
	user_id NUMBER(10),
	cidr VARCHAR2(255 CHAR)
);
CREATE INDEX web_user_cidr_ix1 ON dpa_web_user_cidr (user_id);

CREATE TABLE dpa_login_method (
	method_id NUMBER(10) NOT NULL,
	method_name VARCHAR2(255 CHAR),
	method_name_lc VARCHAR2(255 CHAR),
	method_desc VARCHAR2(4000),
	method_type VARCHAR2(255 CHAR),
	editable CHAR(1),
	created_on TIMESTAMP,
	created_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	visible CHAR(1),
	last_sync_on TIMESTAMP,
	next_sync_on TIMESTAMP,
	user_type VARCHAR2(255 CHAR),
	PRIMARY KEY (method_id)
);
CREATE UNIQUE INDEX login_method_uk1 ON dpa_login_method (method_name_lc);

CREATE TABLE dpa_login_method_setting (
	method_id NUMBER(10) NOT NULL,
	setting_name VARCHAR2(255 CHAR) NOT NULL,
	setting_value VARCHAR2(4000),
	PRIMARY KEY (method_id, setting_name)
);

CREATE TABLE dpa_web_user_template (
	template_id NUMBER(10) NOT NULL,
	template_name VARCHAR2(255 CHAR),
	template_name_lc VARCHAR2(255 CHAR),
	template_desc VARCHAR2(4000),
	ghttps_auth_type VARCHAR2(255 CHAR),
	gftps_auth_type VARCHAR2(255 CHAR),
	gsftp_auth_type VARCHAR2(255 CHAR),
	pwd_exp_interval NUMBER(10),
	force_pwd_change CHAR(1),
	service_permissions NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	ip_filter_enabled CHAR(1),
	ip_filter_type VARCHAR2(255 CHAR),
	generate_pwd CHAR(1),
	display_pwd CHAR(1),
	email_pwd CHAR(1),
	expires_after NUMBER(10),
	login_method NUMBER(10),
	inactive_days NUMBER(10),
	gftpes_auth_type VARCHAR2(255 CHAR),
	change_password_permission CHAR(1),
	as2_upload_dir VARCHAR2(4000),
	as2_when_file_exist NUMBER(10),
	as2_require_encryption VARCHAR2(255 CHAR),
	as2_require_signature VARCHAR2(255 CHAR),
	as2_mdn_approval VARCHAR2(255 CHAR),
	secure_mail_permission NUMBER(10),
	max_sessions NUMBER(10),
	invite_user_permission CHAR(1),
	limit_time NUMBER(10),
	limit_time_start VARCHAR2(255 CHAR),
	limit_time_end VARCHAR2(255 CHAR),
	limit_days NUMBER(10),
	limit_days_of_week NUMBER(10),
	view_activity_permission CHAR(1),
	go_drive_permission CHAR(1),
	gd_access VARCHAR2(255 CHAR),
	secure_folder_permission CHAR(1),
	gd_limit_space VARCHAR2(255 CHAR),
	gd_disk_quota NUMBER(10),
	gd_disk_quota_unit VARCHAR2(255 CHAR),
	as2_require_authentication VARCHAR2(255 CHAR),
	gas2_auth_type VARCHAR2(255 CHAR),
	as2_mdn_signature_alg_format VARCHAR2(255 CHAR),
	ghttps_two_factor_type VARCHAR2(255 CHAR),
	gofast_auth_type VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	secure_form_permission CHAR(1),
	certificate_key_location VARCHAR2(255 CHAR),
	certificate_key_vault_name VARCHAR2(255 CHAR),
	as2_signature_key_location VARCHAR2(255 CHAR),
	as2_signature_key_vault_name VARCHAR2(255 CHAR),
	gd_link_permission CHAR(1),
	personal_address_book CHAR(1),
	address_book_restriction CHAR(1),
	pesit_auth_type VARCHAR2(255 CHAR),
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
	entry_def VARCHAR2(4000)
);
CREATE INDEX web_user_template_ip_f_ix1 ON dpa_web_user_template_ip_fltr (template_id);

CREATE TABLE dpa_wu_pass_hist (
	hist_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	pass_val VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	pass_val_alg NUMBER(10),
	PRIMARY KEY (hist_id)
);
CREATE INDEX wu_pass_hist_ix1 ON dpa_wu_pass_hist (user_id);

CREATE TABLE dpa_wu_https_fp (
	user_id NUMBER(10),
	https_fingerprint VARCHAR2(255 CHAR)
);
CREATE INDEX wu_https_fp_ix1 ON dpa_wu_https_fp (user_id);

CREATE TABLE dpa_wu_fp_req (
	user_id NUMBER(10),
	token VARCHAR2(255 CHAR) NOT NULL,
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
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	remarks VARCHAR2(4000),
	message_id VARCHAR2(255 CHAR),
	mic VARCHAR2(255 CHAR),
	mic_algorithm VARCHAR2(255 CHAR),
	signature_algorithm VARCHAR2(255 CHAR),
	encryption_algorithm VARCHAR2(255 CHAR),
	compressed CHAR(1),
	mdn_type VARCHAR2(255 CHAR),
	mdn_signed CHAR(1),
	mdn_sent CHAR(1),
	subject VARCHAR2(4000),
	from_id VARCHAR2(255 CHAR),
	to_id VARCHAR2(255 CHAR),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as2_audit_log_file (
	event_id NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	virtual_path VARCHAR2(4000),
	checksum VARCHAR2(255 CHAR)
);
CREATE INDEX as2_audit_log_file_ix1 ON dpa_as2_audit_log_file (event_id);

CREATE TABLE dpa_as2_audit_log_header (
	event_id NUMBER(19),
	header_name VARCHAR2(255 CHAR),
	header_value VARCHAR2(4000),
	checksum VARCHAR2(255 CHAR)
);
CREATE INDEX as2_audit_log_header_ix1 ON dpa_as2_audit_log_header (event_id);

CREATE TABLE dpa_as2_audit_log_mdn (
	event_id NUMBER(19) NOT NULL,
	mdn_data BLOB,
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_registration_rule (
	rule_order NUMBER(10) NOT NULL,
	rule_domain VARCHAR2(255 CHAR),
	allowed VARCHAR2(255 CHAR),
	template_id NUMBER(10),
	requires_approval NUMBER(10),
	notify_managers CHAR(1),
	sys_rule CHAR(1),
	email_as_user_name CHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_wu_reg_req (
	token VARCHAR2(255 CHAR) NOT NULL,
	email VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	invited_by VARCHAR2(255 CHAR),
	virtual_file_id NUMBER(10),
	recipient_id VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	verification_code VARCHAR2(255 CHAR),
	invited_by_id NUMBER(10),
	gdi_id NUMBER(10),
	gdi_role_id NUMBER(10),
	gdi_shared_name VARCHAR2(255 CHAR),
	sf_id NUMBER(10),
	sf_permissions NUMBER(10),
	sf_name VARCHAR2(255 CHAR),
	sf_subfolder_access CHAR(1),
	PRIMARY KEY (token)
);

CREATE TABLE dpa_package (
	package_id VARCHAR2(255 CHAR) NOT NULL,
	package_status VARCHAR2(255 CHAR),
	send_status VARCHAR2(255 CHAR),
	from_address VARCHAR2(255 CHAR),
	to_address_abbr VARCHAR2(255 CHAR),
	subject VARCHAR2(4000),
	protection_level VARCHAR2(255 CHAR),
	password_generation VARCHAR2(255 CHAR),
	package_password VARCHAR2(255 CHAR),
	send_password VARCHAR2(255 CHAR),
	max_downloads NUMBER(10),
	expires_after_days NUMBER(10),
	expires_on TIMESTAMP,
	send_copy CHAR(1),
	notify_when_read CHAR(1),
	package_size NUMBER(19),
	files_purged CHAR(1) DEFAULT '0',
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	sent_on TIMESTAMP,
	inactivated_on TIMESTAMP,
	enc_key VARCHAR2(255 CHAR),
	reply_allowed CHAR(1),
	parent_package_id VARCHAR2(255 CHAR),
	ran_before_triggers CHAR(1),
	denial_reason VARCHAR2(4000),
	domain_id NUMBER(10),
	template_name VARCHAR2(255 CHAR),
	package_type VARCHAR2(255 CHAR),
	cc_address_abbr VARCHAR2(255 CHAR),
	bcc_address_abbr VARCHAR2(255 CHAR),
	PRIMARY KEY (package_id)
);

CREATE TABLE dpa_package_to_address (
	package_id VARCHAR2(255 CHAR),
	to_address BLOB
);
CREATE INDEX package_to_address_ix1 ON dpa_package_to_address (package_id);

CREATE TABLE dpa_package_message (
	package_id VARCHAR2(255 CHAR),
	message BLOB
);
CREATE INDEX package_message_ix1 ON dpa_package_message (package_id);

CREATE TABLE dpa_package_file (
	file_id NUMBER(10) NOT NULL,
	package_id VARCHAR2(255 CHAR),
	file_name VARCHAR2(255 CHAR),
	file_size NUMBER(19),
	created_on TIMESTAMP,
	stubbed CHAR(1),
	PRIMARY KEY (file_id)
);
CREATE INDEX package_file_ix1 ON dpa_package_file (package_id);

CREATE TABLE dpa_package_recipient (
	recipient_id VARCHAR2(255 CHAR) NOT NULL,
	email_address VARCHAR2(255 CHAR),
	recipient_name VARCHAR2(255 CHAR),
	package_id VARCHAR2(255 CHAR),
	status VARCHAR2(255 CHAR),
	send_attempts NUMBER(10),
	sent_on TIMESTAMP,
	read_notification_sent_on TIMESTAMP,
	user_id NUMBER(10),
	inbox_status VARCHAR2(255 CHAR),
	sms_phone VARCHAR2(255 CHAR),
	recipient_type VARCHAR2(255 CHAR),
	PRIMARY KEY (recipient_id)
);
CREATE INDEX package_recipient_ix1 ON dpa_package_recipient (package_id);

CREATE TABLE dpa_package_recipient_fldwnld (
	recipient_id VARCHAR2(255 CHAR) NOT NULL,
	file_id NUMBER(10) NOT NULL,
	download_count NUMBER(10) DEFAULT 0,
	PRIMARY KEY (recipient_id, file_id)
);

CREATE TABLE dpa_system_blacklist (
	ip_address VARCHAR2(255 CHAR) NOT NULL,
	reason_code VARCHAR2(255 CHAR),
	remarks VARCHAR2(4000),
	created_on TIMESTAMP,
	expires_on NUMBER(19),
	PRIMARY KEY (ip_address)
);

CREATE TABLE dpa_virtual_file (
	vf_id NUMBER(10) NOT NULL,
	vf_parent_id NUMBER(10),
	vf_alias VARCHAR2(255 CHAR),
	vf_path VARCHAR2(4000),
	vf_desc VARCHAR2(4000),
	vf_type VARCHAR2(255 CHAR),
	vf_file_permissions NUMBER(10),
	vf_folder_permissions NUMBER(10),
	vf_apply_to_subfolders CHAR(1),
	vf_disk_quota_option VARCHAR2(255 CHAR),
	vf_disk_quota_size NUMBER(10),
	vf_disk_quota_unit VARCHAR2(255 CHAR),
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
	system_name VARCHAR2(255 CHAR) NOT NULL,
	system_name_lc VARCHAR2(255 CHAR),
	system_address VARCHAR2(255 CHAR),
	system_port NUMBER(10),
	system_updated_on TIMESTAMP,
	system_role VARCHAR2(255 CHAR),
	job_ready_status CHAR(1) DEFAULT '0',
	PRIMARY KEY (system_name)
);
CREATE UNIQUE INDEX active_system_uk1 ON dpa_active_system (system_name_lc);

CREATE TABLE dpa_audit_log_event_filter (
	filter_id NUMBER(10) NOT NULL,
	filter_name VARCHAR2(255 CHAR),
	service_code NUMBER(10),
	event_type_id NUMBER(10),
	filter_type VARCHAR2(255 CHAR),
	ip_addr VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (filter_id)
);

CREATE TABLE dpa_sm_address_rule (
	rule_order NUMBER(10) NOT NULL,
	rule_to_pattern VARCHAR2(4000),
	rule_from_pattern VARCHAR2(4000),
	rule_permission VARCHAR2(255 CHAR),
	sys_rule CHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_encrypted_folder (
	folder_id NUMBER(10) NOT NULL,
	folder_path VARCHAR2(4000),
	enc_key VARCHAR2(255 CHAR),
	uuid VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	PRIMARY KEY (folder_id)
);

CREATE TABLE dpa_wu_recent_contact (
	user_id NUMBER(10),
	recent_email VARCHAR2(255 CHAR),
	last_used TIMESTAMP,
	recent_sms_country_name VARCHAR2(255 CHAR),
	recent_sms_phone VARCHAR2(255 CHAR)
);
CREATE INDEX wu_recent_contact_ix1 ON dpa_wu_recent_contact (user_id);

CREATE TABLE dpa_gd_item (
	gdi_id NUMBER(10) NOT NULL,
	gdi_type VARCHAR2(255 CHAR),
	gdi_name VARCHAR2(255 CHAR),
	created_by NUMBER(10),
	created_on TIMESTAMP,
	modified_by NUMBER(10),
	modified_on TIMESTAMP,
	stubbed CHAR(1),
	shared CHAR(1),
	trashed CHAR(1),
	trashed_on TIMESTAMP,
	trashed_by NUMBER(10),
	current_volume_id NUMBER(10),
	current_relative_path VARCHAR2(4000),
	current_file_size NUMBER(19),
	current_rev_id NUMBER(10),
	current_rev_num NUMBER(10),
	locked CHAR(1),
	locked_by NUMBER(10),
	locked_on TIMESTAMP,
	locked_read CHAR(1),
	has_comments CHAR(1),
	expires_on TIMESTAMP,
	linked CHAR(1),
	PRIMARY KEY (gdi_id)
);

CREATE TABLE dpa_gdi_user (
	gdiu_id NUMBER(10) NOT NULL,
	item_id NUMBER(10),
	user_id NUMBER(10),
	parent_item_id NUMBER(10),
	share_item_id NUMBER(10),
	role_id NUMBER(10),
	share_pending CHAR(1),
	shared_name VARCHAR2(255 CHAR),
	shared_on TIMESTAMP,
	shared_by NUMBER(10),
	dek VARCHAR2(255 CHAR),
	dek_iv VARCHAR2(255 CHAR),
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
	relative_path VARCHAR2(4000),
	file_size NUMBER(19),
	purged CHAR(1),
	PRIMARY KEY (rev_id)
);
CREATE INDEX gd_revision_ix1 ON dpa_gd_revision (gdi_id);

CREATE TABLE dpa_gd_comment (
	comment_id NUMBER(10) NOT NULL,
	gdi_id NUMBER(10),
	comment_text VARCHAR2(4000),
	parent_comment_id NUMBER(10),
	created_by NUMBER(10),
	created_on TIMESTAMP,
	modified_by NUMBER(10),
	modified_on TIMESTAMP,
	PRIMARY KEY (comment_id)
);

CREATE TABLE dpa_gd_device (
	device_id VARCHAR2(255 CHAR) NOT NULL,
	user_id NUMBER(10),
	user_name VARCHAR2(255 CHAR),
	os_name VARCHAR2(255 CHAR),
	client_type VARCHAR2(255 CHAR),
	status VARCHAR2(255 CHAR),
	client_system_name VARCHAR2(255 CHAR),
	folder VARCHAR2(255 CHAR),
	deactivated_from VARCHAR2(255 CHAR),
	deactivated_on TIMESTAMP,
	activated_on TIMESTAMP,
	verification_pin VARCHAR2(255 CHAR),
	pin_emailed VARCHAR2(255 CHAR),
	approved_on TIMESTAMP,
	approved_by VARCHAR2(255 CHAR),
	lost_stolen CHAR(1),
	lost_stolen_on TIMESTAMP,
	locale_lang_cde VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	created_on TIMESTAMP,
	last_connected_on TIMESTAMP,
	dek VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_gdi_thumb (
	gdi_id NUMBER(10) NOT NULL,
	rev_num NUMBER(10) NOT NULL,
	target_size NUMBER(10) NOT NULL,
	volume_id NUMBER(10),
	relative_path VARCHAR2(4000),
	thumb_size NUMBER(19),
	thumb_valid CHAR(1),
	use_source CHAR(1),
	PRIMARY KEY (gdi_id, rev_num, target_size)
);

CREATE TABLE dpa_gd_notification (
	notification_id NUMBER(10) NOT NULL,
	sender_id NUMBER(10),
	recipient_id NUMBER(10),
	gdi_id NUMBER(10),
	notification_type VARCHAR2(255 CHAR),
	notification_data BLOB,
	PRIMARY KEY (notification_id)
);

CREATE TABLE dpa_big_sequence (
	sequence_name VARCHAR2(255 CHAR) NOT NULL,
	next_value NUMBER(19),
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_gd_audit_log (
	entry_id NUMBER(19) NOT NULL,
	entry_index NUMBER(10) NOT NULL,
	start_time TIMESTAMP,
	indexed_godrive CHAR(1),
	failed_godrive CHAR(1),
	indexed_global VARCHAR2(255 CHAR),
	failed_global CHAR(1) DEFAULT '0',
	log_data BLOB,
	domain_id NUMBER(10),
	PRIMARY KEY (entry_id, entry_index)
);

CREATE TABLE dpa_gd_volume (
	volume_id NUMBER(10) NOT NULL,
	volume_path VARCHAR2(4000),
	limit_space CHAR(1),
	allocated_space NUMBER(10),
	allocated_space_unit VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (volume_id)
);

CREATE TABLE dpa_email_token (
	token VARCHAR2(255 CHAR) NOT NULL,
	action_type NUMBER(10),
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_token_key_value (
	token VARCHAR2(255 CHAR) NOT NULL,
	token_key VARCHAR2(255 CHAR) NOT NULL,
	token_value VARCHAR2(4000),
	PRIMARY KEY (token, token_key)
);

CREATE TABLE dpa_category (
	cat_id NUMBER(10) NOT NULL,
	cat_name VARCHAR2(255 CHAR),
	cat_name_lc VARCHAR2(255 CHAR),
	cat_desc VARCHAR2(4000),
	parent_cat NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	PRIMARY KEY (cat_id)
);
CREATE UNIQUE INDEX category_uk1 ON dpa_category (parent_cat, cat_name_lc);

CREATE TABLE dpa_project (
	proj_id NUMBER(10) NOT NULL,
	proj_name VARCHAR2(255 CHAR),
	proj_name_lc VARCHAR2(255 CHAR),
	proj_desc VARCHAR2(4000),
	cat_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	last_run_time TIMESTAMP,
	last_run_user VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	project_data BLOB,
	PRIMARY KEY (proj_id)
);
CREATE UNIQUE INDEX project_uk1 ON dpa_project (cat_id, proj_name_lc);

CREATE TABLE dpa_task (
	task_id NUMBER(10) NOT NULL,
	tag_name VARCHAR2(255 CHAR),
	task_name VARCHAR2(255 CHAR),
	task_desc VARCHAR2(4000),
	impl_class VARCHAR2(255 CHAR),
	version_no VARCHAR2(255 CHAR),
	vendor_name VARCHAR2(255 CHAR),
	deprecated CHAR(1) DEFAULT '0',
	custom_task CHAR(1),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	task_type VARCHAR2(255 CHAR),
	PRIMARY KEY (task_id)
);

CREATE TABLE dpa_job (
	job_id NUMBER(19) NOT NULL,
	proj_id NUMBER(10),
	proj_name VARCHAR2(255 CHAR),
	proj_folder VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken NUMBER(19),
	job_log VARCHAR2(255 CHAR),
	status VARCHAR2(255 CHAR),
	remarks VARCHAR2(4000),
	system_name VARCHAR2(255 CHAR),
	job_queue_name VARCHAR2(255 CHAR),
	run_mode VARCHAR2(255 CHAR),
	job_name VARCHAR2(255 CHAR),
	submit_src VARCHAR2(255 CHAR),
	submit_src_id NUMBER(10),
	submit_src_alt_id NUMBER(10),
	submit_src_name VARCHAR2(255 CHAR),
	resolved VARCHAR2(255 CHAR),
	resolved_on TIMESTAMP,
	resolved_by VARCHAR2(255 CHAR),
	job_notes VARCHAR2(4000),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	exception_count NUMBER(10),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	execution_id NUMBER(19),
	agent_name VARCHAR2(255 CHAR),
	agent_group_name VARCHAR2(255 CHAR),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_queued_job (
	job_id NUMBER(19) NOT NULL,
	proj_loc VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	user_password VARCHAR2(255 CHAR),
	submit_time TIMESTAMP,
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	job_type VARCHAR2(255 CHAR),
	repeat_def VARCHAR2(4000),
	end_time NUMBER(19),
	next_run_time NUMBER(19),
	system_name VARCHAR2(255 CHAR),
	caller_job_id NUMBER(19),
	caller_project_id NUMBER(10),
	job_data BLOB,
	success_emails VARCHAR2(4000),
	success_attach_joblog VARCHAR2(255 CHAR),
	failure_emails VARCHAR2(4000),
	failure_attach_joblog VARCHAR2(255 CHAR),
	job_queue_id NUMBER(19),
	job_queue_name VARCHAR2(255 CHAR),
	job_queue_priority NUMBER(10),
	job_name VARCHAR2(255 CHAR),
	submit_src VARCHAR2(255 CHAR),
	submit_src_id NUMBER(10),
	submit_src_name VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	execution_id NUMBER(19),
	mac VARCHAR2(255 CHAR),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_holiday_calendar (
	calendar_id NUMBER(10) NOT NULL,
	calendar_name VARCHAR2(255 CHAR),
	calendar_name_lc VARCHAR2(255 CHAR),
	calendar_desc VARCHAR2(4000),
	weekends NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (calendar_id)
);
CREATE UNIQUE INDEX holiday_calendar_uk1 ON dpa_holiday_calendar (calendar_name_lc);

CREATE TABLE dpa_holiday (
	calendar_id NUMBER(10),
	holiday_name VARCHAR2(255 CHAR),
	holiday_date TIMESTAMP
);
CREATE INDEX holiday_ix1 ON dpa_holiday (calendar_id);

CREATE TABLE dpa_schedule (
	schedule_id NUMBER(10) NOT NULL,
	schedule_name VARCHAR2(255 CHAR),
	schedule_name_lc VARCHAR2(255 CHAR),
	schedule_desc VARCHAR2(4000),
	proj_loc VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	user_password VARCHAR2(255 CHAR),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	trigger_def VARCHAR2(4000),
	trigger_state VARCHAR2(255 CHAR),
	prev_fire_time NUMBER(19),
	next_fire_time NUMBER(19),
	num_fires NUMBER(10) DEFAULT 0,
	num_misfires NUMBER(10) DEFAULT 0,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	repeat_def VARCHAR2(4000),
	calendar_id NUMBER(10),
	holiday_rule VARCHAR2(255 CHAR),
	original_next_fire_time NUMBER(19),
	job_queue_id NUMBER(10),
	job_name VARCHAR2(255 CHAR),
	job_data BLOB,
	success_emails VARCHAR2(4000),
	success_attach_joblog CHAR(1),
	failure_emails VARCHAR2(4000),
	failure_attach_joblog CHAR(1),
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	PRIMARY KEY (schedule_id)
);
CREATE UNIQUE INDEX schedule_uk1 ON dpa_schedule (schedule_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_ftp_type (
	file_ext VARCHAR2(255 CHAR) NOT NULL,
	data_type VARCHAR2(255 CHAR),
	PRIMARY KEY (file_ext)
);

CREATE TABLE dpa_monitor_type (
	type_id NUMBER(10) NOT NULL,
	type_name VARCHAR2(255 CHAR),
	type_desc VARCHAR2(4000),
	PRIMARY KEY (type_id)
);

CREATE TABLE dpa_monitor (
	monitor_id NUMBER(10) NOT NULL,
	monitor_name VARCHAR2(255 CHAR),
	monitor_name_lc VARCHAR2(255 CHAR),
	monitor_desc VARCHAR2(4000),
	status VARCHAR2(255 CHAR),
	monitor_type NUMBER(10),
	trigger_def VARCHAR2(4000),
	prev_fire_time NUMBER(19),
	next_fire_time NUMBER(19),
	running CHAR(1) DEFAULT '0',
	num_fires NUMBER(19) DEFAULT 0,
	num_misfires NUMBER(10) DEFAULT 0,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	system_name VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	proj_loc VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	user_password VARCHAR2(255 CHAR),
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
	proj_name VARCHAR2(255 CHAR),
	proj_folder VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	run_mode VARCHAR2(255 CHAR),
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	job_log VARCHAR2(255 CHAR),
	system_name VARCHAR2(255 CHAR),
	held CHAR(1),
	job_queue_id NUMBER(10),
	job_queue_name VARCHAR2(255 CHAR),
	job_name VARCHAR2(255 CHAR),
	submit_src VARCHAR2(255 CHAR),
	submit_src_id NUMBER(10),
	submit_src_alt_id NUMBER(10),
	submit_src_name VARCHAR2(255 CHAR),
	exception_count NUMBER(10) DEFAULT 0,
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_group_id NUMBER(10),
	execution_id NUMBER(19),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_category_var (
	cat_id NUMBER(10) NOT NULL,
	var_name VARCHAR2(255 CHAR) NOT NULL,
	var_desc VARCHAR2(4000),
	var_value VARCHAR2(4000),
	PRIMARY KEY (cat_id, var_name)
);

CREATE TABLE dpa_job_queue (
	queue_id NUMBER(10) NOT NULL,
	queue_name VARCHAR2(255 CHAR),
	queue_name_lc VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	priority NUMBER(10),
	max_active_count NUMBER(10),
	default_queue CHAR(1),
	status VARCHAR2(255 CHAR),
	executing_system_name VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (queue_id)
);
CREATE UNIQUE INDEX job_queue_uk1 ON dpa_job_queue (queue_name_lc);

CREATE TABLE dpa_dashboard (
	dashboard_id NUMBER(10) NOT NULL,
	dashboard_name VARCHAR2(255 CHAR),
	personal CHAR(1),
	shared CHAR(1),
	layout NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (dashboard_id)
);

CREATE TABLE dpa_gadget (
	gadget_id NUMBER(10) NOT NULL,
	gadget_name VARCHAR2(255 CHAR),
	gadget_type VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (gadget_id)
);

CREATE TABLE dpa_gadget_setting (
	gadget_id NUMBER(10),
	gadget_type VARCHAR2(255 CHAR),
	setting_name VARCHAR2(255 CHAR),
	setting_value VARCHAR2(4000)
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
	transfer_direction VARCHAR2(255 CHAR),
	start_time TIMESTAMP,
	time_taken NUMBER(19),
	job_id NUMBER(19),
	task_name NUMBER(5),
	status VARCHAR2(255 CHAR),
	source_file_name VARCHAR2(255 CHAR),
	source_file_path VARCHAR2(4000),
	source_file_size NUMBER(19),
	source_server_host VARCHAR2(255 CHAR),
	source_server_user VARCHAR2(255 CHAR),
	source_resource_name VARCHAR2(255 CHAR),
	source_protocol NUMBER(5),
	destination_file_name VARCHAR2(255 CHAR),
	destination_file_path VARCHAR2(4000),
	destination_file_size NUMBER(19),
	destination_server_host VARCHAR2(255 CHAR),
	destination_server_user VARCHAR2(255 CHAR),
	destination_resource_name VARCHAR2(255 CHAR),
	destination_protocol NUMBER(5),
	admin_user VARCHAR2(255 CHAR),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	agent_id NUMBER(10),
	agent_name VARCHAR2(255 CHAR),
	agent_group_id NUMBER(10),
	agent_group_name VARCHAR2(255 CHAR),
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_admin_log (
	entry_id NUMBER(10) NOT NULL,
	entry_type NUMBER(10),
	comp_type NUMBER(10),
	comp_id NUMBER(10),
	comp_name VARCHAR2(255 CHAR),
	admin_user_id NUMBER(10),
	admin_user_name VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	comp_def BLOB,
	domain_id NUMBER(10),
	override_message VARCHAR2(4000),
	comp_uuid VARCHAR2(255 CHAR),
	checksum VARCHAR2(255 CHAR),
	tracking_id VARCHAR2(255 CHAR),
	submitted_type VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_admin_log_detail (
	entry_id NUMBER(10),
	detail_def BLOB,
	checksum VARCHAR2(255 CHAR)
);
CREATE INDEX admin_log_detail_ix1 ON dpa_admin_log_detail (entry_id);

CREATE TABLE dpa_domain (
	domain_id NUMBER(10) NOT NULL,
	domain_name VARCHAR2(255 CHAR),
	domain_name_lc VARCHAR2(255 CHAR),
	domain_desc VARCHAR2(4000),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	restrict_folders CHAR(1),
	root_cat NUMBER(10),
	enabled CHAR(1),
	allow_file_based_keys CHAR(1),
	default_kms_vault VARCHAR2(255 CHAR),
	PRIMARY KEY (domain_id)
);
CREATE UNIQUE INDEX domain_uk1 ON dpa_domain (domain_name_lc);

CREATE TABLE dpa_domain_folder (
	domain_id NUMBER(10),
	df_path VARCHAR2(4000)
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
	setting_name VARCHAR2(255 CHAR) NOT NULL,
	setting_value VARCHAR2(4000),
	PRIMARY KEY (domain_id, setting_name)
);

CREATE TABLE dpa_secure_form (
	sf_id NUMBER(10) NOT NULL,
	sf_name VARCHAR2(255 CHAR),
	sf_name_lc VARCHAR2(255 CHAR),
	sf_desc VARCHAR2(4000),
	sf_type NUMBER(10),
	title VARCHAR2(255 CHAR),
	instructions VARCHAR2(4000),
	status VARCHAR2(255 CHAR),
	public_access CHAR(1),
	public_url VARCHAR2(4000),
	include_branding CHAR(1),
	redirect_success CHAR(1),
	redirect_success_url VARCHAR2(4000),
	comp_sequence NUMBER(10),
	comp_version NUMBER(10),
	domain_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	proj_loc VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	user_password VARCHAR2(255 CHAR),
	job_name VARCHAR2(255 CHAR),
	webclient_enabled CHAR(1),
	soap_enabled CHAR(1),
	rest_enabled CHAR(1),
	allow_embedding VARCHAR2(255 CHAR),
	allow_embedding_from VARCHAR2(4000),
	languages VARCHAR2(255 CHAR),
	PRIMARY KEY (sf_id)
);
CREATE UNIQUE INDEX secure_form_uk1 ON dpa_secure_form (sf_name_lc);

CREATE TABLE dpa_sf_comp (
	comp_id VARCHAR2(255 CHAR) NOT NULL,
	comp_type VARCHAR2(255 CHAR),
	PRIMARY KEY (comp_id)
);

CREATE TABLE dpa_sf_comp_setting (
	comp_id VARCHAR2(255 CHAR),
	comp_type VARCHAR2(255 CHAR),
	setting_name VARCHAR2(255 CHAR),
	setting_value VARCHAR2(4000)
);
CREATE INDEX sf_comp_setting_ix1 ON dpa_sf_comp_setting (comp_id);

CREATE TABLE dpa_sf_comp_layout (
	sf_id NUMBER(10),
	comp_id VARCHAR2(255 CHAR),
	comp_index NUMBER(10),
	comp_parent VARCHAR2(255 CHAR)
);
CREATE INDEX sf_comp_layout_ix1 ON dpa_sf_comp_layout (sf_id);

CREATE TABLE dpa_sf_comp_options (
	comp_id VARCHAR2(255 CHAR),
	option_label VARCHAR2(255 CHAR),
	option_value VARCHAR2(4000),
	option_description VARCHAR2(255 CHAR),
	option_index NUMBER(10),
	option_default_value CHAR(1)
);
CREATE INDEX sf_comp_options_ix1 ON dpa_sf_comp_options (comp_id);

CREATE TABLE dpa_sf_comp_params (
	comp_id VARCHAR2(255 CHAR),
	param_value VARCHAR2(4000),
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
	var_name VARCHAR2(255 CHAR) NOT NULL,
	var_value VARCHAR2(4000),
	PRIMARY KEY (sf_id, var_name)
);

CREATE TABLE dpa_sf_payload (
	sfp_id VARCHAR2(255 CHAR) NOT NULL,
	sf_id NUMBER(10),
	status VARCHAR2(255 CHAR),
	submit_status VARCHAR2(255 CHAR),
	sf_title VARCHAR2(255 CHAR),
	sf_instructions VARCHAR2(4000),
	job_id NUMBER(19),
	domain_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	submitted_on TIMESTAMP,
	enc_key VARCHAR2(255 CHAR),
	system_name VARCHAR2(255 CHAR),
	PRIMARY KEY (sfp_id)
);

CREATE TABLE dpa_sfp_variable (
	sfp_id VARCHAR2(255 CHAR),
	comp_id VARCHAR2(255 CHAR),
	comp_label VARCHAR2(255 CHAR),
	var_name VARCHAR2(255 CHAR),
	var_value VARCHAR2(4000),
	comp_type VARCHAR2(255 CHAR),
	comp_index NUMBER(10),
	parent_id VARCHAR2(255 CHAR),
	sfp_var_order NUMBER(10),
	parent_index NUMBER(10),
	data_encrypted CHAR(1)
);
CREATE INDEX sfp_variable_ix1 ON dpa_sfp_variable (sfp_id);

CREATE TABLE dpa_sfp_file (
	sfp_id VARCHAR2(255 CHAR),
	comp_id VARCHAR2(255 CHAR),
	var_name VARCHAR2(255 CHAR),
	file_name VARCHAR2(255 CHAR),
	file_size NUMBER(19),
	file_type VARCHAR2(255 CHAR),
	file_id VARCHAR2(255 CHAR)
);
CREATE INDEX sfp_file_ix1 ON dpa_sfp_file (sfp_id);

CREATE TABLE dpa_sfp_options (
	sfp_id VARCHAR2(255 CHAR),
	comp_id VARCHAR2(255 CHAR),
	var_name VARCHAR2(255 CHAR),
	option_label VARCHAR2(255 CHAR),
	option_value VARCHAR2(4000),
	sfp_var_order NUMBER(10)
);
CREATE INDEX sfp_options_ix1 ON dpa_sfp_options (sfp_id);

CREATE TABLE dpa_template (
	template_id NUMBER(10) NOT NULL,
	template_name VARCHAR2(255 CHAR),
	template_name_lc VARCHAR2(255 CHAR),
	template_desc VARCHAR2(4000),
	home_dir VARCHAR2(4000),
	restrict_to_home CHAR(1),
	file_permissions NUMBER(10),
	login_method NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	two_factor_type VARCHAR2(255 CHAR),
	auth_type VARCHAR2(255 CHAR),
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
	user_type VARCHAR2(255 CHAR),
	pref_type VARCHAR2(255 CHAR),
	pref_name VARCHAR2(255 CHAR),
	pref_value VARCHAR2(4000)
);
CREATE INDEX preferences_ix1 ON dpa_preferences (user_id);

CREATE TABLE dpa_wc_brand (
	brand_id NUMBER(10) NOT NULL,
	brand_name VARCHAR2(255 CHAR),
	brand_name_lc VARCHAR2(255 CHAR),
	default_brand CHAR(1),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (brand_id)
);
CREATE UNIQUE INDEX wc_brand_uk1 ON dpa_wc_brand (brand_name_lc);

CREATE TABLE dpa_wc_brand_setting (
	brand_id NUMBER(10) NOT NULL,
	setting_name VARCHAR2(255 CHAR) NOT NULL,
	setting_value VARCHAR2(4000),
	PRIMARY KEY (brand_id, setting_name)
);

CREATE TABLE dpa_pass_hist (
	hist_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	pass_val VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	pass_val_alg NUMBER(10),
	PRIMARY KEY (hist_id)
);
CREATE INDEX pass_hist_ix1 ON dpa_pass_hist (user_id);

CREATE TABLE dpa_agent (
	agent_id NUMBER(10) NOT NULL,
	agent_name VARCHAR2(255 CHAR),
	agent_name_lc VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	enabled CHAR(1),
	registered VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	reg_code VARCHAR2(255 CHAR),
	upgrade_code VARCHAR2(255 CHAR) DEFAULT 'N',
	major_version NUMBER(10) DEFAULT 0,
	minor_version NUMBER(10) DEFAULT 0,
	patch_version NUMBER(10) DEFAULT 0,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	approved_by VARCHAR2(255 CHAR),
	approved_on TIMESTAMP,
	feature_set VARCHAR2(255 CHAR),
	alert_offline_threshold NUMBER(10),
	auto_resume_transfers VARCHAR2(255 CHAR),
	auto_resume_retries NUMBER(10),
	auto_resume_interval NUMBER(10),
	PRIMARY KEY (agent_id)
);
CREATE UNIQUE INDEX agent_uk1 ON dpa_agent (domain_id, agent_name_lc);

CREATE TABLE dpa_agent_auth (
	agent_id NUMBER(10),
	auth_fingerprint VARCHAR2(255 CHAR)
);
CREATE UNIQUE INDEX agent_auth_uk1 ON dpa_agent_auth (auth_fingerprint);
CREATE INDEX agent_auth_ix1 ON dpa_agent_auth (agent_id);

CREATE TABLE dpa_agent_group (
	group_id NUMBER(10) NOT NULL,
	group_name VARCHAR2(255 CHAR),
	group_name_lc VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	enabled CHAR(1),
	domain_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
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
	reg_code VARCHAR2(255 CHAR),
	template_id NUMBER(10),
	require_approval CHAR(1),
	name_pattern VARCHAR2(4000),
	notify_managers CHAR(1),
	PRIMARY KEY (rule_id)
);

CREATE TABLE dpa_agent_name_sequence (
	domain_id NUMBER(10) NOT NULL,
	name_pattern VARCHAR2(255 CHAR) NOT NULL,
	next_value NUMBER(10),
	PRIMARY KEY (domain_id, name_pattern)
);

CREATE TABLE dpa_agent_template (
	template_id NUMBER(10) NOT NULL,
	template_name VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	domain_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	feature_set VARCHAR2(255 CHAR),
	alert_offline_threshold NUMBER(10),
	auto_resume_transfers VARCHAR2(255 CHAR),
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
	agent_type VARCHAR2(255 CHAR) NOT NULL,
	user_id NUMBER(10) NOT NULL,
	permissions NUMBER(10),
	PRIMARY KEY (agent_id, agent_type, user_id)
);

CREATE TABLE dpa_agent_group_perm (
	agent_id NUMBER(10) NOT NULL,
	agent_type VARCHAR2(255 CHAR) NOT NULL,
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
	send_when_disabled CHAR(1),
	PRIMARY KEY (notif_id)
);

CREATE TABLE dpa_agent_group_job (
	execution_id NUMBER(19) NOT NULL,
	agent_group_id NUMBER(10),
	proj_name VARCHAR2(255 CHAR),
	proj_folder VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	queue_priority NUMBER(10),
	run_priority NUMBER(10),
	submit_time TIMESTAMP,
	run_mode VARCHAR2(255 CHAR),
	job_name VARCHAR2(255 CHAR),
	submit_src VARCHAR2(255 CHAR),
	submit_src_id NUMBER(10),
	submit_src_alt_id NUMBER(10),
	submit_src_name VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	PRIMARY KEY (execution_id)
);

CREATE TABLE dpa_comp_location (
	comp_id NUMBER(10) NOT NULL,
	comp_type VARCHAR2(255 CHAR) NOT NULL,
	address VARCHAR2(255 CHAR),
	city VARCHAR2(255 CHAR),
	state_code VARCHAR2(255 CHAR),
	postal_code VARCHAR2(255 CHAR),
	location_type VARCHAR2(255 CHAR),
	country VARCHAR2(255 CHAR),
	latitude VARCHAR2(255 CHAR),
	longitude VARCHAR2(255 CHAR),
	PRIMARY KEY (comp_id, comp_type)
);

CREATE TABLE dpa_comp_contact (
	contact_id NUMBER(10) NOT NULL,
	comp_id NUMBER(10),
	comp_type VARCHAR2(255 CHAR),
	contact_name VARCHAR2(255 CHAR),
	contact_phone VARCHAR2(255 CHAR),
	contact_email VARCHAR2(255 CHAR),
	contact_type VARCHAR2(255 CHAR),
	primary_contact CHAR(1),
	PRIMARY KEY (contact_id)
);

CREATE TABLE dpa_country (
	country_code NUMBER(10) NOT NULL,
	country_name VARCHAR2(255 CHAR),
	PRIMARY KEY (country_code)
);

CREATE TABLE dpa_state_province (
	state_province_code NUMBER(10) NOT NULL,
	state_province_name VARCHAR2(255 CHAR),
	PRIMARY KEY (state_province_code)
);

CREATE TABLE dpa_state_country_map (
	country_code NUMBER(10) NOT NULL,
	state_province_code NUMBER(10) NOT NULL,
	PRIMARY KEY (country_code, state_province_code)
);

CREATE TABLE dpa_software_library (
	software_id NUMBER(10) NOT NULL,
	package_code VARCHAR2(255 CHAR),
	product_name VARCHAR2(255 CHAR),
	product_code VARCHAR2(255 CHAR),
	major_version NUMBER(10),
	minor_version NUMBER(10),
	patch_version NUMBER(10),
	release_summary VARCHAR2(4000),
	release_date TIMESTAMP,
	operating_system_label VARCHAR2(255 CHAR),
	operating_system_code VARCHAR2(255 CHAR),
	filename VARCHAR2(255 CHAR),
	filesize NUMBER(19),
	checksum VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	PRIMARY KEY (software_id)
);

CREATE TABLE dpa_as2_recipient (
	as2_recipient_id NUMBER(10) NOT NULL,
	as2_to_id VARCHAR2(255 CHAR),
	as2_to_id_lc VARCHAR2(255 CHAR),
	decryption_key_location VARCHAR2(255 CHAR),
	decryption_key_name VARCHAR2(255 CHAR),
	decryption_key_password VARCHAR2(255 CHAR),
	decryption_alias VARCHAR2(255 CHAR),
	default_upload_dir VARCHAR2(4000),
	when_file_exists NUMBER(10),
	keep_receipts CHAR(1),
	signature_key_location VARCHAR2(255 CHAR),
	signature_key_name VARCHAR2(255 CHAR),
	signature_key_password VARCHAR2(255 CHAR),
	signature_alias VARCHAR2(255 CHAR),
	signature_alg_format VARCHAR2(255 CHAR),
	auto_async_mdn_approval CHAR(1),
	mdn_proxy_enabled CHAR(1),
	require_encryption CHAR(1),
	require_signature CHAR(1),
	require_authentication CHAR(1),
	PRIMARY KEY (as2_recipient_id)
);
CREATE UNIQUE INDEX as2_recipient_uk1 ON dpa_as2_recipient (as2_to_id_lc);

CREATE TABLE dpa_kms_vault (
	vault_id VARCHAR2(255 CHAR) NOT NULL,
	vault_name VARCHAR2(255 CHAR),
	vault_name_lc VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	vault_type VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (vault_id)
);
CREATE UNIQUE INDEX kms_vault_uk1 ON dpa_kms_vault (vault_name_lc);

CREATE TABLE dpa_kms_vault_domain (
	vault_id VARCHAR2(255 CHAR) NOT NULL,
	domain_id NUMBER(10) NOT NULL,
	PRIMARY KEY (vault_id, domain_id)
);

CREATE TABLE dpa_kms_ssh_key (
	key_id VARCHAR2(255 CHAR) NOT NULL,
	vault_id VARCHAR2(255 CHAR),
	key_name VARCHAR2(255 CHAR),
	key_name_lc VARCHAR2(255 CHAR),
	key_type VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	comments VARCHAR2(4000),
	key_size NUMBER(10),
	algorithm VARCHAR2(255 CHAR),
	format VARCHAR2(255 CHAR),
	key_passphrase VARCHAR2(255 CHAR),
	fingerprint VARCHAR2(255 CHAR),
	key_obj BLOB,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	private_key_format VARCHAR2(255 CHAR),
	encryption_alg VARCHAR2(255 CHAR),
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_ssh_key_uk1 ON dpa_kms_ssh_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_wu_kms_ssh_key (
	user_id NUMBER(10) NOT NULL,
	key_id VARCHAR2(255 CHAR) NOT NULL,
	PRIMARY KEY (user_id, key_id)
);

CREATE TABLE dpa_kms_pgp_key (
	key_id VARCHAR2(255 CHAR) NOT NULL,
	vault_id VARCHAR2(255 CHAR),
	key_name VARCHAR2(255 CHAR),
	key_name_lc VARCHAR2(255 CHAR),
	key_type VARCHAR2(255 CHAR),
	pgp_key VARCHAR2(4000),
	description VARCHAR2(4000),
	signing_key_size NUMBER(10),
	encryption_key_size NUMBER(10),
	algorithm VARCHAR2(255 CHAR),
	key_passphrase VARCHAR2(255 CHAR),
	pgp_user VARCHAR2(255 CHAR),
	fingerprint VARCHAR2(255 CHAR),
	expires_on TIMESTAMP,
	encryption_algorithms NUMBER(10),
	hash_algorithms NUMBER(10),
	compression_algorithms NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_pgp_key_uk1 ON dpa_kms_pgp_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_kms_pgp_key_type (
	key_id VARCHAR2(255 CHAR),
	key_pgp_type VARCHAR2(255 CHAR),
	key_obj BLOB
);
CREATE INDEX kms_pgp_key_type_ix1 ON dpa_kms_pgp_key_type (key_id);

CREATE TABLE dpa_kms_cert_key (
	key_id VARCHAR2(255 CHAR) NOT NULL,
	vault_id VARCHAR2(255 CHAR),
	key_name VARCHAR2(255 CHAR),
	key_name_lc VARCHAR2(255 CHAR),
	key_type VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	key_size NUMBER(10),
	algorithm VARCHAR2(255 CHAR),
	key_password VARCHAR2(255 CHAR),
	subject VARCHAR2(4000),
	issuer VARCHAR2(4000),
	expires_on TIMESTAMP,
	sha1_fingerprint VARCHAR2(255 CHAR),
	sha512_fingerprint VARCHAR2(255 CHAR),
	key_obj BLOB,
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_cert_key_uk1 ON dpa_kms_cert_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_alert_notification (
	comp_id NUMBER(10) NOT NULL,
	comp_type NUMBER(10) NOT NULL,
	alert_type NUMBER(10) NOT NULL,
	notify_managers CHAR(1),
	notify_add_email CHAR(1),
	add_email VARCHAR2(4000),
	PRIMARY KEY (comp_id, comp_type, alert_type)
);

CREATE TABLE dpa_agent_log (
	event_id NUMBER(19) NOT NULL,
	event_time TIMESTAMP,
	event_type NUMBER(10),
	agent_id NUMBER(10),
	agent_name VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	system_name VARCHAR2(255 CHAR),
	alert_sent VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_agent_alert (
	event_id NUMBER(19) NOT NULL,
	offline_threshold NUMBER(10),
	alert_sent CHAR(1),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_addon (
	addon_id NUMBER(10) NOT NULL,
	addon_name VARCHAR2(255 CHAR),
	addon_desc VARCHAR2(4000),
	marketplace_addon CHAR(1),
	addon_data BLOB,
	addon_version VARCHAR2(255 CHAR),
	enabled CHAR(1),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	addon_uuid VARCHAR2(255 CHAR),
	addon_author_acct_id VARCHAR2(255 CHAR),
	addon_type NUMBER(10),
	PRIMARY KEY (addon_id)
);
CREATE UNIQUE INDEX addon_uk1 ON dpa_addon (addon_name);

CREATE TABLE dpa_mek (
	mek_id NUMBER(10) NOT NULL,
	mek_alias VARCHAR2(255 CHAR),
	mek_type VARCHAR2(255 CHAR),
	mek_data VARCHAR2(4000),
	mek_fingerprint VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	mek_alias_lc VARCHAR2(255 CHAR),
	PRIMARY KEY (mek_id)
);
CREATE UNIQUE INDEX mek_uk1 ON dpa_mek (mek_alias_lc);

CREATE TABLE dpa_wc_link (
	link_uuid VARCHAR2(255 CHAR) NOT NULL,
	link_type VARCHAR2(255 CHAR),
	link_ref VARCHAR2(255 CHAR),
	link_settings BLOB,
	created_by_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	PRIMARY KEY (link_uuid)
);

CREATE TABLE dpa_ignored_package_file (
	file_hash VARCHAR2(255 CHAR),
	file_size NUMBER(19),
	file_name VARCHAR2(255 CHAR)
);
CREATE INDEX ignored_package_file_ix1 ON dpa_ignored_package_file (file_hash);

CREATE TABLE dpa_shared_file (
	sf_id NUMBER(10) NOT NULL,
	vf_id NUMBER(10),
	relative_path VARCHAR2(4000),
	user_id NUMBER(10),
	sf_type VARCHAR2(255 CHAR),
	PRIMARY KEY (sf_id)
);

CREATE TABLE dpa_shared_file_user (
	user_id NUMBER(10) NOT NULL,
	sf_id NUMBER(10) NOT NULL,
	shared_by NUMBER(10),
	shared_on TIMESTAMP,
	share_name VARCHAR2(255 CHAR),
	share_pending CHAR(1),
	permissions NUMBER(10),
	subfolder_access CHAR(1),
	PRIMARY KEY (user_id, sf_id)
);

CREATE TABLE dpa_sms_country_codes (
	country_name VARCHAR2(255 CHAR),
	country_name_lc VARCHAR2(255 CHAR),
	country_code VARCHAR2(255 CHAR),
	mask VARCHAR2(255 CHAR)
);
CREATE UNIQUE INDEX sms_country_codes_uk1 ON dpa_sms_country_codes (country_name_lc);

CREATE TABLE dpa_device_auth (
	device_id VARCHAR2(255 CHAR) NOT NULL,
	redirect_uri VARCHAR2(4000),
	code_challenge VARCHAR2(4000),
	auth_code VARCHAR2(4000),
	access_token VARCHAR2(4000),
	access_token_created_on TIMESTAMP,
	refresh_token VARCHAR2(4000),
	refresh_token_created_on TIMESTAMP,
	auth_status VARCHAR2(255 CHAR),
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_user_filter (
	filter_id NUMBER(10) NOT NULL,
	filter_name VARCHAR2(255 CHAR),
	filter_name_lc VARCHAR2(255 CHAR),
	page_id NUMBER(10),
	filter_def BLOB,
	user_id NUMBER(10),
	created_on TIMESTAMP,
	created_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	PRIMARY KEY (filter_id)
);
CREATE UNIQUE INDEX user_filter_uk1 ON dpa_user_filter (user_id, page_id, filter_name_lc);
CREATE INDEX user_filter_ix1 ON dpa_user_filter (user_id);

CREATE TABLE dpa_sla (
	sla_id NUMBER(10) NOT NULL,
	sla_name VARCHAR2(255 CHAR),
	sla_name_lc VARCHAR2(255 CHAR),
	sla_desc VARCHAR2(4000),
	domain_id NUMBER(10),
	status VARCHAR2(255 CHAR),
	cat_type VARCHAR2(255 CHAR),
	cat_obj_id NUMBER(19),
	proj_loc VARCHAR2(255 CHAR),
	run_user VARCHAR2(255 CHAR),
	user_password VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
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
	sla_name VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	status VARCHAR2(255 CHAR),
	cat_type VARCHAR2(255 CHAR),
	cat_obj_id NUMBER(19),
	cat_obj_name VARCHAR2(255 CHAR),
	system_name VARCHAR2(255 CHAR),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_web_user_ext (
	entity_id NUMBER(10) NOT NULL,
	entity_type VARCHAR2(255 CHAR) NOT NULL,
	attribute_key VARCHAR2(255 CHAR) NOT NULL,
	attribute_value VARCHAR2(4000),
	PRIMARY KEY (entity_id, entity_type, attribute_key)
);

CREATE TABLE dpa_addr_book (
	book_id NUMBER(10) NOT NULL,
	book_name VARCHAR2(255 CHAR),
	book_name_lc VARCHAR2(255 CHAR),
	book_desc VARCHAR2(4000),
	book_type VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (book_id)
);
CREATE UNIQUE INDEX addr_book_uk1 ON dpa_addr_book (book_type, book_name_lc);

CREATE TABLE dpa_addr_book_contact (
	contact_id NUMBER(10) NOT NULL,
	book_id NUMBER(10),
	contact_name VARCHAR2(255 CHAR),
	contact_email VARCHAR2(255 CHAR),
	contact_email_lc VARCHAR2(255 CHAR),
	contact_sms_country_name VARCHAR2(255 CHAR),
	contact_sms_phone VARCHAR2(255 CHAR),
	contact_phone VARCHAR2(255 CHAR),
	contact_desc VARCHAR2(4000),
	contact_org VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_by_type VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_by_type VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	PRIMARY KEY (contact_id)
);
CREATE UNIQUE INDEX addr_book_contact_uk1 ON dpa_addr_book_contact (book_id, contact_email_lc);

CREATE TABLE dpa_addr_book_con_group (
	group_id NUMBER(10) NOT NULL,
	book_id NUMBER(10),
	group_name VARCHAR2(255 CHAR),
	group_name_lc VARCHAR2(255 CHAR),
	group_desc VARCHAR2(4000),
	created_by VARCHAR2(255 CHAR),
	created_by_type VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_by_type VARCHAR2(255 CHAR),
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
	system_name VARCHAR2(255 CHAR),
	system_name_lc VARCHAR2(255 CHAR),
	event_key NUMBER(10)
);
CREATE INDEX system_event_map_ix1 ON dpa_system_event_map (system_name_lc);

CREATE TABLE dpa_user_fp (
	user_id NUMBER(10),
	fingerprint VARCHAR2(255 CHAR)
);
CREATE UNIQUE INDEX user_fp_uk1 ON dpa_user_fp (fingerprint);
CREATE INDEX user_fp_ix1 ON dpa_user_fp (user_id);

CREATE TABLE dpa_as4_audit_log (
	event_id NUMBER(19) NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	remarks VARCHAR2(4000),
	message_id VARCHAR2(255 CHAR),
	compressed CHAR(1),
	signature_algorithm VARCHAR2(255 CHAR),
	encryption_algorithm VARCHAR2(255 CHAR),
	receipt_type VARCHAR2(255 CHAR),
	receipt_signed CHAR(1),
	receipt_sent CHAR(1),
	from_id VARCHAR2(255 CHAR),
	from_party_type VARCHAR2(255 CHAR),
	from_role VARCHAR2(255 CHAR),
	to_id VARCHAR2(255 CHAR),
	to_party_type VARCHAR2(255 CHAR),
	to_role VARCHAR2(255 CHAR),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	mpc VARCHAR2(255 CHAR),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	domain_id NUMBER(10),
	checksum VARCHAR2(255 CHAR),
	file_path VARCHAR2(4000),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_audit_log_file (
	event_id NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	virtual_path VARCHAR2(4000),
	checksum VARCHAR2(255 CHAR)
);
CREATE INDEX as4_audit_log_file_ix1 ON dpa_as4_audit_log_file (event_id);

CREATE TABLE dpa_as4_audit_log_message (
	event_id NUMBER(19) NOT NULL,
	message_data BLOB,
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_mpc (
	mpc_id NUMBER(10) NOT NULL,
	mpc_name VARCHAR2(255 CHAR),
	mpc_name_lc VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	mpc_description VARCHAR2(255 CHAR),
	mpc_type VARCHAR2(255 CHAR),
	subchannels CHAR(1),
	created_on TIMESTAMP,
	created_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	PRIMARY KEY (mpc_id)
);
CREATE UNIQUE INDEX as4_mpc_uk1 ON dpa_as4_mpc (domain_id, mpc_name_lc);

CREATE TABLE dpa_as4_subc (
	subc_id NUMBER(10) NOT NULL,
	subc_name VARCHAR2(255 CHAR),
	subc_name_lc VARCHAR2(255 CHAR),
	mpc_id NUMBER(10),
	user_id NUMBER(10),
	user_name VARCHAR2(255 CHAR),
	PRIMARY KEY (subc_id)
);

CREATE TABLE dpa_as4_mpc_entries (
	entry_id NUMBER(10) NOT NULL,
	mpc_id NUMBER(10),
	body_xml_file_path VARCHAR2(4000),
	conversation_id VARCHAR2(255 CHAR),
	attachment_count NUMBER(10),
	entry_status VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_as4_message_properties (
	entry_id NUMBER(10),
	property_name VARCHAR2(255 CHAR),
	property_value VARCHAR2(4000),
	property_type VARCHAR2(255 CHAR)
);
CREATE INDEX as4_message_properties_ix1 ON dpa_as4_message_properties (entry_id);

CREATE TABLE dpa_as4_subc_entries (
	entry_id NUMBER(10) NOT NULL,
	subc_id NUMBER(10) NOT NULL,
	entry_status VARCHAR2(255 CHAR),
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id, subc_id)
);

CREATE TABLE dpa_as4_mpc_attachments (
	entry_id NUMBER(10),
	file_path VARCHAR2(4000)
);
CREATE INDEX as4_mpc_attachments_ix1 ON dpa_as4_mpc_attachments (entry_id);

CREATE TABLE dpa_as4_partner_id (
	user_id NUMBER(10),
	partner_id VARCHAR2(255 CHAR),
	partner_id_lc VARCHAR2(255 CHAR)
);
CREATE UNIQUE INDEX as4_partner_id_uk1 ON dpa_as4_partner_id (partner_id_lc);
CREATE INDEX as4_partner_id_ix1 ON dpa_as4_partner_id (user_id);

CREATE TABLE dpa_as4_fingerprint (
	user_id NUMBER(10),
	as4_fingerprint VARCHAR2(255 CHAR)
);
CREATE INDEX as4_fingerprint_ix1 ON dpa_as4_fingerprint (user_id);

CREATE TABLE dpa_as4_web_user_pull (
	pull_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	mpc_id NUMBER(10),
	subc_id NUMBER(10),
	key_vault_name VARCHAR2(255 CHAR),
	sign_message CHAR(1),
	signature_algorithm VARCHAR2(255 CHAR),
	signature_key_name VARCHAR2(255 CHAR),
	signature_key_password VARCHAR2(255 CHAR),
	encrypt_message CHAR(1),
	encryption_algorithm VARCHAR2(255 CHAR),
	encryption_key_name VARCHAR2(255 CHAR),
	decryption_key_name VARCHAR2(255 CHAR),
	decryption_key_password VARCHAR2(255 CHAR),
	from_id VARCHAR2(255 CHAR),
	from_party VARCHAR2(255 CHAR),
	from_role VARCHAR2(255 CHAR),
	to_party VARCHAR2(255 CHAR),
	to_role VARCHAR2(255 CHAR),
	agreement_ref VARCHAR2(255 CHAR),
	agreement_type VARCHAR2(255 CHAR),
	pmode VARCHAR2(255 CHAR),
	message_service VARCHAR2(255 CHAR),
	service_type VARCHAR2(255 CHAR),
	message_action VARCHAR2(255 CHAR),
	compress_message CHAR(1),
	reception_awareness CHAR(1),
	PRIMARY KEY (pull_id)
);

CREATE TABLE dpa_as4_web_user_push (
	push_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	pmode_name VARCHAR2(255 CHAR),
	pmode_name_lc VARCHAR2(255 CHAR),
	pmode_order NUMBER(10),
	key_vault_name VARCHAR2(255 CHAR),
	decryption_key_name VARCHAR2(255 CHAR),
	decryption_key_password VARCHAR2(255 CHAR),
	sign_message CHAR(1),
	signature_algorithm VARCHAR2(255 CHAR),
	signature_key_name VARCHAR2(255 CHAR),
	signature_key_password VARCHAR2(255 CHAR),
	reply_mode VARCHAR2(255 CHAR),
	receipt_url VARCHAR2(4000),
	require_encryption CHAR(1),
	require_signature CHAR(1),
	from_party VARCHAR2(255 CHAR),
	from_role VARCHAR2(255 CHAR),
	to_id VARCHAR2(255 CHAR),
	to_party VARCHAR2(255 CHAR),
	to_role VARCHAR2(255 CHAR),
	agreement_ref VARCHAR2(255 CHAR),
	agreement_type VARCHAR2(255 CHAR),
	conversation_id VARCHAR2(255 CHAR),
	message_service VARCHAR2(255 CHAR),
	service_type VARCHAR2(255 CHAR),
	message_action VARCHAR2(255 CHAR),
	upload_dir VARCHAR2(4000),
	when_file_exists NUMBER(10),
	require_auth CHAR(1),
	PRIMARY KEY (push_id)
);
CREATE UNIQUE INDEX as4_web_user_push_uk1 ON dpa_as4_web_user_push (user_id, pmode_name_lc);

CREATE TABLE dpa_as4_mpc_names (
	channel_id NUMBER(10),
	channel_name_lc VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	channel_type VARCHAR2(255 CHAR)
);
CREATE UNIQUE INDEX as4_mpc_names_uk1 ON dpa_as4_mpc_names (domain_id, channel_name_lc);

CREATE TABLE dpa_as4_usermsg (
	message_id VARCHAR2(255 CHAR) NOT NULL,
	domain_id NUMBER(10),
	key_vault_name VARCHAR2(255 CHAR),
	rec_key_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	signature_fingerprint VARCHAR2(255 CHAR),
	msg_type VARCHAR2(255 CHAR),
	entry_id NUMBER(10),
	channel_type VARCHAR2(255 CHAR),
	channel_id NUMBER(10),
	user_msg BLOB,
	time_sent TIMESTAMP,
	finished_transmission CHAR(1) DEFAULT '0',
	PRIMARY KEY (message_id)
);

CREATE TABLE dpa_package_cc_address (
	package_id VARCHAR2(255 CHAR),
	cc_address BLOB
);
CREATE INDEX package_cc_address_ix1 ON dpa_package_cc_address (package_id);

CREATE TABLE dpa_package_bcc_address (
	package_id VARCHAR2(255 CHAR),
	bcc_address BLOB
);
CREATE INDEX package_bcc_address_ix1 ON dpa_package_bcc_address (package_id);

CREATE TABLE dpa_pesit_ptr (
	partner_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	preconnect_id VARCHAR2(255 CHAR),
	preconnect_password VARCHAR2(255 CHAR),
	preconnect_pwd_alg NUMBER(10),
	requester_id VARCHAR2(255 CHAR),
	requester_password VARCHAR2(255 CHAR),
	requester_pwd_alg NUMBER(10),
	restart_supported CHAR(1),
	sync_window NUMBER(10),
	sync_interval NUMBER(10),
	requester_id_lc VARCHAR2(255 CHAR),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX pesit_ptr_uk1 ON dpa_pesit_ptr (requester_id_lc);

CREATE TABLE dpa_pesit_file_tmp (
	file_tmp_id NUMBER(10) NOT NULL,
	file_tmp_name VARCHAR2(255 CHAR),
	file_tmp_name_lc VARCHAR2(255 CHAR),
	domain_id NUMBER(10),
	file_tmp_desc VARCHAR2(4000),
	transfer_type VARCHAR2(255 CHAR),
	file_path VARCHAR2(4000),
	maximum_block_length NUMBER(10),
	record_length NUMBER(10),
	data_encoding_type VARCHAR2(255 CHAR),
	compression_type VARCHAR2(255 CHAR),
	storage_unit_type VARCHAR2(255 CHAR),
	record_format_type VARCHAR2(255 CHAR),
	file_structure_type VARCHAR2(255 CHAR),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	file_label VARCHAR2(255 CHAR),
	free_text VARCHAR2(4000),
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
	severity VARCHAR2(255 CHAR),
	local_ip VARCHAR2(255 CHAR),
	local_port NUMBER(10),
	remote_ip VARCHAR2(255 CHAR),
	remote_port NUMBER(10),
	session_id VARCHAR2(255 CHAR),
	user_name VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	time_taken NUMBER(19),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	remarks VARCHAR2(4000),
	system_name VARCHAR2(255 CHAR),
	user_id NUMBER(10),
	domain_id NUMBER(10),
	preconnect_id VARCHAR2(255 CHAR),
	requester_id VARCHAR2(255 CHAR),
	server_id VARCHAR2(255 CHAR),
	transfer_id NUMBER(10),
	application_name VARCHAR2(255 CHAR),
	priority VARCHAR2(255 CHAR),
	user_message VARCHAR2(4000),
	max_message_length NUMBER(10),
	data_encoding VARCHAR2(255 CHAR),
	compression_type VARCHAR2(255 CHAR),
	storage_unit VARCHAR2(255 CHAR),
	record_format VARCHAR2(255 CHAR),
	record_length NUMBER(10),
	local_file_structure VARCHAR2(255 CHAR),
	local_translation_table_id VARCHAR2(255 CHAR),
	error_code NUMBER(10),
	phase VARCHAR2(255 CHAR),
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	checksum VARCHAR2(255 CHAR),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_login_method_saml_filter (
	method_id NUMBER(10),
	pattern_type VARCHAR2(255 CHAR),
	attribute_pattern VARCHAR2(4000),
	attribute_name VARCHAR2(255 CHAR),
	filter_type VARCHAR2(255 CHAR)
);
CREATE INDEX login_method_saml_filt_ix1 ON dpa_login_method_saml_filter (method_id);

CREATE TABLE dpa_partner (
	partner_id NUMBER(10) NOT NULL,
	partner_name VARCHAR2(255 CHAR),
	partner_name_lc VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	created_on TIMESTAMP,
	created_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX partner_uk1 ON dpa_partner (partner_name_lc);

CREATE TABLE dpa_partner_metadata (
	partner_id NUMBER(10),
	key_prefix VARCHAR2(255 CHAR),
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
	server_id VARCHAR2(255 CHAR),
	server_id_lc VARCHAR2(255 CHAR),
	PRIMARY KEY (identification_id)
);
CREATE UNIQUE INDEX pesit_identification_uk1 ON dpa_pesit_identification (server_id_lc);

CREATE TABLE dpa_username (
	user_id NUMBER(10),
	user_type VARCHAR2(255 CHAR),
	alias VARCHAR2(255 CHAR),
	alias_lc VARCHAR2(255 CHAR)
);
CREATE UNIQUE INDEX username_uk1 ON dpa_username (user_type, alias_lc);
CREATE INDEX username_ix1 ON dpa_username (user_id);

CREATE TABLE dpa_admin_api_key (
	api_key_id NUMBER(10) NOT NULL,
	user_id NUMBER(10),
	api_key_name VARCHAR2(255 CHAR),
	api_key_name_lc VARCHAR2(255 CHAR),
	description VARCHAR2(4000),
	api_key VARCHAR2(255 CHAR),
	api_key_created_on TIMESTAMP,
	expires_on TIMESTAMP,
	api_key_created_by VARCHAR2(255 CHAR),
	PRIMARY KEY (api_key_id)
);
CREATE UNIQUE INDEX admin_api_key_uk1 ON dpa_admin_api_key (user_id, api_key_name_lc);

CREATE TABLE dpa_user_key (
	user_id NUMBER(10) NOT NULL,
	secret_key VARCHAR2(255 CHAR),
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_partner_document (
	document_id NUMBER(10) NOT NULL,
	partner_id NUMBER(10),
	document_name VARCHAR2(255 CHAR),
	document_name_lc VARCHAR2(255 CHAR),
	document_desc VARCHAR2(4000),
	enabled CHAR(1),
	created_by VARCHAR2(255 CHAR),
	created_on TIMESTAMP,
	modified_by VARCHAR2(255 CHAR),
	modified_on TIMESTAMP,
	prod_test_indicator VARCHAR2(255 CHAR),
	usage_indicator VARCHAR2(255 CHAR),
	addon_uuid VARCHAR2(255 CHAR),
	gs_local_partner_id VARCHAR2(255 CHAR),
	gs_remote_partner_id VARCHAR2(255 CHAR),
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
	status VARCHAR2(255 CHAR),
	command NUMBER(10),
	event_type NUMBER(10),
	service NUMBER(5),
	file_name VARCHAR2(255 CHAR),
	file_path VARCHAR2(4000),
	file_size NUMBER(19),
	unreachable CHAR(1),
	scanner_status_code NUMBER(10),
	http_status_code NUMBER(10),
	remarks VARCHAR2(4000),
	scan_info BLOB,
	indexed VARCHAR2(255 CHAR) DEFAULT '0',
	checksum VARCHAR2(255 CHAR),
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
	log_key VARCHAR2(255 CHAR),
	log_value VARCHAR2(4000)
);
CREATE INDEX global_log_value_ix1 ON dpa_global_log_value (log_id);

