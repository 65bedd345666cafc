/*
 * Persists secure form definitions and their related rows through plain JDBC: the main form table,
 * user and group bindings, and per-form project variables. Every read of a full form selects
 * SELECT_COLUMNS and maps the row by position in resultSetToSecureFormVO, so the column list and
 * that mapper must change together. Search builds its WHERE clause in getSearchWhereClause and
 * binds values in loadSearchParameters; both must add their parts in the same order. getDetails
 * and find load the form row first, then fill in users, groups and project variables with further
 * queries on the same connection. Stored run-user passwords are encrypted on write and decrypted
 * on read.
 */
package com.evtenia.ga.data.db.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.core.secureform.SFType;
import com.evtenia.ga.core.secureform.SecureFormSearchRequest;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.core.EmbeddingPermission;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only. All methods but getNextSequence use a Connection from the caller and never
 * commit or close it, so transaction control stays with the caller. Each method closes its own
 * statement in a finally block.
 */
public class SecureFormDAOImpl {

    /**
     * Column order here is the read order in resultSetToSecureFormVO, which reads by index from 1
     * to 29. The list is also split on commas by isSortableColumn to vet sort columns. sf_name_lc
     * is not selected here, so it is allowed as a sort column separately.
     */
    private static final String SELECT_COLUMNS =
        "sf_id, sf_name, sf_desc, sf_type, title, "
        + "instructions, status, public_access, public_url, include_branding, "
        + "redirect_success, redirect_success_url, comp_sequence, comp_version, domain_id, "
        + "created_by, created_on, modified_by, modified_on, proj_loc, run_user, "
        + "user_password, job_name, webclient_enabled, soap_enabled, rest_enabled, allow_embedding, allow_embedding_from, languages";

    /**
     * Base table for forms, also used as the sequence key in getNextSequence.
     */
    private static final String SECURE_FORM_TABLE = "dpa_secure_form";
    /**
     * Join table with one (user_id, sf_id) row per bound web user.
     */
    private static final String SECURE_FORM_WEB_USER_TABLE = "dpa_sf_web_user";
    /**
     * Join table with one (group_id, sf_id) row per bound web group.
     */
    private static final String SECURE_FORM_WEB_GROUP_TABLE = "dpa_sf_web_group";
    /**
     * One row per (sf_id, var_name, var_value) project variable.
     */
    private static final String SECURE_FORM_PROJECT_VAR = "dpa_sf_proj_var";

