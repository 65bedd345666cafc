-- Tables of the server's database for Microsoft SQL Server, national character columns.
-- Read by SQLScriptParser: statements end with a semicolon; comments are dropped.
-- Keep in step with the scripts of the other database types and with TableDefs.

CREATE TABLE dpa_sequence (
	sequence_name NVARCHAR(255) NOT NULL,
	next_value INT,
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_setting (
	setting_name NVARCHAR(255) NOT NULL,
	setting_value NVARCHAR(MAX),
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_setting_obj (
	setting_name NVARCHAR(255) NOT NULL,
	setting_obj VARBINARY(MAX),
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_ghttps_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	remarks NVARCHAR(MAX),
	package_id NVARCHAR(255),
	recipient_email NVARCHAR(255),
	system_name NVARCHAR(255),
	user_id INT,
	virtual_path NVARCHAR(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	payload_id NVARCHAR(255),
	sms_phone NVARCHAR(255),
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftp_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	remarks NVARCHAR(MAX),
	system_name NVARCHAR(255),
	user_id INT,
	virtual_path NVARCHAR(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftps_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	remarks NVARCHAR(MAX),
	system_name NVARCHAR(255),
	user_id INT,
	virtual_path NVARCHAR(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gofast_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	remarks NVARCHAR(MAX),
	system_name NVARCHAR(255),
	user_id INT,
	virtual_path NVARCHAR(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gsftp_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	remarks NVARCHAR(MAX),
	system_name NVARCHAR(255),
	user_id INT,
	virtual_path NVARCHAR(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_user (
	user_id INT NOT NULL,
	user_name NVARCHAR(255),
	user_name_lc NVARCHAR(255),
	user_desc NVARCHAR(MAX),
	user_pass NVARCHAR(255),
	user_email NVARCHAR(255),
	enabled NCHAR(1),
	sys_user NCHAR(1),
	last_login_date DATETIME2(3),
	home_dir NVARCHAR(MAX),
	restrict_to_home NCHAR(1),
	file_permissions INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	login_method INT,
	user_pass_alg INT,
	pwd_changed_on DATETIME2(3),
	pwd_exp_sent_on DATETIME2(3),
	two_factor_type NVARCHAR(255),
	totp_secret NVARCHAR(255),
	user_phone NVARCHAR(255),
	sms_country_name NVARCHAR(255),
	mobile_phone NVARCHAR(255),
	auth_type NVARCHAR(255),
	san_dn_validations INT,
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX user_uk1 ON dpa_user (user_name_lc);

CREATE TABLE dpa_group (
	group_id INT NOT NULL,
	group_name NVARCHAR(255),
	group_name_lc NVARCHAR(255),
	group_desc NVARCHAR(MAX),
	sys_group NCHAR(1),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	login_method_id INT,
	ldap_group_dn NVARCHAR(MAX),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX group_uk1 ON dpa_group (group_name_lc);

CREATE TABLE dpa_role (
	role_id INT NOT NULL,
	role_name NVARCHAR(255),
	role_desc NVARCHAR(MAX),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	iam_policy VARBINARY(MAX),
	role_type INT,
	object_id INT,
	PRIMARY KEY (role_id)
);

CREATE TABLE dpa_user_role (
	user_id INT NOT NULL,
	role_id INT NOT NULL,
	PRIMARY KEY (user_id, role_id)
);

CREATE TABLE dpa_user_group (
	user_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_group_role (
	group_id INT NOT NULL,
	role_id INT NOT NULL,
	PRIMARY KEY (group_id, role_id)
);

CREATE TABLE dpa_web_user (
	user_id INT NOT NULL,
	user_name NVARCHAR(255),
	user_name_lc NVARCHAR(255),
	user_fname NVARCHAR(255),
	user_lname NVARCHAR(255),
	user_desc NVARCHAR(MAX),
	user_email NVARCHAR(255),
	user_org NVARCHAR(255),
	user_phone NVARCHAR(255),
	user_pass NVARCHAR(255),
	ghttps_auth_type NVARCHAR(255),
	gftps_auth_type NVARCHAR(255),
	gsftp_auth_type NVARCHAR(255),
	enabled NCHAR(1),
	expires_on DATETIME2(3),
	pwd_exp_interval INT,
	pwd_changed_on DATETIME2(3),
	force_pwd_change NCHAR(1),
	service_permissions INT,
	last_login_date DATETIME2(3),
	login_attempts INT DEFAULT 0,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	ip_filter_enabled NCHAR(1),
	ip_filter_type NVARCHAR(255),
	login_method INT,
	inactive_days INT,
	gftpes_auth_type NVARCHAR(255),
	ftpes_fingerprint NVARCHAR(255),
	ftps_fingerprint NVARCHAR(255),
	change_password_permission NCHAR(1),
	as2_id NVARCHAR(255),
	as2_signature_alias NVARCHAR(255),
	as2_upload_dir NVARCHAR(MAX),
	as2_when_file_exist INT,
	as2_require_encryption NVARCHAR(255),
	as2_require_signature NVARCHAR(255),
	as2_mdn_approval NVARCHAR(255),
	secure_mail_permission INT,
	approved NCHAR(1),
	approved_by NVARCHAR(255),
	approved_on DATETIME2(3),
	pwd_exp_sent_on DATETIME2(3),
	max_sessions INT,
	invite_user_permission NCHAR(1),
	invited_by NVARCHAR(255),
	invited_on DATETIME2(3),
	limit_time INT,
	limit_time_start NVARCHAR(255),
	limit_time_end NVARCHAR(255),
	limit_days INT,
	limit_days_of_week INT,
	view_activity_permission NCHAR(1),
	user_pass_alg INT,
	uek NVARCHAR(255),
	uek_iv NVARCHAR(255),
	go_drive_permission NCHAR(1),
	gd_access NVARCHAR(255),
	secure_folder_permission NCHAR(1),
	gd_limit_space NVARCHAR(255),
	gd_disk_quota INT,
	gd_disk_quota_unit NVARCHAR(255),
	gd_lic_activation DATETIME2(3),
	as2_require_authentication NVARCHAR(255),
	gas2_auth_type NVARCHAR(255),
	as2_fingerprint NVARCHAR(255),
	past_expiration NCHAR(1),
	as2_mdn_signature_alg_format NVARCHAR(255),
	ghttps_two_factor_type NVARCHAR(255),
	gofast_auth_type NVARCHAR(255),
	gofast_fingerprint NVARCHAR(255),
	domain_id INT,
	secure_form_permission NCHAR(1),
	as2_signature_key_location NVARCHAR(255),
	as2_signature_key_vault_name NVARCHAR(255),
	as2_signature_key_name NVARCHAR(255),
	certificate_key_location NVARCHAR(255),
	certificate_key_vault_name NVARCHAR(255),
	gd_link_permission NCHAR(1),
	totp_secret NVARCHAR(255),
	sms_country_name NVARCHAR(255),
	mobile_phone NVARCHAR(255),
	personal_address_book NCHAR(1),
	address_book_restriction NCHAR(1),
	sm_lic_activation DATETIME2(3),
	pesit_auth_type NVARCHAR(255),
	pesit_fingerprint NVARCHAR(255),
	pesit_enabled NCHAR(1),
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX web_user_uk1 ON dpa_web_user (user_name_lc);

CREATE TABLE dpa_web_group (
	group_id INT NOT NULL,
	group_name NVARCHAR(255),
	group_name_lc NVARCHAR(255),
	group_desc NVARCHAR(MAX),
	sys_group NCHAR(1),
	service_permissions INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	change_password_permission NCHAR(1),
	secure_mail_permission INT,
	invite_user_permission NCHAR(1),
	view_activity_permission NCHAR(1),
	login_method_id INT,
	ldap_group_dn NVARCHAR(MAX),
	go_drive_permission NCHAR(1),
	gd_access NVARCHAR(255),
	secure_folder_permission NCHAR(1),
	gd_limit_space NVARCHAR(255),
	gd_disk_quota INT,
	gd_disk_quota_unit NVARCHAR(255),
	domain_id INT,
	secure_form_permission NCHAR(1),
	gd_link_permission NCHAR(1),
	personal_address_book NCHAR(1),
	address_book_restriction NCHAR(1),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX web_group_uk1 ON dpa_web_group (group_name_lc);

CREATE TABLE dpa_web_user_group (
	user_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_res_type (
	type_code NVARCHAR(255) NOT NULL,
	type_name NVARCHAR(255),
	type_desc NVARCHAR(MAX),
	display_order INT,
	bean_class NVARCHAR(255),
	small_icon NVARCHAR(255),
	large_icon NVARCHAR(255),
	agent_type NCHAR(1),
	PRIMARY KEY (type_code)
);

CREATE TABLE dpa_resource (
	res_id INT NOT NULL,
	res_type NVARCHAR(255),
	res_name NVARCHAR(255),
	res_name_lc NVARCHAR(255),
	res_desc NVARCHAR(MAX),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	res_addon_uuid NVARCHAR(255),
	PRIMARY KEY (res_id)
);
CREATE UNIQUE INDEX resource_uk1 ON dpa_resource (res_type, res_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_res_obj (
	res_id INT NOT NULL,
	res_obj VARBINARY(MAX),
	PRIMARY KEY (res_id)
);

CREATE TABLE dpa_event_type (
	event_type_id INT NOT NULL,
	event_type_name NVARCHAR(255),
	event_type_desc NVARCHAR(MAX),
	triggers_allowed NCHAR(1),
	PRIMARY KEY (event_type_id)
);

CREATE TABLE dpa_trigger (
	trg_id INT NOT NULL,
	trg_name NVARCHAR(255),
	trg_name_lc NVARCHAR(255),
	trg_desc NVARCHAR(MAX),
	trg_status NVARCHAR(255),
	trg_stop_processing NCHAR(1),
	event_type_id INT,
	priority INT,
	service INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	domain_id INT,
	proj_loc NVARCHAR(255),
	run_user NVARCHAR(255),
	user_password NVARCHAR(255),
	PRIMARY KEY (trg_id)
);
CREATE UNIQUE INDEX trigger_uk1 ON dpa_trigger (event_type_id, trg_name_lc);

CREATE TABLE dpa_trigger_log (
	trg_event_id BIGINT NOT NULL,
	trg_id INT NOT NULL,
	service SMALLINT,
	trg_name NVARCHAR(255),
	event_type_id INT,
	status NVARCHAR(255),
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	time_taken BIGINT,
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	PRIMARY KEY (trg_event_id, trg_id)
);

CREATE TABLE dpa_trigger_log_detail (
	trg_event_id BIGINT,
	trg_id INT,
	log_time DATETIME2(3),
	severity NVARCHAR(255),
	remarks NVARCHAR(MAX),
	checksum NVARCHAR(255)
);
CREATE INDEX trigger_log_detail_ix1 ON dpa_trigger_log_detail (trg_event_id);

CREATE TABLE dpa_trigger_action (
	trg_id INT,
	action_type SMALLINT,
	action_obj VARBINARY(MAX)
);
CREATE INDEX trigger_action_ix1 ON dpa_trigger_action (trg_id);

CREATE TABLE dpa_att_data_type (
	type_name NVARCHAR(255) NOT NULL,
	type_desc NVARCHAR(MAX),
	PRIMARY KEY (type_name)
);

CREATE TABLE dpa_attribute (
	att_id INT NOT NULL,
	att_name NVARCHAR(255),
	data_type NVARCHAR(255),
	att_desc NVARCHAR(MAX),
	sort_order INT,
	PRIMARY KEY (att_id)
);

CREATE TABLE dpa_expression (
	exp_id INT NOT NULL,
	exp_name NVARCHAR(255),
	exp_desc NVARCHAR(MAX),
	PRIMARY KEY (exp_id)
);

CREATE TABLE dpa_trigger_condition (
	trg_id INT,
	att_id INT,
	exp_id INT,
	cond_value NVARCHAR(MAX),
	open_paren NVARCHAR(255),
	close_paren NVARCHAR(255),
	operand NVARCHAR(255),
	priority INT
);
CREATE INDEX trigger_condition_ix1 ON dpa_trigger_condition (trg_id);

CREATE TABLE dpa_att_evt_map (
	event_type_id INT NOT NULL,
	att_id INT NOT NULL,
	PRIMARY KEY (event_type_id, att_id)
);

CREATE TABLE dpa_type_exp_map (
	type_name NVARCHAR(255) NOT NULL,
	exp_id INT NOT NULL,
	PRIMARY KEY (type_name, exp_id)
);

CREATE TABLE dpa_ip_filter (
	entry_id INT NOT NULL,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	entry_label NVARCHAR(255),
	entry_def NVARCHAR(MAX),
	entry_type NVARCHAR(255),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_ip_filter_cidr (
	entry_id INT,
	cidr NVARCHAR(255)
);
CREATE INDEX ip_filter_cidr_ix1 ON dpa_ip_filter_cidr (entry_id);

CREATE TABLE dpa_web_user_ip_filter (
	user_id INT,
	entry_def NVARCHAR(MAX)
);
CREATE INDEX web_user_ip_filter_ix1 ON dpa_web_user_ip_filter (user_id);

CREATE TABLE dpa_web_user_cidr (
	user_id INT,
	cidr NVARCHAR(255)
);
CREATE INDEX web_user_cidr_ix1 ON dpa_web_user_cidr (user_id);

CREATE TABLE dpa_login_method (
	method_id INT NOT NULL,
	method_name NVARCHAR(255),
	method_name_lc NVARCHAR(255),
	method_desc NVARCHAR(MAX),
	method_type NVARCHAR(255),
	editable NCHAR(1),
	created_on DATETIME2(3),
	created_by NVARCHAR(255),
	modified_on DATETIME2(3),
	modified_by NVARCHAR(255),
	visible NCHAR(1),
	last_sync_on DATETIME2(3),
	next_sync_on DATETIME2(3),
	user_type NVARCHAR(255),
	PRIMARY KEY (method_id)
);
CREATE UNIQUE INDEX login_method_uk1 ON dpa_login_method (method_name_lc);

CREATE TABLE dpa_login_method_setting (
	method_id INT NOT NULL,
	setting_name NVARCHAR(255) NOT NULL,
	setting_value NVARCHAR(MAX),
	PRIMARY KEY (method_id, setting_name)
);

CREATE TABLE dpa_web_user_template (
	template_id INT NOT NULL,
	template_name NVARCHAR(255),
	template_name_lc NVARCHAR(255),
	template_desc NVARCHAR(MAX),
	ghttps_auth_type NVARCHAR(255),
	gftps_auth_type NVARCHAR(255),
	gsftp_auth_type NVARCHAR(255),
	pwd_exp_interval INT,
	force_pwd_change NCHAR(1),
	service_permissions INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	ip_filter_enabled NCHAR(1),
	ip_filter_type NVARCHAR(255),
	generate_pwd NCHAR(1),
	display_pwd NCHAR(1),
	email_pwd NCHAR(1),
	expires_after INT,
	login_method INT,
	inactive_days INT,
	gftpes_auth_type NVARCHAR(255),
	change_password_permission NCHAR(1),
	as2_upload_dir NVARCHAR(MAX),
	as2_when_file_exist INT,
	as2_require_encryption NVARCHAR(255),
	as2_require_signature NVARCHAR(255),
	as2_mdn_approval NVARCHAR(255),
	secure_mail_permission INT,
	max_sessions INT,
	invite_user_permission NCHAR(1),
	limit_time INT,
	limit_time_start NVARCHAR(255),
	limit_time_end NVARCHAR(255),
	limit_days INT,
	limit_days_of_week INT,
	view_activity_permission NCHAR(1),
	go_drive_permission NCHAR(1),
	gd_access NVARCHAR(255),
	secure_folder_permission NCHAR(1),
	gd_limit_space NVARCHAR(255),
	gd_disk_quota INT,
	gd_disk_quota_unit NVARCHAR(255),
	as2_require_authentication NVARCHAR(255),
	gas2_auth_type NVARCHAR(255),
	as2_mdn_signature_alg_format NVARCHAR(255),
	ghttps_two_factor_type NVARCHAR(255),
	gofast_auth_type NVARCHAR(255),
	domain_id INT,
	secure_form_permission NCHAR(1),
	certificate_key_location NVARCHAR(255),
	certificate_key_vault_name NVARCHAR(255),
	as2_signature_key_location NVARCHAR(255),
	as2_signature_key_vault_name NVARCHAR(255),
	gd_link_permission NCHAR(1),
	personal_address_book NCHAR(1),
	address_book_restriction NCHAR(1),
	pesit_auth_type NVARCHAR(255),
	PRIMARY KEY (template_id)
);
CREATE UNIQUE INDEX web_user_template_uk1 ON dpa_web_user_template (template_name_lc);

CREATE TABLE dpa_web_user_template_group (
	template_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_web_user_template_ip_fltr (
	template_id INT,
	entry_def NVARCHAR(MAX)
);
CREATE INDEX web_user_template_ip_f_ix1 ON dpa_web_user_template_ip_fltr (template_id);

CREATE TABLE dpa_wu_pass_hist (
	hist_id INT NOT NULL,
	user_id INT,
	pass_val NVARCHAR(255),
	created_on DATETIME2(3),
	pass_val_alg INT,
	PRIMARY KEY (hist_id)
);
CREATE INDEX wu_pass_hist_ix1 ON dpa_wu_pass_hist (user_id);

CREATE TABLE dpa_wu_https_fp (
	user_id INT,
	https_fingerprint NVARCHAR(255)
);
CREATE INDEX wu_https_fp_ix1 ON dpa_wu_https_fp (user_id);

CREATE TABLE dpa_wu_fp_req (
	user_id INT,
	token NVARCHAR(255) NOT NULL,
	created_on DATETIME2(3),
	PRIMARY KEY (token)
);

CREATE TABLE dpa_user_prefs (
	user_id INT NOT NULL,
	prefs_obj VARBINARY(MAX),
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_as2_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	remarks NVARCHAR(MAX),
	message_id NVARCHAR(255),
	mic NVARCHAR(255),
	mic_algorithm NVARCHAR(255),
	signature_algorithm NVARCHAR(255),
	encryption_algorithm NVARCHAR(255),
	compressed NCHAR(1),
	mdn_type NVARCHAR(255),
	mdn_signed NCHAR(1),
	mdn_sent NCHAR(1),
	subject NVARCHAR(MAX),
	from_id NVARCHAR(255),
	to_id NVARCHAR(255),
	system_name NVARCHAR(255),
	user_id INT,
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as2_audit_log_file (
	event_id BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	virtual_path NVARCHAR(MAX),
	checksum NVARCHAR(255)
);
CREATE INDEX as2_audit_log_file_ix1 ON dpa_as2_audit_log_file (event_id);

CREATE TABLE dpa_as2_audit_log_header (
	event_id BIGINT,
	header_name NVARCHAR(255),
	header_value NVARCHAR(MAX),
	checksum NVARCHAR(255)
);
CREATE INDEX as2_audit_log_header_ix1 ON dpa_as2_audit_log_header (event_id);

CREATE TABLE dpa_as2_audit_log_mdn (
	event_id BIGINT NOT NULL,
	mdn_data VARBINARY(MAX),
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_registration_rule (
	rule_order INT NOT NULL,
	rule_domain NVARCHAR(255),
	allowed NVARCHAR(255),
	template_id INT,
	requires_approval INT,
	notify_managers NCHAR(1),
	sys_rule NCHAR(1),
	email_as_user_name NCHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_wu_reg_req (
	token NVARCHAR(255) NOT NULL,
	email NVARCHAR(255),
	created_on DATETIME2(3),
	invited_by NVARCHAR(255),
	virtual_file_id INT,
	recipient_id NVARCHAR(255),
	user_id INT,
	verification_code NVARCHAR(255),
	invited_by_id INT,
	gdi_id INT,
	gdi_role_id INT,
	gdi_shared_name NVARCHAR(255),
	sf_id INT,
	sf_permissions INT,
	sf_name NVARCHAR(255),
	sf_subfolder_access NCHAR(1),
	PRIMARY KEY (token)
);

CREATE TABLE dpa_package (
	package_id NVARCHAR(255) NOT NULL,
	package_status NVARCHAR(255),
	send_status NVARCHAR(255),
	from_address NVARCHAR(255),
	to_address_abbr NVARCHAR(255),
	subject NVARCHAR(MAX),
	protection_level NVARCHAR(255),
	password_generation NVARCHAR(255),
	package_password NVARCHAR(255),
	send_password NVARCHAR(255),
	max_downloads INT,
	expires_after_days INT,
	expires_on DATETIME2(3),
	send_copy NCHAR(1),
	notify_when_read NCHAR(1),
	package_size BIGINT,
	files_purged NCHAR(1) DEFAULT '0',
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_on DATETIME2(3),
	sent_on DATETIME2(3),
	inactivated_on DATETIME2(3),
	enc_key NVARCHAR(255),
	reply_allowed NCHAR(1),
	parent_package_id NVARCHAR(255),
	ran_before_triggers NCHAR(1),
	denial_reason NVARCHAR(MAX),
	domain_id INT,
	template_name NVARCHAR(255),
	package_type NVARCHAR(255),
	cc_address_abbr NVARCHAR(255),
	bcc_address_abbr NVARCHAR(255),
	PRIMARY KEY (package_id)
);

CREATE TABLE dpa_package_to_address (
	package_id NVARCHAR(255),
	to_address VARBINARY(MAX)
);
CREATE INDEX package_to_address_ix1 ON dpa_package_to_address (package_id);

CREATE TABLE dpa_package_message (
	package_id NVARCHAR(255),
	message VARBINARY(MAX)
);
CREATE INDEX package_message_ix1 ON dpa_package_message (package_id);

CREATE TABLE dpa_package_file (
	file_id INT NOT NULL,
	package_id NVARCHAR(255),
	file_name NVARCHAR(255),
	file_size BIGINT,
	created_on DATETIME2(3),
	stubbed NCHAR(1),
	PRIMARY KEY (file_id)
);
CREATE INDEX package_file_ix1 ON dpa_package_file (package_id);

CREATE TABLE dpa_package_recipient (
	recipient_id NVARCHAR(255) NOT NULL,
	email_address NVARCHAR(255),
	recipient_name NVARCHAR(255),
	package_id NVARCHAR(255),
	status NVARCHAR(255),
	send_attempts INT,
	sent_on DATETIME2(3),
	read_notification_sent_on DATETIME2(3),
	user_id INT,
	inbox_status NVARCHAR(255),
	sms_phone NVARCHAR(255),
	recipient_type NVARCHAR(255),
	PRIMARY KEY (recipient_id)
);
CREATE INDEX package_recipient_ix1 ON dpa_package_recipient (package_id);

CREATE TABLE dpa_package_recipient_fldwnld (
	recipient_id NVARCHAR(255) NOT NULL,
	file_id INT NOT NULL,
	download_count INT DEFAULT 0,
	PRIMARY KEY (recipient_id, file_id)
);

CREATE TABLE dpa_system_blacklist (
	ip_address NVARCHAR(255) NOT NULL,
	reason_code NVARCHAR(255),
	remarks NVARCHAR(MAX),
	created_on DATETIME2(3),
	expires_on BIGINT,
	PRIMARY KEY (ip_address)
);

CREATE TABLE dpa_virtual_file (
	vf_id INT NOT NULL,
	vf_parent_id INT,
	vf_alias NVARCHAR(255),
	vf_path NVARCHAR(MAX),
	vf_desc NVARCHAR(MAX),
	vf_type NVARCHAR(255),
	vf_file_permissions INT,
	vf_folder_permissions INT,
	vf_apply_to_subfolders NCHAR(1),
	vf_disk_quota_option NVARCHAR(255),
	vf_disk_quota_size INT,
	vf_disk_quota_unit NVARCHAR(255),
	PRIMARY KEY (vf_id)
);

CREATE TABLE dpa_virtual_file_user (
	user_id INT NOT NULL,
	vf_id INT NOT NULL,
	PRIMARY KEY (user_id, vf_id)
);

CREATE TABLE dpa_virtual_file_group (
	group_id INT NOT NULL,
	vf_id INT NOT NULL,
	PRIMARY KEY (group_id, vf_id)
);

CREATE TABLE dpa_virtual_file_template (
	template_id INT NOT NULL,
	vf_id INT NOT NULL,
	PRIMARY KEY (template_id, vf_id)
);

CREATE TABLE dpa_active_system (
	system_name NVARCHAR(255) NOT NULL,
	system_name_lc NVARCHAR(255),
	system_address NVARCHAR(255),
	system_port INT,
	system_updated_on DATETIME2(3),
	system_role NVARCHAR(255),
	job_ready_status NCHAR(1) DEFAULT '0',
	PRIMARY KEY (system_name)
);
CREATE UNIQUE INDEX active_system_uk1 ON dpa_active_system (system_name_lc);

CREATE TABLE dpa_audit_log_event_filter (
	filter_id INT NOT NULL,
	filter_name NVARCHAR(255),
	service_code INT,
	event_type_id INT,
	filter_type NVARCHAR(255),
	ip_addr NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (filter_id)
);

CREATE TABLE dpa_sm_address_rule (
	rule_order INT NOT NULL,
	rule_to_pattern NVARCHAR(MAX),
	rule_from_pattern NVARCHAR(MAX),
	rule_permission NVARCHAR(255),
	sys_rule NCHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_encrypted_folder (
	folder_id INT NOT NULL,
	folder_path NVARCHAR(MAX),
	enc_key NVARCHAR(255),
	uuid NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	PRIMARY KEY (folder_id)
);

CREATE TABLE dpa_wu_recent_contact (
	user_id INT,
	recent_email NVARCHAR(255),
	last_used DATETIME2(3),
	recent_sms_country_name NVARCHAR(255),
	recent_sms_phone NVARCHAR(255)
);
CREATE INDEX wu_recent_contact_ix1 ON dpa_wu_recent_contact (user_id);

CREATE TABLE dpa_gd_item (
	gdi_id INT NOT NULL,
	gdi_type NVARCHAR(255),
	gdi_name NVARCHAR(255),
	created_by INT,
	created_on DATETIME2(3),
	modified_by INT,
	modified_on DATETIME2(3),
	stubbed NCHAR(1),
	shared NCHAR(1),
	trashed NCHAR(1),
	trashed_on DATETIME2(3),
	trashed_by INT,
	current_volume_id INT,
	current_relative_path NVARCHAR(MAX),
	current_file_size BIGINT,
	current_rev_id INT,
	current_rev_num INT,
	locked NCHAR(1),
	locked_by INT,
	locked_on DATETIME2(3),
	locked_read NCHAR(1),
	has_comments NCHAR(1),
	expires_on DATETIME2(3),
	linked NCHAR(1),
	PRIMARY KEY (gdi_id)
);

CREATE TABLE dpa_gdi_user (
	gdiu_id INT NOT NULL,
	item_id INT,
	user_id INT,
	parent_item_id INT,
	share_item_id INT,
	role_id INT,
	share_pending NCHAR(1),
	shared_name NVARCHAR(255),
	shared_on DATETIME2(3),
	shared_by INT,
	dek NVARCHAR(255),
	dek_iv NVARCHAR(255),
	subscription INT DEFAULT 0,
	PRIMARY KEY (gdiu_id)
);
CREATE INDEX gdi_user_ix1 ON dpa_gdi_user (item_id);

CREATE TABLE dpa_gd_revision (
	rev_id INT NOT NULL,
	gdi_id INT,
	rev_num INT,
	created_by INT,
	created_on DATETIME2(3),
	volume_id INT,
	relative_path NVARCHAR(MAX),
	file_size BIGINT,
	purged NCHAR(1),
	PRIMARY KEY (rev_id)
);
CREATE INDEX gd_revision_ix1 ON dpa_gd_revision (gdi_id);

CREATE TABLE dpa_gd_comment (
	comment_id INT NOT NULL,
	gdi_id INT,
	comment_text NVARCHAR(MAX),
	parent_comment_id INT,
	created_by INT,
	created_on DATETIME2(3),
	modified_by INT,
	modified_on DATETIME2(3),
	PRIMARY KEY (comment_id)
);

CREATE TABLE dpa_gd_device (
	device_id NVARCHAR(255) NOT NULL,
	user_id INT,
	user_name NVARCHAR(255),
	os_name NVARCHAR(255),
	client_type NVARCHAR(255),
	status NVARCHAR(255),
	client_system_name NVARCHAR(255),
	folder NVARCHAR(255),
	deactivated_from NVARCHAR(255),
	deactivated_on DATETIME2(3),
	activated_on DATETIME2(3),
	verification_pin NVARCHAR(255),
	pin_emailed NVARCHAR(255),
	approved_on DATETIME2(3),
	approved_by NVARCHAR(255),
	lost_stolen NCHAR(1),
	lost_stolen_on DATETIME2(3),
	locale_lang_cde NVARCHAR(255),
	modified_on DATETIME2(3),
	created_on DATETIME2(3),
	last_connected_on DATETIME2(3),
	dek NVARCHAR(255),
	domain_id INT,
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_gdi_thumb (
	gdi_id INT NOT NULL,
	rev_num INT NOT NULL,
	target_size INT NOT NULL,
	volume_id INT,
	relative_path NVARCHAR(MAX),
	thumb_size BIGINT,
	thumb_valid NCHAR(1),
	use_source NCHAR(1),
	PRIMARY KEY (gdi_id, rev_num, target_size)
);

CREATE TABLE dpa_gd_notification (
	notification_id INT NOT NULL,
	sender_id INT,
	recipient_id INT,
	gdi_id INT,
	notification_type NVARCHAR(255),
	notification_data VARBINARY(MAX),
	PRIMARY KEY (notification_id)
);

CREATE TABLE dpa_big_sequence (
	sequence_name NVARCHAR(255) NOT NULL,
	next_value BIGINT,
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_gd_audit_log (
	entry_id BIGINT NOT NULL,
	entry_index INT NOT NULL,
	start_time DATETIME2(3),
	indexed_godrive NCHAR(1),
	failed_godrive NCHAR(1),
	indexed_global NVARCHAR(255),
	failed_global NCHAR(1) DEFAULT '0',
	log_data VARBINARY(MAX),
	domain_id INT,
	PRIMARY KEY (entry_id, entry_index)
);

CREATE TABLE dpa_gd_volume (
	volume_id INT NOT NULL,
	volume_path NVARCHAR(MAX),
	limit_space NCHAR(1),
	allocated_space INT,
	allocated_space_unit NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (volume_id)
);

CREATE TABLE dpa_email_token (
	token NVARCHAR(255) NOT NULL,
	action_type INT,
	created_on DATETIME2(3),
	PRIMARY KEY (token)
);

CREATE TABLE dpa_token_key_value (
	token NVARCHAR(255) NOT NULL,
	token_key NVARCHAR(255) NOT NULL,
	token_value NVARCHAR(MAX),
	PRIMARY KEY (token, token_key)
);

CREATE TABLE dpa_category (
	cat_id INT NOT NULL,
	cat_name NVARCHAR(255),
	cat_name_lc NVARCHAR(255),
	cat_desc NVARCHAR(MAX),
	parent_cat INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	PRIMARY KEY (cat_id)
);
CREATE UNIQUE INDEX category_uk1 ON dpa_category (parent_cat, cat_name_lc);

CREATE TABLE dpa_project (
	proj_id INT NOT NULL,
	proj_name NVARCHAR(255),
	proj_name_lc NVARCHAR(255),
	proj_desc NVARCHAR(MAX),
	cat_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	last_run_time DATETIME2(3),
	last_run_user NVARCHAR(255),
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	project_data VARBINARY(MAX),
	PRIMARY KEY (proj_id)
);
CREATE UNIQUE INDEX project_uk1 ON dpa_project (cat_id, proj_name_lc);

CREATE TABLE dpa_task (
	task_id INT NOT NULL,
	tag_name NVARCHAR(255),
	task_name NVARCHAR(255),
	task_desc NVARCHAR(MAX),
	impl_class NVARCHAR(255),
	version_no NVARCHAR(255),
	vendor_name NVARCHAR(255),
	deprecated NCHAR(1) DEFAULT '0',
	custom_task NCHAR(1),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	task_type NVARCHAR(255),
	PRIMARY KEY (task_id)
);

CREATE TABLE dpa_job (
	job_id BIGINT NOT NULL,
	proj_id INT,
	proj_name NVARCHAR(255),
	proj_folder NVARCHAR(255),
	run_user NVARCHAR(255),
	queue_priority INT,
	run_priority INT,
	submit_time DATETIME2(3),
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	time_taken BIGINT,
	job_log NVARCHAR(255),
	status NVARCHAR(255),
	remarks NVARCHAR(MAX),
	system_name NVARCHAR(255),
	job_queue_name NVARCHAR(255),
	run_mode NVARCHAR(255),
	job_name NVARCHAR(255),
	submit_src NVARCHAR(255),
	submit_src_id INT,
	submit_src_alt_id INT,
	submit_src_name NVARCHAR(255),
	resolved NVARCHAR(255),
	resolved_on DATETIME2(3),
	resolved_by NVARCHAR(255),
	job_notes NVARCHAR(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	exception_count INT,
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	execution_id BIGINT,
	agent_name NVARCHAR(255),
	agent_group_name NVARCHAR(255),
	checksum NVARCHAR(255),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_queued_job (
	job_id BIGINT NOT NULL,
	proj_loc NVARCHAR(255),
	run_user NVARCHAR(255),
	user_password NVARCHAR(255),
	submit_time DATETIME2(3),
	queue_priority INT,
	run_priority INT,
	job_type NVARCHAR(255),
	repeat_def NVARCHAR(MAX),
	end_time BIGINT,
	next_run_time BIGINT,
	system_name NVARCHAR(255),
	caller_job_id BIGINT,
	caller_project_id INT,
	job_data VARBINARY(MAX),
	success_emails NVARCHAR(MAX),
	success_attach_joblog NVARCHAR(255),
	failure_emails NVARCHAR(MAX),
	failure_attach_joblog NVARCHAR(255),
	job_queue_id BIGINT,
	job_queue_name NVARCHAR(255),
	job_queue_priority INT,
	job_name NVARCHAR(255),
	submit_src NVARCHAR(255),
	submit_src_id INT,
	submit_src_name NVARCHAR(255),
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	execution_id BIGINT,
	mac NVARCHAR(255),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_holiday_calendar (
	calendar_id INT NOT NULL,
	calendar_name NVARCHAR(255),
	calendar_name_lc NVARCHAR(255),
	calendar_desc NVARCHAR(MAX),
	weekends INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (calendar_id)
);
CREATE UNIQUE INDEX holiday_calendar_uk1 ON dpa_holiday_calendar (calendar_name_lc);

CREATE TABLE dpa_holiday (
	calendar_id INT,
	holiday_name NVARCHAR(255),
	holiday_date DATETIME2(3)
);
CREATE INDEX holiday_ix1 ON dpa_holiday (calendar_id);

CREATE TABLE dpa_schedule (
	schedule_id INT NOT NULL,
	schedule_name NVARCHAR(255),
	schedule_name_lc NVARCHAR(255),
	schedule_desc NVARCHAR(MAX),
	proj_loc NVARCHAR(255),
	run_user NVARCHAR(255),
	user_password NVARCHAR(255),
	queue_priority INT,
	run_priority INT,
	trigger_def NVARCHAR(MAX),
	trigger_state NVARCHAR(255),
	prev_fire_time BIGINT,
	next_fire_time BIGINT,
	num_fires INT DEFAULT 0,
	num_misfires INT DEFAULT 0,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	repeat_def NVARCHAR(MAX),
	calendar_id INT,
	holiday_rule NVARCHAR(255),
	original_next_fire_time BIGINT,
	job_queue_id INT,
	job_name NVARCHAR(255),
	job_data VARBINARY(MAX),
	success_emails NVARCHAR(MAX),
	success_attach_joblog NCHAR(1),
	failure_emails NVARCHAR(MAX),
	failure_attach_joblog NCHAR(1),
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	PRIMARY KEY (schedule_id)
);
CREATE UNIQUE INDEX schedule_uk1 ON dpa_schedule (schedule_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_ftp_type (
	file_ext NVARCHAR(255) NOT NULL,
	data_type NVARCHAR(255),
	PRIMARY KEY (file_ext)
);

CREATE TABLE dpa_monitor_type (
	type_id INT NOT NULL,
	type_name NVARCHAR(255),
	type_desc NVARCHAR(MAX),
	PRIMARY KEY (type_id)
);

CREATE TABLE dpa_monitor (
	monitor_id INT NOT NULL,
	monitor_name NVARCHAR(255),
	monitor_name_lc NVARCHAR(255),
	monitor_desc NVARCHAR(MAX),
	status NVARCHAR(255),
	monitor_type INT,
	trigger_def NVARCHAR(MAX),
	prev_fire_time BIGINT,
	next_fire_time BIGINT,
	running NCHAR(1) DEFAULT '0',
	num_fires BIGINT DEFAULT 0,
	num_misfires INT DEFAULT 0,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	system_name NVARCHAR(255),
	domain_id INT,
	proj_loc NVARCHAR(255),
	run_user NVARCHAR(255),
	user_password NVARCHAR(255),
	agent_id INT,
	agent_group_id INT,
	PRIMARY KEY (monitor_id)
);
CREATE UNIQUE INDEX monitor_uk1 ON dpa_monitor (monitor_name_lc, monitor_type, agent_id, agent_group_id);

CREATE TABLE dpa_monitor_def (
	monitor_id INT NOT NULL,
	monitor_def VARBINARY(MAX),
	PRIMARY KEY (monitor_id)
);

CREATE TABLE dpa_monitor_action (
	monitor_id INT,
	action_type INT,
	action_def VARBINARY(MAX),
	last_run_time BIGINT,
	run_count BIGINT DEFAULT 0
);
CREATE INDEX monitor_action_ix1 ON dpa_monitor_action (monitor_id);

CREATE TABLE dpa_active_job (
	job_id BIGINT NOT NULL,
	proj_id INT,
	proj_name NVARCHAR(255),
	proj_folder NVARCHAR(255),
	run_user NVARCHAR(255),
	queue_priority INT,
	run_priority INT,
	run_mode NVARCHAR(255),
	submit_time DATETIME2(3),
	start_time DATETIME2(3),
	job_log NVARCHAR(255),
	system_name NVARCHAR(255),
	held NCHAR(1),
	job_queue_id INT,
	job_queue_name NVARCHAR(255),
	job_name NVARCHAR(255),
	submit_src NVARCHAR(255),
	submit_src_id INT,
	submit_src_alt_id INT,
	submit_src_name NVARCHAR(255),
	exception_count INT DEFAULT 0,
	domain_id INT,
	agent_id INT,
	agent_group_id INT,
	execution_id BIGINT,
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_category_var (
	cat_id INT NOT NULL,
	var_name NVARCHAR(255) NOT NULL,
	var_desc NVARCHAR(MAX),
	var_value NVARCHAR(MAX),
	PRIMARY KEY (cat_id, var_name)
);

CREATE TABLE dpa_job_queue (
	queue_id INT NOT NULL,
	queue_name NVARCHAR(255),
	queue_name_lc NVARCHAR(255),
	description NVARCHAR(MAX),
	priority INT,
	max_active_count INT,
	default_queue NCHAR(1),
	status NVARCHAR(255),
	executing_system_name NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (queue_id)
);
CREATE UNIQUE INDEX job_queue_uk1 ON dpa_job_queue (queue_name_lc);

CREATE TABLE dpa_dashboard (
	dashboard_id INT NOT NULL,
	dashboard_name NVARCHAR(255),
	personal NCHAR(1),
	shared NCHAR(1),
	layout INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (dashboard_id)
);

CREATE TABLE dpa_gadget (
	gadget_id INT NOT NULL,
	gadget_name NVARCHAR(255),
	gadget_type NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (gadget_id)
);

CREATE TABLE dpa_gadget_setting (
	gadget_id INT,
	gadget_type NVARCHAR(255),
	setting_name NVARCHAR(255),
	setting_value NVARCHAR(MAX)
);
CREATE INDEX gadget_setting_ix1 ON dpa_gadget_setting (gadget_id);

CREATE TABLE dpa_dashboard_column (
	dashboard_id INT,
	column_num INT,
	gadget_id INT,
	gadget_index INT
);
CREATE INDEX dashboard_column_ix1 ON dpa_dashboard_column (dashboard_id);

CREATE TABLE dpa_dashboard_user (
	dashboard_id INT NOT NULL,
	user_id INT NOT NULL,
	PRIMARY KEY (dashboard_id, user_id)
);

CREATE TABLE dpa_global_log (
	log_id INT NOT NULL,
	log_version INT,
	status INT,
	PRIMARY KEY (log_id)
);

CREATE TABLE dpa_job_file_log (
	event_id BIGINT NOT NULL,
	event_type SMALLINT,
	transfer_direction NVARCHAR(255),
	start_time DATETIME2(3),
	time_taken BIGINT,
	job_id BIGINT,
	task_name SMALLINT,
	status NVARCHAR(255),
	source_file_name NVARCHAR(255),
	source_file_path NVARCHAR(MAX),
	source_file_size BIGINT,
	source_server_host NVARCHAR(255),
	source_server_user NVARCHAR(255),
	source_resource_name NVARCHAR(255),
	source_protocol SMALLINT,
	destination_file_name NVARCHAR(255),
	destination_file_path NVARCHAR(MAX),
	destination_file_size BIGINT,
	destination_server_host NVARCHAR(255),
	destination_server_user NVARCHAR(255),
	destination_resource_name NVARCHAR(255),
	destination_protocol SMALLINT,
	admin_user NVARCHAR(255),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	agent_id INT,
	agent_name NVARCHAR(255),
	agent_group_id INT,
	agent_group_name NVARCHAR(255),
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_admin_log (
	entry_id INT NOT NULL,
	entry_type INT,
	comp_type INT,
	comp_id INT,
	comp_name NVARCHAR(255),
	admin_user_id INT,
	admin_user_name NVARCHAR(255),
	created_on DATETIME2(3),
	comp_def VARBINARY(MAX),
	domain_id INT,
	override_message NVARCHAR(MAX),
	comp_uuid NVARCHAR(255),
	checksum NVARCHAR(255),
	tracking_id NVARCHAR(255),
	submitted_type NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_admin_log_detail (
	entry_id INT,
	detail_def VARBINARY(MAX),
	checksum NVARCHAR(255)
);
CREATE INDEX admin_log_detail_ix1 ON dpa_admin_log_detail (entry_id);

CREATE TABLE dpa_domain (
	domain_id INT NOT NULL,
	domain_name NVARCHAR(255),
	domain_name_lc NVARCHAR(255),
	domain_desc NVARCHAR(MAX),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	restrict_folders NCHAR(1),
	root_cat INT,
	enabled NCHAR(1),
	allow_file_based_keys NCHAR(1),
	default_kms_vault NVARCHAR(255),
	PRIMARY KEY (domain_id)
);
CREATE UNIQUE INDEX domain_uk1 ON dpa_domain (domain_name_lc);

CREATE TABLE dpa_domain_folder (
	domain_id INT,
	df_path NVARCHAR(MAX)
);
CREATE INDEX domain_folder_ix1 ON dpa_domain_folder (domain_id);

CREATE TABLE dpa_user_domain (
	domain_id INT NOT NULL,
	user_id INT NOT NULL,
	PRIMARY KEY (domain_id, user_id)
);

CREATE TABLE dpa_group_domain (
	domain_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (domain_id, group_id)
);

CREATE TABLE dpa_domain_setting (
	domain_id INT NOT NULL,
	setting_name NVARCHAR(255) NOT NULL,
	setting_value NVARCHAR(MAX),
	PRIMARY KEY (domain_id, setting_name)
);

CREATE TABLE dpa_secure_form (
	sf_id INT NOT NULL,
	sf_name NVARCHAR(255),
	sf_name_lc NVARCHAR(255),
	sf_desc NVARCHAR(MAX),
	sf_type INT,
	title NVARCHAR(255),
	instructions NVARCHAR(MAX),
	status NVARCHAR(255),
	public_access NCHAR(1),
	public_url NVARCHAR(MAX),
	include_branding NCHAR(1),
	redirect_success NCHAR(1),
	redirect_success_url NVARCHAR(MAX),
	comp_sequence INT,
	comp_version INT,
	domain_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	proj_loc NVARCHAR(255),
	run_user NVARCHAR(255),
	user_password NVARCHAR(255),
	job_name NVARCHAR(255),
	webclient_enabled NCHAR(1),
	soap_enabled NCHAR(1),
	rest_enabled NCHAR(1),
	allow_embedding NVARCHAR(255),
	allow_embedding_from NVARCHAR(MAX),
	languages NVARCHAR(255),
	PRIMARY KEY (sf_id)
);
CREATE UNIQUE INDEX secure_form_uk1 ON dpa_secure_form (sf_name_lc);

CREATE TABLE dpa_sf_comp (
	comp_id NVARCHAR(255) NOT NULL,
	comp_type NVARCHAR(255),
	PRIMARY KEY (comp_id)
);

CREATE TABLE dpa_sf_comp_setting (
	comp_id NVARCHAR(255),
	comp_type NVARCHAR(255),
	setting_name NVARCHAR(255),
	setting_value NVARCHAR(MAX)
);
CREATE INDEX sf_comp_setting_ix1 ON dpa_sf_comp_setting (comp_id);

CREATE TABLE dpa_sf_comp_layout (
	sf_id INT,
	comp_id NVARCHAR(255),
	comp_index INT,
	comp_parent NVARCHAR(255)
);
CREATE INDEX sf_comp_layout_ix1 ON dpa_sf_comp_layout (sf_id);

CREATE TABLE dpa_sf_comp_options (
	comp_id NVARCHAR(255),
	option_label NVARCHAR(255),
	option_value NVARCHAR(MAX),
	option_description NVARCHAR(255),
	option_index INT,
	option_default_value NCHAR(1)
);
CREATE INDEX sf_comp_options_ix1 ON dpa_sf_comp_options (comp_id);

CREATE TABLE dpa_sf_comp_params (
	comp_id NVARCHAR(255),
	param_value NVARCHAR(MAX),
	param_index INT
);
CREATE INDEX sf_comp_params_ix1 ON dpa_sf_comp_params (comp_id);

CREATE TABLE dpa_sf_web_user (
	sf_id INT NOT NULL,
	user_id INT NOT NULL,
	PRIMARY KEY (sf_id, user_id)
);

CREATE TABLE dpa_sf_web_group (
	group_id INT NOT NULL,
	sf_id INT NOT NULL,
	PRIMARY KEY (group_id, sf_id)
);

CREATE TABLE dpa_sf_proj_var (
	sf_id INT NOT NULL,
	var_name NVARCHAR(255) NOT NULL,
	var_value NVARCHAR(MAX),
	PRIMARY KEY (sf_id, var_name)
);

CREATE TABLE dpa_sf_payload (
	sfp_id NVARCHAR(255) NOT NULL,
	sf_id INT,
	status NVARCHAR(255),
	submit_status NVARCHAR(255),
	sf_title NVARCHAR(255),
	sf_instructions NVARCHAR(MAX),
	job_id BIGINT,
	domain_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_on DATETIME2(3),
	submitted_on DATETIME2(3),
	enc_key NVARCHAR(255),
	system_name NVARCHAR(255),
	PRIMARY KEY (sfp_id)
);

CREATE TABLE dpa_sfp_variable (
	sfp_id NVARCHAR(255),
	comp_id NVARCHAR(255),
	comp_label NVARCHAR(255),
	var_name NVARCHAR(255),
	var_value NVARCHAR(MAX),
	comp_type NVARCHAR(255),
	comp_index INT,
	parent_id NVARCHAR(255),
	sfp_var_order INT,
	parent_index INT,
	data_encrypted NCHAR(1)
);
CREATE INDEX sfp_variable_ix1 ON dpa_sfp_variable (sfp_id);

CREATE TABLE dpa_sfp_file (
	sfp_id NVARCHAR(255),
	comp_id NVARCHAR(255),
	var_name NVARCHAR(255),
	file_name NVARCHAR(255),
	file_size BIGINT,
	file_type NVARCHAR(255),
	file_id NVARCHAR(255)
);
CREATE INDEX sfp_file_ix1 ON dpa_sfp_file (sfp_id);

CREATE TABLE dpa_sfp_options (
	sfp_id NVARCHAR(255),
	comp_id NVARCHAR(255),
	var_name NVARCHAR(255),
	option_label NVARCHAR(255),
	option_value NVARCHAR(MAX),
	sfp_var_order INT
);
CREATE INDEX sfp_options_ix1 ON dpa_sfp_options (sfp_id);

CREATE TABLE dpa_template (
	template_id INT NOT NULL,
	template_name NVARCHAR(255),
	template_name_lc NVARCHAR(255),
	template_desc NVARCHAR(MAX),
	home_dir NVARCHAR(MAX),
	restrict_to_home NCHAR(1),
	file_permissions INT,
	login_method INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	two_factor_type NVARCHAR(255),
	auth_type NVARCHAR(255),
	PRIMARY KEY (template_id)
);
CREATE UNIQUE INDEX template_uk1 ON dpa_template (template_name_lc);

CREATE TABLE dpa_template_group (
	template_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_template_domain (
	template_id INT NOT NULL,
	domain_id INT NOT NULL,
	PRIMARY KEY (template_id, domain_id)
);

CREATE TABLE dpa_template_role (
	template_id INT NOT NULL,
	role_id INT NOT NULL,
	PRIMARY KEY (template_id, role_id)
);

CREATE TABLE dpa_preferences (
	user_id INT,
	user_type NVARCHAR(255),
	pref_type NVARCHAR(255),
	pref_name NVARCHAR(255),
	pref_value NVARCHAR(MAX)
);
CREATE INDEX preferences_ix1 ON dpa_preferences (user_id);

CREATE TABLE dpa_wc_brand (
	brand_id INT NOT NULL,
	brand_name NVARCHAR(255),
	brand_name_lc NVARCHAR(255),
	default_brand NCHAR(1),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (brand_id)
);
CREATE UNIQUE INDEX wc_brand_uk1 ON dpa_wc_brand (brand_name_lc);

CREATE TABLE dpa_wc_brand_setting (
	brand_id INT NOT NULL,
	setting_name NVARCHAR(255) NOT NULL,
	setting_value NVARCHAR(MAX),
	PRIMARY KEY (brand_id, setting_name)
);

CREATE TABLE dpa_pass_hist (
	hist_id INT NOT NULL,
	user_id INT,
	pass_val NVARCHAR(255),
	created_on DATETIME2(3),
	pass_val_alg INT,
	PRIMARY KEY (hist_id)
);
CREATE INDEX pass_hist_ix1 ON dpa_pass_hist (user_id);

CREATE TABLE dpa_agent (
	agent_id INT NOT NULL,
	agent_name NVARCHAR(255),
	agent_name_lc NVARCHAR(255),
	description NVARCHAR(MAX),
	enabled NCHAR(1),
	registered NVARCHAR(255),
	domain_id INT,
	reg_code NVARCHAR(255),
	upgrade_code NVARCHAR(255) DEFAULT 'N',
	major_version INT DEFAULT 0,
	minor_version INT DEFAULT 0,
	patch_version INT DEFAULT 0,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	approved_by NVARCHAR(255),
	approved_on DATETIME2(3),
	feature_set NVARCHAR(255),
	alert_offline_threshold INT,
	auto_resume_transfers NVARCHAR(255),
	auto_resume_retries INT,
	auto_resume_interval INT,
	PRIMARY KEY (agent_id)
);
CREATE UNIQUE INDEX agent_uk1 ON dpa_agent (domain_id, agent_name_lc);

CREATE TABLE dpa_agent_auth (
	agent_id INT,
	auth_fingerprint NVARCHAR(255)
);
CREATE UNIQUE INDEX agent_auth_uk1 ON dpa_agent_auth (auth_fingerprint);
CREATE INDEX agent_auth_ix1 ON dpa_agent_auth (agent_id);

CREATE TABLE dpa_agent_group (
	group_id INT NOT NULL,
	group_name NVARCHAR(255),
	group_name_lc NVARCHAR(255),
	description NVARCHAR(MAX),
	enabled NCHAR(1),
	domain_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	alert_offline_threshold INT,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX agent_group_uk1 ON dpa_agent_group (domain_id, group_name_lc);

CREATE TABLE dpa_group_agent_map (
	agent_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (agent_id, group_id)
);

CREATE TABLE dpa_agent_reg_rule (
	rule_id INT NOT NULL,
	reg_code NVARCHAR(255),
	template_id INT,
	require_approval NCHAR(1),
	name_pattern NVARCHAR(MAX),
	notify_managers NCHAR(1),
	PRIMARY KEY (rule_id)
);

CREATE TABLE dpa_agent_name_sequence (
	domain_id INT NOT NULL,
	name_pattern NVARCHAR(255) NOT NULL,
	next_value INT,
	PRIMARY KEY (domain_id, name_pattern)
);

CREATE TABLE dpa_agent_template (
	template_id INT NOT NULL,
	template_name NVARCHAR(255),
	description NVARCHAR(MAX),
	domain_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	feature_set NVARCHAR(255),
	alert_offline_threshold INT,
	auto_resume_transfers NVARCHAR(255),
	auto_resume_retries INT,
	auto_resume_interval INT,
	PRIMARY KEY (template_id)
);

CREATE TABLE dpa_agent_template_group (
	template_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (template_id, group_id)
);

CREATE TABLE dpa_agent_user_perm (
	agent_id INT NOT NULL,
	agent_type NVARCHAR(255) NOT NULL,
	user_id INT NOT NULL,
	permissions INT,
	PRIMARY KEY (agent_id, agent_type, user_id)
);

CREATE TABLE dpa_agent_group_perm (
	agent_id INT NOT NULL,
	agent_type NVARCHAR(255) NOT NULL,
	group_id INT NOT NULL,
	permissions INT,
	PRIMARY KEY (agent_id, agent_type, group_id)
);

CREATE TABLE dpa_agent_notification (
	notif_id BIGINT NOT NULL,
	agent_id INT,
	created_on DATETIME2(3),
	priority INT,
	message VARBINARY(MAX),
	send_when_disabled NCHAR(1),
	PRIMARY KEY (notif_id)
);

CREATE TABLE dpa_agent_group_job (
	execution_id BIGINT NOT NULL,
	agent_group_id INT,
	proj_name NVARCHAR(255),
	proj_folder NVARCHAR(255),
	run_user NVARCHAR(255),
	queue_priority INT,
	run_priority INT,
	submit_time DATETIME2(3),
	run_mode NVARCHAR(255),
	job_name NVARCHAR(255),
	submit_src NVARCHAR(255),
	submit_src_id INT,
	submit_src_alt_id INT,
	submit_src_name NVARCHAR(255),
	domain_id INT,
	PRIMARY KEY (execution_id)
);

CREATE TABLE dpa_comp_location (
	comp_id INT NOT NULL,
	comp_type NVARCHAR(255) NOT NULL,
	address NVARCHAR(255),
	city NVARCHAR(255),
	state_code NVARCHAR(255),
	postal_code NVARCHAR(255),
	location_type NVARCHAR(255),
	country NVARCHAR(255),
	latitude NVARCHAR(255),
	longitude NVARCHAR(255),
	PRIMARY KEY (comp_id, comp_type)
);

CREATE TABLE dpa_comp_contact (
	contact_id INT NOT NULL,
	comp_id INT,
	comp_type NVARCHAR(255),
	contact_name NVARCHAR(255),
	contact_phone NVARCHAR(255),
	contact_email NVARCHAR(255),
	contact_type NVARCHAR(255),
	primary_contact NCHAR(1),
	PRIMARY KEY (contact_id)
);

CREATE TABLE dpa_country (
	country_code INT NOT NULL,
	country_name NVARCHAR(255),
	PRIMARY KEY (country_code)
);

CREATE TABLE dpa_state_province (
	state_province_code INT NOT NULL,
	state_province_name NVARCHAR(255),
	PRIMARY KEY (state_province_code)
);

CREATE TABLE dpa_state_country_map (
	country_code INT NOT NULL,
	state_province_code INT NOT NULL,
	PRIMARY KEY (country_code, state_province_code)
);

CREATE TABLE dpa_software_library (
	software_id INT NOT NULL,
	package_code NVARCHAR(255),
	product_name NVARCHAR(255),
	product_code NVARCHAR(255),
	major_version INT,
	minor_version INT,
	patch_version INT,
	release_summary NVARCHAR(MAX),
	release_date DATETIME2(3),
	operating_system_label NVARCHAR(255),
	operating_system_code NVARCHAR(255),
	filename NVARCHAR(255),
	filesize BIGINT,
	checksum NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	PRIMARY KEY (software_id)
);

CREATE TABLE dpa_as2_recipient (
	as2_recipient_id INT NOT NULL,
	as2_to_id NVARCHAR(255),
	as2_to_id_lc NVARCHAR(255),
	decryption_key_location NVARCHAR(255),
	decryption_key_name NVARCHAR(255),
	decryption_key_password NVARCHAR(255),
	decryption_alias NVARCHAR(255),
	default_upload_dir NVARCHAR(MAX),
	when_file_exists INT,
	keep_receipts NCHAR(1),
	signature_key_location NVARCHAR(255),
	signature_key_name NVARCHAR(255),
	signature_key_password NVARCHAR(255),
	signature_alias NVARCHAR(255),
	signature_alg_format NVARCHAR(255),
	auto_async_mdn_approval NCHAR(1),
	mdn_proxy_enabled NCHAR(1),
	require_encryption NCHAR(1),
	require_signature NCHAR(1),
	require_authentication NCHAR(1),
	PRIMARY KEY (as2_recipient_id)
);
CREATE UNIQUE INDEX as2_recipient_uk1 ON dpa_as2_recipient (as2_to_id_lc);

CREATE TABLE dpa_kms_vault (
	vault_id NVARCHAR(255) NOT NULL,
	vault_name NVARCHAR(255),
	vault_name_lc NVARCHAR(255),
	description NVARCHAR(MAX),
	vault_type NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (vault_id)
);
CREATE UNIQUE INDEX kms_vault_uk1 ON dpa_kms_vault (vault_name_lc);

CREATE TABLE dpa_kms_vault_domain (
	vault_id NVARCHAR(255) NOT NULL,
	domain_id INT NOT NULL,
	PRIMARY KEY (vault_id, domain_id)
);

CREATE TABLE dpa_kms_ssh_key (
	key_id NVARCHAR(255) NOT NULL,
	vault_id NVARCHAR(255),
	key_name NVARCHAR(255),
	key_name_lc NVARCHAR(255),
	key_type NVARCHAR(255),
	description NVARCHAR(MAX),
	comments NVARCHAR(MAX),
	key_size INT,
	algorithm NVARCHAR(255),
	format NVARCHAR(255),
	key_passphrase NVARCHAR(255),
	fingerprint NVARCHAR(255),
	key_obj VARBINARY(MAX),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	private_key_format NVARCHAR(255),
	encryption_alg NVARCHAR(255),
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_ssh_key_uk1 ON dpa_kms_ssh_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_wu_kms_ssh_key (
	user_id INT NOT NULL,
	key_id NVARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, key_id)
);

CREATE TABLE dpa_kms_pgp_key (
	key_id NVARCHAR(255) NOT NULL,
	vault_id NVARCHAR(255),
	key_name NVARCHAR(255),
	key_name_lc NVARCHAR(255),
	key_type NVARCHAR(255),
	pgp_key NVARCHAR(MAX),
	description NVARCHAR(MAX),
	signing_key_size INT,
	encryption_key_size INT,
	algorithm NVARCHAR(255),
	key_passphrase NVARCHAR(255),
	pgp_user NVARCHAR(255),
	fingerprint NVARCHAR(255),
	expires_on DATETIME2(3),
	encryption_algorithms INT,
	hash_algorithms INT,
	compression_algorithms INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_pgp_key_uk1 ON dpa_kms_pgp_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_kms_pgp_key_type (
	key_id NVARCHAR(255),
	key_pgp_type NVARCHAR(255),
	key_obj VARBINARY(MAX)
);
CREATE INDEX kms_pgp_key_type_ix1 ON dpa_kms_pgp_key_type (key_id);

CREATE TABLE dpa_kms_cert_key (
	key_id NVARCHAR(255) NOT NULL,
	vault_id NVARCHAR(255),
	key_name NVARCHAR(255),
	key_name_lc NVARCHAR(255),
	key_type NVARCHAR(255),
	description NVARCHAR(MAX),
	key_size INT,
	algorithm NVARCHAR(255),
	key_password NVARCHAR(255),
	subject NVARCHAR(MAX),
	issuer NVARCHAR(MAX),
	expires_on DATETIME2(3),
	sha1_fingerprint NVARCHAR(255),
	sha512_fingerprint NVARCHAR(255),
	key_obj VARBINARY(MAX),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_cert_key_uk1 ON dpa_kms_cert_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_alert_notification (
	comp_id INT NOT NULL,
	comp_type INT NOT NULL,
	alert_type INT NOT NULL,
	notify_managers NCHAR(1),
	notify_add_email NCHAR(1),
	add_email NVARCHAR(MAX),
	PRIMARY KEY (comp_id, comp_type, alert_type)
);

CREATE TABLE dpa_agent_log (
	event_id BIGINT NOT NULL,
	event_time DATETIME2(3),
	event_type INT,
	agent_id INT,
	agent_name NVARCHAR(255),
	domain_id INT,
	system_name NVARCHAR(255),
	alert_sent NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_agent_alert (
	event_id BIGINT NOT NULL,
	offline_threshold INT,
	alert_sent NCHAR(1),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_addon (
	addon_id INT NOT NULL,
	addon_name NVARCHAR(255),
	addon_desc NVARCHAR(MAX),
	marketplace_addon NCHAR(1),
	addon_data VARBINARY(MAX),
	addon_version NVARCHAR(255),
	enabled NCHAR(1),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	addon_uuid NVARCHAR(255),
	addon_author_acct_id NVARCHAR(255),
	addon_type INT,
	PRIMARY KEY (addon_id)
);
CREATE UNIQUE INDEX addon_uk1 ON dpa_addon (addon_name);

CREATE TABLE dpa_mek (
	mek_id INT NOT NULL,
	mek_alias NVARCHAR(255),
	mek_type NVARCHAR(255),
	mek_data NVARCHAR(MAX),
	mek_fingerprint NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	mek_alias_lc NVARCHAR(255),
	PRIMARY KEY (mek_id)
);
CREATE UNIQUE INDEX mek_uk1 ON dpa_mek (mek_alias_lc);

CREATE TABLE dpa_wc_link (
	link_uuid NVARCHAR(255) NOT NULL,
	link_type NVARCHAR(255),
	link_ref NVARCHAR(255),
	link_settings VARBINARY(MAX),
	created_by_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	PRIMARY KEY (link_uuid)
);

CREATE TABLE dpa_ignored_package_file (
	file_hash NVARCHAR(255),
	file_size BIGINT,
	file_name NVARCHAR(255)
);
CREATE INDEX ignored_package_file_ix1 ON dpa_ignored_package_file (file_hash);

CREATE TABLE dpa_shared_file (
	sf_id INT NOT NULL,
	vf_id INT,
	relative_path NVARCHAR(MAX),
	user_id INT,
	sf_type NVARCHAR(255),
	PRIMARY KEY (sf_id)
);

CREATE TABLE dpa_shared_file_user (
	user_id INT NOT NULL,
	sf_id INT NOT NULL,
	shared_by INT,
	shared_on DATETIME2(3),
	share_name NVARCHAR(255),
	share_pending NCHAR(1),
	permissions INT,
	subfolder_access NCHAR(1),
	PRIMARY KEY (user_id, sf_id)
);

CREATE TABLE dpa_sms_country_codes (
	country_name NVARCHAR(255),
	country_name_lc NVARCHAR(255),
	country_code NVARCHAR(255),
	mask NVARCHAR(255)
);
CREATE UNIQUE INDEX sms_country_codes_uk1 ON dpa_sms_country_codes (country_name_lc);

CREATE TABLE dpa_device_auth (
	device_id NVARCHAR(255) NOT NULL,
	redirect_uri NVARCHAR(MAX),
	code_challenge NVARCHAR(MAX),
	auth_code NVARCHAR(MAX),
	access_token NVARCHAR(MAX),
	access_token_created_on DATETIME2(3),
	refresh_token NVARCHAR(MAX),
	refresh_token_created_on DATETIME2(3),
	auth_status NVARCHAR(255),
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_user_filter (
	filter_id INT NOT NULL,
	filter_name NVARCHAR(255),
	filter_name_lc NVARCHAR(255),
	page_id INT,
	filter_def VARBINARY(MAX),
	user_id INT,
	created_on DATETIME2(3),
	created_by NVARCHAR(255),
	modified_on DATETIME2(3),
	modified_by NVARCHAR(255),
	PRIMARY KEY (filter_id)
);
CREATE UNIQUE INDEX user_filter_uk1 ON dpa_user_filter (user_id, page_id, filter_name_lc);
CREATE INDEX user_filter_ix1 ON dpa_user_filter (user_id);

CREATE TABLE dpa_sla (
	sla_id INT NOT NULL,
	sla_name NVARCHAR(255),
	sla_name_lc NVARCHAR(255),
	sla_desc NVARCHAR(MAX),
	domain_id INT,
	status NVARCHAR(255),
	cat_type NVARCHAR(255),
	cat_obj_id BIGINT,
	proj_loc NVARCHAR(255),
	run_user NVARCHAR(255),
	user_password NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (sla_id)
);
CREATE UNIQUE INDEX sla_uk1 ON dpa_sla (sla_name_lc);

CREATE TABLE dpa_sla_action (
	sla_id INT,
	action_type INT,
	action_def VARBINARY(MAX)
);
CREATE INDEX sla_action_ix1 ON dpa_sla_action (sla_id);

CREATE TABLE dpa_sla_def (
	sla_id INT NOT NULL,
	sla_def VARBINARY(MAX),
	PRIMARY KEY (sla_id)
);

CREATE TABLE dpa_sla_event_log (
	event_id BIGINT NOT NULL,
	event_time DATETIME2(3),
	sla_id INT,
	sla_name NVARCHAR(255),
	domain_id INT,
	status NVARCHAR(255),
	cat_type NVARCHAR(255),
	cat_obj_id BIGINT,
	cat_obj_name NVARCHAR(255),
	system_name NVARCHAR(255),
	indexed NVARCHAR(255) DEFAULT '0',
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_web_user_ext (
	entity_id INT NOT NULL,
	entity_type NVARCHAR(255) NOT NULL,
	attribute_key NVARCHAR(255) NOT NULL,
	attribute_value NVARCHAR(MAX),
	PRIMARY KEY (entity_id, entity_type, attribute_key)
);

CREATE TABLE dpa_addr_book (
	book_id INT NOT NULL,
	book_name NVARCHAR(255),
	book_name_lc NVARCHAR(255),
	book_desc NVARCHAR(MAX),
	book_type NVARCHAR(255),
	domain_id INT,
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (book_id)
);
CREATE UNIQUE INDEX addr_book_uk1 ON dpa_addr_book (book_type, book_name_lc);

CREATE TABLE dpa_addr_book_contact (
	contact_id INT NOT NULL,
	book_id INT,
	contact_name NVARCHAR(255),
	contact_email NVARCHAR(255),
	contact_email_lc NVARCHAR(255),
	contact_sms_country_name NVARCHAR(255),
	contact_sms_phone NVARCHAR(255),
	contact_phone NVARCHAR(255),
	contact_desc NVARCHAR(MAX),
	contact_org NVARCHAR(255),
	created_by NVARCHAR(255),
	created_by_type NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_by_type NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (contact_id)
);
CREATE UNIQUE INDEX addr_book_contact_uk1 ON dpa_addr_book_contact (book_id, contact_email_lc);

CREATE TABLE dpa_addr_book_con_group (
	group_id INT NOT NULL,
	book_id INT,
	group_name NVARCHAR(255),
	group_name_lc NVARCHAR(255),
	group_desc NVARCHAR(MAX),
	created_by NVARCHAR(255),
	created_by_type NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_by_type NVARCHAR(255),
	modified_on DATETIME2(3),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX addr_book_con_group_uk1 ON dpa_addr_book_con_group (book_id, group_name_lc);

CREATE TABLE dpa_addr_book_con_group_map (
	contact_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (contact_id, group_id)
);

CREATE TABLE dpa_addr_book_wu_map (
	book_id INT NOT NULL,
	user_id INT NOT NULL,
	PRIMARY KEY (book_id, user_id)
);

CREATE TABLE dpa_addr_book_wugroup_map (
	book_id INT NOT NULL,
	group_id INT NOT NULL,
	PRIMARY KEY (book_id, group_id)
);

CREATE TABLE dpa_system_event_map (
	system_name NVARCHAR(255),
	system_name_lc NVARCHAR(255),
	event_key INT
);
CREATE INDEX system_event_map_ix1 ON dpa_system_event_map (system_name_lc);

CREATE TABLE dpa_user_fp (
	user_id INT,
	fingerprint NVARCHAR(255)
);
CREATE UNIQUE INDEX user_fp_uk1 ON dpa_user_fp (fingerprint);
CREATE INDEX user_fp_ix1 ON dpa_user_fp (user_id);

CREATE TABLE dpa_as4_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	remarks NVARCHAR(MAX),
	message_id NVARCHAR(255),
	compressed NCHAR(1),
	signature_algorithm NVARCHAR(255),
	encryption_algorithm NVARCHAR(255),
	receipt_type NVARCHAR(255),
	receipt_signed NCHAR(1),
	receipt_sent NCHAR(1),
	from_id NVARCHAR(255),
	from_party_type NVARCHAR(255),
	from_role NVARCHAR(255),
	to_id NVARCHAR(255),
	to_party_type NVARCHAR(255),
	to_role NVARCHAR(255),
	system_name NVARCHAR(255),
	user_id INT,
	mpc NVARCHAR(255),
	indexed NVARCHAR(255) DEFAULT '0',
	domain_id INT,
	checksum NVARCHAR(255),
	file_path NVARCHAR(MAX),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_audit_log_file (
	event_id BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	virtual_path NVARCHAR(MAX),
	checksum NVARCHAR(255)
);
CREATE INDEX as4_audit_log_file_ix1 ON dpa_as4_audit_log_file (event_id);

CREATE TABLE dpa_as4_audit_log_message (
	event_id BIGINT NOT NULL,
	message_data VARBINARY(MAX),
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_mpc (
	mpc_id INT NOT NULL,
	mpc_name NVARCHAR(255),
	mpc_name_lc NVARCHAR(255),
	domain_id INT,
	mpc_description NVARCHAR(255),
	mpc_type NVARCHAR(255),
	subchannels NCHAR(1),
	created_on DATETIME2(3),
	created_by NVARCHAR(255),
	modified_on DATETIME2(3),
	modified_by NVARCHAR(255),
	PRIMARY KEY (mpc_id)
);
CREATE UNIQUE INDEX as4_mpc_uk1 ON dpa_as4_mpc (domain_id, mpc_name_lc);

CREATE TABLE dpa_as4_subc (
	subc_id INT NOT NULL,
	subc_name NVARCHAR(255),
	subc_name_lc NVARCHAR(255),
	mpc_id INT,
	user_id INT,
	user_name NVARCHAR(255),
	PRIMARY KEY (subc_id)
);

CREATE TABLE dpa_as4_mpc_entries (
	entry_id INT NOT NULL,
	mpc_id INT,
	body_xml_file_path NVARCHAR(MAX),
	conversation_id NVARCHAR(255),
	attachment_count INT,
	entry_status NVARCHAR(255),
	created_on DATETIME2(3),
	consumed_on DATETIME2(3),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_as4_message_properties (
	entry_id INT,
	property_name NVARCHAR(255),
	property_value NVARCHAR(MAX),
	property_type NVARCHAR(255)
);
CREATE INDEX as4_message_properties_ix1 ON dpa_as4_message_properties (entry_id);

CREATE TABLE dpa_as4_subc_entries (
	entry_id INT NOT NULL,
	subc_id INT NOT NULL,
	entry_status NVARCHAR(255),
	consumed_on DATETIME2(3),
	PRIMARY KEY (entry_id, subc_id)
);

CREATE TABLE dpa_as4_mpc_attachments (
	entry_id INT,
	file_path NVARCHAR(MAX)
);
CREATE INDEX as4_mpc_attachments_ix1 ON dpa_as4_mpc_attachments (entry_id);

CREATE TABLE dpa_as4_partner_id (
	user_id INT,
	partner_id NVARCHAR(255),
	partner_id_lc NVARCHAR(255)
);
CREATE UNIQUE INDEX as4_partner_id_uk1 ON dpa_as4_partner_id (partner_id_lc);
CREATE INDEX as4_partner_id_ix1 ON dpa_as4_partner_id (user_id);

CREATE TABLE dpa_as4_fingerprint (
	user_id INT,
	as4_fingerprint NVARCHAR(255)
);
CREATE INDEX as4_fingerprint_ix1 ON dpa_as4_fingerprint (user_id);

CREATE TABLE dpa_as4_web_user_pull (
	pull_id INT NOT NULL,
	user_id INT,
	mpc_id INT,
	subc_id INT,
	key_vault_name NVARCHAR(255),
	sign_message NCHAR(1),
	signature_algorithm NVARCHAR(255),
	signature_key_name NVARCHAR(255),
	signature_key_password NVARCHAR(255),
	encrypt_message NCHAR(1),
	encryption_algorithm NVARCHAR(255),
	encryption_key_name NVARCHAR(255),
	decryption_key_name NVARCHAR(255),
	decryption_key_password NVARCHAR(255),
	from_id NVARCHAR(255),
	from_party NVARCHAR(255),
	from_role NVARCHAR(255),
	to_party NVARCHAR(255),
	to_role NVARCHAR(255),
	agreement_ref NVARCHAR(255),
	agreement_type NVARCHAR(255),
	pmode NVARCHAR(255),
	message_service NVARCHAR(255),
	service_type NVARCHAR(255),
	message_action NVARCHAR(255),
	compress_message NCHAR(1),
	reception_awareness NCHAR(1),
	PRIMARY KEY (pull_id)
);

CREATE TABLE dpa_as4_web_user_push (
	push_id INT NOT NULL,
	user_id INT,
	pmode_name NVARCHAR(255),
	pmode_name_lc NVARCHAR(255),
	pmode_order INT,
	key_vault_name NVARCHAR(255),
	decryption_key_name NVARCHAR(255),
	decryption_key_password NVARCHAR(255),
	sign_message NCHAR(1),
	signature_algorithm NVARCHAR(255),
	signature_key_name NVARCHAR(255),
	signature_key_password NVARCHAR(255),
	reply_mode NVARCHAR(255),
	receipt_url NVARCHAR(MAX),
	require_encryption NCHAR(1),
	require_signature NCHAR(1),
	from_party NVARCHAR(255),
	from_role NVARCHAR(255),
	to_id NVARCHAR(255),
	to_party NVARCHAR(255),
	to_role NVARCHAR(255),
	agreement_ref NVARCHAR(255),
	agreement_type NVARCHAR(255),
	conversation_id NVARCHAR(255),
	message_service NVARCHAR(255),
	service_type NVARCHAR(255),
	message_action NVARCHAR(255),
	upload_dir NVARCHAR(MAX),
	when_file_exists INT,
	require_auth NCHAR(1),
	PRIMARY KEY (push_id)
);
CREATE UNIQUE INDEX as4_web_user_push_uk1 ON dpa_as4_web_user_push (user_id, pmode_name_lc);

CREATE TABLE dpa_as4_mpc_names (
	channel_id INT,
	channel_name_lc NVARCHAR(255),
	domain_id INT,
	channel_type NVARCHAR(255)
);
CREATE UNIQUE INDEX as4_mpc_names_uk1 ON dpa_as4_mpc_names (domain_id, channel_name_lc);

CREATE TABLE dpa_as4_usermsg (
	message_id NVARCHAR(255) NOT NULL,
	domain_id INT,
	key_vault_name NVARCHAR(255),
	rec_key_name NVARCHAR(255),
	user_id INT,
	signature_fingerprint NVARCHAR(255),
	msg_type NVARCHAR(255),
	entry_id INT,
	channel_type NVARCHAR(255),
	channel_id INT,
	user_msg VARBINARY(MAX),
	time_sent DATETIME2(3),
	finished_transmission NCHAR(1) DEFAULT '0',
	PRIMARY KEY (message_id)
);

CREATE TABLE dpa_package_cc_address (
	package_id NVARCHAR(255),
	cc_address VARBINARY(MAX)
);
CREATE INDEX package_cc_address_ix1 ON dpa_package_cc_address (package_id);

CREATE TABLE dpa_package_bcc_address (
	package_id NVARCHAR(255),
	bcc_address VARBINARY(MAX)
);
CREATE INDEX package_bcc_address_ix1 ON dpa_package_bcc_address (package_id);

CREATE TABLE dpa_pesit_ptr (
	partner_id INT NOT NULL,
	user_id INT,
	preconnect_id NVARCHAR(255),
	preconnect_password NVARCHAR(255),
	preconnect_pwd_alg INT,
	requester_id NVARCHAR(255),
	requester_password NVARCHAR(255),
	requester_pwd_alg INT,
	restart_supported NCHAR(1),
	sync_window INT,
	sync_interval INT,
	requester_id_lc NVARCHAR(255),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX pesit_ptr_uk1 ON dpa_pesit_ptr (requester_id_lc);

CREATE TABLE dpa_pesit_file_tmp (
	file_tmp_id INT NOT NULL,
	file_tmp_name NVARCHAR(255),
	file_tmp_name_lc NVARCHAR(255),
	domain_id INT,
	file_tmp_desc NVARCHAR(MAX),
	transfer_type NVARCHAR(255),
	file_path NVARCHAR(MAX),
	maximum_block_length INT,
	record_length INT,
	data_encoding_type NVARCHAR(255),
	compression_type NVARCHAR(255),
	storage_unit_type NVARCHAR(255),
	record_format_type NVARCHAR(255),
	file_structure_type NVARCHAR(255),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	file_label NVARCHAR(255),
	free_text NVARCHAR(MAX),
	PRIMARY KEY (file_tmp_id)
);
CREATE UNIQUE INDEX pesit_file_tmp_uk1 ON dpa_pesit_file_tmp (file_tmp_name_lc);

CREATE TABLE dpa_pesit_file_tmp_ptr (
	partner_id INT NOT NULL,
	file_tmp_id INT NOT NULL,
	PRIMARY KEY (partner_id, file_tmp_id)
);

CREATE TABLE dpa_pesit_audit_log (
	event_id BIGINT NOT NULL,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	severity NVARCHAR(255),
	local_ip NVARCHAR(255),
	local_port INT,
	remote_ip NVARCHAR(255),
	remote_port INT,
	session_id NVARCHAR(255),
	user_name NVARCHAR(255),
	command INT,
	event_type INT,
	time_taken BIGINT,
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	remarks NVARCHAR(MAX),
	system_name NVARCHAR(255),
	user_id INT,
	domain_id INT,
	preconnect_id NVARCHAR(255),
	requester_id NVARCHAR(255),
	server_id NVARCHAR(255),
	transfer_id INT,
	application_name NVARCHAR(255),
	priority NVARCHAR(255),
	user_message NVARCHAR(MAX),
	max_message_length INT,
	data_encoding NVARCHAR(255),
	compression_type NVARCHAR(255),
	storage_unit NVARCHAR(255),
	record_format NVARCHAR(255),
	record_length INT,
	local_file_structure NVARCHAR(255),
	local_translation_table_id NVARCHAR(255),
	error_code INT,
	phase NVARCHAR(255),
	indexed NVARCHAR(255) DEFAULT '0',
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_login_method_saml_filter (
	method_id INT,
	pattern_type NVARCHAR(255),
	attribute_pattern NVARCHAR(MAX),
	attribute_name NVARCHAR(255),
	filter_type NVARCHAR(255)
);
CREATE INDEX login_method_saml_filt_ix1 ON dpa_login_method_saml_filter (method_id);

CREATE TABLE dpa_partner (
	partner_id INT NOT NULL,
	partner_name NVARCHAR(255),
	partner_name_lc NVARCHAR(255),
	description NVARCHAR(MAX),
	created_on DATETIME2(3),
	created_by NVARCHAR(255),
	modified_on DATETIME2(3),
	modified_by NVARCHAR(255),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX partner_uk1 ON dpa_partner (partner_name_lc);

CREATE TABLE dpa_partner_metadata (
	partner_id INT,
	key_prefix NVARCHAR(255),
	meta_data VARBINARY(MAX)
);
CREATE INDEX partner_metadata_ix1 ON dpa_partner_metadata (partner_id);

CREATE TABLE dpa_partner_domain (
	domain_id INT NOT NULL,
	partner_id INT NOT NULL,
	PRIMARY KEY (domain_id, partner_id)
);

CREATE TABLE dpa_pesit_identification (
	identification_id INT NOT NULL,
	server_id NVARCHAR(255),
	server_id_lc NVARCHAR(255),
	PRIMARY KEY (identification_id)
);
CREATE UNIQUE INDEX pesit_identification_uk1 ON dpa_pesit_identification (server_id_lc);

CREATE TABLE dpa_username (
	user_id INT,
	user_type NVARCHAR(255),
	alias NVARCHAR(255),
	alias_lc NVARCHAR(255)
);
CREATE UNIQUE INDEX username_uk1 ON dpa_username (user_type, alias_lc);
CREATE INDEX username_ix1 ON dpa_username (user_id);

CREATE TABLE dpa_admin_api_key (
	api_key_id INT NOT NULL,
	user_id INT,
	api_key_name NVARCHAR(255),
	api_key_name_lc NVARCHAR(255),
	description NVARCHAR(MAX),
	api_key NVARCHAR(255),
	api_key_created_on DATETIME2(3),
	expires_on DATETIME2(3),
	api_key_created_by NVARCHAR(255),
	PRIMARY KEY (api_key_id)
);
CREATE UNIQUE INDEX admin_api_key_uk1 ON dpa_admin_api_key (user_id, api_key_name_lc);

CREATE TABLE dpa_user_key (
	user_id INT NOT NULL,
	secret_key NVARCHAR(255),
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_partner_document (
	document_id INT NOT NULL,
	partner_id INT,
	document_name NVARCHAR(255),
	document_name_lc NVARCHAR(255),
	document_desc NVARCHAR(MAX),
	enabled NCHAR(1),
	created_by NVARCHAR(255),
	created_on DATETIME2(3),
	modified_by NVARCHAR(255),
	modified_on DATETIME2(3),
	prod_test_indicator NVARCHAR(255),
	usage_indicator NVARCHAR(255),
	addon_uuid NVARCHAR(255),
	gs_local_partner_id NVARCHAR(255),
	gs_remote_partner_id NVARCHAR(255),
	document_data VARBINARY(MAX),
	PRIMARY KEY (document_id)
);
CREATE UNIQUE INDEX partner_document_uk1 ON dpa_partner_document (partner_id, document_name_lc);

CREATE TABLE dpa_content_scan_log (
	event_id BIGINT NOT NULL,
	file_id SMALLINT,
	domain_id INT,
	start_time DATETIME2(3),
	end_time DATETIME2(3),
	time_taken BIGINT,
	status NVARCHAR(255),
	command INT,
	event_type INT,
	service SMALLINT,
	file_name NVARCHAR(255),
	file_path NVARCHAR(MAX),
	file_size BIGINT,
	unreachable NCHAR(1),
	scanner_status_code INT,
	http_status_code INT,
	remarks NVARCHAR(MAX),
	scan_info VARBINARY(MAX),
	indexed NVARCHAR(255) DEFAULT '0',
	checksum NVARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_processed_edi_data (
	process_id BIGINT NOT NULL,
	partner_id INT,
	interchange_control_num INT,
	process_date DATETIME2(3),
	interchange_date DATETIME2(3),
	job_id BIGINT,
	PRIMARY KEY (process_id)
);

CREATE TABLE dpa_edi_control_number (
	process_id BIGINT,
	group_control_number INT
);
CREATE INDEX edi_control_number_ix1 ON dpa_edi_control_number (process_id);

CREATE TABLE dpa_global_log_value (
	log_id INT,
	log_key NVARCHAR(255),
	log_value NVARCHAR(MAX)
);
CREATE INDEX global_log_value_ix1 ON dpa_global_log_value (log_id);

