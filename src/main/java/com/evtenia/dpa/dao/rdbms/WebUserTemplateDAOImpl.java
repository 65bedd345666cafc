/*
 * Stores and loads web user templates: the main row in dpa_web_user_template, plus its linked
 * groups, IP filter entries and a home-directory tree of virtual files. A single stateless
 * instance serves all callers. Most methods run on a Connection the caller passes in and never
 * commit or close it, so the caller owns the transaction; a few methods open and close their own
 * pooled connection. Inserting writes the main row first and then the child rows that use its new
 * id, and reading rebuilds the flat virtual-file rows into a tree by parent id. SQL failures are
 * wrapped in DAOException, and on insert and update, integrity violations are thrown as
 * DataIntegrityException instead.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no per-call state and keeps no connection, so the one shared instance can be used from
 * many threads; each call works only on the connection and value objects it is given.
 */
public class WebUserTemplateDAOImpl
        implements WebUserTemplateDAO {

    /**
     * Created lazily by getInstance and never replaced, so after the first call every caller gets
     * the same object.
     */
    private static WebUserTemplateDAOImpl instance = null;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private WebUserTemplateDAOImpl() {
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot both see null and
     * build two instances; later calls simply return the stored one.
     */
    public static synchronized WebUserTemplateDAO getInstance() {
        if (instance == null) {
            instance = new WebUserTemplateDAOImpl();
        }

        return instance;
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getWebUserTemplates(java.util.List)
     */
    public List<WebUserTemplateVO> getWebUserTemplates(List<DomainVO> domains) throws DAOException {
        // Convenience overload that borrows a connection from RDBMSDataSource for just this read
        // and always returns it in the finally block, even when the query throws.
        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            return getWebUserTemplates(conn, domains);
        } finally {
            // Runs after the return value is computed, so the list is built completely before the
            // connection goes back.
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getWebUserTemplates(java.sql.Connection, java.util.List)
     */
    public List<WebUserTemplateVO> getWebUserTemplates(Connection conn, List<DomainVO> domains) throws DAOException {
        // Lists templates with summary fields only, sorted by lower-cased name; a null domain list
        // means no domain filter, so templates of all domains are returned. A query that matches
        // nothing gives an empty list, not an exception.
        Statement stmt = null;

        ResultSet rs = null;
        int position;

        try {
            stmt = conn.createStatement();

            // The trailing space after the table name matters: the optional domain clause or the
            // order by is appended directly to this text.
            String query = "select template_id, template_name, template_desc, modified_by, modified_on, domain_id"
                    + " from dpa_web_user_template ";

            if (domains != null) {
                // The two false flags are passed through unchanged to RDBMSUtilities, which builds
                // the where text from the given domains.
                query += RDBMSUtilities.getDomainWhereClause(domains, false, false);
            }

            // Sorts on the stored lower-case copy of the name, which insert and update fill with
            // lower(name), so the order does not depend on letter case.
            query += "order by template_name_lc";

            rs = stmt.executeQuery(query);

            List<WebUserTemplateVO> listTemplate = new ArrayList<>(25);

            while (rs.next()) {
                // Reset for every row: each ++position reads the next column in select order, 1
                // for template_id up to 6 for domain_id, so a change to the column list must be
                // mirrored in the setters below.
                position = 0;

                WebUserTemplateVO template = new WebUserTemplateVO();
                template.setTemplateId(rs.getInt(++position));
                template.setName(rs.getString(++position));
                template.setDescription(rs.getString(++position));
                template.setModifiedBy(rs.getString(++position));
                template.setModifiedOn(rs.getTimestamp(++position));
                // Only the id is stored in the row; the domain object comes from DomainWorker, so
                // a template whose id DomainWorker cannot resolve gets whatever that lookup
                // returns.
                template.setDomain(DomainWorker.getDomain(rs.getInt(++position)));

                listTemplate.add(template);
            }

            return listTemplate;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getWebUserTemplatesByLoginMethod(int)
     */
    public List<WebUserTemplateVO> getWebUserTemplatesByLoginMethod(int loginMethodId) throws DAOException {
        // Same as the two-argument version with inWeb false, so only templates whose login_method
        // equals the given id are returned.
        return getWebUserTemplatesByLoginMethod(loginMethodId, false);
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getWebUserTemplatesByLoginMethod(int, boolean)
     */
    public List<WebUserTemplateVO> getWebUserTemplatesByLoginMethod(int loginMethodId, boolean inWeb) throws DAOException {
        // Opens and closes its own connection. Unlike getWebUserTemplates, no rows is treated as
        // an error: the first rs.next() failing throws NoDataFoundException instead of returning
        // an empty list.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int position;

        try {
            conn = RDBMSDataSource.getConnection();
            String query = "select template_id, template_name, template_desc"
                    + " from dpa_web_user_template where login_method=?";
            // With inWeb set, templates stored with login method 0 are returned as well, for
            // example id 3 yields rows with login_method 3 or 0; the query has no order by, so the
            // list order is whatever the database returns.
            if (inWeb) {
                query += " or login_method=0";
            }

            stmt = conn.prepareStatement(query);
            stmt.setInt(1, loginMethodId);

            rs = stmt.executeQuery();

            // Advancing once here both tests for emptiness and moves onto the first row, which is
            // why the loop below is a do-while; a plain while would skip that first row.
            if (!rs.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }

            List<WebUserTemplateVO> listTemplate = new ArrayList<>(25);

            do {
                position = 0;

                WebUserTemplateVO template = new WebUserTemplateVO();
                template.setTemplateId(rs.getInt(++position));
                template.setName(rs.getString(++position));
                template.setDescription(rs.getString(++position));

                listTemplate.add(template);
            }
            while (rs.next());

            return listTemplate;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.close(conn, stmt);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getWebUserTemplateNamesConfiguredWithFileBasedKeys(java.sql.Connection, int)
     */
    public List<String> getWebUserTemplateNamesConfiguredWithFileBasedKeys(Connection connection, int domainId) throws DAOException {
        // Returns the names of templates in one domain for which either of the template's own
        // key-location columns, or either of two key-location attributes stored in
        // dpa_web_user_ext, holds the code '0'. A domain with no such templates gives an empty
        // list.
        List<String> webUserGroupNamesList = new ArrayList<>(50);
        PreparedStatement pstmt = null;
        ResultSet rs;

        try {
            // The left outer join keeps templates that have no matching extension rows; for them
            // ext.attribute_value is null, so only the two template columns can make them match.
            // One template can join to two extension rows, and the group by collapses those into
            // one name.
            pstmt = connection.prepareStatement("select dpa_web_user_template.template_name from dpa_web_user_template "
                    + "  left outer join dpa_web_user_ext ext  on dpa_web_user_template.template_id = ext.entity_id "
                    + "    and ext.entity_type='web.user.template' "
                    + "    and (ext.attribute_key='as2.decryption.keyLocation' or ext.attribute_key='as2.mdnSignature.keyLocation') "
                    + " where dpa_web_user_template.domain_id=? "
                    + " and (dpa_web_user_template.certificate_key_location='0' or dpa_web_user_template.as2_signature_key_location = '0' or ext.attribute_value='0') "
                    + " group by dpa_web_user_template.template_name");

            // The single parameter is the domain filter; the entity type and attribute keys are
            // fixed in the SQL text.
            pstmt.setInt(1, domainId);

            rs = pstmt.executeQuery();

            while (rs.next()) {
                webUserGroupNamesList.add(rs.getString(1));
            }
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(pstmt);
        }

        // Returned outside the try, after the statement is closed; on failure the DAOException is
        // thrown before this line is reached.
        return webUserGroupNamesList;
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getWebUserTemplateCount(java.sql.Connection)
     */
    public int getWebUserTemplateCount(Connection conn) throws DAOException {
        // Counts every template in the table across all domains, on the caller's connection.
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("select count(*) from dpa_web_user_template");

            int count = 0;

            ResultSet rs = stmt.executeQuery();

            // A count query returns one row, so the fallback of 0 only applies if the driver
            // returns none.
            if (rs.next()) {
                count = rs.getInt(1);
            }

            return count;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getDetails(java.sql.Connection, com.evtenia.dpa.dao.WebUserTemplateVO)
     */
    public WebUserTemplateVO getDetails(Connection conn, WebUserTemplateVO template) throws DAOException {
        // Loads the full template without groups or IP filter entries; the login method name and
        // the home-directory tree are always loaded by the four-argument version.
        return getDetails(conn, template, false, false);
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getDetails(java.sql.Connection, com.evtenia.dpa.dao.WebUserTemplateVO, boolean, boolean)
     */
    public WebUserTemplateVO getDetails(Connection conn, WebUserTemplateVO template, boolean detailGroups, boolean detailIpFilters) throws DAOException {
        // Reads one template by the id in the given value object and returns a new, fully
        // populated object; the passed object is used only for its id. Throws NoDataFoundException
        // if no row has that id.
        PreparedStatement stmt = null;

        ResultSet rs;
        int position;

        try {
            stmt = conn.prepareStatement("select template_id, template_name, template_desc, ghttps_auth_type, gas2_auth_type, gftpes_auth_type, gftps_auth_type,"
                    + " gsftp_auth_type, gofast_auth_type, pwd_exp_interval, force_pwd_change, service_permissions, created_by, created_on, modified_by, modified_on,"
                    + " ip_filter_enabled, ip_filter_type, generate_pwd, display_pwd, email_pwd, expires_after, login_method, inactive_days, change_password_permission,"
                    + " as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature, as2_require_authentication, as2_mdn_approval, secure_mail_permission,"
                    + " max_sessions, invite_user_permission, limit_time, limit_time_start, limit_time_end, limit_days, limit_days_of_week, view_activity_permission, go_drive_permission,"
                    + " gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, as2_mdn_signature_alg_format, ghttps_two_factor_type, domain_id,"
                    + " secure_form_permission, certificate_key_location, certificate_key_vault_name, as2_signature_key_location, as2_signature_key_vault_name,"
                    + " gd_link_permission, personal_address_book, address_book_restriction, pesit_auth_type"
                    + " from dpa_web_user_template where template_id=?");

            // Only getTemplateId is read from the argument; other fields it carries are ignored.
            stmt.setInt(1, template.getTemplateId());
            rs = stmt.executeQuery();

            if (!rs.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }

            // Columns are read strictly by position, 1 to 58, in the order of the select list:
            // template_id is 1, pwd_exp_interval is 10, domain_id is 49 and pesit_auth_type is 58.
            // Adding or moving a column means moving its setter to the same position here.
            position = 0;

            WebUserTemplateVO details = new WebUserTemplateVO();
            details.setTemplateId(rs.getInt(++position));
            details.setName(rs.getString(++position));
            details.setDescription(rs.getString(++position));
            details.setGhttpsAuthType(rs.getString(++position));
            details.setGas2AuthType(rs.getString(++position));
            details.setGftpesAuthType(rs.getString(++position));
            details.setGftpsAuthType(rs.getString(++position));
            details.setGsftpAuthType(rs.getString(++position));
            details.setGoFastAuthType(rs.getString(++position));
            details.setPasswordExpirationInterval(rs.getInt(++position));
            // Flag columns are stored as strings; getStringAsBoolean on read pairs with
            // getBooleanAsString in insert and update, so both sides must change together.
            details.setForcePasswordChange(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setServicePermissions(rs.getInt(++position));
            details.setCreatedBy(rs.getString(++position));
            details.setCreatedOn(rs.getTimestamp(++position));
            details.setModifiedBy(rs.getString(++position));
            details.setModifiedOn(rs.getTimestamp(++position));
            details.setIpFilterEnabled(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setIpFilterType(rs.getString(++position));
            details.setGeneratePassword(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setDisplayPassword(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setEmailPassword(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setExpiresAfter(rs.getInt(++position));
            details.setLoginMethod(rs.getInt(++position));
            details.setInactiveDays(rs.getInt(++position));
            details.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            // Text columns that insert and update pass through getEmptyStringAsSpace are read back
            // through getSpaceAsEmptyString, so a caller sees the same value it wrote.
            details.setAs2UploadDir(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setAs2WhenFileExist(rs.getInt(++position));
            details.setAs2RequireEncryption(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setAs2RequireSignature(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setAs2RequireAuthentication(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setAs2MdnApprovalAutomatic(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setSecureMailPermissions(rs.getInt(++position));
            details.setMaxSessions(rs.getInt(++position));
            details.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setLimitTime(rs.getInt(++position));
            details.setLimitTimeStart(rs.getString(++position));
            details.setLimitTimeEnd(rs.getString(++position));
            details.setLimitDays(rs.getInt(++position));
            details.setLimitDaysOfWeek(rs.getInt(++position));
            details.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            // The access type, quota option, quota unit and key locations are stored as codes and
            // parsed back into their types here; insert and update write them with getCode.
            details.setGoDriveAccessType(GoDriveAccessType.parse(rs.getString(++position)));
            details.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            // By position, column 44 gd_limit_space feeds the quota option, 45 gd_disk_quota the
            // size and 46 gd_disk_quota_unit the unit, the same pairing insert and update use when
            // writing.
            details.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++position)));
            details.setGoDriveDiskSpace(rs.getInt(++position));
            details.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++position)));
            details.setAs2MDNSignatureAlgorithmFormatCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setGhttpsTwoFactorAuthTypeCode(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            // The domain is resolved through DomainWorker from the stored id, as in the list
            // query.
            details.setDomain(DomainWorker.getDomain(rs.getInt(++position)));
            details.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setCertificateKeyLocation(KeyLocation.parseByCode(rs.getString(++position)));
            details.setCertificateKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setAs2SignatureKeyLocation(KeyLocation.parseByCode(rs.getString(++position)));
            details.setAs2SignatureKeyVaultName(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++position)));
            details.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
            details.setPesitAuthType(rs.getString(++position));

            // Groups and IP filter entries are loaded only on request and run on the same
            // connection; when not requested, those fields keep the defaults of a new
            // WebUserTemplateVO.
            if (detailGroups) {
                details.setGroups(getGroups(conn, details));
            }

            if (detailIpFilters) {
                details.setIpFilterEntries(getIpFilterEntries(conn, details));
            }

            // This lookup opens its own connection instead of using conn, so it runs outside
            // whatever transaction the caller holds on conn.
            details.setLoginMethodName(getLoginMethodName(details));
            // Always loaded; getVirtualFiles throws NoDataFoundException when the template has no
            // linked virtual-file rows, so getDetails fails for such a template even though its
            // main row exists.
            details.setHomeDirectory(getVirtualFiles(conn, details));
            return details;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }

    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#insert(java.sql.Connection, com.evtenia.dpa.dao.WebUserTemplateVO)
     */
    public int insert(Connection conn, WebUserTemplateVO template) throws DAOException {
        // Writes a new template and its child rows on the caller's connection and returns the new
        // id, which is also stored back into the value object. Groups, IP filters and the home
        // directory are inserted after the main row because their rows reference its id.
        // getHomeDirectory, getDomain and the code-bearing fields must be non-null, since their
        // methods are called unguarded.
        PreparedStatement stmt = null;
        try {
            // 59 columns but 57 placeholders: created_on and modified_on take current_timestamp
            // from the database. The name fills two placeholders, raw and lower-cased, and
            // created_by and modified_by are both lower-cased.
            stmt = conn.prepareStatement("insert into dpa_web_user_template(template_id, template_name, template_name_lc, template_desc, ghttps_auth_type, gas2_auth_type,"
                    + " gftpes_auth_type, gftps_auth_type, gsftp_auth_type, gofast_auth_type, pwd_exp_interval, force_pwd_change, service_permissions,"
                    + " created_by, created_on, modified_by, modified_on, ip_filter_enabled, ip_filter_type, generate_pwd, display_pwd, email_pwd,"
                    + " expires_after, login_method, inactive_days, change_password_permission, as2_upload_dir, as2_when_file_exist, as2_require_encryption, as2_require_signature,"
                    + " as2_require_authentication, as2_mdn_approval, secure_mail_permission, max_sessions, invite_user_permission, limit_time, limit_time_start, limit_time_end, limit_days,"
                    + " limit_days_of_week, view_activity_permission, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, as2_mdn_signature_alg_format,"
                    + " ghttps_two_factor_type, domain_id, secure_form_permission, certificate_key_location, certificate_key_vault_name, as2_signature_key_location,"
                    + " as2_signature_key_vault_name, gd_link_permission, personal_address_book, address_book_restriction, pesit_auth_type)"
                    + " values(?, ?, lower(?), ?, ?, ?, ?, ?, ?, ?, ?,?, ?, lower(?), current_timestamp, lower(?), current_timestamp, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
                    + " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?)");

            // The id comes from a sequence rather than the insert, so it is known before the row
            // exists and can be reused for the child rows.
            int templateID = RDBMSDataSource.getNextIntForSequence("dpa_web_user_template");

            int position = 0;
            // Parameters are bound strictly in placeholder order, from 1 for template_id up to 57
            // for pesit_auth_type; the counter must stay in step with the values list.
            stmt.setInt(++position, templateID);
            stmt.setString(++position, template.getName());
            // Second binding of the name goes into lower(?) for template_name_lc, the column the
            // list query sorts by.
            stmt.setString(++position, template.getName());
            stmt.setString(++position, template.getDescription());
            stmt.setString(++position, template.getGhttpsAuthType());
            stmt.setString(++position, template.getGas2AuthType());
            stmt.setString(++position, template.getGftpesAuthType());
            stmt.setString(++position, template.getGftpsAuthType());
            stmt.setString(++position, template.getGsftpAuthType());
            stmt.setString(++position, template.getGoFastAuthType());
            stmt.setInt(++position, template.getPasswordExpirationInterval());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isForcePasswordChange()));
            stmt.setInt(++position, template.getServicePermissions());
            stmt.setString(++position, template.getCreatedBy());
            // The creator is bound again for modified_by, so a new row starts with modified_by
            // equal to created_by and both timestamps set to the insert time.
            stmt.setString(++position, template.getCreatedBy());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isIpFilterEnabled()));
            stmt.setString(++position, template.getIpFilterType());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isGeneratePassword()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isDisplayPassword()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isEmailPassword()));
            stmt.setInt(++position, template.getExpiresAfter());
            stmt.setInt(++position, template.getLoginMethod());
            stmt.setInt(++position, template.getInactiveDays());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getChangePasswordPermission()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2UploadDir()));
            stmt.setInt(++position, template.getAs2WhenFileExist());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2RequireEncryption()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2RequireSignature()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2RequireAuthentication()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2MdnApprovalAutomatic()));
            stmt.setInt(++position, template.getSecureMailPermissions());
            stmt.setInt(++position, template.getMaxSessions());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getInviteUserPermission()));
            stmt.setInt(++position, template.getLimitTime());
            stmt.setString(++position, template.getLimitTimeStart());
            stmt.setString(++position, template.getLimitTimeEnd());
            stmt.setInt(++position, template.getLimitDays());
            stmt.setInt(++position, template.getLimitDaysOfWeek());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getViewActivityPermission()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isGoDrivePermission()));
            // getCode is called directly, so a null access type, quota option, quota unit or key
            // location ends in a NullPointerException rather than a null column.
            stmt.setString(++position, template.getGoDriveAccessType().getCode());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getSecureFolderPermission()));
            stmt.setString(++position, template.getGoDriveDiskQuotaOption().getCode());
            stmt.setInt(++position, template.getGoDriveDiskSpace());
            stmt.setString(++position, template.getGoDriveDiskSpaceUnit().getCode());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2MDNSignatureAlgorithmFormatCode()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getGhttpsTwoFactorAuthTypeCode()));
            // Only the domain id is stored; getDomain must not be null.
            stmt.setInt(++position, template.getDomain().getId());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getSecureFormPermission()));
            stmt.setString(++position, template.getCertificateKeyLocation().getCode());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getCertificateKeyVaultName()));
            stmt.setString(++position, template.getAs2SignatureKeyLocation().getCode());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2SignatureKeyVaultName()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getGoDriveLinkPermission()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isAllowPersonalAddressBook()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isRestrictToSharedAddressBook()));
            stmt.setString(++position, template.getPesitAuthType());
            stmt.executeUpdate();

            // The id is written back only after the row was inserted, so if the insert throws, the
            // caller's object keeps its old id.
            template.setTemplateId(templateID);
            // Both helpers read the id just set on the template, which is why this line must come
            // after setTemplateId.
            insertUserGroups(conn, template);
            insertIpFilters(conn, template);
            // Starts the recursive insert of the home-directory tree; the root's own parentId is
            // stored as it is, and getVirtualFiles finds the root only if that value is -1.
            insertVirtualFiles(conn, template, template.getHomeDirectory());
            return templateID;
        } catch (SQLException sqlex) {
            // Lets callers tell constraint violations, such as a duplicate key, apart from other
            // database errors; which SQL errors count is decided by RDBMSDataSource.
            if (RDBMSDataSource.isDataIntegrityException(sqlex)) {
                throw new DataIntegrityException(sqlex);
            }
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    public int delete(Connection conn, int templateId) throws DAOException {
        // Wraps the single id in a one-element array, so the return value is 1 when the row
        // existed and 0 when it did not.
        return delete(conn, new int[]{templateId});
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#delete(java.sql.Connection, int[])
     */
    public int delete(Connection conn, int[] aTemplateId) throws DAOException {
        // Removes each template's virtual files and then the template rows, and returns the number
        // of template rows deleted. An empty array deletes nothing and returns 0; any failure,
        // including a null array or runtime errors, comes out as a DAOException carrying the
        // original message.
        PreparedStatement stmt = null;
        try {
            // Virtual files go first: deleteVirtualFiles finds them through
            // dpa_virtual_file_template, so those link rows must still be in place when it runs.
            for (int templateID : aTemplateId) {
                deleteVirtualFiles(conn, templateID);
            }

            // One prepared statement is reused for every id, with only the parameter rebound each
            // time.
            stmt = conn.prepareStatement("delete from dpa_web_user_template where template_id=?");

            int cnt = 0;
            for (int templateID : aTemplateId) {
                stmt.setInt(1, templateID);
                // Sums the affected rows, so ids {4, 7} where only 4 exists return 1; duplicate
                // ids count only once, since the second delete finds nothing.
                cnt += stmt.executeUpdate();
            }
            return cnt;
        } catch (Throwable t) {
            throw new DAOException(t.getMessage(), t);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#update(java.sql.Connection, com.evtenia.dpa.dao.WebUserTemplateVO)
     */
    public void update(Connection conn, WebUserTemplateVO template) throws DAOException {
        // Overwrites every stored field of the template with the given id and then replaces its
        // groups and IP filter entries. created_by and created_on are not in the statement and
        // keep their values, and the home-directory tree is not touched here.
        PreparedStatement stmt = null;
        try {
            // 56 placeholders: 55 for the set list, in which modified_on takes current_timestamp,
            // and the last for the template id in the where clause.
            stmt = conn.prepareStatement("update dpa_web_user_template set template_name=?, template_name_lc=lower(?), template_desc=?, ghttps_auth_type=?,"
                    + " gas2_auth_type=?, gftpes_auth_type=?, gftps_auth_type=?, gsftp_auth_type=?, gofast_auth_type=?, pwd_exp_interval=?, force_pwd_change=?, service_permissions=?,"
                    + " modified_by=lower(?), modified_on=current_timestamp, ip_filter_enabled=?, ip_filter_type=?, generate_pwd=?, display_pwd=?, email_pwd=?, expires_after=?, login_method=?,"
                    + " inactive_days=?, change_password_permission=?, as2_upload_dir=(?), as2_when_file_exist=(?), as2_require_encryption=(?), as2_require_signature=(?),"
                    + " as2_require_authentication=(?), as2_mdn_approval=(?), secure_mail_permission=?, max_sessions=?, invite_user_permission=?, limit_time=?,"
                    + " limit_time_start=?, limit_time_end=?, limit_days=?, limit_days_of_week=?, view_activity_permission=?, go_drive_permission=?,"
                    + " gd_access=?, secure_folder_permission=?, gd_limit_space=?, gd_disk_quota=?, gd_disk_quota_unit=?, as2_mdn_signature_alg_format=?,"
                    + " ghttps_two_factor_type=?, domain_id=?, secure_form_permission=?, certificate_key_location=?,"
                    + " certificate_key_vault_name=?, as2_signature_key_location=?, as2_signature_key_vault_name=?,"
                    + " gd_link_permission=?, personal_address_book=?, address_book_restriction=?, pesit_auth_type=?"
                    + " where template_id=?");

            int position = 0;
            // Bound in set-list order: the name twice for template_name and its lower-case copy,
            // then the fields in the same order as insert, minus the creator.
            stmt.setString(++position, template.getName());
            stmt.setString(++position, template.getName());
            stmt.setString(++position, template.getDescription());
            stmt.setString(++position, template.getGhttpsAuthType());
            stmt.setString(++position, template.getGas2AuthType());
            stmt.setString(++position, template.getGftpesAuthType());
            stmt.setString(++position, template.getGftpsAuthType());
            stmt.setString(++position, template.getGsftpAuthType());
            stmt.setString(++position, template.getGoFastAuthType());
            stmt.setInt(++position, template.getPasswordExpirationInterval());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isForcePasswordChange()));
            stmt.setInt(++position, template.getServicePermissions());
            // Stored lower-cased through lower(?), matching how insert stores its user names.
            stmt.setString(++position, template.getModifiedBy());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isIpFilterEnabled()));
            stmt.setString(++position, template.getIpFilterType());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isGeneratePassword()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isDisplayPassword()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isEmailPassword()));
            stmt.setInt(++position, template.getExpiresAfter());
            stmt.setInt(++position, template.getLoginMethod());
            stmt.setInt(++position, template.getInactiveDays());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getChangePasswordPermission()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2UploadDir()));
            stmt.setInt(++position, template.getAs2WhenFileExist());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2RequireEncryption()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2RequireSignature()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2RequireAuthentication()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2MdnApprovalAutomatic()));
            stmt.setInt(++position, template.getSecureMailPermissions());
            stmt.setInt(++position, template.getMaxSessions());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getInviteUserPermission()));
            stmt.setInt(++position, template.getLimitTime());
            stmt.setString(++position, template.getLimitTimeStart());
            stmt.setString(++position, template.getLimitTimeEnd());
            stmt.setInt(++position, template.getLimitDays());
            stmt.setInt(++position, template.getLimitDaysOfWeek());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getViewActivityPermission()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isGoDrivePermission()));
            stmt.setString(++position, template.getGoDriveAccessType().getCode());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getSecureFolderPermission()));
            stmt.setString(++position, template.getGoDriveDiskQuotaOption().getCode());
            stmt.setInt(++position, template.getGoDriveDiskSpace());
            stmt.setString(++position, template.getGoDriveDiskSpaceUnit().getCode());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2MDNSignatureAlgorithmFormatCode()));
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getGhttpsTwoFactorAuthTypeCode()));
            stmt.setInt(++position, template.getDomain().getId());
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getSecureFormPermission()));
            stmt.setString(++position, template.getCertificateKeyLocation().getCode());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getCertificateKeyVaultName()));
            stmt.setString(++position, template.getAs2SignatureKeyLocation().getCode());
            stmt.setString(++position, RDBMSUtilities.getEmptyStringAsSpace(template.getAs2SignatureKeyVaultName()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.getGoDriveLinkPermission()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isAllowPersonalAddressBook()));
            stmt.setString(++position, RDBMSUtilities.getBooleanAsString(template.isRestrictToSharedAddressBook()));
            stmt.setString(++position, template.getPesitAuthType());
            // Position 56, the where clause; binding it anywhere else would shift every earlier
            // parameter.
            stmt.setInt(++position, template.getTemplateId());
            stmt.executeUpdate();

            // Replace rather than merge: all existing links are deleted and the current lists
            // re-inserted, so a group or filter left out of the value object is dropped. Each
            // delete must run before its insert, or the old rows would remain next to the new
            // ones.
            deleteGroups(conn, template.getTemplateId());
            insertUserGroups(conn, template);
            deleteIpFilters(conn, template.getTemplateId());
            insertIpFilters(conn, template);
        } catch (SQLException sqlex) {
            // Same split as insert: constraint violations become DataIntegrityException, other SQL
            // errors DAOException.
            if (RDBMSDataSource.isDataIntegrityException(sqlex)) {
                throw new DataIntegrityException(sqlex);
            }
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns the filter entries of one template, each wrapped in a CustomString; no rows gives an
     * empty list, and the query has no order by.
     */
    private List<CustomString> getIpFilterEntries(Connection conn, WebUserTemplateVO template) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select entry_def from dpa_web_user_template_ip_fltr where template_id=?");
            stmt.setInt(1, template.getTemplateId());

            ResultSet rs = stmt.executeQuery();

            List<CustomString> listIpFilterEntries = new ArrayList<>();

            while (rs.next()) {
                CustomString cs = new CustomString();
                cs.setValue(rs.getString(1));
                listIpFilterEntries.add(cs);
            }

            return listIpFilterEntries;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns the method name for the template's login method id, or null when no such method row
     * exists. Borrows its own connection and returns it with the statement in the finally block.
     */
    private String getLoginMethodName(WebUserTemplateVO template) throws DAOException {
        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            conn = RDBMSDataSource.getConnection();

            stmt = conn.prepareStatement("select method_name from dpa_login_method where method_id=?");
            stmt.setInt(1, template.getLoginMethod());
            ResultSet rs = stmt.executeQuery();

            String loginMethodName = null;
            // Reads every row and keeps the last; with a single matching row this is simply that
            // row's name.
            while (rs.next()) {
                loginMethodName = rs.getString(1);
            }

            return loginMethodName;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.close(conn, stmt);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebUserTemplateDAO#getGroups(java.sql.Connection, com.evtenia.dpa.dao.WebUserTemplateVO)
     */
    public List<WebGroupVO> getGroups(Connection conn, WebUserTemplateVO template) throws DAOException {
        // Lists the groups linked to a template, joined with their full group rows and sorted by
        // lower-case group name. Link rows without a matching group row are dropped by the join,
        // and a template without groups gives an empty list.
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select a.group_id, b.group_name, b.group_desc, b.service_permissions, b.change_password_permission,"
                    + " b.secure_mail_permission, b.invite_user_permission, b.view_activity_permission, b.login_method_id, b.ldap_group_dn, b.go_drive_permission,"
                    + " b.gd_access, b.secure_folder_permission, b.gd_limit_space, b.gd_disk_quota, b.gd_disk_quota_unit, b.domain_id,"
                    + " b.secure_form_permission, b.gd_link_permission"
                    + " from dpa_web_user_template_group a, dpa_web_group b where a.template_id=? and a.group_id=b.group_id order by b.group_name_lc");
            stmt.setInt(1, template.getTemplateId());

            ResultSet rs = stmt.executeQuery();

            List<WebGroupVO> listUserGroup = new ArrayList<>();

            while (rs.next()) {
                // Reset per row; the 19 columns are read in select order, from a.group_id at 1 to
                // b.gd_link_permission at 19.
                int position = 0;

                WebGroupVO group = new WebGroupVO();
                group.setId(rs.getInt(++position));
                group.setName(rs.getString(++position));
                group.setDescription(rs.getString(++position));
                group.setServicePermissions(rs.getInt(++position));
                group.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
                group.setSecureMailPermissions(rs.getInt(++position));
                group.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
                group.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
                group.setLoginMethodID(rs.getInt(++position));
                group.setLdapGroupDN(rs.getString(++position));
                group.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
                // Unlike the template's own gd_access, the group keeps the raw code string here
                // instead of a parsed access type.
                group.setGoDriveAccessTypeCode(rs.getString(++position));
                group.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
                group.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++position)));
                group.setGoDriveDiskSpace(rs.getInt(++position));
                group.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++position)));
                // The domain is resolved through DomainWorker, as for templates.
                group.setDomain(DomainWorker.getDomain(rs.getInt(++position)));
                group.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));
                group.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++position)));

                listUserGroup.add(group);
            }

            return listUserGroup;
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Adds one link row per group in the template, using the template's current id. A null group
     * list counts as empty, and groups are not de-duplicated here, so a repeated group is inserted
     * twice.
     */
    private void insertUserGroups(Connection conn, WebUserTemplateVO template) throws DAOException {
        PreparedStatement stmt = null;

        List<WebGroupVO> listUserGroup = template.getGroups();

        // Replacing null with an empty list lets the loop below run without a separate null check;
        // the statement is still prepared when there are no groups.
        if (listUserGroup == null) {
            listUserGroup = new ArrayList<>(1);
        }

        try {
            stmt = conn.prepareStatement("insert into dpa_web_user_template_group(template_id, group_id) values(?, ?)");

            for (WebGroupVO userGroup : listUserGroup) {
                stmt.setInt(1, template.getTemplateId());
                stmt.setInt(2, userGroup.getId());

                stmt.executeUpdate();
            }
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Writes the template's IP filter entries, skipping empty values and repeats; a null list
     * means no entries are written.
     */
    private void insertIpFilters(Connection conn, WebUserTemplateVO template) throws DAOException {
        PreparedStatement stmt = null;

        List<CustomString> listIpFilterEntries = template.getIpFilterEntries();
        // A LinkedHashSet removes duplicates while keeping first-seen order, so entries A, empty,
        // A, B give two inserts, A then B.
        Set<String> ipFilterEntries = new LinkedHashSet<>();

        if (listIpFilterEntries != null) {
            for (CustomString entry : listIpFilterEntries) {
                // Entries whose value is empty by StringUtilities.isEmpty are skipped so no blank
                // filter row is stored.
                if (StringUtilities.isEmpty(entry.getValue())) {
                    continue;
                }

                ipFilterEntries.add(entry.getValue());
            }
        }

        int templateId = template.getTemplateId();

        try {
            stmt = conn.prepareStatement("insert into dpa_web_user_template_ip_fltr (template_id, entry_def) values (?, ?)");

            for (String entryDef : ipFilterEntries) {
                int position = 0;
                stmt.setInt(++position, templateId);
                stmt.setString(++position, entryDef);

                stmt.executeUpdate();
            }
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every IP filter entry of the template; used by update before re-inserting the
     * current list. Deleting none is not an error.
     */
    private void deleteIpFilters(Connection conn, int templateId) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_web_user_template_ip_fltr where template_id=?");
            stmt.setInt(1, templateId);

            stmt.executeUpdate();
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every group link of the template; the groups themselves stay in dpa_web_group.
     */
    private void deleteGroups(Connection conn, int templateId) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_web_user_template_group where template_id=?");
            stmt.setInt(1, templateId);

            stmt.executeUpdate();
        } catch (SQLException sqlex) {
            throw new DAOException(sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Deletes the template's virtual-file rows, found through the link table; the link rows in
     * dpa_virtual_file_template are not deleted here. SQLException is not wrapped and passes to
     * the caller's catch.
     */
    private void deleteVirtualFiles(Connection conn, int templateId) throws DAOException, SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("delete from dpa_virtual_file where vf_id in (select vf_id from dpa_virtual_file_template where template_id=?)");
            stmt.setInt(1, templateId);

            stmt.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Inserts an entry and, depth first, all its descendants, linking each to the template. Every
     * entry receives a new sequence id, and each child's parentId is set to its parent's new id
     * before it is written. For a root that gets id 10 with children that get 11 and 12, both
     * children are stored with parent 10. The entry must be non-null, as must its type and quota
     * option and unit.
     */
    public void insertVirtualFiles(Connection conn, WebUserTemplateVO template, VirtualFileVO entry) throws DAOException {
        PreparedStatement stmt = null;
        int pos;

        try {
            stmt = conn.prepareStatement("insert into dpa_virtual_file(vf_id, vf_parent_id, vf_alias, vf_path,"
                    + " vf_desc, vf_type, vf_file_permissions,\t"
                    + "vf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit)"
                    + " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            pos = 0;
            // The id is set on the entry before the insert runs, so a failed insert still leaves
            // the new id in the caller's object.
            int id = RDBMSDataSource.getNextIntForSequence("dpa_virtual_file");
            entry.setId(id);
            stmt.setInt(++pos, id);
            stmt.setInt(++pos, entry.getParentId());
            stmt.setString(++pos, entry.getAlias());
            stmt.setString(++pos, entry.getPath());
            stmt.setString(++pos, entry.getDescription());
            stmt.setString(++pos, entry.getType().getCode());
            stmt.setInt(++pos, entry.getFilePermissions());
            stmt.setInt(++pos, entry.getFolderPermissions());

            stmt.setString(++pos, RDBMSUtilities.getBooleanAsString(entry.isApplyToSubfolders()));
            stmt.setString(++pos, entry.getDiskQuotaOption().getCode());
            stmt.setInt(++pos, entry.getDiskQuotaSize());
            stmt.setString(++pos, entry.getDiskQuotaUnit().getCode());

            stmt.executeUpdate();

            // The link row is written right after its entry, so each entry is linked before any of
            // its children are inserted.
            insertVirtualFileTemplate(conn, template, entry);

            if (entry.getChildren() != null) {
                for (VirtualFileVO children : entry.getChildren()) {
                    // Overwrites whatever parent id the child carried, so the stored tree always
                    // follows the object nesting, not the old ids.
                    children.setParentId(id);
                    insertVirtualFiles(conn, template, children);
                }
            }
        } catch (SQLException sqlex) {
            // Only SQLException from this level is wrapped; a DAOException from a nested call
            // passes through unchanged.
            throw new DAOException(sqlex.getMessage(), sqlex);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Writes the link between the template's id and the entry's id; both ids must already be set.
     * SQLException is passed on to the caller.
     */
    private void insertVirtualFileTemplate(Connection conn, WebUserTemplateVO template, VirtualFileVO entry) throws DAOException, SQLException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("insert into dpa_virtual_file_template(template_id, vf_id) values(?, ?)");
            stmt.setInt(1, template.getTemplateId());
            stmt.setInt(2, entry.getId());
            stmt.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Loads all virtual-file rows linked to the template and returns them as one tree under the
     * root entry. Throws NoDataFoundException when there are none, and returns null when rows
     * exist but none has parent -1.
     */
    public VirtualFileVO getVirtualFiles(Connection conn, WebUserTemplateVO template) throws DAOException, SQLException {
        PreparedStatement stmt = null;
        String query = "select vf.vf_id, vf_parent_id, vf_alias, vf_path,"
                + " vf_desc, vf_type, vf_file_permissions,\t"
                + "vf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit from dpa_virtual_file vf"
                + " inner join dpa_virtual_file_template vft on vf.vf_id=vft.vf_id where vft.template_id=?";
        try {
            stmt = conn.prepareStatement(query);
            int pos = 0;
            stmt.setInt(++pos, template.getTemplateId());

            ResultSet rs = stmt.executeQuery();
            // The first next() both checks for rows and positions on the first one, so the list is
            // filled with a do-while.
            if (!rs.next()) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            List<VirtualFileVO> files = new ArrayList<>();
            // Builds a flat list first; parent links are resolved only afterwards, so the row
            // order from the database does not matter.
            do {
                pos = 0;
                VirtualFileVO file = new VirtualFileVO();
                file.setId(rs.getInt(++pos));
                file.setParentId(rs.getInt(++pos));
                file.setAlias(rs.getString(++pos));
                file.setPath(rs.getString(++pos));
                file.setDescription(rs.getString(++pos));
                file.setType(VirtualFileVO.VirtualFileType.parse(rs.getString(++pos)));
                file.setFilePermissions(rs.getInt(++pos));
                file.setFolderPermissions(rs.getInt(++pos));
                file.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(++pos)));
                file.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++pos)));
                file.setDiskQuotaSize(rs.getInt(++pos));
                file.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(++pos)));
                files.add(file);
            } while (rs.next());

            // the root entry is the one without a parent
            return getVirtualFile(files, -1);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns the first entry whose parent id matches and attaches its subtree; with several roots
     * only the first found is returned, and null means no entry has that parent id.
     */
    private VirtualFileVO getVirtualFile(List<VirtualFileVO> files, int parentId) {
        for (VirtualFileVO f : files) {
            if (f.getParentId() == parentId) {
                f.setChildren(getVirtualFileChildren(files, f));
                return f;
            }
        }
        return null;
    }

    /**
     * Collects every entry whose parent is the given one and builds each child's subtree
     * recursively, so the whole tree is attached in one call. The parent ids must form a tree: an
     * entry that is, through its parents, its own ancestor would recurse without end.
     */
    private List<VirtualFileVO> getVirtualFileChildren(List<VirtualFileVO> files, VirtualFileVO file) {
        List<VirtualFileVO> children = new ArrayList<>();
        for (VirtualFileVO f : files) {
            // Scans the whole list for every node, so child order follows the order in which the
            // database returned the rows.
            if (f.getParentId() == file.getId()) {
                f.setChildren(getVirtualFileChildren(files, f));
                children.add(f);
            }
        }
        return children;
    }

}
