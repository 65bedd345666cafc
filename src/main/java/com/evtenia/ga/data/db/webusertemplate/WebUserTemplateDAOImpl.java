/*
 * Loads one web user template row from dpa_web_user_template by name and copies its 57 selected
 * columns into a WebUserTemplateVO. The single static method is protected, so it is reached from
 * this package or from subclasses, and it works on a Connection the caller supplies and does not
 * close. Column values pass through RDBMSUtilities, the enum parse methods,
 * KeyLocation.parseByCode and DomainWorker before they are set on the value object. Any
 * SQLException is wrapped in a DAOException, and the prepared statement is handed to
 * RDBMSDataSource.closeStatement on every exit path.
 */
package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds no state; the lookup is a static helper.
 */
public class WebUserTemplateDAOImpl {

	/**
	 * Get a Web User Template from the database
	 */
	protected static WebUserTemplateVO findWebUserTemplate(Connection c, String templateName) throws DAOException {

		// Declared outside the try so the finally block can reach it; it stays null if
		// prepareStatement throws, and closeStatement then receives null.
		PreparedStatement pStat = null;

		try {
			// The column order of this select list is the contract for the reads below: the nth
			// column here is read at index n by the nth ++k call, so a column added or removed
			// here must be matched at the same position in the setter sequence.
			pStat = c.prepareStatement("select template_id, template_name, " + "ghttps_auth_type, "
					+ "gas2_auth_type, " + "gftpes_auth_type, " + "gftps_auth_type, " + "gsftp_auth_type, "
					+ "gofast_auth_type, " + "pwd_exp_interval, " + "force_pwd_change, " + "service_permissions, "
					+ "created_by, " + "created_on, " + "modified_by, " + "modified_on, " + "ip_filter_enabled, "
					+ "ip_filter_type, " + "generate_pwd, " + "display_pwd, " + "email_pwd, " + "expires_after, "
					+ "login_method, " + "inactive_days, " + "change_password_permission, " + "as2_upload_dir, "
					+ "as2_when_file_exist, " + "as2_require_encryption, " + "as2_require_signature, "
					+ "as2_require_authentication, " + "as2_mdn_approval, " + "secure_mail_permission, "
					+ "max_sessions, " + "invite_user_permission, " + "limit_time, " + "limit_time_start, "
					+ "limit_time_end, " + "limit_days, " + "limit_days_of_week, " + "view_activity_permission, "
					+ "go_drive_permission, " + "gd_access, " + "secure_folder_permission, " + "gd_limit_space, "
					+ "gd_disk_quota, " + "gd_disk_quota_unit, " + "as2_mdn_signature_alg_format, "
					+ "ghttps_two_factor_type, " + "domain_id, " + "secure_form_permission, "
					+ "certificate_key_location, " + "certificate_key_vault_name, "
					+ "as2_signature_key_location, " + "as2_signature_key_vault_name, " + "gd_link_permission, "
					+ "personal_address_book, " + "address_book_restriction, " + "pesit_auth_type "
					+ "from dpa_web_user_template where " + "template_name_lc=?");

			// Trimmed and lowercased to compare against template_name_lc, so "  Sales " and
			// "sales" find the same row; a null templateName throws NullPointerException here,
			// which the SQLException handler does not catch.
			pStat.setString(1, templateName.trim().toLowerCase());

			ResultSet rs = pStat.executeQuery();

			// A missing template ends the call with NoDataFoundException instead of returning
			// null; when several rows match, only the first one returned is read.
			if (!rs.next())
				throw new NoDataFoundException("No Record(s) Found");
			else {
				// Pre-incremented before each read, so the first getter uses JDBC index 1 and the
				// last, pesit_auth_type, uses 57.
				int k = 0;
				WebUserTemplateVO vo = new WebUserTemplateVO();

				vo.setTemplateId(rs.getInt(++k));

				vo.setName(rs.getString(++k));

				vo.setGhttpsAuthType(rs.getString(++k));

				vo.setGas2AuthType(rs.getString(++k));

				vo.setGftpesAuthType(rs.getString(++k));
				vo.setGftpsAuthType(rs.getString(++k));

				vo.setGsftpAuthType(rs.getString(++k));

				vo.setGoFastAuthType(rs.getString(++k));

				// getInt returns 0 when the column is SQL NULL, so an unset interval reaches the
				// value object as 0; the same holds for every int column below.
				vo.setPasswordExpirationInterval(rs.getInt(++k));

				vo.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setServicePermissions(rs.getInt(++k));

				vo.setCreatedBy(rs.getString(++k));

				vo.setCreatedOn(rs.getTimestamp(++k));

				vo.setModifiedBy(rs.getString(++k));

				vo.setModifiedOn(rs.getTimestamp(++k));

				vo.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setIpFilterType(rs.getString(++k));

				vo.setGeneratePassword(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setDisplayPassword(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setEmailPassword(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setExpiresAfter(rs.getInt(++k));

				vo.setLoginMethod(rs.getInt(++k));

				vo.setInactiveDays(rs.getInt(++k));

				vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setAs2WhenFileExist(rs.getInt(++k));

				vo.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setSecureMailPermissions(rs.getInt(++k));

				vo.setMaxSessions(rs.getInt(++k));

				vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setLimitTime(rs.getInt(++k));

				vo.setLimitTimeStart(rs.getString(++k));

				vo.setLimitTimeEnd(rs.getString(++k));

				vo.setLimitDays(rs.getInt(++k));

				vo.setLimitDaysOfWeek(rs.getInt(++k));

				vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				// The access, quota option and unit columns are stored as codes and turned into
				// typed values by each type's parse method.
				vo.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++k)));

				vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				// gd_limit_space feeds the quota option, while gd_disk_quota at index 44 gives the
				// numeric disk space and the next column gives its unit.
				vo.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++k)));

				vo.setGoDriveDiskSpace(rs.getInt(++k));

				vo.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++k)));

				vo.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				// The domain object is resolved through DomainWorker by its integer id while the
				// row is still being read; a NULL domain_id is passed as 0.
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++k)));

				vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				// Both key locations are decoded from their stored codes with
				// KeyLocation.parseByCode, each followed by its vault name column.
				vo.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++k)));

				vo.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++k)));

				vo.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++k)));

				vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));

				vo.setPesitAuthType(rs.getString(++k));
				
				return vo;
			}

		} catch (SQLException e) {
			// SQL failures from prepare, bind, execute or any column read reach callers only as
			// DAOException.
			throw new DAOException(e);
		} finally {
			// close database objects
			RDBMSDataSource.closeStatement(pStat);
		}
	}

}
