package com.evtenia.dpa.dao.rdbms;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.commons.net.CIDR;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.virtualfiles.VirtualFileWorker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Data access for web users over the relational store. Methods that take a Connection use the
 * caller's connection and close only their own statements, so commit and rollback stay with the
 * caller. Methods without one open and close their own connection.
 */
@Deprecated
public class WebUserDAOImpl implements WebUserDAO {

    /**
     * Stores a new password hash for the user and records it in the password history on the same
     * connection, so both writes commit or roll back together.
     */
    @Override
    public void resetCredentials(Connection connection, WebUserVO oVO)
            throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("update dpa_web_user set user_pass=?,"
                    + " force_pwd_change=?, modified_by=lower(?), modified_on=current_timestamp,"
                    + " pwd_changed_on=current_timestamp, user_pass_alg=?"
                    + " where user_id=?");
            // The algorithm is read once and used both to hash the password and as the stored
            // user_pass_alg code. The stored code must match the algorithm that made the hash, or
            // later checks against this hash will use the wrong algorithm.
            PasswordHashAlgorithm alg = SystemInfo.getPasswordHashAlgorithm();
            String passwordHash = PasswordHashFactory.getPasswordHash(alg, SystemInfo.getProviderName()).hash(oVO.getPassword());
            int index = 0;
            ps.setString(++index, passwordHash);
            ps.setString(++index, RDBMSUtilities.getBooleanAsString(oVO.isForcePasswordChange()));
            ps.setString(++index, oVO.getModifiedBy());
            ps.setInt(++index, alg.getCode());
            ps.setInt(++index, oVO.getId());
            ps.executeUpdate();
            // The history row gets the same hash and algorithm that were just written to
            // dpa_web_user. Its failures surface through this method's exception handling.
            DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserPasswordHistoryDAO()
                    .insert(connection, oVO.getId(), passwordHash, alg);
        } catch (SQLException se) {
            // Constraint violations become DataIntegrityException so callers can tell them apart
            // from other database failures. Every other SQLException becomes a plain DAOException.
            if (RDBMSDataSource.isDataIntegrityException(se)) {
                throw new DataIntegrityException(se);
            }
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Replaces only the hash and its algorithm code. Audit columns and pwd_changed_on are left
     * alone, and no history row is written. This runs on its own connection, outside any caller
     * transaction.
     */
    @Override
    public void updatePasswordHash(int userId, String passwordHash, PasswordHashAlgorithm alg) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("update dpa_web_user set user_pass=?"
                    + ", user_pass_alg=? where user_id=?");
            ps.setString(1, passwordHash);
            ps.setInt(2, alg.getCode());
            ps.setInt(3, userId);
            ps.executeUpdate();
        } catch (Throwable thw) {
            throw new DAOException(thw.getMessage(), thw);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }

    private List<WebGroupVO> getGroups(Connection connection, WebUserVO oVO, int domainId)
            throws DAOException {
        return com.evtenia.ga.data.db.webuser.WebUserDAO.getWebUserGroups(connection, oVO, domainId);
    }

    @Override
    public Set<CIDR> getCIDREntries(WebUserVO oVO) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            return com.evtenia.ga.data.db.webuser.WebUserDAO.getCIDREntries(connection, oVO.getId());
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * The user_id argument is the name of the approving account, not the approved user. It is
     * written in lower case to both modified_by and approved_by. The row is picked by oVO's
     * numeric id. Approval also sets enabled to '1'.
     */
    @Override
    public void approveWebUser(Connection connection, WebUserVO oVO, String user_id)
            throws DAOException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("update dpa_web_user set enabled='1', approved='1',"
                    + " modified_by=lower(?), modified_on=current_timestamp,"
                    + " approved_by=lower(?), approved_on=current_timestamp"
                    + " where user_id=?");
            int index = 0;
            // The approver name fills two placeholders: modified_by first, then approved_by.
            ps.setString(++index, user_id);
            ps.setString(++index, user_id);
            ps.setInt(++index, oVO.getId());
            ps.executeUpdate();
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }

    }

    /**
     * Updates only name, organization and phone. Empty values are stored through
     * getEmptyStringAsSpace rather than as empty strings. The profile cache is refreshed only
     * after the update has run without error.
     */
    @Override
    public void updateProfile(WebUserVO oVO) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("update dpa_web_user"
                    + " set user_fname=?, user_lname=?, user_org=?, user_phone=?"
                    + " where user_id=?");
            int index = 0;
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(oVO.getFirstName()));
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(oVO.getLastName()));
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(oVO.getOrganization()));
            // The phone is trimmed first and then cut to the column's maximum length, so an
            // overlong value is truncated instead of rejected. With a maximum of 20, a
            // 25-character number keeps its first 20 characters.
            String phone = oVO.getPhone().trim();
            int iMaxLength = WebUserDataDefinition.getInstance().COLUMN_PHONE.getMaxLength();
            if (phone.length() > iMaxLength) {
                phone = phone.substring(0, iMaxLength);
            }
            ps.setString(++index, RDBMSUtilities.getEmptyStringAsSpace(phone));
            ps.setInt(++index, oVO.getId());
            ps.executeUpdate();
            // The cache refresh runs before the connection is closed. If it throws, the error is
            // reported as a DAOException even though the update has already executed.
            SystemWorkerDispatcher.updateWebProfileCache(oVO);
        } catch (Throwable thw) {
            throw new DAOException(thw);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }

    /**
     * Looks up a user by name without regard to case, through the user_name_lc column. Returns
     * only id, name, domain and groups. Throws NoDataFoundException when no row matches. Only the
     * first matching row is used.
     */
    @Override
    public WebUserVO getWebUserGroups(String strUserName) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("select user_id, user_name, domain_id"
                    + " from dpa_web_user where user_name_lc=lower(?)");
            ps.setString(1, strUserName);
            ResultSet rs = ps.executeQuery();
            int nIndex;
            if (rs.next() == false) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            nIndex = 0;
            WebUserVO oVO = new WebUserVO();
            oVO.setId(rs.getInt(++nIndex));
            oVO.setName(rs.getString(++nIndex));
            // The domain must be set before the groups are loaded, because the group lookup takes
            // the domain id from it.
            oVO.setDomain(DomainWorker.getDomain(rs.getInt(++nIndex)));
            oVO.setGroups(getGroups(connection, oVO, oVO.getDomain().getId()));
            return oVO;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }

    @Override
    public void validate(WebUserVO oVO) throws ValidationException {
        validate(oVO, true);
    }

    /**
     * Checks each column value against its data definition and gathers problems in
     * alChildExceptions rather than stopping at the first one. The user name labels every message.
     */
    @Override
    public void validate(WebUserVO oVO, boolean throwException) throws ValidationException {
        ArrayList alChildExceptions = new ArrayList();
        WebUserDataDefinition oDD = WebUserDataDefinition.getInstance();
        String strErpPropertyName = oVO.getName();
        RDBMSUtilities.validateColumn(oDD.COLUMN_USER_NAME,
                oVO.getName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_PASSWORD,
                oVO.getPassword(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_FIRST_NAME,
                oVO.getFirstName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LAST_NAME,
                oVO.getLastName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_EMAIL,
                oVO.getEmail(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_PHONE,
                oVO.getPhone(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_DESCRIPTION,
                oVO.getDescription(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_ORGANIZATION,
                oVO.getOrganization(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_APPROVED_BY,
                oVO.getApprovedBy(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_CERTIFICATE_KEY_LOCATION,
                oVO.getCertificateKeyLocationCode(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_CERTIFICATE_KEY_VAULT_NAME,
                oVO.getCertificateKeyVaultName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_FTPES_FINGERPRINT,
                oVO.getFtpesFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_FTPS_FINGERPRINT,
                oVO.getFtpsFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_FINGERPRINT,
                oVO.getAs2Fingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_HTTPS_FINGERPRINT,
                oVO.getHttpsFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GOFAST_FINGERPRINT,
                oVO.getGoFastFingerprint(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GFTPES_AUTHORIZATION_TYPE,
                oVO.getGftpesAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GFTPS_AUTHORIZATION_TYPE,
                oVO.getGftpsAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GAS2_AUTHORIZATION_TYPE,
                oVO.getGas2AuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GHTTPS_AUTHORIZATION_TYPE,
                oVO.getGhttpsAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GSFTP_AUTHORIZATION_TYPE,
                oVO.getGsftpAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_GOFAST_AUTHORIZATION_TYPE,
                oVO.getGoFastAuthType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_ID,
                oVO.getAs2Id(),
                strErpPropertyName, alChildExceptions);
        // The AS2 signature key location must be non-null here, because its code is read directly.
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_KEY_LOCATION,
                oVO.getAs2SignatureKeyLocation().getCode(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_KEY_VAULT_NAME,
                oVO.getAs2SignatureKeyVaultName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_KEY_NAME,
                oVO.getAs2SignatureKeyName(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_SIGNATURE_ALIAS,
                oVO.getAs2SignatureAlias(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_UPLOAD_DIRECTORY,
                oVO.getAs2UploadDir(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_IP_FILTER_TYPE,
                oVO.getIpFilterType(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_INACTIVE_DAYS,
                oVO.getInactiveDays(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_MAX_SESSIONS,
                oVO.getMaxSessions(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_MDN_APPROVAL,
                oVO.getAs2MdnApprovalAutomatic(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_REQUIRE_ENCRYPTION,
                oVO.getAs2RequireEncryption(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_REQUIRE_SIGNATURE,
                oVO.getAs2RequireSignature(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_REQUIRE_AUTHENTICATION,
                oVO.getAs2RequireAuthentication(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_WHEN_FILE_EXISTS,
                oVO.getAs2WhenFileExist(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_TIME,
                oVO.getLimitTime(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_TIME_START,
                oVO.getLimitTimeStart(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_TIME_END,
                oVO.getLimitTimeEnd(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_DAYS,
                oVO.getLimitDays(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_LIMIT_DAYS_OF_WEEK,
                oVO.getLimitDaysOfWeek(),
                strErpPropertyName, alChildExceptions);
        RDBMSUtilities.validateColumn(oDD.COLUMN_AS2_MDN_SIGNATURE_ALGORITHM_FORMAT,
                oVO.getAs2MDNSignatureAlgorithmFormatCode(),
                strErpPropertyName, alChildExceptions);

        RDBMSUtilities.validateAttributeNotNull(oVO.getLoginMethodName(),
                WebUserDAOImpl.getBundleString("column.loginMethodName"),
                strErpPropertyName, alChildExceptions);
        // A missing home directory is reported as a validation problem. Its path is checked only
        // when the directory exists, so a null home cannot cause a null dereference. The path is
        // limited to 256 characters, and the true argument is passed on to validateString.
        VirtualFileVO oHome = oVO.getHomeDirectory();
        RDBMSUtilities.validateAttributeNotNull(oHome,
                WebUserDAOImpl.getBundleString("column.homeDirectory"),
                strErpPropertyName, alChildExceptions);
        if (oHome != null) {
            RDBMSUtilities.validateString(oHome.getPath(),
                    WebUserDAOImpl.getBundleString("column.homeDirectory"),
                    strErpPropertyName,
                    256, true, alChildExceptions);
        }
    }

    /**
     * Loads the user's virtual file tree and sets it as the home directory on the same object it
     * returns.
     */
    @Override
    public WebUserVO getWebUserFileSystem(WebUserVO oVO) throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();
            oVO.setHomeDirectory(VirtualFileWorker.getVirtualFiles(connection, oVO, false));
            return oVO;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Deletes every virtual file linked to the user through dpa_virtual_file_user. The
     * SQLException is passed up unwrapped so callers can handle it inside their own transaction.
     */
    @Override
    public void deleteVirtualFiles(Connection connection, int userId)
            throws DAOException, SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("delete from dpa_virtual_file where vf_id in"
                    + " (select vf_id from dpa_virtual_file_user where user_id=?)");
            ps.setInt(1, userId);
            ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Removes all registration request rows for the user. prepareStatement is called outside the
     * try, because there is nothing to close if it fails.
     */
    private void deleteRegistrationTokens(Connection connection, int userId)
            throws SQLException {
        PreparedStatement ps = connection.prepareStatement("delete from dpa_wu_reg_req where user_id=?");
        try {
            ps.setInt(1, userId);
            ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Inserts the file and its whole subtree, linking each node to userId. Each id comes from the
     * sequence and is set on the object before the children are handled, so every child's parent
     * id refers to a row that already exists. The returned list is in depth-first pre-order, with
     * the parent before its descendants.
     */
    @Override
    public List<VirtualFileVO> insertVirtualFiles(Connection connection, int userId,
            VirtualFileVO vfVO) throws DAOException {
        PreparedStatement ps = null;
        List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
        try {
            ps = connection.prepareStatement(""
                    + "insert into dpa_virtual_file(vf_id, vf_parent_id, vf_alias, vf_path, vf_desc,"
                    + " vf_type, vf_file_permissions,"
                    + "\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option,"
                    + " vf_disk_quota_size, vf_disk_quota_unit"
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            int index = 0;
            // The id is drawn from the sequence rather than generated by the database, so it is
            // known before the insert and can be written back into vfVO.
            int nId = RDBMSDataSource.getNextIntForSequence("dpa_virtual_file");
            vfVO.setId(nId);
            ps.setInt(++index, nId);
            ps.setInt(++index, vfVO.getParentId());
            ps.setString(++index, vfVO.getAlias());
            ps.setString(++index, vfVO.getPath());
            ps.setString(++index, vfVO.getDescription());
            ps.setString(++index, vfVO.getType().getCode());
            ps.setInt(++index, vfVO.getFilePermissions());
            ps.setInt(++index, vfVO.getFolderPermissions());
            ps.setString(++index, RDBMSUtilities.getBooleanAsString(vfVO.isApplyToSubfolders()));
            ps.setString(++index, vfVO.getDiskQuotaOption().getCode());
            ps.setInt(++index, vfVO.getDiskQuotaSize());
            ps.setString(++index, vfVO.getDiskQuotaUnit().getCode());
            ps.executeUpdate();
            insertVirtualFileUser(connection, userId, vfVO);
            list.add(vfVO);
            if (vfVO.getChildren() != null) {
                for (VirtualFileVO oChildVO : vfVO.getChildren()) {
                    // The parent id is overwritten here, so any parent id the child already
                    // carried is discarded.
                    oChildVO.setParentId(nId);
                    list.addAll(insertVirtualFiles(connection, userId, oChildVO));
                }
            }
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
        return list;
    }

    /**
     * Same tree insert as the userId overload. When oWebUserVO is null the rows are still
     * inserted, but no user links are written and the returned list stays empty. The null user is
     * passed down, so the whole subtree behaves the same way.
     */
    @Override
    public List<VirtualFileVO> insertVirtualFiles(Connection connection, WebUserVO oWebUserVO,
            VirtualFileVO vfVO) throws DAOException {
        PreparedStatement ps = null;
        List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
        try {
            ps = connection.prepareStatement(""
                    + "insert into dpa_virtual_file(vf_id, vf_parent_id, vf_alias,"
                    + " vf_path, vf_desc, vf_type, vf_file_permissions,"
                    + "\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option,"
                    + " vf_disk_quota_size, vf_disk_quota_unit"
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            int index = 0;
            int nId = RDBMSDataSource.getNextIntForSequence("dpa_virtual_file");
            vfVO.setId(nId);
            ps.setInt(++index, nId);
            ps.setInt(++index, vfVO.getParentId());
            ps.setString(++index, vfVO.getAlias());
            ps.setString(++index, vfVO.getPath());
            ps.setString(++index, vfVO.getDescription());
            ps.setString(++index, vfVO.getType().getCode());
            ps.setInt(++index, vfVO.getFilePermissions());
            ps.setInt(++index, vfVO.getFolderPermissions());
            ps.setString(++index, RDBMSUtilities.getBooleanAsString(vfVO.isApplyToSubfolders()));
            ps.setString(++index, vfVO.getDiskQuotaOption().getCode());
            ps.setInt(++index, vfVO.getDiskQuotaSize());
            ps.setString(++index, vfVO.getDiskQuotaUnit().getCode());
            ps.executeUpdate();
            if (oWebUserVO != null) {
                insertVirtualFileUser(connection, oWebUserVO.getId(), vfVO);
                list.add(vfVO);
            }
            if (vfVO.getChildren() != null) {
                for (VirtualFileVO oChildVO : vfVO.getChildren()) {
                    oChildVO.setParentId(nId);
                    list.addAll(insertVirtualFiles(connection, oWebUserVO, oChildVO));
                }
            }
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
        return list;
    }

    /**
     * Links one virtual file to one user. vfVO must already hold its sequence-assigned id.
     */
    private void insertVirtualFileUser(Connection connection, int userId, VirtualFileVO vfVO)
            throws DAOException, SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement("insert into dpa_virtual_file_user"
                    + "(user_id, vf_id) values(?, ?)");
            ps.setInt(1, userId);
            ps.setInt(2, vfVO.getId());
            ps.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }

    /**
     * Returns the user name for an id, or throws NoDataFoundException when there is no such user.
     */
    @Override
    public String getWebUserUserName(int userId) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("select user_name from dpa_web_user where user_id=?");
            ps.setInt(1, userId);
            ResultSet rs = ps.executeQuery();
            if (rs.next() == false) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            return rs.getString(1);
        } catch (SQLException se) {
            throw new DAOException(se.getMessage(), se);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }

    @Override
    public List<WebUserVO> getWebUsersByEmail(String strEmail) throws DAOException {
        Connection connection = null;
        PreparedStatement ps = null;
        try {
            connection = RDBMSDataSource.getConnection();
            ps = connection.prepareStatement("select user_id, user_name"
                    + " from dpa_web_user where lower(user_email)=lower(?)");
            ps.setString(1, strEmail);
            ResultSet rs = ps.executeQuery();
            List<WebUserVO> list;
            int nIndex;
            if (rs.next() == false) {
                throw new NoDataFoundException("No Record(s) Found");
            }
            list = new ArrayList<WebUserVO>(25);
            // The first row has already been read by the emptiness check, so do-while is used to
            // keep it.
            do {
                nIndex = 0;
                WebUserVO oVO = new WebUserVO();
                oVO.setId(rs.getInt(++nIndex));
                oVO.setName(rs.getString(++nIndex));
                oVO.setEmail(strEmail);
                list.add(oVO);
            } while (rs.next());
            return list;
        } catch (SQLException se) {
            throw new DAOException(se);
        } finally {
            RDBMSDataSource.close(connection, ps);
        }
    }

}
