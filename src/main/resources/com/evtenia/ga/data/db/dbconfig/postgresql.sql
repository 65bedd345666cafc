-- Tables of the server's database for PostgreSQL.
-- Read by SQLScriptParser: statements end with a semicolon; comments are dropped.
-- Keep in step with the scripts of the other database types and with TableDefs.

CREATE TABLE dpa_sequence (
	sequence_name VARCHAR(255) NOT NULL,
	next_value INTEGER,
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_setting (
	setting_name VARCHAR(255) NOT NULL,
	setting_value TEXT,
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_setting_obj (
	setting_name VARCHAR(255) NOT NULL,
	setting_obj BYTEA,
	PRIMARY KEY (setting_name)
);

CREATE TABLE dpa_ghttps_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path TEXT,
	file_size BIGINT,
	remarks TEXT,
	package_id VARCHAR(255),
	recipient_email VARCHAR(255),
	system_name VARCHAR(255),
	user_id INTEGER,
	virtual_path TEXT,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	payload_id VARCHAR(255),
	sms_phone VARCHAR(255),
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftp_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path TEXT,
	file_size BIGINT,
	remarks TEXT,
	system_name VARCHAR(255),
	user_id INTEGER,
	virtual_path TEXT,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gftps_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path TEXT,
	file_size BIGINT,
	remarks TEXT,
	system_name VARCHAR(255),
	user_id INTEGER,
	virtual_path TEXT,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gofast_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path TEXT,
	file_size BIGINT,
	remarks TEXT,
	system_name VARCHAR(255),
	user_id INTEGER,
	virtual_path TEXT,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_gsftp_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path TEXT,
	file_size BIGINT,
	remarks TEXT,
	system_name VARCHAR(255),
	user_id INTEGER,
	virtual_path TEXT,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_user (
	user_id INTEGER NOT NULL,
	user_name VARCHAR(255),
	user_name_lc VARCHAR(255),
	user_desc TEXT,
	user_pass VARCHAR(255),
	user_email VARCHAR(255),
	enabled CHAR(1),
	sys_user CHAR(1),
	last_login_date TIMESTAMP,
	home_dir TEXT,
	restrict_to_home CHAR(1),
	file_permissions INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	login_method INTEGER,
	user_pass_alg INTEGER,
	pwd_changed_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	two_factor_type VARCHAR(255),
	totp_secret VARCHAR(255),
	user_phone VARCHAR(255),
	sms_country_name VARCHAR(255),
	mobile_phone VARCHAR(255),
	auth_type VARCHAR(255),
	san_dn_validations INTEGER,
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX user_uk1 ON dpa_user (user_name_lc);

CREATE TABLE dpa_group (
	group_id INTEGER NOT NULL,
	group_name VARCHAR(255),
	group_name_lc VARCHAR(255),
	group_desc TEXT,
	sys_group CHAR(1),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	login_method_id INTEGER,
	ldap_group_dn TEXT,
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX group_uk1 ON dpa_group (group_name_lc);

CREATE TABLE dpa_role (
	role_id INTEGER NOT NULL,
	role_name VARCHAR(255),
	role_desc TEXT,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	iam_policy BYTEA,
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
	user_name VARCHAR(255),
	user_name_lc VARCHAR(255),
	user_fname VARCHAR(255),
	user_lname VARCHAR(255),
	user_desc TEXT,
	user_email VARCHAR(255),
	user_org VARCHAR(255),
	user_phone VARCHAR(255),
	user_pass VARCHAR(255),
	ghttps_auth_type VARCHAR(255),
	gftps_auth_type VARCHAR(255),
	gsftp_auth_type VARCHAR(255),
	enabled CHAR(1),
	expires_on TIMESTAMP,
	pwd_exp_interval INTEGER,
	pwd_changed_on TIMESTAMP,
	force_pwd_change CHAR(1),
	service_permissions INTEGER,
	last_login_date TIMESTAMP,
	login_attempts INTEGER DEFAULT 0,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	ip_filter_enabled CHAR(1),
	ip_filter_type VARCHAR(255),
	login_method INTEGER,
	inactive_days INTEGER,
	gftpes_auth_type VARCHAR(255),
	ftpes_fingerprint VARCHAR(255),
	ftps_fingerprint VARCHAR(255),
	change_password_permission CHAR(1),
	as2_id VARCHAR(255),
	as2_signature_alias VARCHAR(255),
	as2_upload_dir TEXT,
	as2_when_file_exist INTEGER,
	as2_require_encryption VARCHAR(255),
	as2_require_signature VARCHAR(255),
	as2_mdn_approval VARCHAR(255),
	secure_mail_permission INTEGER,
	approved CHAR(1),
	approved_by VARCHAR(255),
	approved_on TIMESTAMP,
	pwd_exp_sent_on TIMESTAMP,
	max_sessions INTEGER,
	invite_user_permission CHAR(1),
	invited_by VARCHAR(255),
	invited_on TIMESTAMP,
	limit_time INTEGER,
	limit_time_start VARCHAR(255),
	limit_time_end VARCHAR(255),
	limit_days INTEGER,
	limit_days_of_week INTEGER,
	view_activity_permission CHAR(1),
	user_pass_alg INTEGER,
	uek VARCHAR(255),
	uek_iv VARCHAR(255),
	go_drive_permission CHAR(1),
	gd_access VARCHAR(255),
	secure_folder_permission CHAR(1),
	gd_limit_space VARCHAR(255),
	gd_disk_quota INTEGER,
	gd_disk_quota_unit VARCHAR(255),
	gd_lic_activation TIMESTAMP,
	as2_require_authentication VARCHAR(255),
	gas2_auth_type VARCHAR(255),
	as2_fingerprint VARCHAR(255),
	past_expiration CHAR(1),
	as2_mdn_signature_alg_format VARCHAR(255),
	ghttps_two_factor_type VARCHAR(255),
	gofast_auth_type VARCHAR(255),
	gofast_fingerprint VARCHAR(255),
	domain_id INTEGER,
	secure_form_permission CHAR(1),
	as2_signature_key_location VARCHAR(255),
	as2_signature_key_vault_name VARCHAR(255),
	as2_signature_key_name VARCHAR(255),
	certificate_key_location VARCHAR(255),
	certificate_key_vault_name VARCHAR(255),
	gd_link_permission CHAR(1),
	totp_secret VARCHAR(255),
	sms_country_name VARCHAR(255),
	mobile_phone VARCHAR(255),
	personal_address_book CHAR(1),
	address_book_restriction CHAR(1),
	sm_lic_activation TIMESTAMP,
	pesit_auth_type VARCHAR(255),
	pesit_fingerprint VARCHAR(255),
	pesit_enabled CHAR(1),
	PRIMARY KEY (user_id)
);
CREATE UNIQUE INDEX web_user_uk1 ON dpa_web_user (user_name_lc);

CREATE TABLE dpa_web_group (
	group_id INTEGER NOT NULL,
	group_name VARCHAR(255),
	group_name_lc VARCHAR(255),
	group_desc TEXT,
	sys_group CHAR(1),
	service_permissions INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	change_password_permission CHAR(1),
	secure_mail_permission INTEGER,
	invite_user_permission CHAR(1),
	view_activity_permission CHAR(1),
	login_method_id INTEGER,
	ldap_group_dn TEXT,
	go_drive_permission CHAR(1),
	gd_access VARCHAR(255),
	secure_folder_permission CHAR(1),
	gd_limit_space VARCHAR(255),
	gd_disk_quota INTEGER,
	gd_disk_quota_unit VARCHAR(255),
	domain_id INTEGER,
	secure_form_permission CHAR(1),
	gd_link_permission CHAR(1),
	personal_address_book CHAR(1),
	address_book_restriction CHAR(1),
	PRIMARY KEY (group_id)
);
CREATE UNIQUE INDEX web_group_uk1 ON dpa_web_group (group_name_lc);

CREATE TABLE dpa_web_user_group (
	user_id INTEGER NOT NULL,
	group_id INTEGER NOT NULL,
	PRIMARY KEY (user_id, group_id)
);

CREATE TABLE dpa_res_type (
	type_code VARCHAR(255) NOT NULL,
	type_name VARCHAR(255),
	type_desc TEXT,
	display_order INTEGER,
	bean_class VARCHAR(255),
	small_icon VARCHAR(255),
	large_icon VARCHAR(255),
	agent_type CHAR(1),
	PRIMARY KEY (type_code)
);

CREATE TABLE dpa_resource (
	res_id INTEGER NOT NULL,
	res_type VARCHAR(255),
	res_name VARCHAR(255),
	res_name_lc VARCHAR(255),
	res_desc TEXT,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	res_addon_uuid VARCHAR(255),
	PRIMARY KEY (res_id)
);
CREATE UNIQUE INDEX resource_uk1 ON dpa_resource (res_type, res_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_res_obj (
	res_id INTEGER NOT NULL,
	res_obj BYTEA,
	PRIMARY KEY (res_id)
);

CREATE TABLE dpa_event_type (
	event_type_id INTEGER NOT NULL,
	event_type_name VARCHAR(255),
	event_type_desc TEXT,
	triggers_allowed CHAR(1),
	PRIMARY KEY (event_type_id)
);

CREATE TABLE dpa_trigger (
	trg_id INTEGER NOT NULL,
	trg_name VARCHAR(255),
	trg_name_lc VARCHAR(255),
	trg_desc TEXT,
	trg_status VARCHAR(255),
	trg_stop_processing CHAR(1),
	event_type_id INTEGER,
	priority INTEGER,
	service INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	domain_id INTEGER,
	proj_loc VARCHAR(255),
	run_user VARCHAR(255),
	user_password VARCHAR(255),
	PRIMARY KEY (trg_id)
);
CREATE UNIQUE INDEX trigger_uk1 ON dpa_trigger (event_type_id, trg_name_lc);

CREATE TABLE dpa_trigger_log (
	trg_event_id BIGINT NOT NULL,
	trg_id INTEGER NOT NULL,
	service SMALLINT,
	trg_name VARCHAR(255),
	event_type_id INTEGER,
	status VARCHAR(255),
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken BIGINT,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	PRIMARY KEY (trg_event_id, trg_id)
);

CREATE TABLE dpa_trigger_log_detail (
	trg_event_id BIGINT,
	trg_id INTEGER,
	log_time TIMESTAMP,
	severity VARCHAR(255),
	remarks TEXT,
	checksum VARCHAR(255)
);
CREATE INDEX trigger_log_detail_ix1 ON dpa_trigger_log_detail (trg_event_id);

CREATE TABLE dpa_trigger_action (
	trg_id INTEGER,
	action_type SMALLINT,
	action_obj BYTEA
);
CREATE INDEX trigger_action_ix1 ON dpa_trigger_action (trg_id);

CREATE TABLE dpa_att_data_type (
	type_name VARCHAR(255) NOT NULL,
	type_desc TEXT,
	PRIMARY KEY (type_name)
);

CREATE TABLE dpa_attribute (
	att_id INTEGER NOT NULL,
	att_name VARCHAR(255),
	data_type VARCHAR(255),
	att_desc TEXT,
	sort_order INTEGER,
	PRIMARY KEY (att_id)
);

CREATE TABLE dpa_expression (
	exp_id INTEGER NOT NULL,
	exp_name VARCHAR(255),
	exp_desc TEXT,
	PRIMARY KEY (exp_id)
);

CREATE TABLE dpa_trigger_condition (
	trg_id INTEGER,
	att_id INTEGER,
	exp_id INTEGER,
	cond_value TEXT,
	open_paren VARCHAR(255),
	close_paren VARCHAR(255),
	operand VARCHAR(255),
	priority INTEGER
);
CREATE INDEX trigger_condition_ix1 ON dpa_trigger_condition (trg_id);

CREATE TABLE dpa_att_evt_map (
	event_type_id INTEGER NOT NULL,
	att_id INTEGER NOT NULL,
	PRIMARY KEY (event_type_id, att_id)
);

CREATE TABLE dpa_type_exp_map (
	type_name VARCHAR(255) NOT NULL,
	exp_id INTEGER NOT NULL,
	PRIMARY KEY (type_name, exp_id)
);

CREATE TABLE dpa_ip_filter (
	entry_id INTEGER NOT NULL,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	entry_label VARCHAR(255),
	entry_def TEXT,
	entry_type VARCHAR(255),
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_ip_filter_cidr (
	entry_id INTEGER,
	cidr VARCHAR(255)
);
CREATE INDEX ip_filter_cidr_ix1 ON dpa_ip_filter_cidr (entry_id);

CREATE TABLE dpa_web_user_ip_filter (
	user_id INTEGER,
	entry_def TEXT
);
CREATE INDEX web_user_ip_filter_ix1 ON dpa_web_user_ip_filter (user_id);

CREATE TABLE dpa_web_user_cidr (
	user_id INTEGER,
	cidr VARCHAR(255)
);
CREATE INDEX web_user_cidr_ix1 ON dpa_web_user_cidr (user_id);

CREATE TABLE dpa_login_method (
	method_id INTEGER NOT NULL,
	method_name VARCHAR(255),
	method_name_lc VARCHAR(255),
	method_desc TEXT,
	method_type VARCHAR(255),
	editable CHAR(1),
	created_on TIMESTAMP,
	created_by VARCHAR(255),
	modified_on TIMESTAMP,
	modified_by VARCHAR(255),
	visible CHAR(1),
	last_sync_on TIMESTAMP,
	next_sync_on TIMESTAMP,
	user_type VARCHAR(255),
	PRIMARY KEY (method_id)
);
CREATE UNIQUE INDEX login_method_uk1 ON dpa_login_method (method_name_lc);

CREATE TABLE dpa_login_method_setting (
	method_id INTEGER NOT NULL,
	setting_name VARCHAR(255) NOT NULL,
	setting_value TEXT,
	PRIMARY KEY (method_id, setting_name)
);

CREATE TABLE dpa_web_user_template (
	template_id INTEGER NOT NULL,
	template_name VARCHAR(255),
	template_name_lc VARCHAR(255),
	template_desc TEXT,
	ghttps_auth_type VARCHAR(255),
	gftps_auth_type VARCHAR(255),
	gsftp_auth_type VARCHAR(255),
	pwd_exp_interval INTEGER,
	force_pwd_change CHAR(1),
	service_permissions INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	ip_filter_enabled CHAR(1),
	ip_filter_type VARCHAR(255),
	generate_pwd CHAR(1),
	display_pwd CHAR(1),
	email_pwd CHAR(1),
	expires_after INTEGER,
	login_method INTEGER,
	inactive_days INTEGER,
	gftpes_auth_type VARCHAR(255),
	change_password_permission CHAR(1),
	as2_upload_dir TEXT,
	as2_when_file_exist INTEGER,
	as2_require_encryption VARCHAR(255),
	as2_require_signature VARCHAR(255),
	as2_mdn_approval VARCHAR(255),
	secure_mail_permission INTEGER,
	max_sessions INTEGER,
	invite_user_permission CHAR(1),
	limit_time INTEGER,
	limit_time_start VARCHAR(255),
	limit_time_end VARCHAR(255),
	limit_days INTEGER,
	limit_days_of_week INTEGER,
	view_activity_permission CHAR(1),
	go_drive_permission CHAR(1),
	gd_access VARCHAR(255),
	secure_folder_permission CHAR(1),
	gd_limit_space VARCHAR(255),
	gd_disk_quota INTEGER,
	gd_disk_quota_unit VARCHAR(255),
	as2_require_authentication VARCHAR(255),
	gas2_auth_type VARCHAR(255),
	as2_mdn_signature_alg_format VARCHAR(255),
	ghttps_two_factor_type VARCHAR(255),
	gofast_auth_type VARCHAR(255),
	domain_id INTEGER,
	secure_form_permission CHAR(1),
	certificate_key_location VARCHAR(255),
	certificate_key_vault_name VARCHAR(255),
	as2_signature_key_location VARCHAR(255),
	as2_signature_key_vault_name VARCHAR(255),
	gd_link_permission CHAR(1),
	personal_address_book CHAR(1),
	address_book_restriction CHAR(1),
	pesit_auth_type VARCHAR(255),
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
	entry_def TEXT
);
CREATE INDEX web_user_template_ip_f_ix1 ON dpa_web_user_template_ip_fltr (template_id);

CREATE TABLE dpa_wu_pass_hist (
	hist_id INTEGER NOT NULL,
	user_id INTEGER,
	pass_val VARCHAR(255),
	created_on TIMESTAMP,
	pass_val_alg INTEGER,
	PRIMARY KEY (hist_id)
);
CREATE INDEX wu_pass_hist_ix1 ON dpa_wu_pass_hist (user_id);

CREATE TABLE dpa_wu_https_fp (
	user_id INTEGER,
	https_fingerprint VARCHAR(255)
);
CREATE INDEX wu_https_fp_ix1 ON dpa_wu_https_fp (user_id);

CREATE TABLE dpa_wu_fp_req (
	user_id INTEGER,
	token VARCHAR(255) NOT NULL,
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_user_prefs (
	user_id INTEGER NOT NULL,
	prefs_obj BYTEA,
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_as2_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	remarks TEXT,
	message_id VARCHAR(255),
	mic VARCHAR(255),
	mic_algorithm VARCHAR(255),
	signature_algorithm VARCHAR(255),
	encryption_algorithm VARCHAR(255),
	compressed CHAR(1),
	mdn_type VARCHAR(255),
	mdn_signed CHAR(1),
	mdn_sent CHAR(1),
	subject TEXT,
	from_id VARCHAR(255),
	to_id VARCHAR(255),
	system_name VARCHAR(255),
	user_id INTEGER,
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as2_audit_log_file (
	event_id BIGINT,
	file_path TEXT,
	file_size BIGINT,
	virtual_path TEXT,
	checksum VARCHAR(255)
);
CREATE INDEX as2_audit_log_file_ix1 ON dpa_as2_audit_log_file (event_id);

CREATE TABLE dpa_as2_audit_log_header (
	event_id BIGINT,
	header_name VARCHAR(255),
	header_value TEXT,
	checksum VARCHAR(255)
);
CREATE INDEX as2_audit_log_header_ix1 ON dpa_as2_audit_log_header (event_id);

CREATE TABLE dpa_as2_audit_log_mdn (
	event_id BIGINT NOT NULL,
	mdn_data BYTEA,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_registration_rule (
	rule_order INTEGER NOT NULL,
	rule_domain VARCHAR(255),
	allowed VARCHAR(255),
	template_id INTEGER,
	requires_approval INTEGER,
	notify_managers CHAR(1),
	sys_rule CHAR(1),
	email_as_user_name CHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_wu_reg_req (
	token VARCHAR(255) NOT NULL,
	email VARCHAR(255),
	created_on TIMESTAMP,
	invited_by VARCHAR(255),
	virtual_file_id INTEGER,
	recipient_id VARCHAR(255),
	user_id INTEGER,
	verification_code VARCHAR(255),
	invited_by_id INTEGER,
	gdi_id INTEGER,
	gdi_role_id INTEGER,
	gdi_shared_name VARCHAR(255),
	sf_id INTEGER,
	sf_permissions INTEGER,
	sf_name VARCHAR(255),
	sf_subfolder_access CHAR(1),
	PRIMARY KEY (token)
);

CREATE TABLE dpa_package (
	package_id VARCHAR(255) NOT NULL,
	package_status VARCHAR(255),
	send_status VARCHAR(255),
	from_address VARCHAR(255),
	to_address_abbr VARCHAR(255),
	subject TEXT,
	protection_level VARCHAR(255),
	password_generation VARCHAR(255),
	package_password VARCHAR(255),
	send_password VARCHAR(255),
	max_downloads INTEGER,
	expires_after_days INTEGER,
	expires_on TIMESTAMP,
	send_copy CHAR(1),
	notify_when_read CHAR(1),
	package_size BIGINT,
	files_purged CHAR(1) DEFAULT '0',
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	sent_on TIMESTAMP,
	inactivated_on TIMESTAMP,
	enc_key VARCHAR(255),
	reply_allowed CHAR(1),
	parent_package_id VARCHAR(255),
	ran_before_triggers CHAR(1),
	denial_reason TEXT,
	domain_id INTEGER,
	template_name VARCHAR(255),
	package_type VARCHAR(255),
	cc_address_abbr VARCHAR(255),
	bcc_address_abbr VARCHAR(255),
	PRIMARY KEY (package_id)
);

CREATE TABLE dpa_package_to_address (
	package_id VARCHAR(255),
	to_address BYTEA
);
CREATE INDEX package_to_address_ix1 ON dpa_package_to_address (package_id);

CREATE TABLE dpa_package_message (
	package_id VARCHAR(255),
	message BYTEA
);
CREATE INDEX package_message_ix1 ON dpa_package_message (package_id);

CREATE TABLE dpa_package_file (
	file_id INTEGER NOT NULL,
	package_id VARCHAR(255),
	file_name VARCHAR(255),
	file_size BIGINT,
	created_on TIMESTAMP,
	stubbed CHAR(1),
	PRIMARY KEY (file_id)
);
CREATE INDEX package_file_ix1 ON dpa_package_file (package_id);

CREATE TABLE dpa_package_recipient (
	recipient_id VARCHAR(255) NOT NULL,
	email_address VARCHAR(255),
	recipient_name VARCHAR(255),
	package_id VARCHAR(255),
	status VARCHAR(255),
	send_attempts INTEGER,
	sent_on TIMESTAMP,
	read_notification_sent_on TIMESTAMP,
	user_id INTEGER,
	inbox_status VARCHAR(255),
	sms_phone VARCHAR(255),
	recipient_type VARCHAR(255),
	PRIMARY KEY (recipient_id)
);
CREATE INDEX package_recipient_ix1 ON dpa_package_recipient (package_id);

CREATE TABLE dpa_package_recipient_fldwnld (
	recipient_id VARCHAR(255) NOT NULL,
	file_id INTEGER NOT NULL,
	download_count INTEGER DEFAULT 0,
	PRIMARY KEY (recipient_id, file_id)
);

CREATE TABLE dpa_system_blacklist (
	ip_address VARCHAR(255) NOT NULL,
	reason_code VARCHAR(255),
	remarks TEXT,
	created_on TIMESTAMP,
	expires_on BIGINT,
	PRIMARY KEY (ip_address)
);

CREATE TABLE dpa_virtual_file (
	vf_id INTEGER NOT NULL,
	vf_parent_id INTEGER,
	vf_alias VARCHAR(255),
	vf_path TEXT,
	vf_desc TEXT,
	vf_type VARCHAR(255),
	vf_file_permissions INTEGER,
	vf_folder_permissions INTEGER,
	vf_apply_to_subfolders CHAR(1),
	vf_disk_quota_option VARCHAR(255),
	vf_disk_quota_size INTEGER,
	vf_disk_quota_unit VARCHAR(255),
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
	system_name VARCHAR(255) NOT NULL,
	system_name_lc VARCHAR(255),
	system_address VARCHAR(255),
	system_port INTEGER,
	system_updated_on TIMESTAMP,
	system_role VARCHAR(255),
	job_ready_status CHAR(1) DEFAULT '0',
	PRIMARY KEY (system_name)
);
CREATE UNIQUE INDEX active_system_uk1 ON dpa_active_system (system_name_lc);

CREATE TABLE dpa_audit_log_event_filter (
	filter_id INTEGER NOT NULL,
	filter_name VARCHAR(255),
	service_code INTEGER,
	event_type_id INTEGER,
	filter_type VARCHAR(255),
	ip_addr VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (filter_id)
);

CREATE TABLE dpa_sm_address_rule (
	rule_order INTEGER NOT NULL,
	rule_to_pattern TEXT,
	rule_from_pattern TEXT,
	rule_permission VARCHAR(255),
	sys_rule CHAR(1),
	PRIMARY KEY (rule_order)
);

CREATE TABLE dpa_encrypted_folder (
	folder_id INTEGER NOT NULL,
	folder_path TEXT,
	enc_key VARCHAR(255),
	uuid VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	PRIMARY KEY (folder_id)
);

CREATE TABLE dpa_wu_recent_contact (
	user_id INTEGER,
	recent_email VARCHAR(255),
	last_used TIMESTAMP,
	recent_sms_country_name VARCHAR(255),
	recent_sms_phone VARCHAR(255)
);
CREATE INDEX wu_recent_contact_ix1 ON dpa_wu_recent_contact (user_id);

CREATE TABLE dpa_gd_item (
	gdi_id INTEGER NOT NULL,
	gdi_type VARCHAR(255),
	gdi_name VARCHAR(255),
	created_by INTEGER,
	created_on TIMESTAMP,
	modified_by INTEGER,
	modified_on TIMESTAMP,
	stubbed CHAR(1),
	shared CHAR(1),
	trashed CHAR(1),
	trashed_on TIMESTAMP,
	trashed_by INTEGER,
	current_volume_id INTEGER,
	current_relative_path TEXT,
	current_file_size BIGINT,
	current_rev_id INTEGER,
	current_rev_num INTEGER,
	locked CHAR(1),
	locked_by INTEGER,
	locked_on TIMESTAMP,
	locked_read CHAR(1),
	has_comments CHAR(1),
	expires_on TIMESTAMP,
	linked CHAR(1),
	PRIMARY KEY (gdi_id)
);

CREATE TABLE dpa_gdi_user (
	gdiu_id INTEGER NOT NULL,
	item_id INTEGER,
	user_id INTEGER,
	parent_item_id INTEGER,
	share_item_id INTEGER,
	role_id INTEGER,
	share_pending CHAR(1),
	shared_name VARCHAR(255),
	shared_on TIMESTAMP,
	shared_by INTEGER,
	dek VARCHAR(255),
	dek_iv VARCHAR(255),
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
	relative_path TEXT,
	file_size BIGINT,
	purged CHAR(1),
	PRIMARY KEY (rev_id)
);
CREATE INDEX gd_revision_ix1 ON dpa_gd_revision (gdi_id);

CREATE TABLE dpa_gd_comment (
	comment_id INTEGER NOT NULL,
	gdi_id INTEGER,
	comment_text TEXT,
	parent_comment_id INTEGER,
	created_by INTEGER,
	created_on TIMESTAMP,
	modified_by INTEGER,
	modified_on TIMESTAMP,
	PRIMARY KEY (comment_id)
);

CREATE TABLE dpa_gd_device (
	device_id VARCHAR(255) NOT NULL,
	user_id INTEGER,
	user_name VARCHAR(255),
	os_name VARCHAR(255),
	client_type VARCHAR(255),
	status VARCHAR(255),
	client_system_name VARCHAR(255),
	folder VARCHAR(255),
	deactivated_from VARCHAR(255),
	deactivated_on TIMESTAMP,
	activated_on TIMESTAMP,
	verification_pin VARCHAR(255),
	pin_emailed VARCHAR(255),
	approved_on TIMESTAMP,
	approved_by VARCHAR(255),
	lost_stolen CHAR(1),
	lost_stolen_on TIMESTAMP,
	locale_lang_cde VARCHAR(255),
	modified_on TIMESTAMP,
	created_on TIMESTAMP,
	last_connected_on TIMESTAMP,
	dek VARCHAR(255),
	domain_id INTEGER,
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_gdi_thumb (
	gdi_id INTEGER NOT NULL,
	rev_num INTEGER NOT NULL,
	target_size INTEGER NOT NULL,
	volume_id INTEGER,
	relative_path TEXT,
	thumb_size BIGINT,
	thumb_valid CHAR(1),
	use_source CHAR(1),
	PRIMARY KEY (gdi_id, rev_num, target_size)
);

CREATE TABLE dpa_gd_notification (
	notification_id INTEGER NOT NULL,
	sender_id INTEGER,
	recipient_id INTEGER,
	gdi_id INTEGER,
	notification_type VARCHAR(255),
	notification_data BYTEA,
	PRIMARY KEY (notification_id)
);

CREATE TABLE dpa_big_sequence (
	sequence_name VARCHAR(255) NOT NULL,
	next_value BIGINT,
	PRIMARY KEY (sequence_name)
);

CREATE TABLE dpa_gd_audit_log (
	entry_id BIGINT NOT NULL,
	entry_index INTEGER NOT NULL,
	start_time TIMESTAMP,
	indexed_godrive CHAR(1),
	failed_godrive CHAR(1),
	indexed_global VARCHAR(255),
	failed_global CHAR(1) DEFAULT '0',
	log_data BYTEA,
	domain_id INTEGER,
	PRIMARY KEY (entry_id, entry_index)
);

CREATE TABLE dpa_gd_volume (
	volume_id INTEGER NOT NULL,
	volume_path TEXT,
	limit_space CHAR(1),
	allocated_space INTEGER,
	allocated_space_unit VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (volume_id)
);

CREATE TABLE dpa_email_token (
	token VARCHAR(255) NOT NULL,
	action_type INTEGER,
	created_on TIMESTAMP,
	PRIMARY KEY (token)
);

CREATE TABLE dpa_token_key_value (
	token VARCHAR(255) NOT NULL,
	token_key VARCHAR(255) NOT NULL,
	token_value TEXT,
	PRIMARY KEY (token, token_key)
);

CREATE TABLE dpa_category (
	cat_id INTEGER NOT NULL,
	cat_name VARCHAR(255),
	cat_name_lc VARCHAR(255),
	cat_desc TEXT,
	parent_cat INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	PRIMARY KEY (cat_id)
);
CREATE UNIQUE INDEX category_uk1 ON dpa_category (parent_cat, cat_name_lc);

CREATE TABLE dpa_project (
	proj_id INTEGER NOT NULL,
	proj_name VARCHAR(255),
	proj_name_lc VARCHAR(255),
	proj_desc TEXT,
	cat_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	last_run_time TIMESTAMP,
	last_run_user VARCHAR(255),
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	project_data BYTEA,
	PRIMARY KEY (proj_id)
);
CREATE UNIQUE INDEX project_uk1 ON dpa_project (cat_id, proj_name_lc);

CREATE TABLE dpa_task (
	task_id INTEGER NOT NULL,
	tag_name VARCHAR(255),
	task_name VARCHAR(255),
	task_desc TEXT,
	impl_class VARCHAR(255),
	version_no VARCHAR(255),
	vendor_name VARCHAR(255),
	deprecated CHAR(1) DEFAULT '0',
	custom_task CHAR(1),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	task_type VARCHAR(255),
	PRIMARY KEY (task_id)
);

CREATE TABLE dpa_job (
	job_id BIGINT NOT NULL,
	proj_id INTEGER,
	proj_name VARCHAR(255),
	proj_folder VARCHAR(255),
	run_user VARCHAR(255),
	queue_priority INTEGER,
	run_priority INTEGER,
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	time_taken BIGINT,
	job_log VARCHAR(255),
	status VARCHAR(255),
	remarks TEXT,
	system_name VARCHAR(255),
	job_queue_name VARCHAR(255),
	run_mode VARCHAR(255),
	job_name VARCHAR(255),
	submit_src VARCHAR(255),
	submit_src_id INTEGER,
	submit_src_alt_id INTEGER,
	submit_src_name VARCHAR(255),
	resolved VARCHAR(255),
	resolved_on TIMESTAMP,
	resolved_by VARCHAR(255),
	job_notes TEXT,
	indexed VARCHAR(255) DEFAULT '0',
	exception_count INTEGER,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	execution_id BIGINT,
	agent_name VARCHAR(255),
	agent_group_name VARCHAR(255),
	checksum VARCHAR(255),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_queued_job (
	job_id BIGINT NOT NULL,
	proj_loc VARCHAR(255),
	run_user VARCHAR(255),
	user_password VARCHAR(255),
	submit_time TIMESTAMP,
	queue_priority INTEGER,
	run_priority INTEGER,
	job_type VARCHAR(255),
	repeat_def TEXT,
	end_time BIGINT,
	next_run_time BIGINT,
	system_name VARCHAR(255),
	caller_job_id BIGINT,
	caller_project_id INTEGER,
	job_data BYTEA,
	success_emails TEXT,
	success_attach_joblog VARCHAR(255),
	failure_emails TEXT,
	failure_attach_joblog VARCHAR(255),
	job_queue_id BIGINT,
	job_queue_name VARCHAR(255),
	job_queue_priority INTEGER,
	job_name VARCHAR(255),
	submit_src VARCHAR(255),
	submit_src_id INTEGER,
	submit_src_name VARCHAR(255),
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	execution_id BIGINT,
	mac VARCHAR(255),
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_holiday_calendar (
	calendar_id INTEGER NOT NULL,
	calendar_name VARCHAR(255),
	calendar_name_lc VARCHAR(255),
	calendar_desc TEXT,
	weekends INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (calendar_id)
);
CREATE UNIQUE INDEX holiday_calendar_uk1 ON dpa_holiday_calendar (calendar_name_lc);

CREATE TABLE dpa_holiday (
	calendar_id INTEGER,
	holiday_name VARCHAR(255),
	holiday_date TIMESTAMP
);
CREATE INDEX holiday_ix1 ON dpa_holiday (calendar_id);

CREATE TABLE dpa_schedule (
	schedule_id INTEGER NOT NULL,
	schedule_name VARCHAR(255),
	schedule_name_lc VARCHAR(255),
	schedule_desc TEXT,
	proj_loc VARCHAR(255),
	run_user VARCHAR(255),
	user_password VARCHAR(255),
	queue_priority INTEGER,
	run_priority INTEGER,
	trigger_def TEXT,
	trigger_state VARCHAR(255),
	prev_fire_time BIGINT,
	next_fire_time BIGINT,
	num_fires INTEGER DEFAULT 0,
	num_misfires INTEGER DEFAULT 0,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	repeat_def TEXT,
	calendar_id INTEGER,
	holiday_rule VARCHAR(255),
	original_next_fire_time BIGINT,
	job_queue_id INTEGER,
	job_name VARCHAR(255),
	job_data BYTEA,
	success_emails TEXT,
	success_attach_joblog CHAR(1),
	failure_emails TEXT,
	failure_attach_joblog CHAR(1),
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	PRIMARY KEY (schedule_id)
);
CREATE UNIQUE INDEX schedule_uk1 ON dpa_schedule (schedule_name_lc, agent_id, agent_group_id);

CREATE TABLE dpa_ftp_type (
	file_ext VARCHAR(255) NOT NULL,
	data_type VARCHAR(255),
	PRIMARY KEY (file_ext)
);

CREATE TABLE dpa_monitor_type (
	type_id INTEGER NOT NULL,
	type_name VARCHAR(255),
	type_desc TEXT,
	PRIMARY KEY (type_id)
);

CREATE TABLE dpa_monitor (
	monitor_id INTEGER NOT NULL,
	monitor_name VARCHAR(255),
	monitor_name_lc VARCHAR(255),
	monitor_desc TEXT,
	status VARCHAR(255),
	monitor_type INTEGER,
	trigger_def TEXT,
	prev_fire_time BIGINT,
	next_fire_time BIGINT,
	running CHAR(1) DEFAULT '0',
	num_fires BIGINT DEFAULT 0,
	num_misfires INTEGER DEFAULT 0,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	system_name VARCHAR(255),
	domain_id INTEGER,
	proj_loc VARCHAR(255),
	run_user VARCHAR(255),
	user_password VARCHAR(255),
	agent_id INTEGER,
	agent_group_id INTEGER,
	PRIMARY KEY (monitor_id)
);
CREATE UNIQUE INDEX monitor_uk1 ON dpa_monitor (monitor_name_lc, monitor_type, agent_id, agent_group_id);

CREATE TABLE dpa_monitor_def (
	monitor_id INTEGER NOT NULL,
	monitor_def BYTEA,
	PRIMARY KEY (monitor_id)
);

CREATE TABLE dpa_monitor_action (
	monitor_id INTEGER,
	action_type INTEGER,
	action_def BYTEA,
	last_run_time BIGINT,
	run_count BIGINT DEFAULT 0
);
CREATE INDEX monitor_action_ix1 ON dpa_monitor_action (monitor_id);

CREATE TABLE dpa_active_job (
	job_id BIGINT NOT NULL,
	proj_id INTEGER,
	proj_name VARCHAR(255),
	proj_folder VARCHAR(255),
	run_user VARCHAR(255),
	queue_priority INTEGER,
	run_priority INTEGER,
	run_mode VARCHAR(255),
	submit_time TIMESTAMP,
	start_time TIMESTAMP,
	job_log VARCHAR(255),
	system_name VARCHAR(255),
	held CHAR(1),
	job_queue_id INTEGER,
	job_queue_name VARCHAR(255),
	job_name VARCHAR(255),
	submit_src VARCHAR(255),
	submit_src_id INTEGER,
	submit_src_alt_id INTEGER,
	submit_src_name VARCHAR(255),
	exception_count INTEGER DEFAULT 0,
	domain_id INTEGER,
	agent_id INTEGER,
	agent_group_id INTEGER,
	execution_id BIGINT,
	PRIMARY KEY (job_id)
);

CREATE TABLE dpa_category_var (
	cat_id INTEGER NOT NULL,
	var_name VARCHAR(255) NOT NULL,
	var_desc TEXT,
	var_value TEXT,
	PRIMARY KEY (cat_id, var_name)
);

CREATE TABLE dpa_job_queue (
	queue_id INTEGER NOT NULL,
	queue_name VARCHAR(255),
	queue_name_lc VARCHAR(255),
	description TEXT,
	priority INTEGER,
	max_active_count INTEGER,
	default_queue CHAR(1),
	status VARCHAR(255),
	executing_system_name VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (queue_id)
);
CREATE UNIQUE INDEX job_queue_uk1 ON dpa_job_queue (queue_name_lc);

CREATE TABLE dpa_dashboard (
	dashboard_id INTEGER NOT NULL,
	dashboard_name VARCHAR(255),
	personal CHAR(1),
	shared CHAR(1),
	layout INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (dashboard_id)
);

CREATE TABLE dpa_gadget (
	gadget_id INTEGER NOT NULL,
	gadget_name VARCHAR(255),
	gadget_type VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (gadget_id)
);

CREATE TABLE dpa_gadget_setting (
	gadget_id INTEGER,
	gadget_type VARCHAR(255),
	setting_name VARCHAR(255),
	setting_value TEXT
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
	transfer_direction VARCHAR(255),
	start_time TIMESTAMP,
	time_taken BIGINT,
	job_id BIGINT,
	task_name SMALLINT,
	status VARCHAR(255),
	source_file_name VARCHAR(255),
	source_file_path TEXT,
	source_file_size BIGINT,
	source_server_host VARCHAR(255),
	source_server_user VARCHAR(255),
	source_resource_name VARCHAR(255),
	source_protocol SMALLINT,
	destination_file_name VARCHAR(255),
	destination_file_path TEXT,
	destination_file_size BIGINT,
	destination_server_host VARCHAR(255),
	destination_server_user VARCHAR(255),
	destination_resource_name VARCHAR(255),
	destination_protocol SMALLINT,
	admin_user VARCHAR(255),
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	agent_id INTEGER,
	agent_name VARCHAR(255),
	agent_group_id INTEGER,
	agent_group_name VARCHAR(255),
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_admin_log (
	entry_id INTEGER NOT NULL,
	entry_type INTEGER,
	comp_type INTEGER,
	comp_id INTEGER,
	comp_name VARCHAR(255),
	admin_user_id INTEGER,
	admin_user_name VARCHAR(255),
	created_on TIMESTAMP,
	comp_def BYTEA,
	domain_id INTEGER,
	override_message TEXT,
	comp_uuid VARCHAR(255),
	checksum VARCHAR(255),
	tracking_id VARCHAR(255),
	submitted_type VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_admin_log_detail (
	entry_id INTEGER,
	detail_def BYTEA,
	checksum VARCHAR(255)
);
CREATE INDEX admin_log_detail_ix1 ON dpa_admin_log_detail (entry_id);

CREATE TABLE dpa_domain (
	domain_id INTEGER NOT NULL,
	domain_name VARCHAR(255),
	domain_name_lc VARCHAR(255),
	domain_desc TEXT,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	restrict_folders CHAR(1),
	root_cat INTEGER,
	enabled CHAR(1),
	allow_file_based_keys CHAR(1),
	default_kms_vault VARCHAR(255),
	PRIMARY KEY (domain_id)
);
CREATE UNIQUE INDEX domain_uk1 ON dpa_domain (domain_name_lc);

CREATE TABLE dpa_domain_folder (
	domain_id INTEGER,
	df_path TEXT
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
	setting_name VARCHAR(255) NOT NULL,
	setting_value TEXT,
	PRIMARY KEY (domain_id, setting_name)
);

CREATE TABLE dpa_secure_form (
	sf_id INTEGER NOT NULL,
	sf_name VARCHAR(255),
	sf_name_lc VARCHAR(255),
	sf_desc TEXT,
	sf_type INTEGER,
	title VARCHAR(255),
	instructions TEXT,
	status VARCHAR(255),
	public_access CHAR(1),
	public_url TEXT,
	include_branding CHAR(1),
	redirect_success CHAR(1),
	redirect_success_url TEXT,
	comp_sequence INTEGER,
	comp_version INTEGER,
	domain_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	proj_loc VARCHAR(255),
	run_user VARCHAR(255),
	user_password VARCHAR(255),
	job_name VARCHAR(255),
	webclient_enabled CHAR(1),
	soap_enabled CHAR(1),
	rest_enabled CHAR(1),
	allow_embedding VARCHAR(255),
	allow_embedding_from TEXT,
	languages VARCHAR(255),
	PRIMARY KEY (sf_id)
);
CREATE UNIQUE INDEX secure_form_uk1 ON dpa_secure_form (sf_name_lc);

CREATE TABLE dpa_sf_comp (
	comp_id VARCHAR(255) NOT NULL,
	comp_type VARCHAR(255),
	PRIMARY KEY (comp_id)
);

CREATE TABLE dpa_sf_comp_setting (
	comp_id VARCHAR(255),
	comp_type VARCHAR(255),
	setting_name VARCHAR(255),
	setting_value TEXT
);
CREATE INDEX sf_comp_setting_ix1 ON dpa_sf_comp_setting (comp_id);

CREATE TABLE dpa_sf_comp_layout (
	sf_id INTEGER,
	comp_id VARCHAR(255),
	comp_index INTEGER,
	comp_parent VARCHAR(255)
);
CREATE INDEX sf_comp_layout_ix1 ON dpa_sf_comp_layout (sf_id);

CREATE TABLE dpa_sf_comp_options (
	comp_id VARCHAR(255),
	option_label VARCHAR(255),
	option_value TEXT,
	option_description VARCHAR(255),
	option_index INTEGER,
	option_default_value CHAR(1)
);
CREATE INDEX sf_comp_options_ix1 ON dpa_sf_comp_options (comp_id);

CREATE TABLE dpa_sf_comp_params (
	comp_id VARCHAR(255),
	param_value TEXT,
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
	var_name VARCHAR(255) NOT NULL,
	var_value TEXT,
	PRIMARY KEY (sf_id, var_name)
);

CREATE TABLE dpa_sf_payload (
	sfp_id VARCHAR(255) NOT NULL,
	sf_id INTEGER,
	status VARCHAR(255),
	submit_status VARCHAR(255),
	sf_title VARCHAR(255),
	sf_instructions TEXT,
	job_id BIGINT,
	domain_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_on TIMESTAMP,
	submitted_on TIMESTAMP,
	enc_key VARCHAR(255),
	system_name VARCHAR(255),
	PRIMARY KEY (sfp_id)
);

CREATE TABLE dpa_sfp_variable (
	sfp_id VARCHAR(255),
	comp_id VARCHAR(255),
	comp_label VARCHAR(255),
	var_name VARCHAR(255),
	var_value TEXT,
	comp_type VARCHAR(255),
	comp_index INTEGER,
	parent_id VARCHAR(255),
	sfp_var_order INTEGER,
	parent_index INTEGER,
	data_encrypted CHAR(1)
);
CREATE INDEX sfp_variable_ix1 ON dpa_sfp_variable (sfp_id);

CREATE TABLE dpa_sfp_file (
	sfp_id VARCHAR(255),
	comp_id VARCHAR(255),
	var_name VARCHAR(255),
	file_name VARCHAR(255),
	file_size BIGINT,
	file_type VARCHAR(255),
	file_id VARCHAR(255)
);
CREATE INDEX sfp_file_ix1 ON dpa_sfp_file (sfp_id);

CREATE TABLE dpa_sfp_options (
	sfp_id VARCHAR(255),
	comp_id VARCHAR(255),
	var_name VARCHAR(255),
	option_label VARCHAR(255),
	option_value TEXT,
	sfp_var_order INTEGER
);
CREATE INDEX sfp_options_ix1 ON dpa_sfp_options (sfp_id);

CREATE TABLE dpa_template (
	template_id INTEGER NOT NULL,
	template_name VARCHAR(255),
	template_name_lc VARCHAR(255),
	template_desc TEXT,
	home_dir TEXT,
	restrict_to_home CHAR(1),
	file_permissions INTEGER,
	login_method INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	two_factor_type VARCHAR(255),
	auth_type VARCHAR(255),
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
	user_type VARCHAR(255),
	pref_type VARCHAR(255),
	pref_name VARCHAR(255),
	pref_value TEXT
);
CREATE INDEX preferences_ix1 ON dpa_preferences (user_id);

CREATE TABLE dpa_wc_brand (
	brand_id INTEGER NOT NULL,
	brand_name VARCHAR(255),
	brand_name_lc VARCHAR(255),
	default_brand CHAR(1),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (brand_id)
);
CREATE UNIQUE INDEX wc_brand_uk1 ON dpa_wc_brand (brand_name_lc);

CREATE TABLE dpa_wc_brand_setting (
	brand_id INTEGER NOT NULL,
	setting_name VARCHAR(255) NOT NULL,
	setting_value TEXT,
	PRIMARY KEY (brand_id, setting_name)
);

CREATE TABLE dpa_pass_hist (
	hist_id INTEGER NOT NULL,
	user_id INTEGER,
	pass_val VARCHAR(255),
	created_on TIMESTAMP,
	pass_val_alg INTEGER,
	PRIMARY KEY (hist_id)
);
CREATE INDEX pass_hist_ix1 ON dpa_pass_hist (user_id);

CREATE TABLE dpa_agent (
	agent_id INTEGER NOT NULL,
	agent_name VARCHAR(255),
	agent_name_lc VARCHAR(255),
	description TEXT,
	enabled CHAR(1),
	registered VARCHAR(255),
	domain_id INTEGER,
	reg_code VARCHAR(255),
	upgrade_code VARCHAR(255) DEFAULT 'N',
	major_version INTEGER DEFAULT 0,
	minor_version INTEGER DEFAULT 0,
	patch_version INTEGER DEFAULT 0,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	approved_by VARCHAR(255),
	approved_on TIMESTAMP,
	feature_set VARCHAR(255),
	alert_offline_threshold INTEGER,
	auto_resume_transfers VARCHAR(255),
	auto_resume_retries INTEGER,
	auto_resume_interval INTEGER,
	PRIMARY KEY (agent_id)
);
CREATE UNIQUE INDEX agent_uk1 ON dpa_agent (domain_id, agent_name_lc);

CREATE TABLE dpa_agent_auth (
	agent_id INTEGER,
	auth_fingerprint VARCHAR(255)
);
CREATE UNIQUE INDEX agent_auth_uk1 ON dpa_agent_auth (auth_fingerprint);
CREATE INDEX agent_auth_ix1 ON dpa_agent_auth (agent_id);

CREATE TABLE dpa_agent_group (
	group_id INTEGER NOT NULL,
	group_name VARCHAR(255),
	group_name_lc VARCHAR(255),
	description TEXT,
	enabled CHAR(1),
	domain_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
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
	reg_code VARCHAR(255),
	template_id INTEGER,
	require_approval CHAR(1),
	name_pattern TEXT,
	notify_managers CHAR(1),
	PRIMARY KEY (rule_id)
);

CREATE TABLE dpa_agent_name_sequence (
	domain_id INTEGER NOT NULL,
	name_pattern VARCHAR(255) NOT NULL,
	next_value INTEGER,
	PRIMARY KEY (domain_id, name_pattern)
);

CREATE TABLE dpa_agent_template (
	template_id INTEGER NOT NULL,
	template_name VARCHAR(255),
	description TEXT,
	domain_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	feature_set VARCHAR(255),
	alert_offline_threshold INTEGER,
	auto_resume_transfers VARCHAR(255),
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
	agent_type VARCHAR(255) NOT NULL,
	user_id INTEGER NOT NULL,
	permissions INTEGER,
	PRIMARY KEY (agent_id, agent_type, user_id)
);

CREATE TABLE dpa_agent_group_perm (
	agent_id INTEGER NOT NULL,
	agent_type VARCHAR(255) NOT NULL,
	group_id INTEGER NOT NULL,
	permissions INTEGER,
	PRIMARY KEY (agent_id, agent_type, group_id)
);

CREATE TABLE dpa_agent_notification (
	notif_id BIGINT NOT NULL,
	agent_id INTEGER,
	created_on TIMESTAMP,
	priority INTEGER,
	message BYTEA,
	send_when_disabled CHAR(1),
	PRIMARY KEY (notif_id)
);

CREATE TABLE dpa_agent_group_job (
	execution_id BIGINT NOT NULL,
	agent_group_id INTEGER,
	proj_name VARCHAR(255),
	proj_folder VARCHAR(255),
	run_user VARCHAR(255),
	queue_priority INTEGER,
	run_priority INTEGER,
	submit_time TIMESTAMP,
	run_mode VARCHAR(255),
	job_name VARCHAR(255),
	submit_src VARCHAR(255),
	submit_src_id INTEGER,
	submit_src_alt_id INTEGER,
	submit_src_name VARCHAR(255),
	domain_id INTEGER,
	PRIMARY KEY (execution_id)
);

CREATE TABLE dpa_comp_location (
	comp_id INTEGER NOT NULL,
	comp_type VARCHAR(255) NOT NULL,
	address VARCHAR(255),
	city VARCHAR(255),
	state_code VARCHAR(255),
	postal_code VARCHAR(255),
	location_type VARCHAR(255),
	country VARCHAR(255),
	latitude VARCHAR(255),
	longitude VARCHAR(255),
	PRIMARY KEY (comp_id, comp_type)
);

CREATE TABLE dpa_comp_contact (
	contact_id INTEGER NOT NULL,
	comp_id INTEGER,
	comp_type VARCHAR(255),
	contact_name VARCHAR(255),
	contact_phone VARCHAR(255),
	contact_email VARCHAR(255),
	contact_type VARCHAR(255),
	primary_contact CHAR(1),
	PRIMARY KEY (contact_id)
);

CREATE TABLE dpa_country (
	country_code INTEGER NOT NULL,
	country_name VARCHAR(255),
	PRIMARY KEY (country_code)
);

CREATE TABLE dpa_state_province (
	state_province_code INTEGER NOT NULL,
	state_province_name VARCHAR(255),
	PRIMARY KEY (state_province_code)
);

CREATE TABLE dpa_state_country_map (
	country_code INTEGER NOT NULL,
	state_province_code INTEGER NOT NULL,
	PRIMARY KEY (country_code, state_province_code)
);

CREATE TABLE dpa_software_library (
	software_id INTEGER NOT NULL,
	package_code VARCHAR(255),
	product_name VARCHAR(255),
	product_code VARCHAR(255),
	major_version INTEGER,
	minor_version INTEGER,
	patch_version INTEGER,
	release_summary TEXT,
	release_date TIMESTAMP,
	operating_system_label VARCHAR(255),
	operating_system_code VARCHAR(255),
	filename VARCHAR(255),
	filesize BIGINT,
	checksum VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	PRIMARY KEY (software_id)
);

CREATE TABLE dpa_as2_recipient (
	as2_recipient_id INTEGER NOT NULL,
	as2_to_id VARCHAR(255),
	as2_to_id_lc VARCHAR(255),
	decryption_key_location VARCHAR(255),
	decryption_key_name VARCHAR(255),
	decryption_key_password VARCHAR(255),
	decryption_alias VARCHAR(255),
	default_upload_dir TEXT,
	when_file_exists INTEGER,
	keep_receipts CHAR(1),
	signature_key_location VARCHAR(255),
	signature_key_name VARCHAR(255),
	signature_key_password VARCHAR(255),
	signature_alias VARCHAR(255),
	signature_alg_format VARCHAR(255),
	auto_async_mdn_approval CHAR(1),
	mdn_proxy_enabled CHAR(1),
	require_encryption CHAR(1),
	require_signature CHAR(1),
	require_authentication CHAR(1),
	PRIMARY KEY (as2_recipient_id)
);
CREATE UNIQUE INDEX as2_recipient_uk1 ON dpa_as2_recipient (as2_to_id_lc);

CREATE TABLE dpa_kms_vault (
	vault_id VARCHAR(255) NOT NULL,
	vault_name VARCHAR(255),
	vault_name_lc VARCHAR(255),
	description TEXT,
	vault_type VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (vault_id)
);
CREATE UNIQUE INDEX kms_vault_uk1 ON dpa_kms_vault (vault_name_lc);

CREATE TABLE dpa_kms_vault_domain (
	vault_id VARCHAR(255) NOT NULL,
	domain_id INTEGER NOT NULL,
	PRIMARY KEY (vault_id, domain_id)
);

CREATE TABLE dpa_kms_ssh_key (
	key_id VARCHAR(255) NOT NULL,
	vault_id VARCHAR(255),
	key_name VARCHAR(255),
	key_name_lc VARCHAR(255),
	key_type VARCHAR(255),
	description TEXT,
	comments TEXT,
	key_size INTEGER,
	algorithm VARCHAR(255),
	format VARCHAR(255),
	key_passphrase VARCHAR(255),
	fingerprint VARCHAR(255),
	key_obj BYTEA,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	private_key_format VARCHAR(255),
	encryption_alg VARCHAR(255),
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_ssh_key_uk1 ON dpa_kms_ssh_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_wu_kms_ssh_key (
	user_id INTEGER NOT NULL,
	key_id VARCHAR(255) NOT NULL,
	PRIMARY KEY (user_id, key_id)
);

CREATE TABLE dpa_kms_pgp_key (
	key_id VARCHAR(255) NOT NULL,
	vault_id VARCHAR(255),
	key_name VARCHAR(255),
	key_name_lc VARCHAR(255),
	key_type VARCHAR(255),
	pgp_key TEXT,
	description TEXT,
	signing_key_size INTEGER,
	encryption_key_size INTEGER,
	algorithm VARCHAR(255),
	key_passphrase VARCHAR(255),
	pgp_user VARCHAR(255),
	fingerprint VARCHAR(255),
	expires_on TIMESTAMP,
	encryption_algorithms INTEGER,
	hash_algorithms INTEGER,
	compression_algorithms INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_pgp_key_uk1 ON dpa_kms_pgp_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_kms_pgp_key_type (
	key_id VARCHAR(255),
	key_pgp_type VARCHAR(255),
	key_obj BYTEA
);
CREATE INDEX kms_pgp_key_type_ix1 ON dpa_kms_pgp_key_type (key_id);

CREATE TABLE dpa_kms_cert_key (
	key_id VARCHAR(255) NOT NULL,
	vault_id VARCHAR(255),
	key_name VARCHAR(255),
	key_name_lc VARCHAR(255),
	key_type VARCHAR(255),
	description TEXT,
	key_size INTEGER,
	algorithm VARCHAR(255),
	key_password VARCHAR(255),
	subject TEXT,
	issuer TEXT,
	expires_on TIMESTAMP,
	sha1_fingerprint VARCHAR(255),
	sha512_fingerprint VARCHAR(255),
	key_obj BYTEA,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (key_id)
);
CREATE UNIQUE INDEX kms_cert_key_uk1 ON dpa_kms_cert_key (vault_id, key_type, key_name_lc);

CREATE TABLE dpa_alert_notification (
	comp_id INTEGER NOT NULL,
	comp_type INTEGER NOT NULL,
	alert_type INTEGER NOT NULL,
	notify_managers CHAR(1),
	notify_add_email CHAR(1),
	add_email TEXT,
	PRIMARY KEY (comp_id, comp_type, alert_type)
);

CREATE TABLE dpa_agent_log (
	event_id BIGINT NOT NULL,
	event_time TIMESTAMP,
	event_type INTEGER,
	agent_id INTEGER,
	agent_name VARCHAR(255),
	domain_id INTEGER,
	system_name VARCHAR(255),
	alert_sent VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_agent_alert (
	event_id BIGINT NOT NULL,
	offline_threshold INTEGER,
	alert_sent CHAR(1),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_addon (
	addon_id INTEGER NOT NULL,
	addon_name VARCHAR(255),
	addon_desc TEXT,
	marketplace_addon CHAR(1),
	addon_data BYTEA,
	addon_version VARCHAR(255),
	enabled CHAR(1),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	addon_uuid VARCHAR(255),
	addon_author_acct_id VARCHAR(255),
	addon_type INTEGER,
	PRIMARY KEY (addon_id)
);
CREATE UNIQUE INDEX addon_uk1 ON dpa_addon (addon_name);

CREATE TABLE dpa_mek (
	mek_id INTEGER NOT NULL,
	mek_alias VARCHAR(255),
	mek_type VARCHAR(255),
	mek_data TEXT,
	mek_fingerprint VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	mek_alias_lc VARCHAR(255),
	PRIMARY KEY (mek_id)
);
CREATE UNIQUE INDEX mek_uk1 ON dpa_mek (mek_alias_lc);

CREATE TABLE dpa_wc_link (
	link_uuid VARCHAR(255) NOT NULL,
	link_type VARCHAR(255),
	link_ref VARCHAR(255),
	link_settings BYTEA,
	created_by_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	PRIMARY KEY (link_uuid)
);

CREATE TABLE dpa_ignored_package_file (
	file_hash VARCHAR(255),
	file_size BIGINT,
	file_name VARCHAR(255)
);
CREATE INDEX ignored_package_file_ix1 ON dpa_ignored_package_file (file_hash);

CREATE TABLE dpa_shared_file (
	sf_id INTEGER NOT NULL,
	vf_id INTEGER,
	relative_path TEXT,
	user_id INTEGER,
	sf_type VARCHAR(255),
	PRIMARY KEY (sf_id)
);

CREATE TABLE dpa_shared_file_user (
	user_id INTEGER NOT NULL,
	sf_id INTEGER NOT NULL,
	shared_by INTEGER,
	shared_on TIMESTAMP,
	share_name VARCHAR(255),
	share_pending CHAR(1),
	permissions INTEGER,
	subfolder_access CHAR(1),
	PRIMARY KEY (user_id, sf_id)
);

CREATE TABLE dpa_sms_country_codes (
	country_name VARCHAR(255),
	country_name_lc VARCHAR(255),
	country_code VARCHAR(255),
	mask VARCHAR(255)
);
CREATE UNIQUE INDEX sms_country_codes_uk1 ON dpa_sms_country_codes (country_name_lc);

CREATE TABLE dpa_device_auth (
	device_id VARCHAR(255) NOT NULL,
	redirect_uri TEXT,
	code_challenge TEXT,
	auth_code TEXT,
	access_token TEXT,
	access_token_created_on TIMESTAMP,
	refresh_token TEXT,
	refresh_token_created_on TIMESTAMP,
	auth_status VARCHAR(255),
	PRIMARY KEY (device_id)
);

CREATE TABLE dpa_user_filter (
	filter_id INTEGER NOT NULL,
	filter_name VARCHAR(255),
	filter_name_lc VARCHAR(255),
	page_id INTEGER,
	filter_def BYTEA,
	user_id INTEGER,
	created_on TIMESTAMP,
	created_by VARCHAR(255),
	modified_on TIMESTAMP,
	modified_by VARCHAR(255),
	PRIMARY KEY (filter_id)
);
CREATE UNIQUE INDEX user_filter_uk1 ON dpa_user_filter (user_id, page_id, filter_name_lc);
CREATE INDEX user_filter_ix1 ON dpa_user_filter (user_id);

CREATE TABLE dpa_sla (
	sla_id INTEGER NOT NULL,
	sla_name VARCHAR(255),
	sla_name_lc VARCHAR(255),
	sla_desc TEXT,
	domain_id INTEGER,
	status VARCHAR(255),
	cat_type VARCHAR(255),
	cat_obj_id BIGINT,
	proj_loc VARCHAR(255),
	run_user VARCHAR(255),
	user_password VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (sla_id)
);
CREATE UNIQUE INDEX sla_uk1 ON dpa_sla (sla_name_lc);

CREATE TABLE dpa_sla_action (
	sla_id INTEGER,
	action_type INTEGER,
	action_def BYTEA
);
CREATE INDEX sla_action_ix1 ON dpa_sla_action (sla_id);

CREATE TABLE dpa_sla_def (
	sla_id INTEGER NOT NULL,
	sla_def BYTEA,
	PRIMARY KEY (sla_id)
);

CREATE TABLE dpa_sla_event_log (
	event_id BIGINT NOT NULL,
	event_time TIMESTAMP,
	sla_id INTEGER,
	sla_name VARCHAR(255),
	domain_id INTEGER,
	status VARCHAR(255),
	cat_type VARCHAR(255),
	cat_obj_id BIGINT,
	cat_obj_name VARCHAR(255),
	system_name VARCHAR(255),
	indexed VARCHAR(255) DEFAULT '0',
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_web_user_ext (
	entity_id INTEGER NOT NULL,
	entity_type VARCHAR(255) NOT NULL,
	attribute_key VARCHAR(255) NOT NULL,
	attribute_value TEXT,
	PRIMARY KEY (entity_id, entity_type, attribute_key)
);

CREATE TABLE dpa_addr_book (
	book_id INTEGER NOT NULL,
	book_name VARCHAR(255),
	book_name_lc VARCHAR(255),
	book_desc TEXT,
	book_type VARCHAR(255),
	domain_id INTEGER,
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (book_id)
);
CREATE UNIQUE INDEX addr_book_uk1 ON dpa_addr_book (book_type, book_name_lc);

CREATE TABLE dpa_addr_book_contact (
	contact_id INTEGER NOT NULL,
	book_id INTEGER,
	contact_name VARCHAR(255),
	contact_email VARCHAR(255),
	contact_email_lc VARCHAR(255),
	contact_sms_country_name VARCHAR(255),
	contact_sms_phone VARCHAR(255),
	contact_phone VARCHAR(255),
	contact_desc TEXT,
	contact_org VARCHAR(255),
	created_by VARCHAR(255),
	created_by_type VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_by_type VARCHAR(255),
	modified_on TIMESTAMP,
	PRIMARY KEY (contact_id)
);
CREATE UNIQUE INDEX addr_book_contact_uk1 ON dpa_addr_book_contact (book_id, contact_email_lc);

CREATE TABLE dpa_addr_book_con_group (
	group_id INTEGER NOT NULL,
	book_id INTEGER,
	group_name VARCHAR(255),
	group_name_lc VARCHAR(255),
	group_desc TEXT,
	created_by VARCHAR(255),
	created_by_type VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_by_type VARCHAR(255),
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
	system_name VARCHAR(255),
	system_name_lc VARCHAR(255),
	event_key INTEGER
);
CREATE INDEX system_event_map_ix1 ON dpa_system_event_map (system_name_lc);

CREATE TABLE dpa_user_fp (
	user_id INTEGER,
	fingerprint VARCHAR(255)
);
CREATE UNIQUE INDEX user_fp_uk1 ON dpa_user_fp (fingerprint);
CREATE INDEX user_fp_ix1 ON dpa_user_fp (user_id);

CREATE TABLE dpa_as4_audit_log (
	event_id BIGINT NOT NULL,
	start_time TIMESTAMP,
	end_time TIMESTAMP,
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	remarks TEXT,
	message_id VARCHAR(255),
	compressed CHAR(1),
	signature_algorithm VARCHAR(255),
	encryption_algorithm VARCHAR(255),
	receipt_type VARCHAR(255),
	receipt_signed CHAR(1),
	receipt_sent CHAR(1),
	from_id VARCHAR(255),
	from_party_type VARCHAR(255),
	from_role VARCHAR(255),
	to_id VARCHAR(255),
	to_party_type VARCHAR(255),
	to_role VARCHAR(255),
	system_name VARCHAR(255),
	user_id INTEGER,
	mpc VARCHAR(255),
	indexed VARCHAR(255) DEFAULT '0',
	domain_id INTEGER,
	checksum VARCHAR(255),
	file_path TEXT,
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_audit_log_file (
	event_id BIGINT,
	file_path TEXT,
	file_size BIGINT,
	virtual_path TEXT,
	checksum VARCHAR(255)
);
CREATE INDEX as4_audit_log_file_ix1 ON dpa_as4_audit_log_file (event_id);

CREATE TABLE dpa_as4_audit_log_message (
	event_id BIGINT NOT NULL,
	message_data BYTEA,
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_as4_mpc (
	mpc_id INTEGER NOT NULL,
	mpc_name VARCHAR(255),
	mpc_name_lc VARCHAR(255),
	domain_id INTEGER,
	mpc_description VARCHAR(255),
	mpc_type VARCHAR(255),
	subchannels CHAR(1),
	created_on TIMESTAMP,
	created_by VARCHAR(255),
	modified_on TIMESTAMP,
	modified_by VARCHAR(255),
	PRIMARY KEY (mpc_id)
);
CREATE UNIQUE INDEX as4_mpc_uk1 ON dpa_as4_mpc (domain_id, mpc_name_lc);

CREATE TABLE dpa_as4_subc (
	subc_id INTEGER NOT NULL,
	subc_name VARCHAR(255),
	subc_name_lc VARCHAR(255),
	mpc_id INTEGER,
	user_id INTEGER,
	user_name VARCHAR(255),
	PRIMARY KEY (subc_id)
);

CREATE TABLE dpa_as4_mpc_entries (
	entry_id INTEGER NOT NULL,
	mpc_id INTEGER,
	body_xml_file_path TEXT,
	conversation_id VARCHAR(255),
	attachment_count INTEGER,
	entry_status VARCHAR(255),
	created_on TIMESTAMP,
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id)
);

CREATE TABLE dpa_as4_message_properties (
	entry_id INTEGER,
	property_name VARCHAR(255),
	property_value TEXT,
	property_type VARCHAR(255)
);
CREATE INDEX as4_message_properties_ix1 ON dpa_as4_message_properties (entry_id);

CREATE TABLE dpa_as4_subc_entries (
	entry_id INTEGER NOT NULL,
	subc_id INTEGER NOT NULL,
	entry_status VARCHAR(255),
	consumed_on TIMESTAMP,
	PRIMARY KEY (entry_id, subc_id)
);

CREATE TABLE dpa_as4_mpc_attachments (
	entry_id INTEGER,
	file_path TEXT
);
CREATE INDEX as4_mpc_attachments_ix1 ON dpa_as4_mpc_attachments (entry_id);

CREATE TABLE dpa_as4_partner_id (
	user_id INTEGER,
	partner_id VARCHAR(255),
	partner_id_lc VARCHAR(255)
);
CREATE UNIQUE INDEX as4_partner_id_uk1 ON dpa_as4_partner_id (partner_id_lc);
CREATE INDEX as4_partner_id_ix1 ON dpa_as4_partner_id (user_id);

CREATE TABLE dpa_as4_fingerprint (
	user_id INTEGER,
	as4_fingerprint VARCHAR(255)
);
CREATE INDEX as4_fingerprint_ix1 ON dpa_as4_fingerprint (user_id);

CREATE TABLE dpa_as4_web_user_pull (
	pull_id INTEGER NOT NULL,
	user_id INTEGER,
	mpc_id INTEGER,
	subc_id INTEGER,
	key_vault_name VARCHAR(255),
	sign_message CHAR(1),
	signature_algorithm VARCHAR(255),
	signature_key_name VARCHAR(255),
	signature_key_password VARCHAR(255),
	encrypt_message CHAR(1),
	encryption_algorithm VARCHAR(255),
	encryption_key_name VARCHAR(255),
	decryption_key_name VARCHAR(255),
	decryption_key_password VARCHAR(255),
	from_id VARCHAR(255),
	from_party VARCHAR(255),
	from_role VARCHAR(255),
	to_party VARCHAR(255),
	to_role VARCHAR(255),
	agreement_ref VARCHAR(255),
	agreement_type VARCHAR(255),
	pmode VARCHAR(255),
	message_service VARCHAR(255),
	service_type VARCHAR(255),
	message_action VARCHAR(255),
	compress_message CHAR(1),
	reception_awareness CHAR(1),
	PRIMARY KEY (pull_id)
);

CREATE TABLE dpa_as4_web_user_push (
	push_id INTEGER NOT NULL,
	user_id INTEGER,
	pmode_name VARCHAR(255),
	pmode_name_lc VARCHAR(255),
	pmode_order INTEGER,
	key_vault_name VARCHAR(255),
	decryption_key_name VARCHAR(255),
	decryption_key_password VARCHAR(255),
	sign_message CHAR(1),
	signature_algorithm VARCHAR(255),
	signature_key_name VARCHAR(255),
	signature_key_password VARCHAR(255),
	reply_mode VARCHAR(255),
	receipt_url TEXT,
	require_encryption CHAR(1),
	require_signature CHAR(1),
	from_party VARCHAR(255),
	from_role VARCHAR(255),
	to_id VARCHAR(255),
	to_party VARCHAR(255),
	to_role VARCHAR(255),
	agreement_ref VARCHAR(255),
	agreement_type VARCHAR(255),
	conversation_id VARCHAR(255),
	message_service VARCHAR(255),
	service_type VARCHAR(255),
	message_action VARCHAR(255),
	upload_dir TEXT,
	when_file_exists INTEGER,
	require_auth CHAR(1),
	PRIMARY KEY (push_id)
);
CREATE UNIQUE INDEX as4_web_user_push_uk1 ON dpa_as4_web_user_push (user_id, pmode_name_lc);

CREATE TABLE dpa_as4_mpc_names (
	channel_id INTEGER,
	channel_name_lc VARCHAR(255),
	domain_id INTEGER,
	channel_type VARCHAR(255)
);
CREATE UNIQUE INDEX as4_mpc_names_uk1 ON dpa_as4_mpc_names (domain_id, channel_name_lc);

CREATE TABLE dpa_as4_usermsg (
	message_id VARCHAR(255) NOT NULL,
	domain_id INTEGER,
	key_vault_name VARCHAR(255),
	rec_key_name VARCHAR(255),
	user_id INTEGER,
	signature_fingerprint VARCHAR(255),
	msg_type VARCHAR(255),
	entry_id INTEGER,
	channel_type VARCHAR(255),
	channel_id INTEGER,
	user_msg BYTEA,
	time_sent TIMESTAMP,
	finished_transmission CHAR(1) DEFAULT '0',
	PRIMARY KEY (message_id)
);

CREATE TABLE dpa_package_cc_address (
	package_id VARCHAR(255),
	cc_address BYTEA
);
CREATE INDEX package_cc_address_ix1 ON dpa_package_cc_address (package_id);

CREATE TABLE dpa_package_bcc_address (
	package_id VARCHAR(255),
	bcc_address BYTEA
);
CREATE INDEX package_bcc_address_ix1 ON dpa_package_bcc_address (package_id);

CREATE TABLE dpa_pesit_ptr (
	partner_id INTEGER NOT NULL,
	user_id INTEGER,
	preconnect_id VARCHAR(255),
	preconnect_password VARCHAR(255),
	preconnect_pwd_alg INTEGER,
	requester_id VARCHAR(255),
	requester_password VARCHAR(255),
	requester_pwd_alg INTEGER,
	restart_supported CHAR(1),
	sync_window INTEGER,
	sync_interval INTEGER,
	requester_id_lc VARCHAR(255),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX pesit_ptr_uk1 ON dpa_pesit_ptr (requester_id_lc);

CREATE TABLE dpa_pesit_file_tmp (
	file_tmp_id INTEGER NOT NULL,
	file_tmp_name VARCHAR(255),
	file_tmp_name_lc VARCHAR(255),
	domain_id INTEGER,
	file_tmp_desc TEXT,
	transfer_type VARCHAR(255),
	file_path TEXT,
	maximum_block_length INTEGER,
	record_length INTEGER,
	data_encoding_type VARCHAR(255),
	compression_type VARCHAR(255),
	storage_unit_type VARCHAR(255),
	record_format_type VARCHAR(255),
	file_structure_type VARCHAR(255),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	file_label VARCHAR(255),
	free_text TEXT,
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
	severity VARCHAR(255),
	local_ip VARCHAR(255),
	local_port INTEGER,
	remote_ip VARCHAR(255),
	remote_port INTEGER,
	session_id VARCHAR(255),
	user_name VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	time_taken BIGINT,
	file_path TEXT,
	file_size BIGINT,
	remarks TEXT,
	system_name VARCHAR(255),
	user_id INTEGER,
	domain_id INTEGER,
	preconnect_id VARCHAR(255),
	requester_id VARCHAR(255),
	server_id VARCHAR(255),
	transfer_id INTEGER,
	application_name VARCHAR(255),
	priority VARCHAR(255),
	user_message TEXT,
	max_message_length INTEGER,
	data_encoding VARCHAR(255),
	compression_type VARCHAR(255),
	storage_unit VARCHAR(255),
	record_format VARCHAR(255),
	record_length INTEGER,
	local_file_structure VARCHAR(255),
	local_translation_table_id VARCHAR(255),
	error_code INTEGER,
	phase VARCHAR(255),
	indexed VARCHAR(255) DEFAULT '0',
	checksum VARCHAR(255),
	PRIMARY KEY (event_id)
);

CREATE TABLE dpa_login_method_saml_filter (
	method_id INTEGER,
	pattern_type VARCHAR(255),
	attribute_pattern TEXT,
	attribute_name VARCHAR(255),
	filter_type VARCHAR(255)
);
CREATE INDEX login_method_saml_filt_ix1 ON dpa_login_method_saml_filter (method_id);

CREATE TABLE dpa_partner (
	partner_id INTEGER NOT NULL,
	partner_name VARCHAR(255),
	partner_name_lc VARCHAR(255),
	description TEXT,
	created_on TIMESTAMP,
	created_by VARCHAR(255),
	modified_on TIMESTAMP,
	modified_by VARCHAR(255),
	PRIMARY KEY (partner_id)
);
CREATE UNIQUE INDEX partner_uk1 ON dpa_partner (partner_name_lc);

CREATE TABLE dpa_partner_metadata (
	partner_id INTEGER,
	key_prefix VARCHAR(255),
	meta_data BYTEA
);
CREATE INDEX partner_metadata_ix1 ON dpa_partner_metadata (partner_id);

CREATE TABLE dpa_partner_domain (
	domain_id INTEGER NOT NULL,
	partner_id INTEGER NOT NULL,
	PRIMARY KEY (domain_id, partner_id)
);

CREATE TABLE dpa_pesit_identification (
	identification_id INTEGER NOT NULL,
	server_id VARCHAR(255),
	server_id_lc VARCHAR(255),
	PRIMARY KEY (identification_id)
);
CREATE UNIQUE INDEX pesit_identification_uk1 ON dpa_pesit_identification (server_id_lc);

CREATE TABLE dpa_username (
	user_id INTEGER,
	user_type VARCHAR(255),
	alias VARCHAR(255),
	alias_lc VARCHAR(255)
);
CREATE UNIQUE INDEX username_uk1 ON dpa_username (user_type, alias_lc);
CREATE INDEX username_ix1 ON dpa_username (user_id);

CREATE TABLE dpa_admin_api_key (
	api_key_id INTEGER NOT NULL,
	user_id INTEGER,
	api_key_name VARCHAR(255),
	api_key_name_lc VARCHAR(255),
	description TEXT,
	api_key VARCHAR(255),
	api_key_created_on TIMESTAMP,
	expires_on TIMESTAMP,
	api_key_created_by VARCHAR(255),
	PRIMARY KEY (api_key_id)
);
CREATE UNIQUE INDEX admin_api_key_uk1 ON dpa_admin_api_key (user_id, api_key_name_lc);

CREATE TABLE dpa_user_key (
	user_id INTEGER NOT NULL,
	secret_key VARCHAR(255),
	PRIMARY KEY (user_id)
);

CREATE TABLE dpa_partner_document (
	document_id INTEGER NOT NULL,
	partner_id INTEGER,
	document_name VARCHAR(255),
	document_name_lc VARCHAR(255),
	document_desc TEXT,
	enabled CHAR(1),
	created_by VARCHAR(255),
	created_on TIMESTAMP,
	modified_by VARCHAR(255),
	modified_on TIMESTAMP,
	prod_test_indicator VARCHAR(255),
	usage_indicator VARCHAR(255),
	addon_uuid VARCHAR(255),
	gs_local_partner_id VARCHAR(255),
	gs_remote_partner_id VARCHAR(255),
	document_data BYTEA,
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
	status VARCHAR(255),
	command INTEGER,
	event_type INTEGER,
	service SMALLINT,
	file_name VARCHAR(255),
	file_path TEXT,
	file_size BIGINT,
	unreachable CHAR(1),
	scanner_status_code INTEGER,
	http_status_code INTEGER,
	remarks TEXT,
	scan_info BYTEA,
	indexed VARCHAR(255) DEFAULT '0',
	checksum VARCHAR(255),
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
	log_key VARCHAR(255),
	log_value TEXT
);
CREATE INDEX global_log_value_ix1 ON dpa_global_log_value (log_id);

