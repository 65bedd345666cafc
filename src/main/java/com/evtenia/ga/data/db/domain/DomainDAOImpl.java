/*
 * Reads and writes domains over a caller-supplied Connection, covering dpa_domain and the rows
 * that hang off it in dpa_domain_setting, dpa_domain_folder and the user, group and partner link
 * tables. getDomains fills each DomainVO from dpa_domain and then runs separate queries for its
 * folders and its settings. insertDomain and updateDomain write the dpa_domain row first and then
 * the seven named settings as one batch. deleteDomain clears dependent rows before the domain row.
 * No method commits or rolls back, so a multi-statement operation is atomic only inside the
 * caller's transaction.
 */
package com.evtenia.ga.data.db.domain;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DomainDAOImpl {

    /**
     * Setting names used as setting_name keys in dpa_domain_setting; reads match them by exact
     * string, so renaming one leaves existing rows unread.
     */
    private static final String WEB_DOCS_DIR = "services.webDocsDir";
    private static final String EXPIRE_WEB_DOCS_FILES = "services.expireWebDocsFiles";
    private static final String EXPIRE_WEB_DOCS_FILES_AFTER_DAYS = "services.expireWebDocsFilesAfterDays";

    private static final String DATA_PROJECTS_DIR = "data.projectsDirectory";
    private static final String DATA_WORKSPACE_DIR = "data.workspaceDirectory";
    private static final String ALLOW_NATIVE_COMMAND_ACCESS = "access.allowExecuteNativeCommand";
    private static final String SITE_URL = "ghttps.siteUrl";

    /**
     * Loads every domain ordered by created_on. Columns are read by position through the ++idx
     * counter, so the select list and the setter sequence must stay in the same order. For each
     * row two more queries run on the same connection while the outer ResultSet is still open, one
     * for folders and one for settings, so N domains cost 1 + 2N queries.
     */
    protected static List<DomainVO> getDomains(Connection conn) throws DAOException {
        Statement stmt = null;

        try {
            stmt = conn.createStatement();

            ResultSet res = stmt.executeQuery("select domain_id, domain_name, domain_desc, "
                    + "created_by, created_on, modified_by, modified_on, restrict_folders, "
		      + "root_cat, enabled, allow_file_based_keys, default_kms_vault from dpa_domain order by created_on");
            List<DomainVO> domains = new ArrayList<>(25);

            while (res.next()) {
                // Reset per row so the first ++idx reads column 1.
                int idx = 0;

                DomainVO d = new DomainVO();

                d.setId(res.getInt(++idx));
                d.setName(res.getString(++idx));
                d.setDescription(res.getString(++idx));
                d.setCreatedBy(res.getString(++idx));
                d.setCreatedOn(res.getTimestamp(++idx));
                d.setModifiedBy(res.getString(++idx));
                d.setModifiedOn(res.getTimestamp(++idx));
                // Flag columns are stored as strings and turned into booleans by
                // RDBMSUtilities.getStringAsBoolean, the read side of the getBooleanAsString calls
                // used on write.
                d.setRestrictFolders(RDBMSUtilities.getStringAsBoolean(res.getString(++idx)));
                d.setRootCategory(res.getInt(++idx));
		  d.setEnabled(RDBMSUtilities.getStringAsBoolean(res.getString(++idx)));
		  d.setFileBasedKeysAllowed(RDBMSUtilities.getStringAsBoolean(res.getString(++idx)));
		  d.setDefaultKeyVault(res.getString(++idx));
                d.setFolders(getDomainFolders(conn, d.getId()));
                // Fills setting fields on d in place. A setting with no row keeps the DomainVO's
                // own default.
                getDomainSettings(conn, d);
                domains.add(d);
            }

            return domains;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Same count as DomainDAO.getEnabledDomainCount, but it returns 0 instead of throwing when no
     * row comes back.
     */
    protected static int getEnabledDomainCount(Connection conn) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select count(*) from dpa_domain"
                    + " where enabled='1'");

            int i = 0;
            ResultSet res = stmt.executeQuery();

            if (res.next()) {
                i = res.getInt(1);
            }

            return i;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Maps each setting row onto the DomainVO by its name. Names not listed are ignored. It
     * catches Exception rather than SQLException, so a parse failure below also surfaces as
     * DAOException.
     */
    private static void getDomainSettings(Connection conn, DomainVO vo) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select setting_name, setting_value from "
                    + "dpa_domain_setting where domain_id=?");
            stmt.setInt(1, vo.getId());

            ResultSet res = stmt.executeQuery();

            while (res.next()) {
                int idx = 0;
                String key = res.getString(++idx);
                String value = res.getString(++idx);

                if (DATA_PROJECTS_DIR.equals(key)) {
                    vo.setProjectsDirectorySetting(value);
                } else if (DATA_WORKSPACE_DIR.equals(key)) {
                    vo.setWorkspaceDirectorySetting(value);
                }else if (WEB_DOCS_DIR.equals(key)) {
                    vo.setWebDocsSetting(value);
                } else if (EXPIRE_WEB_DOCS_FILES.equals(key)) {
                    // Both boolean settings are written as String.valueOf(boolean), "true" or
                    // "false". This one is parsed by StringUtilities.parseBoolean and the
                    // native-command one by Boolean.parseBoolean, which gives true only for "true"
                    // in any case.
                    vo.setExpireWebDocsFiles(StringUtilities.parseBoolean(value));
                } else if (EXPIRE_WEB_DOCS_FILES_AFTER_DAYS.equals(key)) {
                    // "30" becomes 30. A null or non-numeric value throws NumberFormatException,
                    // which the catch below wraps in DAOException.
                    vo.setExpireWebDocsFilesAfterDays(Integer.parseInt(value));
                } else if (ALLOW_NATIVE_COMMAND_ACCESS.equals(key)) {
                    vo.setAllowExecuteNativeCommand(Boolean.parseBoolean(value));
                } else if (SITE_URL.equals(key)) {
                    // Paired with the getEmptyStringAsSpace conversion that insertDomainSettings
                    // and updateDomainSettings apply to the site URL.
                    vo.setSiteUrl(RDBMSUtilities.getSpaceAsEmptyString(value));
                }

            }
        } catch (Exception e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns an empty list when the domain has no folder rows. Each DomainFolderVO carries the
     * domain id as stored in the row.
     */
    protected static List<DomainFolderVO> getDomainFolders(Connection conn, int domainId)
            throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select domain_id, df_path from dpa_domain_folder"
                    + " where domain_id=?");
            stmt.setInt(1, domainId);

            ResultSet res = stmt.executeQuery();
            List<DomainFolderVO> folders = new ArrayList<>(25);

            while (res.next()) {
                int idx = 0;
                DomainFolderVO f = new DomainFolderVO();

                f.setDomainId(res.getInt(++idx));
                f.setPath(res.getString(++idx));
                folders.add(f);
            }

            return folders;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * The caller supplies domain_id, since the column is bound from domain.getId(). created_on and
     * modified_on come from the database's current_timestamp, not from the DomainVO.
     * domain_name_lc holds the name lower-cased with the default locale. A null name throws
     * NullPointerException at that step, and it is not wrapped.
     */
    protected static void insertDomain(Connection conn, DomainVO domain) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("insert into dpa_domain"
                    + "(domain_id, domain_name, domain_name_lc, "
                    + "domain_desc, created_by, created_on, modified_by, modified_on, "
                    + "restrict_folders, root_cat, enabled, allow_file_based_keys, default_kms_vault) "
                    + "values(?, ?, ?, ?, ?, current_timestamp, ?, current_timestamp, ?, ?, ?, ?, ?)");

            int idx = 0;

            stmt.setInt(++idx, domain.getId());
            stmt.setString(++idx, domain.getName());
            stmt.setString(++idx, domain.getName().toLowerCase());
            stmt.setString(++idx, domain.getDescription());
            stmt.setString(++idx, domain.getCreatedBy());
            stmt.setString(++idx, domain.getModifiedBy());
            stmt.setString(++idx, RDBMSUtilities.getBooleanAsString(domain.isRestrictFolders()));
            stmt.setInt(++idx, domain.getRootCategory());
	      // Every new domain starts enabled; only updateStatus changes this flag later.
	      stmt.setString(++idx, "1");
	      stmt.setString(++idx, RDBMSUtilities.getBooleanAsString(domain.isFileBasedKeysAllowed()));
	      stmt.setString(++idx, domain.getDefaultKeyVault());
            stmt.executeUpdate();
            // Runs after the domain row is written, so if the settings batch fails the dpa_domain
            // row stays unless the caller rolls back. Its DAOException passes straight through and
            // is not mapped to DataIntegrityException.
            insertDomainSettings(conn, domain);
        } catch (SQLException e) {
            // Lets callers tell constraint violations, such as a clash on a unique key, apart from
            // other SQL failures.
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            } else {
                throw new DAOException(e);
            }
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Inserts the seven settings as one batch on one statement. The domain id is bound once at
     * parameter 1 and stays bound across addBatch, while name and value are rebound for each row.
     * Non-string values are stored as text, for example 30 becomes "30" and true becomes "true".
     */
    private static void insertDomainSettings(Connection conn, DomainVO vo) throws DAOException{
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("insert into dpa_domain_setting"
                    +"(domain_id, setting_name, setting_value) values(?,?,?)");
            stmt.setInt(1, vo.getId());


            stmt.setString(2, DATA_PROJECTS_DIR);
            stmt.setString(3, vo.getProjectsDirectorySetting());
            stmt.addBatch();

            stmt.setString(2, DATA_WORKSPACE_DIR);
            stmt.setString(3, vo.getWorkspaceDirectorySetting());
            stmt.addBatch();

            stmt.setString(2,WEB_DOCS_DIR);
            stmt.setString(3,vo.getWebDocsSetting());
            stmt.addBatch();

            stmt.setString(2, EXPIRE_WEB_DOCS_FILES);
            stmt.setString(3, String.valueOf(vo.isExpireWebDocsFiles()));
            stmt.addBatch();

            stmt.setString(2,EXPIRE_WEB_DOCS_FILES_AFTER_DAYS);
            stmt.setString(3, String.valueOf(vo.getExpireWebDocsFilesAfterDays()));
            stmt.addBatch();

            stmt.setString(2,ALLOW_NATIVE_COMMAND_ACCESS);
            stmt.setString(3, String.valueOf(vo.isAllowExecuteNativeCommand()));
            stmt.addBatch();

            stmt.setString(2, SITE_URL);
            stmt.setString(3, RDBMSUtilities.getEmptyStringAsSpace(vo.getSiteUrl()));
            stmt.addBatch();

            stmt.executeBatch();
        }catch(SQLException err){
            throw new DAOException(err);
        }finally{
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Rewrites name, lower-cased name, description, modifier, restrict-folders, file-based-keys
     * and key vault. It leaves enabled, root_cat and the created_* columns alone. domain_id is
     * bound last because it is the final placeholder, in the WHERE clause.
     */
    protected static void updateDomain(Connection conn, DomainVO domain) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("update dpa_domain"
                    + " set domain_name=?, domain_name_lc=?, domain_desc=?, "
                    + "modified_by=?, modified_on=current_timestamp, restrict_folders=?,allow_file_based_keys=?, default_kms_vault=? "
                    + " where domain_id=?");

            int idx = 0;

            stmt.setString(++idx, domain.getName());
            stmt.setString(++idx, domain.getName().toLowerCase());
            stmt.setString(++idx, domain.getDescription());
            stmt.setString(++idx, domain.getModifiedBy());
            stmt.setString(++idx, RDBMSUtilities.getBooleanAsString(domain.isRestrictFolders()));
            stmt.setString(++idx, RDBMSUtilities.getBooleanAsString(domain.isFileBasedKeysAllowed()));
            stmt.setString(++idx, domain.getDefaultKeyVault());
            stmt.setInt(++idx, domain.getId());
            stmt.executeUpdate();
            // Only changes settings whose rows already exist. Because nothing is inserted here, a
            // setting with no row stays absent after the update.
            updateDomainSettings(conn,domain);
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            } else {
                throw new DAOException(e);
            }
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Parameters follow the SQL placeholders, not the order of the calls: 1 is the value, 2 is the
     * setting name and 3 is the domain id. The domain id is bound once for the whole batch.
     */
    private static void updateDomainSettings(Connection conn,DomainVO vo) throws DAOException{
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("update " +
                    "dpa_domain_setting" +
                    " set setting_value=? where setting_name=? and domain_id=?");
            stmt.setInt(3, vo.getId());


            stmt.setString(2, DATA_PROJECTS_DIR);
            stmt.setString(1, vo.getProjectsDirectorySetting());
            stmt.addBatch();

            stmt.setString(2, DATA_WORKSPACE_DIR);
            stmt.setString(1, vo.getWorkspaceDirectorySetting());
            stmt.addBatch();

            stmt.setString(2,WEB_DOCS_DIR);
            stmt.setString(1,vo.getWebDocsSetting());
            stmt.addBatch();

            stmt.setString(2, EXPIRE_WEB_DOCS_FILES);
            stmt.setString(1, String.valueOf(vo.isExpireWebDocsFiles()));
            stmt.addBatch();

            stmt.setString(2,EXPIRE_WEB_DOCS_FILES_AFTER_DAYS);
            stmt.setString(1,String.valueOf(vo.getExpireWebDocsFilesAfterDays()));
            stmt.addBatch();

            stmt.setString(2,ALLOW_NATIVE_COMMAND_ACCESS);
            stmt.setString(1, String.valueOf(vo.isAllowExecuteNativeCommand()));
            stmt.addBatch();

            stmt.setString(2, SITE_URL);
            stmt.setString(1, RDBMSUtilities.getEmptyStringAsSpace(vo.getSiteUrl()));
            stmt.addBatch();

            stmt.executeBatch();
        }catch(SQLException err){
            throw new DAOException(err);
        }finally{
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes all setting rows of the domain. deleteDomain is the only caller in this class.
     */
    private static void deleteDomainSettings(Connection conn,DomainVO vo) throws DAOException{
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("delete from " +
                    "dpa_domain_setting" +
                    " where domain_id=?");
            stmt.setInt(1, vo.getId());
            stmt.executeUpdate();
        }catch(SQLException err){
            throw new DAOException(err);
        }finally{
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Inserts one folder row per call. An integrity violation reported by the driver becomes
     * DataIntegrityException.
     */
    protected static void insertDomainFolder(Connection conn, DomainFolderVO domfolder)
            throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("insert into dpa_domain_folder"
                    + "(domain_id, df_path) " + "values(?, ?)");

            int idx = 0;

            stmt.setInt(++idx, domfolder.getDomainId());
            stmt.setString(++idx, domfolder.getPath());
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            } else {
                throw new DAOException(e);
            }
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every folder row of the domain. Matching zero rows is not an error.
     */
    protected static void deleteDomainFolders(Connection conn, int domainId) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_domain_folder"
                    + " where domain_id=?");

            int idx = 0;

            stmt.setInt(++idx, domainId);
            stmt.executeUpdate();
        } catch (SQLException e) {
            if (RDBMSDataSource.isDataIntegrityException(e)) {
                throw new DataIntegrityException(e);
            } else {
                throw new DAOException(e);
            }
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * The id comes from the sequence named "dpa_domain" and does not use the caller's connection.
     */
    protected static int getNextDomainId() throws DAOException {
        return RDBMSDataSource.getNextIntForSequence("dpa_domain");
    }

    /**
     * Returns an empty list when the user has no direct domain links. Group links are not
     * included; getConsolidatedDomainsForUser covers those.
     */
    protected static List<Integer> getDomainsForUser(Connection conn, int userId)
            throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select domain_id from dpa_user_domain"
                    + " where user_id=?");
            stmt.setInt(1, userId);

            ResultSet res = stmt.executeQuery();
            List<Integer> domains = new ArrayList<>();

            while (res.next()) {
                domains.add(res.getInt(1));
            }

            return domains;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    protected static List<Integer> getDomainsForGroup(Connection conn, int groupId)
            throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select domain_id from dpa_group_domain"
                    + " where group_id=?");
            stmt.setInt(1, groupId);

            ResultSet res = stmt.executeQuery();
            List<Integer> domains = new ArrayList<>();

            while (res.next()) {
                domains.add(res.getInt(1));
            }

            return domains;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * UNION drops duplicates, so a domain linked both directly and through a group is returned
     * once. There is no ORDER BY, so the order is up to the database.
     */
    protected static List<Integer> getConsolidatedDomainsForUser(Connection conn, int userId)
            throws DAOException {
        PreparedStatement stmt = null;

        try {
            // domains assigned directly to the user plus those of the user's groups
            stmt = conn.prepareStatement("select domain_id from dpa_user_domain"
                    + " where user_id=? union " + "select domain_id from "
                    + "dpa_group_domain" + " " + "where group_id in "
                    + "(select a.group_id from dpa_group a inner join "
                    + "dpa_user_group b on a.group_id=b.group_id "
                    + "where b.user_id=?)");

            // The same userId fills both placeholders, the direct-link filter and the
            // group-membership subquery.
            int idx = 0;

            stmt.setInt(++idx, userId);
            stmt.setInt(++idx, userId);

            ResultSet res = stmt.executeQuery();
            List<Integer> domains = new ArrayList<>();

            while (res.next()) {
                domains.add(res.getInt(1));
            }

            return domains;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Dependent rows go first, then the dpa_domain row. Each step is a separate statement, so a
     * failure partway through leaves the earlier deletes done unless the caller rolls back.
     * deleteDomainFolders may raise DataIntegrityException, while the other steps raise plain
     * DAOException.
     */
    protected static void deleteDomain(Connection conn, DomainVO domain) throws DAOException {
        deleteDomainSettings(conn, domain);
        deleteDomainFolders(conn, domain.getId());
        deleteDomainUsers(conn, domain);
        deleteDomainGroups(conn, domain);
        deleteDomainPartners(conn, domain);
        
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_domain where domain_id=?");
            stmt.setInt(1, domain.getId());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every user link to the domain.
     */
    protected static void deleteDomainUsers(Connection conn, DomainVO domain) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_user_domain"
                    + " where domain_id=?");
            stmt.setInt(1, domain.getId());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    protected static void deleteDomainGroups(Connection conn, DomainVO domain) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_group_domain"
                    + " where domain_id=?");
            stmt.setInt(1, domain.getId());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
    
    protected static void deleteDomainPartners(Connection conn, DomainVO domain) throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("delete from dpa_partner_domain where domain_id=?");
            stmt.setInt(1, domain.getId());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Writes the flag with getBooleanAsString, the same form that getEnabledDomainCount matches
     * against '1'. modified_on is not touched. An unknown domain id updates zero rows without
     * error.
     */
    protected static void updateStatus(Connection conn, DomainVO domain, boolean enabled) throws DAOException {
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement("update dpa_domain"
                    + " set enabled=? where domain_id=?");
            int idx = 0;

            stmt.setString(++idx, RDBMSUtilities.getBooleanAsString(enabled));
            stmt.setInt(++idx, domain.getId());
            stmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * True when at least one dpa_group_domain row links the pair. The false return covers a query
     * that yields no row.
     */
    protected static boolean isGroupBelongToDomain(Connection conn, int groupId, int domainId)
            throws DAOException {
        PreparedStatement stmt = null;

        try {
            stmt = conn.prepareStatement("select count(*) from dpa_group_domain"
                    + " where group_id=? and domain_id=?");

            int idx = 0;

            stmt.setInt(++idx, groupId);
            stmt.setInt(++idx, domainId);

            ResultSet res = stmt.executeQuery();

            if (res.next()) {
                return (res.getInt(1) > 0);
            }

            return false;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(), e);
        } finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Uses try-with-resources, which closes the statement instead of
     * RDBMSDataSource.closeStatement. Returns an empty list when the partner has no domain links.
     */
    protected static List<Integer> getDomainsForPartner(Connection conn, int partnerId) throws DAOException {
        String sql = "select domain_id from dpa_partner_domain where partner_id=?";
        try(PreparedStatement stmt = conn.prepareStatement(sql)){
            stmt.setInt(1, partnerId);
            ResultSet res = stmt.executeQuery();
            List<Integer> domains = new ArrayList<>();
            while (res.next()) {
                domains.add(res.getInt(1));
            }
            return domains;
        }catch(SQLException err){
            throw new DAOException(err.getMessage(), err);
        }
    }

}