    /**
     * Inserts one form row using the id already set on vo; nothing here generates sf_id (see
     * getNextSequence). The caller must set the type, status, embedding permission and domain,
     * since their codes and id are read without null checks.
     */
    protected static void insertForm(Connection conn, SecureFormVO vo)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            // The list has 30 columns but only 28 placeholders, because created_on and modified_on
            // are filled with current_timestamp by the database. sf_name_lc is written as lower()
            // of the name, so case-insensitive lookups use that column.
            query = "insert into " + SECURE_FORM_TABLE
                + "(sf_id, sf_name, sf_name_lc, sf_desc, sf_type, title, "
                + "instructions, status, public_access, public_url, include_branding, "
                + "redirect_success, redirect_success_url, comp_sequence, comp_version, domain_id, "
                + "created_by, created_on, modified_by, modified_on, proj_loc, run_user, "
                + "user_password, job_name, webclient_enabled,soap_enabled, rest_enabled, allow_embedding, allow_embedding_from, languages) "
                + "values(?,?,lower(?),?,?,?,?,?,?,?,?,?,?,?,?,?,?,current_timestamp,?,"
                + "current_timestamp,?,?,?,?,?,?,?,?,?,?)";
            stmt = conn.prepareStatement(query);
            int i = 0;
            // The bind order must follow the column list exactly. The name is bound twice: once as
            // sf_name and once as the input to lower() for sf_name_lc.
            stmt.setInt(++i, vo.getId());
            stmt.setString(++i, vo.getName());
            stmt.setString(++i, vo.getName());
            stmt.setString(++i, vo.getDescription());
            stmt.setInt(++i, vo.getFormType().getCode());
            stmt.setString(++i, vo.getTitle());
            stmt.setString(++i, vo.getInstructions());
            stmt.setString(++i, vo.getStatus().getCode());
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isPublicAccess()));
            stmt.setString(++i, vo.getPublicURL());
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isIncludeBranding()));
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isRedirectOnSuccess()));
            stmt.setString(++i, vo.getRedirectOnSuccessURL());
            stmt.setInt(++i, vo.getComponentSequence());
            stmt.setInt(++i, vo.getComponentVersion());
            stmt.setInt(++i, vo.getDomain().getId());
            stmt.setString(++i, vo.getCreatedBy());
            stmt.setString(++i, vo.getModifiedBy());
            stmt.setString(++i, vo.getProjectLocation());
            stmt.setString(++i, vo.getRunUser());
            // The password is stored encrypted. A CryptoException from the encryption is caught
            // below and wrapped in a DAOException.
            stmt.setString(++i, EncryptionTool.encryptPassword(vo.getUserPassword()));
            stmt.setString(++i, vo.getJobName());
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isWebClientEnabled()));
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isSoapEnabled()));
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isRestEnabled()));
            stmt.setString(++i, vo.getAllowEmbedding().getCode());
            stmt.setString(++i, vo.getAllowEmbeddingFrom());
            // The language list is stored as one comma-separated string, read back by
            // setLanguagesFromCSV.
            stmt.setString(++i, vo.getLanguagesAsCSV());

            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            // Integrity violations, such as a duplicate key, are raised as DataIntegrityException
            // so callers can tell them apart from other SQL errors, which become a plain
            // DAOException.
            if (RDBMSDataSource.isDataIntegrityException(sqle))
                throw new DataIntegrityException(sqle);
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException ce) {
            throw new DAOException(ce.getMessage(), ce);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

    }

    /**
     * Rewrites the editable fields of an existing form by sf_id. sf_type, status, created_by and
     * created_on are not changed here; status has its own method, updateStatus. If no row has that
     * id, the update changes nothing and no error is raised.
     */
    protected static void updateForm(Connection conn, SecureFormVO vo)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "update " + SECURE_FORM_TABLE
                + " "
                + "set sf_name=?, "
                + "sf_name_lc=lower(?), "
                + "sf_desc=?, "
                + "title=?, "
                + "instructions=?, "
                + "public_access=?, "
                + "public_url=?, "
                + "include_branding=?, "
                + "redirect_success=?, "
                + "redirect_success_url=?, "
                + "comp_sequence=?, "
                + "comp_version=?, "
                + "domain_id=?, "
                + "modified_by=?, "
                + "modified_on=current_timestamp, "
                + "proj_loc=?, " + "run_user=?, " + "user_password=?, " + "job_name=?, "
                + "webclient_enabled=?, "
                + "soap_enabled=?, "
                + "rest_enabled=?, "
                + "allow_embedding=?, "
                + "allow_embedding_from=?, "
                + "languages=? "
                + "where sf_id=?";
            stmt = conn.prepareStatement(query);
            int i = 0;
            // Binds follow the SET clause in order, with the id last for the WHERE clause. The
            // name is again bound twice so sf_name_lc stays the lower-case copy of sf_name.
            stmt.setString(++i, vo.getName());
            stmt.setString(++i, vo.getName());
            stmt.setString(++i, vo.getDescription());
            stmt.setString(++i, vo.getTitle());
            stmt.setString(++i, vo.getInstructions());
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isPublicAccess()));
            stmt.setString(++i, vo.getPublicURL());
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isIncludeBranding()));
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isRedirectOnSuccess()));
            stmt.setString(++i, vo.getRedirectOnSuccessURL());
            stmt.setInt(++i, vo.getComponentSequence());
            stmt.setInt(++i, vo.getComponentVersion());
            stmt.setInt(++i, vo.getDomain().getId());
            stmt.setString(++i, vo.getModifiedBy());
            stmt.setString(++i, vo.getProjectLocation());
            stmt.setString(++i, vo.getRunUser());
            // The password is re-encrypted on every update, so the value object must hold the
            // plain password, as resultSetToSecureFormVO leaves it.
            stmt.setString(++i, EncryptionTool.encryptPassword(vo.getUserPassword()));
            stmt.setString(++i, vo.getJobName());
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isWebClientEnabled()));
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isSoapEnabled()));
            stmt.setString(++i, RDBMSUtilities.getBooleanAsString(vo.isRestEnabled()));
            stmt.setString(++i, vo.getAllowEmbedding().getCode());
            stmt.setString(++i, vo.getAllowEmbeddingFrom());
            stmt.setString(++i, vo.getLanguagesAsCSV());
            stmt.setInt(++i, vo.getId());
            
            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            if (RDBMSDataSource.isDataIntegrityException(sqle))
                throw new DataIntegrityException(sqle);
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException ce) {
            throw new DAOException(ce.getMessage(), ce);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

    }

    /**
     * Returns one page of forms matching the request. Filtering happens in SQL, but paging is done
     * in Java by skipping rows from the result set. searchCount uses the same WHERE clause, so the
     * two agree on the total.
     */
    protected static List<SecureFormVO> search(Connection conn, SecureFormSearchRequest req)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "select " + SELECT_COLUMNS + " from " + SECURE_FORM_TABLE
                + getSearchWhereClause(req);
            // The sort column is joined straight into the SQL, so it is used only when
            // isSortableColumn finds it among the selected columns or it is sf_name_lc. Any other
            // value is silently dropped and the database's default order applies.
            if (!StringUtilities.isEmpty(req.getSortColumn()) && isSortableColumn(req.getSortColumn())) {
                query = query + " order by " + req.getSortColumn().trim();
                if (!StringUtilities.isEmpty(req.getSortOrder())) {
                    String order = req.getSortOrder().trim();
                    // The direction is appended only when it is exactly asc or desc, ignoring
                    // case. Anything else leaves the default ascending order.
                    if (order.equalsIgnoreCase("asc") || order.equalsIgnoreCase("desc"))
                        query = query + " " + order;
                }
            }

            stmt = conn.prepareStatement(query);
            // Placeholders are bound by loadSearchParameters in the same order
            // getSearchWhereClause wrote them.
            loadSearchParameters(req, stmt);

            ResultSet rset = stmt.executeQuery();
            List<SecureFormVO> vos = new ArrayList<SecureFormVO>();
            // i counts every row read, including skipped ones. With offset 20 and pageSize 10,
            // rows 0 to 19 are skipped, rows 20 to 29 are mapped, and the loop stops once i
            // reaches 30. A pageSize of zero or less returns every row from the offset on.
            int i = 0;
            while (rset.next()) {
                if (i < req.getOffset()) {
                    i++;
                    continue;
                }
                SecureFormVO vo = resultSetToSecureFormVO(rset);
                vos.add(vo);
                i++;
                if (req.getPageSize() > 0) {
                    if (i >= req.getOffset() + req.getPageSize())
                        break;
                }
            }

            return vos;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException ce) {
            throw new DAOException(ce.getMessage(), ce);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

    }

    /**
     * Counts all rows matching the same filters as search, ignoring offset, page size and sort. A
     * count query always gives one row, so the NoDataFoundException branch is reached only if none
     * comes back.
     */
    protected static int searchCount(Connection conn, SecureFormSearchRequest req)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "select count(*) from " + SECURE_FORM_TABLE
                + getSearchWhereClause(req);
            stmt = conn.prepareStatement(query);
            loadSearchParameters(req, stmt);
            ResultSet rset = stmt.executeQuery();
            if (rset.next())
                return rset.getInt(1);

            throw new NoDataFoundException("Nothing to Count");
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }

    }

    /**
     * Allows a sort column only if it equals, ignoring case and spaces, sf_name_lc or one of the
     * names in SELECT_COLUMNS. For example, " TITLE " passes and "title desc" fails.
     */
    private static boolean isSortableColumn(String column) {
        String c = column.trim();
        if (c.equalsIgnoreCase("sf_name_lc"))
            return true;
        for (String col : SELECT_COLUMNS.split(",")) {
            if (col.trim().equalsIgnoreCase(c))
                return true;
        }
        return false;
    }

    /**
     * Builds the WHERE text for search and searchCount from whichever filters are set. The flag
     * named first is true once " where " has been written, after which each new condition is
     * joined with " and ". The order of conditions here must match the binding order in
     * loadSearchParameters.
     */
    private static String getSearchWhereClause(SecureFormSearchRequest req) {
        String ret = "";
        boolean first = false;
        // The name filter matches against the lower-case column. loadSearchParameters lower-cases
        // the value and wraps it in % so it matches anywhere in the name.
        if (!StringUtilities.isEmpty(req.getFormName())) {
            if (!first) {
                first = true;
                ret = ret + " where ";
            }
            else {
                ret = ret + " and ";
            }
            ret = ret + "sf_name_lc LIKE ?";
        }
        // One placeholder is written per status. For two statuses the condition is "status in
        // (?,?)".
        if (req.getStatuses() != null) {
            if (!first) {
                first = true;
                ret = ret + " where ";
            }
            else {
                ret = ret + " and ";
            }
            ret = ret + "status in (";
            for (int j = 0; j < req.getStatuses().length; j++) {
                if (j > 0)
                    ret = ret + ",";
                ret = ret + "?";
            }

            ret = ret + ")";
        }

        if (!StringUtilities.isEmpty(req.getProject())) {
            if (!first) {
                first = true;
                ret = ret + " where ";
            }
            else {
                ret = ret + " and ";
            }
            ret = ret + "proj_loc=?";
        }
        
        // Unless the request says to ignore it, only forms with the web client enabled are
        // returned. The value bound for this is "1".
        if (!req.isIgnoreWebClientAccess()) {
            if (!first) {
                first = true;
                ret = ret + " where ";
            }
            else {
                ret = ret + " and ";
            }
            ret = ret + "webclient_enabled=?";
        }
        

        // The domain restriction is added last and gets the flag so it can join onto any
        // conditions written before it. For example, with a name and a project set, the text so
        // far is " where sf_name_lc LIKE ? and proj_loc=? and webclient_enabled=?".
        ret = ret + RDBMSUtilities.getDomainWhereClause(req.getDomains(), first, true);

        return ret;
    }

    /**
     * Binds the search values in clause order and returns the last index used, as set by the
     * domain helper.
     */
    private static int loadSearchParameters(SecureFormSearchRequest req, PreparedStatement stmt)
        throws SQLException {
        int i = 0;
        if (!StringUtilities.isEmpty(req.getFormName()))
            stmt.setString(++i, "%" + req.getFormName().toLowerCase() + "%");

        if (req.getStatuses() != null) {
            String status[] = req.getStatuses();
            for (String s : status) {
                stmt.setString(++i, s);
            }
        }
        
        if (!StringUtilities.isEmpty(req.getProject())) {
            stmt.setString(++i, req.getProject());
        }
        
        if (!req.isIgnoreWebClientAccess()) {
            stmt.setString(++i, "1");
        }

        // The increment followed by passing i - 1 gives the domain helper the index of the last
        // bound parameter, just as getDetails passes i after binding sf_id. With a name, two
        // statuses, a project and the web-client flag, the helper receives 5.
        ++i;
        i = RDBMSUtilities.addDomainParameters(i - 1, stmt, req.getDomains());

        return i;
    }

    /**
     * Maps one row selected with SELECT_COLUMNS into a value object by column position. Each ++i
     * must line up with the column list; adding a column means adding it in both places at the
     * same spot.
     */
    private static SecureFormVO resultSetToSecureFormVO(ResultSet rset)
        throws SQLException, CryptoException {
        SecureFormVO vo = new SecureFormVO();
        int i = 0;
        vo.setId(rset.getInt(++i));
        vo.setName(rset.getString(++i));
        vo.setDescription(rset.getString(++i));
        // Type and status codes are turned into enum values by their parse methods. Booleans are
        // stored as strings and converted with RDBMSUtilities.getStringAsBoolean.
        vo.setFormType(SFType.parse(rset.getInt(++i)));
        vo.setTitle(rset.getString(++i));
        vo.setInstructions(rset.getString(++i));
        vo.setStatus(SFStatus.parse(rset.getString(++i)));
        vo.setPublicAccess(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
        vo.setPublicURL(rset.getString(++i));
        vo.setIncludeBranding(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
        vo.setRedirectOnSuccess(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
        vo.setRedirectOnSuccessURL(rset.getString(++i));
        vo.setComponentSequence(rset.getInt(++i));
        vo.setComponentVersion(rset.getInt(++i));
        // Only the domain id is stored; the full domain object comes from DomainWorker.
        vo.setDomain(DomainWorker.getDomain(rset.getInt(++i)));
        vo.setCreatedBy(rset.getString(++i));
        vo.setCreatedOn(rset.getTimestamp(++i));
        vo.setModifiedBy(rset.getString(++i));
        vo.setModifiedOn(rset.getTimestamp(++i));
        vo.setProjectLocation(rset.getString(++i));
        vo.setRunUser(rset.getString(++i));
        // The password column is decrypted only when it is not empty. Otherwise the value object's
        // password is left unset instead of decrypting an empty value.
        String pw = rset.getString(++i);
        if (!StringUtilities.isEmpty(pw))
            vo.setUserPassword(EncryptionTool.decryptPassword(pw));
        vo.setJobName(rset.getString(++i));
        vo.setWebClientEnabled(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
        vo.setSoapEnabled(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
        vo.setRestEnabled(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
        vo.setAllowEmbedding(EmbeddingPermission.parse(rset.getString(++i)));
        vo.setAllowEmbeddingFrom(rset.getString(++i));
        vo.setLanguagesFromCSV(rset.getString(++i));
        
        
        return vo;
    }

    /**
     * Returns the next id from the sequence keyed by the form table name. insertForm binds
     * vo.getId() as sf_id, so the id must be set from here or elsewhere before inserting.
     */
    protected static int getNextSequence()
        throws DAOException {
        return RDBMSDataSource.getNextIntForSequence(SECURE_FORM_TABLE);
    }

    /**
     * Loads one complete form by id, including users, groups and project variables. A null domain
     * list means no domain restriction. A form that is missing, or whose domain is outside the
     * given list, raises NoDataFoundException.
     */
    protected static SecureFormVO getDetails(Connection conn, int id, List<DomainVO> domains)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "select " + SELECT_COLUMNS + " from " + SECURE_FORM_TABLE
                + " where sf_id=?";
            if (domains != null)
                query = query + RDBMSUtilities.getDomainWhereClause(domains, true, true);

            stmt = conn.prepareStatement(query);
            int i = 0;
            stmt.setInt(++i, id);

            // The domain parameters start after the sf_id parameter at index 1, and are bound only
            // when the clause was added above.
            if (domains != null)
                i = RDBMSUtilities.addDomainParameters(i, stmt, domains);

            ResultSet rset = stmt.executeQuery();
            if (!rset.next())
                throw new NoDataFoundException("Secure Form not found.");
            SecureFormVO vo = resultSetToSecureFormVO(rset);
            // The child lists are loaded by separate queries on the same connection, after the
            // main row has been mapped.
            vo.setWebUsers(getWebUsers(conn, vo.getId()));
            vo.setWebGroups(getWebGroups(conn, vo.getId()));
            vo.setProjectVariables(getProjectVariables(conn, vo.getId()));
           
            return vo;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException ce) {
            throw new DAOException(ce.getMessage(), ce);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Same as the five-argument form with onlyActiveForms set to true, so only forms with status
     * 'A' are returned.
     */
    protected static List<SecureFormVO> getConsolidatedSecureForms(Connection conn, int webUserId,
                                                                     int[] groupIds, boolean showAllForms)
        throws DAOException {
    	return SecureFormDAOImpl.getConsolidatedSecureForms(conn, webUserId, groupIds, showAllForms, true);
    }
    
    
    /**
     * Returns the forms a web user may reach, either directly through a user binding or through
     * any of the given groups. The WHERE clause is built in three parts: status, web-client flag
     * and membership. The flag whereClauseWasUsed decides whether each part starts with where or
     * and. groupIds must be non-null; an empty array limits results to direct user bindings.
     */
    protected static List<SecureFormVO> getConsolidatedSecureForms(Connection conn, int webUserId,
            int[] groupIds, boolean showAllForms, boolean onlyActiveForms)
    throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        List<SecureFormVO> forms = new ArrayList<SecureFormVO>();
        try {
            query = "select " + SELECT_COLUMNS + " from " + SECURE_FORM_TABLE + " ";
            boolean whereClauseWasUsed = false;
            if (onlyActiveForms) {
                query += " where status='A' ";
                whereClauseWasUsed = true;
            }
           
            if (!showAllForms) {
            	if (whereClauseWasUsed) {
            		query += "and webclient_enabled=? ";
            	} else {
            		query += "where webclient_enabled=? ";
            		whereClauseWasUsed = true;
            	}
            }
            
            // The opening parenthesis of the sub-select stays open so the group branch can be
            // added with union. It is closed on its own after the group list.
            if (whereClauseWasUsed) {
            	query += "and sf_id in (select sf_id from " + SECURE_FORM_WEB_USER_TABLE + " where user_id=?";
            }
            else {
            	query += "where sf_id in (select sf_id from " + SECURE_FORM_WEB_USER_TABLE + " where user_id=?";
            }
            
            // With onlyActiveForms true, showAllForms false and groupIds {3, 7}, the query ends
            // "where status='A' and webclient_enabled=? and sf_id in (select sf_id from
            // dpa_sf_web_user where user_id=? union select sf_id from dpa_sf_web_group where
            // group_id in (?,?))". The binds are then "1", the user id, 3 and 7.
            if (groupIds.length > 0) {
                query += " union select sf_id from " + SECURE_FORM_WEB_GROUP_TABLE
                    + " where group_id in (";
                for (int j = 0; j < groupIds.length; j++) {
                    if (j != 0)
                        query = query + ",";
                    query = query + "?";
                }

                query = query + ")";
              
            }
            query = query + ")";
            
            int i = 0;
            stmt = conn.prepareStatement(query);
            // The bind order matches how the clauses were added: web-client flag (if any), user
            // id, then group ids. Because the status filter is a literal, it takes no parameter.
            if (!showAllForms) {
            	stmt.setString(++i, "1");	
            }
            
            
            stmt.setInt(++i, webUserId);

            if (groupIds.length > 0) {
                for (int j = 0; j < groupIds.length; j++) {
                    stmt.setInt(++i, groupIds[j]);
                }

            }

            ResultSet rset = stmt.executeQuery();
            // A form reached through both the user and a group appears only once, since the outer
            // query tests membership with in.
            while (rset.next()) {
                SecureFormVO vo = resultSetToSecureFormVO(rset);
                forms.add(vo);
            }
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException ce) {
            throw new DAOException(ce.getMessage(), ce);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return forms;
    }

    /**
     * Changes only the status column. modified_by and modified_on are not touched, unlike in
     * updateForm.
     */
    protected static void updateStatus(Connection conn, SFStatus sfs, int id)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "update " + SECURE_FORM_TABLE + " set status=? where sf_id=?";
            stmt = conn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, sfs.getCode());
            stmt.setInt(++i, id);

            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Deletes only the main form row. User bindings, group bindings and project variables are in
     * their own tables and have their own delete methods, which this method does not call.
     */
    protected static void deleteForm(Connection conn, int id)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "delete from " + SECURE_FORM_TABLE + " where sf_id=?";
            stmt = conn.prepareStatement(query);
            int i = 0;
            stmt.setInt(++i, id);
            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Adds one user binding per web user on the value object, sent as a single batch. Bindings
     * cannot be changed one at a time here; a form's set is replaced by deleting by sf_id and
     * adding again. A duplicate pair in the list is sent twice, and the result depends on the
     * table's keys.
     */
    protected static void addWebUserBindings(Connection conn, SecureFormVO vo)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "insert into " + SECURE_FORM_WEB_USER_TABLE
                + " (user_id, sf_id) values (?,?)";
            stmt = conn.prepareStatement(query);
            // Each batch entry reuses the same statement. Both parameters are set again before
            // every addBatch, so no value carries over from the previous entry.
            for (WebUserVO uvo : vo.getWebUsers()) {
                int i = 0;
                stmt.setInt(++i, uvo.getId());
                stmt.setInt(++i, vo.getId());
                stmt.addBatch();
            }

            stmt.executeBatch();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every user binding for the form id. An id with no bindings deletes nothing and
     * raises no error.
     */
    protected static void deleteWebUserBindings(Connection conn, int id)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "delete from " + SECURE_FORM_WEB_USER_TABLE + " where sf_id=?";
            stmt = conn.prepareStatement(query);
            int i = 0;
            stmt.setInt(++i, id);
            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Adds one group binding per web group on the value object in a single batch, in the same way
     * as addWebUserBindings.
     */
    protected static void addWebGroupBindings(Connection conn, SecureFormVO vo)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "insert into " + SECURE_FORM_WEB_GROUP_TABLE
                + " (group_id, sf_id) values (?,?)";
            stmt = conn.prepareStatement(query);
            for (WebGroupVO gvo : vo.getWebGroups()) {
                int i = 0;
                stmt.setInt(++i, gvo.getId());
                stmt.setInt(++i, vo.getId());
                stmt.addBatch();
            }

            stmt.executeBatch();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Removes every group binding for the form id.
     */
    protected static void deleteWebGroupBindings(Connection conn, int id)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "delete from " + SECURE_FORM_WEB_GROUP_TABLE + " where sf_id=?";
            stmt = conn.prepareStatement(query);
            int i = 0;
            stmt.setInt(++i, id);
            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

   
    /**
     * Returns the form's bound users with id, name and description only, sorted by lower-case user
     * name.
     */
    private static List<WebUserVO> getWebUsers(Connection conn, int formId)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "select a.user_id, b.user_name, b.user_desc "
                + "from dpa_sf_web_user a, dpa_web_user b "
                + "where a.sf_id=? and a.user_id=b.user_id ";      		
            		
            // When the current security settings disable anonymous login, users whose login_method
            // is 100 are left out. This filter is checked on every call, so a change in the
            // settings applies at once.
            if (!WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled()) {
            	query += "and login_method <> 100 ";            	
            }
            query += "order by b.user_name_lc";
            stmt = conn.prepareStatement(query);
            stmt.setInt(1, formId);
            ResultSet rset = stmt.executeQuery();
            List<WebUserVO> users = new ArrayList<WebUserVO>(10);
            while (rset.next()) {
                WebUserVO vo = new WebUserVO();
                vo.setId(rset.getInt(1));
                vo.setName(rset.getString(2));
                // A description stored as a single space is returned as an empty string by
                // RDBMSUtilities.getSpaceAsEmptyString.
                vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rset.getString(3)));
                users.add(vo);
            }

            return users;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Returns the form's bound groups with their permission and quota columns, sorted by
     * lower-case group name.
     */
    private static List<WebGroupVO> getWebGroups(Connection conn, int formId)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = null;
        try {
            query = "select a.group_id, b.group_name, b.group_desc, "
                + "b.service_permissions, b.change_password_permission, "
                + "b.secure_mail_permission, b.invite_user_permission, "
                + "b.view_activity_permission, b.login_method_id, "
                + "b.ldap_group_dn, b.go_drive_permission, b.gd_access, "
                + "b.secure_folder_permission, b.gd_limit_space, "
                + "b.gd_disk_quota, b.gd_disk_quota_unit, "
                + "b.secure_form_permission, b.gd_link_permission "
                + "from dpa_sf_web_group a, dpa_web_group b where a.sf_id=? "
                + "and a.group_id=b.group_id order by b.group_name_lc";
            stmt = conn.prepareStatement(query);
            stmt.setInt(1, formId);
            ResultSet rset = stmt.executeQuery();
            List<WebGroupVO> groups = new ArrayList<WebGroupVO>();
            // Eighteen columns are read in select order. The counter is reset for each row, so
            // every row starts again at column 1.
            while (rset.next()) {
                int i = 0;
                WebGroupVO vo = new WebGroupVO();
                vo.setId(rset.getInt(++i));
                vo.setName(rset.getString(++i));
                vo.setDescription(rset.getString(++i));
                vo.setServicePermissions(rset.getInt(++i));
                vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                vo.setSecureMailPermissions(rset.getInt(++i));
                vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                vo.setLoginMethodID(rset.getInt(++i));
                vo.setLdapGroupDN(rset.getString(++i));
                vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                vo.setGoDriveAccessTypeCode(rset.getString(++i));
                vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                // gd_limit_space is parsed as the quota option and gd_disk_quota_unit as the unit.
                // Both come back as enums from their parse methods.
                vo.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(rset.getString(++i)));
                vo.setGoDriveDiskSpace(rset.getInt(++i));
                vo.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rset.getString(++i)));
                vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rset.getString(++i)));
                groups.add(vo);
            }

            return groups;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Finds an active form by its public URL and loads its project variables, but not its users or
     * groups. Forms with any status other than 'A' are treated as not found. If several active
     * forms share the URL, the first row returned is used.
     */
    protected static SecureFormVO getFormByURI(Connection cn, String publicURL)
        throws DAOException {
        PreparedStatement ps = null;
        String query = "select "
            + SELECT_COLUMNS
            + " from "
            + SECURE_FORM_TABLE
            + " "
            + "where public_url=? "
            + "and status='A'";
        try {
            ps = cn.prepareStatement(query);
            ps.setString(1, publicURL);
            ResultSet rset = ps.executeQuery();
            if (!rset.next())
                throw new NoDataFoundException("Secure Form not found.");
            SecureFormVO vo = resultSetToSecureFormVO(rset);
            vo.setProjectVariables(getProjectVariables(cn, vo.getId()));
            return vo;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.close(ps);
        }
    }
    
    /**
     * Counts forms other than exceptSfId that use the given public URL. A form's own row is
     * excluded, so saving it again with an unchanged URL counts 0; a result above zero means
     * another form already has the URL.
     */
    protected static int getPublicURLCount(Connection cn, String publicURL, int exceptSfId)
            throws DAOException {
            PreparedStatement ps = null;
            String query = "select "
                + "count(*) "
                + "from "
                + SECURE_FORM_TABLE
                + " "
                + "where sf_id != ? and public_url=?";
            try {
                int i = 0;
                ps = cn.prepareStatement(query);
                ps.setInt(++i, exceptSfId);
                ps.setString(++i, publicURL);
                ResultSet rset = ps.executeQuery();
                if (!rset.next()) {
                    throw new NoDataFoundException("Nothing to Count");
                } else {
                    return rset.getInt(1);
                }
            }
            catch (SQLException sqle) {
                throw new DAOException(sqle.getMessage(), sqle);
            }
            finally {
                RDBMSDataSource.closeStatement(ps);
            }
        }
    

    /**
     * Looks up a form by name ignoring case, by lower-casing the input and comparing it with
     * sf_name_lc. Only id, name and domain are filled in. When no form matches,
     * NoDataFoundException is raised.
     */
    protected static SecureFormVO getFormByName(Connection cn, String name)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = "select sf_id, sf_name, domain_id from "
            + SECURE_FORM_TABLE
            + " "
            + "where sf_name_lc=?";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, name.toLowerCase());
            ResultSet rset = stmt.executeQuery();
            if (!rset.next())
                throw new NoDataFoundException("No Forms Found");
            SecureFormVO vo = new SecureFormVO();
            i = 0;
            vo.setId(rset.getInt(++i));
            vo.setName(rset.getString(++i));
            vo.setDomain(DomainWorker.getDomain(rset.getInt(++i)));
            return vo;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Looks up a form by public URL and an explicit status and returns only id, name and domain.
     * Unlike the two-argument overload, it loads no project variables.
     */
    protected static SecureFormVO getFormByURI(Connection cn, String publicURL, SFStatus status)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = "select sf_id, sf_name, domain_id from "
            + SECURE_FORM_TABLE
            + " "
            + "where public_url=? "
            + "and status=?";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, publicURL);
            stmt.setString(++i, status.getCode());
            ResultSet rset = stmt.executeQuery();
            if (!rset.next())
                throw new NoDataFoundException("No Forms Found");
            SecureFormVO vo = new SecureFormVO();
            i = 0;
            vo.setId(rset.getInt(++i));
            vo.setName(rset.getString(++i));
            vo.setDomain(DomainWorker.getDomain(rset.getInt(++i)));
            return vo;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Counts forms with status 'A'. Zero is returned if the query gives no row.
     */
    protected static int getActiveSecureFormCount(Connection cn)
        throws DAOException {
        PreparedStatement stmt = null;
        String query = "select count(sf_id) from "
            + SECURE_FORM_TABLE
            + " "
            + "where status=?";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, "A");
            ResultSet rset = stmt.executeQuery();
            if (!rset.next())
                return 0;
            return rset.getInt(1);
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
    
    /**
     * Counts every form row regardless of status. Zero is returned if the query gives no row.
     */
    protected static int getSecureFormCount(Connection cn)
            throws DAOException {
            PreparedStatement ps = null;
                String query = "select count(*) from " + SECURE_FORM_TABLE;
            try {
                ps = cn.prepareStatement(query);
                int fileCount = 0;
               
                ResultSet rset = ps.executeQuery();
                if (rset.next()) {
                    fileCount = rset.getInt(1);
                }
                return fileCount;
            } catch (SQLException sqle) {
                throw new DAOException(sqle);
            } finally {
                RDBMSDataSource.closeStatement(ps);
            }
        }

    /**
     * Lists summary data for every form whose run user matches, ignoring case on both sides.
     * Results are ordered by the stored name as written, not by the lower-case column. No matches
     * gives an empty list.
     */
    protected static List<SecureFormVO> getFormsByUser(Connection cn, String runUser)
        throws DAOException {
        PreparedStatement stmt = null;
        List<SecureFormVO> vos = new ArrayList<SecureFormVO>();
        String query = "select sf_id, sf_name, sf_desc, status, "
            + "modified_on, modified_by, domain_id from "
            + SECURE_FORM_TABLE
            + " "
            + "where lower(run_user)=? "
            + "order by sf_name";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, runUser.toLowerCase());
            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                SecureFormVO vo = new SecureFormVO();
                i = 0;
                vo.setId(rset.getInt(++i));
                vo.setName(rset.getString(++i));
                vo.setDescription(rset.getString(++i));
                vo.setStatus(SFStatus.parse(rset.getString(++i)));
                vo.setModifiedOn(rset.getTimestamp(++i));
                vo.setModifiedBy(rset.getString(++i));
                vo.setDomain(DomainWorker.getDomain(rset.getInt(++i)));
                vos.add(vo);
            }
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
        return vos;
    }

    /**
     * Sets a new encrypted password on every form run by the given user, matched ignoring case,
     * and returns how many rows changed. modified_by is stored lower-cased here, unlike in
     * updateForm.
     */
    protected static int updateUserPassword(Connection cn, String runUser, String password,
                                              String modifiedBy)
        throws DAOException {
        PreparedStatement stmt = null;
        int ret = 0;
        String query = "update "
            + SECURE_FORM_TABLE
            + " "
            + "set user_password=?, "
            + "modified_by=lower(?), "
            + "modified_on=current_timestamp "
            + "where lower(run_user)=?";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, EncryptionTool.encryptPassword(password));
            stmt.setString(++i, modifiedBy);
            stmt.setString(++i, runUser.toLowerCase());
            return stmt.executeUpdate();
        }
        catch (Throwable t) {
            throw new DAOException(t);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }

    /**
     * Counts forms in one domain whose project location matches exactly. Case is not ignored,
     * unlike in getFormsByProjectLocation.
     */
    protected static int getCountByProjectLocation(Connection conn, int domainId, String project)
        throws DAOException {
        int count = 0;
        PreparedStatement ps = null;

        String query = "select count(*) from " + SECURE_FORM_TABLE
            + " where domain_id = ? and proj_loc = ?";
        try {
            int i = 0;
            ps = conn.prepareStatement(query);
            ps.setInt(++i, domainId);
            ps.setString(++i, project);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
            return count;
        }
        catch (Exception e) {
            throw new DAOException(e.getMessage(), e);
        }
        finally {
            RDBMSDataSource.closeStatement(ps);
        }
    }
    
    /**
     * Lists summary data for forms whose location matches ignoring case, limited to one domain,
     * sorted by name. Only the location is bound; the domain condition text comes from the helper
     * and no further parameters are set here.
     */
    protected static List<SecureFormVO> getFormsByProjectLocation(Connection cn, String 
    															  projectLocation, DomainVO vo)
    throws DAOException {
        PreparedStatement stmt = null;
        String query = "select sf_id, sf_name, sf_desc, status, "
            + "modified_on, modified_by, domain_id from "
            + SECURE_FORM_TABLE
            + " "
            + "where lower(proj_loc)=?"
            + RDBMSUtilities.getDomainWhereClause(vo, true, false)
            +"order by sf_name";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, projectLocation.toLowerCase());
            ResultSet rset = stmt.executeQuery();
            List<SecureFormVO> vos = new ArrayList<SecureFormVO>();
            while (rset.next()) {
                SecureFormVO vo2 = new SecureFormVO();
                i = 0;
                vo2.setId(rset.getInt(++i));
                vo2.setName(rset.getString(++i));
                vo2.setDescription(rset.getString(++i));
                vo2.setStatus(SFStatus.parse(rset.getString(++i)));
                vo2.setModifiedOn(rset.getTimestamp(++i));
                vo2.setModifiedBy(rset.getString(++i));
                vo2.setDomain(DomainWorker.getDomain(rset.getInt(++i)));
                vos.add(vo2);
            }
            return vos;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
    
    
    /**
     * Loads one complete form by name, ignoring case, within the given domains, along with its
     * users, groups and project variables. Unlike getDetails, the domain clause and its parameters
     * are always added. Missing or out-of-domain names raise NoDataFoundException.
     */
    protected static SecureFormVO find(Connection connection, String n, List<DomainVO> domains)
    		throws DAOException {
        PreparedStatement stmt = null;
        String query = "select "
            + SELECT_COLUMNS
            + " from "
            + SECURE_FORM_TABLE
            + " "
            + "where sf_name_lc=lower(?) "
            + RDBMSUtilities.getDomainWhereClause(domains, true, true);
        try {
            stmt = connection.prepareStatement(query);
            int i = 0;
            stmt.setString(++i, n);
            // The domain parameters follow the name parameter, so the helper is given index 1.
            i = RDBMSUtilities.addDomainParameters(i, stmt, domains);
            ResultSet rset = stmt.executeQuery();
            if (!rset.next())
                throw new NoDataFoundException("Secure Form not Found");
            SecureFormVO vo = resultSetToSecureFormVO(rset);
            vo.setWebUsers(getWebUsers(connection, vo.getId()));
            vo.setWebGroups(getWebGroups(connection, vo.getId()));
            vo.setProjectVariables(getProjectVariables(connection, vo.getId()));
            return vo;
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle.getMessage(), sqle);
        }
        catch (CryptoException ce) {
            throw new DAOException(ce.getMessage(), ce);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
    
    /**
     * Inserts all given variables in one batch. Each value object carries its own form id, so one
     * call can hold rows for several forms. An empty value is stored as a single space, which
     * getProjectVariables turns back into an empty string.
     */
    protected static void insertProjectVariables(Connection conn, List<SecureFormProjectVariableVO> vos)
            throws DAOException {
            PreparedStatement ps = null;
            String query = "insert into " + SECURE_FORM_PROJECT_VAR + "(sf_id, var_name, var_value) values(?, ?, ?)";
            try {
                ps = conn.prepareStatement(query);
                for (SecureFormProjectVariableVO vo : vos) {
                    int i=0;
                    ps.setInt(++i, vo.getSecureFormId());
                    ps.setString(++i, vo.getName());
                    ps.setString(++i, RDBMSUtilities.getEmptyStringAsSpace(vo.getValue()));
                    ps.addBatch();
                }
                
                ps.executeBatch();
            }
            catch (SQLException sqle) {
                throw new DAOException(sqle.getMessage(), sqle);
            }
            finally {
                RDBMSDataSource.closeStatement(ps);
            }
        }
    
    /**
     * Returns a form's project variables, turning a stored single space back into an empty string.
     * The query has no order by, so the rows come back in whatever order the database returns
     * them. A form with no variables gives an empty list.
     */
    protected static List<SecureFormProjectVariableVO> getProjectVariables(Connection cn, int formId)
            throws DAOException {
            List<SecureFormProjectVariableVO> vos = new ArrayList<SecureFormProjectVariableVO>();
            PreparedStatement ps = null;
            String query = "select sf_id, var_name, var_value from " + SECURE_FORM_PROJECT_VAR + " where sf_id=?";
            try {
                int i = 0;
                ps = cn.prepareStatement(query);
                ps.setInt(++i, formId);
                i = 0;
                SecureFormProjectVariableVO vo = null;
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    i = 0;
                    vo = new SecureFormProjectVariableVO();
                    vo.setSecureFormId(rs.getInt(++i));
                    vo.setName(rs.getString(++i));
                    vo.setValue(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
                    vos.add(vo);
                }
                return vos;
            }
            catch (SQLException sqle) {
                throw new DAOException(sqle);
            }
            finally {
                RDBMSDataSource.closeStatement(ps);
            }
        }
    
    /**
     * Removes every project variable of the form. Like the binding tables, a form's variables are
     * replaced by deleting them and inserting again.
     */
    protected static void deleteProjectVariables(Connection cn, int formId)
    		throws DAOException {
        PreparedStatement stmt = null;
        String query = "delete from "
            + SECURE_FORM_PROJECT_VAR
            + " "
            + "where sf_id=?";
        try {
            stmt = cn.prepareStatement(query);
            int i = 0;
            stmt.setInt(++i, formId);
            stmt.executeUpdate();
        }
        catch (SQLException sqle) {
            throw new DAOException(sqle);
        }
        finally {
            RDBMSDataSource.closeStatement(stmt);
        }
    }
}
