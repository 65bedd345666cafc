/*
 * Reads and writes web group rows in dpa_web_group over JDBC, together with the tables that tie a
 * group to users, templates, secure forms, virtual files and address books. Every query maps its
 * columns by position into a WebGroupVO, so each select list and its index-based reads must stay
 * in the same order. Methods that take a Connection use the caller's connection and close only
 * their own statements, which leaves commit and closing to the caller. The other methods open a
 * connection from RDBMSDataSource and close it in finally. Virtual files are stored flat with a
 * parent id and rebuilt here into a tree whose root has parent id -1.
 */
package com.evtenia.dpa.dao.rdbms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebGroupDataDefinition;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.webgroup.addressbook.WebGroupAddressBookMapDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Singleton with no per-call state: every method works only on its arguments and the database, so
 * the one shared object serves all callers.
 */
public class WebGroupDAOImpl implements WebGroupDAO {

	/**
	 * Created lazily by getInstance and handed back to every later caller.
	 */
	private static WebGroupDAOImpl		instance=null;
	
	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private WebGroupDAOImpl() {
	}

	/**
	 * @return Returns the instance.
	 */
	public synchronized static WebGroupDAO getInstance() {
		// The method is synchronized on the class, so two threads calling it together still create
		// a single instance: the first caller builds it and every later caller gets the same one.
		if (instance == null) {
			if (instance == null) {
				instance = new WebGroupDAOImpl();
			}
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.WebGroupDAO#findWebGroup(java.lang.String)
	 */
	public WebGroupVO findWebGroup(String groupName)throws DAOException {
		// Looks up one group by name without regard to case. The stored group_name_lc is compared
		// with the lowered argument, so "Sales" and "SALES" find the same row. Only the group row
		// is mapped here; users, templates, forms, virtual files and address books stay unset on
		// the returned VO.
		Connection oConn = null;
		PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        
 		try {
			oConn = RDBMSDataSource.getConnection();
			// The 26 selected columns are read back by position below. Adding or moving a column
			// here means shifting every later index read to match.
			oPstmt = oConn.prepareStatement("select group_id, group_name, group_desc, sys_group, service_permissions, created_by, created_on, modified_by, modified_on, change_password_permission, secure_mail_permission, invite_user_permission, view_activity_permission, login_method_id, ldap_group_dn, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, domain_id, secure_form_permission, gd_link_permission, personal_address_book, address_book_restriction from dpa_web_group where group_name_lc=lower(?)");
			oPstmt.setString(1, groupName);
			oResultSet = oPstmt.executeQuery();
            // A missing name ends with NoDataFoundException instead of a null result. If several
            // rows share the lowered name, only the first one is mapped.
            if(!oResultSet.next())
                throw new NoDataFoundException("No Record(s) Found");
            
            WebGroupVO group = null;
            // index is increased before each read, so it runs from 1 to 26 in step with the select
            // list. For example, the ninth read is modified_on.
            int index=0;
            
            group = new WebGroupVO();
            index++;group.setId(oResultSet.getInt(index));
            index++;group.setName(oResultSet.getString(index));
            index++;group.setDescription(oResultSet.getString(index));
            index++;
            // Flag columns are stored as strings and turned into booleans by
            // RDBMSUtilities.getStringAsBoolean. insert and update write them back with
            // getBooleanAsString.
            group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;group.setServicePermissions(oResultSet.getInt(index));
            index++;group.setCreatedBy(oResultSet.getString(index));
            index++;group.setCreatedOn(oResultSet.getTimestamp(index));
            index++;group.setModifiedBy(oResultSet.getString(index));
            index++;group.setModifiedOn(oResultSet.getTimestamp(index));
            index++;
            
            group.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setSecureMailPermissions(oResultSet.getInt(index));
            index++;
            
            group.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setLoginMethodID(oResultSet.getInt(index));
            index++;
            group.setLdapGroupDN(oResultSet.getString(index));
            index++;
            group.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setGoDriveAccessTypeCode(oResultSet.getString(index));
            index++;
            group.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            // gd_limit_space holds the quota option code that DiskQuotaOption parses. The quota
            // size and its unit follow in the next two columns, in the same order that insert and
            // update write them.
            group.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(oResultSet.getString(index)));
            index++;
            group.setGoDriveDiskSpace(oResultSet.getInt(index));
            index++;
            group.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(oResultSet.getString(index)));
            index++;
            // domain_id is resolved to a full DomainVO through DomainWorker for each group that is
            // read.
            group.setDomain(DomainWorker.getDomain(oResultSet.getInt(index)));
            index++;
            group.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            group.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            return group;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         // The finally block runs before the group built in try is handed back, so the statement
         // and connection are closed on success and on failure alike.
         RDBMSDataSource.close(oConn,oPstmt);
		}
	}
	
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getGroups(java.util.List)
     */
    public List<WebGroupVO>getGroups(List<DomainVO>domains,boolean includeUsers)throws DAOException {
        // An empty filter turns off the name match and -1 turns off the row limit. The result is
        // every group in the given domains, ordered by lowercased name.
        return getGroups("",-1,domains,includeUsers);
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getGroups(java.lang.String, int, java.util.List)
     */
    public List<WebGroupVO>getGroups(
            String filter,int maxRows,List<DomainVO>domains,boolean includeUsers)throws DAOException{
		Connection oConn = null;
		PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        // This one flag decides both whether the name placeholder is written into the SQL and
        // whether it is bound further down, so the two steps stay in agreement.
        boolean doFilter=!StringUtilities.isEmpty(filter);
 		try {
			oConn = RDBMSDataSource.getConnection();
			String sqlStr="select group_id, group_name, group_desc, sys_group, " +
				"service_permissions, created_by, created_on, " +
				"modified_by, modified_on," +
				" change_password_permission," +
				" secure_mail_permission," +
				" invite_user_permission," +
				" view_activity_permission," +
				" login_method_id," +
				" ldap_group_dn," +
				" go_drive_permission," +
				" gd_access," +
				" secure_folder_permission," +
				" gd_limit_space," +
				" gd_disk_quota," +
				" gd_disk_quota_unit," +
				" domain_id," +
				" secure_form_permission," +
				" gd_link_permission," +
				" personal_address_book," +
				" address_book_restriction" +
                " from dpa_web_group ";
            
            // Prefix match on the lowercased name. The trailing space separates it from the domain
            // clause that is appended next.
            if (doFilter)
                sqlStr+="where group_name_lc like ? ";
            
            // doFilter is passed to getDomainWhereClause so the domain condition can follow the
            // name condition, or stand alone when there is no filter. Rows come back ordered by
            // lowercased name.
            sqlStr +=RDBMSUtilities.getDomainWhereClause(domains,doFilter,true)+
                     "order by group_name_lc";
            
            int index=0;
            int infinityCount=0;
            oPstmt = oConn.prepareStatement(sqlStr);
            // The filter is lowercased here to match group_name_lc, and % is appended so it
            // matches as a prefix. A filter of "Sal" becomes "sal%" and finds "Sales".
            if (doFilter) {
                index++;
                oPstmt.setString(index, filter.toLowerCase()+"%");
            }
            
            // index holds how many placeholders are already bound: 0 without a filter and 1 with
            // one. The domain values are therefore bound after the name parameter.
            RDBMSUtilities.addDomainParameters(index,oPstmt,domains);
			oResultSet = oPstmt.executeQuery();
            // An empty result returns a new empty list, never null.
            if(!oResultSet.next())
                return new ArrayList<WebGroupVO>();
            
            WebGroupVO group=null;
            List<WebGroupVO> groups=new ArrayList<WebGroupVO>(10);
            // A do/while is used because the next() call above already placed the cursor on the
            // first row.
            do {
                // index restarts at 0 for each row and counts up to 26 with the select list, the
                // same mapping that findWebGroup uses.
                index=0;
                group = new WebGroupVO();
                index++;group.setId(oResultSet.getInt(index));
                index++;group.setName(oResultSet.getString(index));
                index++;group.setDescription(oResultSet.getString(index));
                index++;
                group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;group.setServicePermissions(oResultSet.getInt(index));
                index++;group.setCreatedBy(oResultSet.getString(index));
                index++;group.setCreatedOn(oResultSet.getTimestamp(index));
                index++;group.setModifiedBy(oResultSet.getString(index));
                index++;group.setModifiedOn(oResultSet.getTimestamp(index));
                index++;
                group.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setSecureMailPermissions(oResultSet.getInt(index));
                index++;
                group.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setLoginMethodID(oResultSet.getInt(index));
                index++;
                group.setLdapGroupDN(oResultSet.getString(index));
                index++;
                group.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveAccessTypeCode(oResultSet.getString(index));
                index++;
                group.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(oResultSet.getString(index)));
                index++;
                group.setGoDriveDiskSpace(oResultSet.getInt(index));
                index++;
                group.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(oResultSet.getString(index)));
                index++;
                group.setDomain(DomainWorker.getDomain(oResultSet.getInt(index)));
                index++;
                group.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                // getUsers opens its own connection for each group. With includeUsers set, a
                // second connection is therefore held while this result set is still open.
                if (includeUsers)
                    group.setUsers(getUsers(group));
                
                // The loop condition that follows checks the infinityCount counter against maxRows
                // before it advances the cursor. A maxRows of -1 skips that check, so every row is
                // read.
                groups.add(group);
            } while ((infinityCount++ < maxRows || maxRows == -1) && oResultSet.next());
            
            return groups;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         RDBMSDataSource.close(oConn,oPstmt);
		}
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getGroups(int, int, java.util.List)
     */
    public List<WebGroupVO>getGroups(int startIndex,int maxVos,List<DomainVO>domains)throws DAOException{
		// Pages through the groups of the given domains. The first startIndex rows are skipped,
		// and at most maxVos rows are returned, or all the remaining rows when maxVos is -1. The
		// SQL carries no limit; the paging is done by walking the cursor.
		Connection oConn = null;
		java.sql.Statement oStmt = null;
        java.sql.ResultSet oResultSet = null;
 		try {
			oConn = RDBMSDataSource.getConnection();
            oStmt = oConn.createStatement();
            
			// The domain clause is built with both flags false, and nothing is bound afterwards on
			// this plain Statement. The clause must therefore be complete SQL on its own.
			String sqlStr="select group_id, group_name, group_desc, sys_group, " +
				"service_permissions, created_by, created_on, " +
				"modified_by, modified_on," +
				" change_password_permission," +
				" secure_mail_permission," +
				" invite_user_permission," +
				" view_activity_permission," +
				" login_method_id," +
				" ldap_group_dn," +
				" go_drive_permission," +
				" gd_access," +
				" secure_folder_permission," +
				" gd_limit_space," +
				" gd_disk_quota," +
				" gd_disk_quota_unit," +
				" domain_id," +
                " secure_form_permission," +
                " gd_link_permission," +
				" personal_address_book," +
				" address_book_restriction" +
                " from dpa_web_group"+
                RDBMSUtilities.getDomainWhereClause(domains,false,false)+
                " order by group_name_lc";

            oResultSet = oStmt.executeQuery(sqlStr);
            // The first next() lands on row 0, and each pass of the skip loop moves one row
            // further. So a startIndex of 2 leaves the cursor on the third row, and running past
            // the end returns the empty list.
            if(!oResultSet.next())
                return new ArrayList<WebGroupVO>();
            
            // total counts the groups added so far; skip only drives the offset loop.
            int index,skip,total=0;
            WebGroupVO group=null;
            List<WebGroupVO> groups=new ArrayList<WebGroupVO>(10);
            
            for(skip=0;skip<startIndex;skip++) {
                if (!oResultSet.next())
                    return groups;
            }
            
            do {
                index=0;
                group = new WebGroupVO();
                // Same positional mapping as the other readers, with index reset to 0 for each
                // row.
                index++;group.setId(oResultSet.getInt(index));
                index++;group.setName(oResultSet.getString(index));
                index++;group.setDescription(oResultSet.getString(index));
                index++;
                group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;group.setServicePermissions(oResultSet.getInt(index));
                index++;group.setCreatedBy(oResultSet.getString(index));
                index++;group.setCreatedOn(oResultSet.getTimestamp(index));
                index++;group.setModifiedBy(oResultSet.getString(index));
                index++;group.setModifiedOn(oResultSet.getTimestamp(index));
                index++;
                group.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setSecureMailPermissions(oResultSet.getInt(index));
                index++;
                group.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setLoginMethodID(oResultSet.getInt(index));
                index++;
                group.setLdapGroupDN(oResultSet.getString(index));
                index++;
                group.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveAccessTypeCode(oResultSet.getString(index));
                index++;
                group.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(oResultSet.getString(index)));
                index++;
                group.setGoDriveDiskSpace(oResultSet.getInt(index));
                index++;
                group.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(oResultSet.getString(index)));
                index++;
                group.setDomain(DomainWorker.getDomain(oResultSet.getInt(index)));
                index++;
                group.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                groups.add(group);
                
                // total is increased after the add, so a maxVos of 2 returns once the second group
                // is in the list. A maxVos of -1 never matches, so the loop runs to the end of the
                // result set.
                if (++total>=maxVos && maxVos!=-1)
                    return groups;
            } while (oResultSet.next());
            
            return groups;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         RDBMSDataSource.close(oConn,oStmt);
		}
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getGroupsByLoginMethod(int)
     */
    public List<WebGroupVO> getGroupsByLoginMethod(int loginMethodID) throws DAOException {
        // Delegates with includeUsers false, so only the group rows and their home directory trees
        // are loaded.
        return getGroupsByLoginMethod(loginMethodID,false);
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getGroupsByLoginMethod(int,boolean)
     */
    public List<WebGroupVO> getGroupsByLoginMethod(int loginMethodID,boolean includeUsers) throws DAOException {
        // Lists the groups that use one login method, ordered by lowercased name. Unlike the other
        // list methods, each group also gets its home directory tree attached.
        Connection oConn = null;
        PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        
        try {
            oConn = RDBMSDataSource.getConnection();
            oPstmt = oConn.prepareStatement(
            "select group_id, group_name, group_desc, sys_group, " +
            "service_permissions, created_by, created_on, " +
            "modified_by, modified_on," +
            " change_password_permission," +
            " secure_mail_permission," +
            " invite_user_permission," +
            " view_activity_permission," +
            " login_method_id," +
            " ldap_group_dn," +
            " go_drive_permission," +
            " gd_access," +
            " secure_folder_permission," +
            " gd_limit_space," +
            " gd_disk_quota," +
            " gd_disk_quota_unit," +
            " domain_id," +
            " secure_form_permission," +
            " gd_link_permission," +
            " personal_address_book," +
            " address_book_restriction" +
            " from dpa_web_group"+
            " where login_method_id = ?" +
            " order by group_name_lc");
            oPstmt.setInt(1, loginMethodID);
            oResultSet=oPstmt.executeQuery();
            
            if(!oResultSet.next())
                return new ArrayList<WebGroupVO>();
            
            int index;
            WebGroupVO group=null;
            List<WebGroupVO> groups=new ArrayList<WebGroupVO>(10);
            do {
                index=0;
                group = new WebGroupVO();
                index++;group.setId(oResultSet.getInt(index));
                index++;group.setName(oResultSet.getString(index));
                index++;group.setDescription(oResultSet.getString(index));
                index++;
                group.setSystemGroup(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;group.setServicePermissions(oResultSet.getInt(index));
                index++;group.setCreatedBy(oResultSet.getString(index));
                index++;group.setCreatedOn(oResultSet.getTimestamp(index));
                index++;group.setModifiedBy(oResultSet.getString(index));
                index++;group.setModifiedOn(oResultSet.getTimestamp(index));
                index++;
                group.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setSecureMailPermissions(oResultSet.getInt(index));
                index++;
                group.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setLoginMethodID(oResultSet.getInt(index));
                index++;
                group.setLdapGroupDN(oResultSet.getString(index));
                
                index++;
                group.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveAccessTypeCode(oResultSet.getString(index));
                index++;
                group.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(oResultSet.getString(index)));
                index++;
                group.setGoDriveDiskSpace(oResultSet.getInt(index));
                index++;
                group.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(oResultSet.getString(index)));
                index++;
                group.setDomain(DomainWorker.getDomain(oResultSet.getInt(index)));
                index++;
                group.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
                index++;
                group.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));

                // getVirtualFiles reuses oConn while this result set is still open. It throws
                // NoDataFoundException when a group has no virtual file rows, and that exception
                // ends the whole listing.
                VirtualFileVO vf=getVirtualFiles(oConn,group);
                group.setHomeDirectory(vf);
                if (includeUsers)
                    group.setUsers(getUsers(group));
                
                groups.add(group);
            } while (oResultSet.next());
            
            return groups;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(oConn,oPstmt);
        }
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getDetails(com.evtenia.dpa.dao.WebGroupVO,boolean,boolean)
     */
    public WebGroupVO getDetails(WebGroupVO group, boolean includeUsers, boolean includeTemplates) throws DAOException {
        // Delegates with includeForms true; the four-argument overload opens and closes the
        // connection.
        return getDetails(group,includeUsers,includeTemplates,true);
    }
    
    /* (non-Javadoc)
    * @see com.evtenia.dpa.dao.WebGroupDAO#getDetails(java.sql.Connection,com.evtenia.dpa.dao.WebGroupVO,boolean,boolean,boolean)
     */
    public WebGroupVO getDetails(
            Connection oConn,
            WebGroupVO group,
            boolean includeUsers,
            boolean includeTemplates,
            boolean includeForms)throws DAOException {
        // The group row and its requested lists are loaded first. The address books are then
        // fetched by the loaded id over the same connection, which stays owned by the caller.
        WebGroupVO vo=getDetailsInner(oConn,group,includeUsers,includeTemplates,includeForms);
        vo.setAddressBooks(WebGroupAddressBookMapDAO.getAddressBooks(oConn,vo.getId()));
        return vo;
    }
    
    /**
     * Loads the group row and the requested related data, without the address books.
     */
    private WebGroupVO getDetailsInner(
            Connection oConn,
            WebGroupVO group,
            boolean includeUsers,
            boolean includeTemplates,
            boolean includeForms)throws DAOException {
		// Reads the row chosen by group.getId() into a new VO. The passed group supplies only the
		// id, and its other fields are left as they were.
		PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
		try {
            oPstmt = oConn.prepareStatement(
            	"select group_id, group_name, group_desc, sys_group, " +
            	"service_permissions, created_by, created_on, " +
            	"modified_by, modified_on," +
				" change_password_permission," +
				" secure_mail_permission," +
				" invite_user_permission," +
				" view_activity_permission," +
				" login_method_id," +
				" ldap_group_dn," +
				" go_drive_permission," +
				" gd_access," +
				" secure_folder_permission," +
				" gd_limit_space," +
				" gd_disk_quota," +
				" gd_disk_quota_unit," +
				" domain_id," +
                " secure_form_permission," +
                " gd_link_permission," +
				" personal_address_book," +
				" address_book_restriction" +
            	" from dpa_web_group where group_id=?");
            
            oPstmt.setInt(1, group.getId());
            oResultSet=oPstmt.executeQuery();
            // An unknown id ends with NoDataFoundException.
            if(!oResultSet.next())
                throw new NoDataFoundException("No record(s) found");
            
            int index=0;
            WebGroupVO vo=new WebGroupVO();
            index++;vo.setId(oResultSet.getInt(index));
            index++;vo.setName(oResultSet.getString(index));
            index++;vo.setDescription(oResultSet.getString(index));
            index++;vo.setSystemGroup(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;vo.setServicePermissions(oResultSet.getInt(index));
            index++;vo.setCreatedBy(oResultSet.getString(index));
            index++;vo.setCreatedOn(oResultSet.getTimestamp(index));
            index++;vo.setModifiedBy(oResultSet.getString(index));
            index++;vo.setModifiedOn(oResultSet.getTimestamp(index));
            index++;
            vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setSecureMailPermissions(oResultSet.getInt(index));
            index++;
            vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setLoginMethodID(oResultSet.getInt(index));
            index++;
            vo.setLdapGroupDN(oResultSet.getString(index));
            index++;
            vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
                vo.setGoDriveAccessTypeCode(oResultSet.getString(index));
            index++;
                vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(oResultSet.getString(index)));
            index++;
            vo.setGoDriveDiskSpace(oResultSet.getInt(index));
            index++;
            vo.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(oResultSet.getString(index)));
            index++;
            vo.setDomain(DomainWorker.getDomain(oResultSet.getInt(index)));
            index++;
            vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setAllowPersonalAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            index++;
            vo.setRestrictToSharedAddressBook(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(index)));
            
            // The related lists are loaded with the passed group, whose id equals the loaded one.
            // getUsers and getTemplates open their own connections, while getForms and
            // getVirtualFiles run on oConn.
            if (includeUsers)
                vo.setUsers(getUsers(group));
            
            if (includeTemplates)
                vo.setTemplates(getTemplates(group));
            
            if (includeForms) {
                vo.setForms(getForms(oConn,group));
            }
            
            // The home directory is loaded on every call, so a group without virtual file rows
            // makes the whole detail load fail with NoDataFoundException from getVirtualFiles.
            vo.setHomeDirectory(getVirtualFiles(oConn,group));
            return vo;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         // Only the statement is closed; oConn belongs to the caller.
         RDBMSDataSource.closeStatement(oPstmt);
		}
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getDetails(com.evtenia.dpa.dao.WebGroupVO,boolean,boolean,boolean)
     */
    public WebGroupVO getDetails(
            WebGroupVO group,
            boolean includeUsers,
            boolean includeTemplates,
            boolean includeForms)throws DAOException {
        // Opens one connection for the whole detail load and closes it in finally. Every inner
        // call that takes a connection, including the address book lookup, shares this one.
        Connection oConn = null;
        try {
            oConn = RDBMSDataSource.getConnection();
            return getDetails(oConn,group,includeUsers,includeTemplates,includeForms);
        } finally {
            RDBMSDataSource.closeConnection(oConn);
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getGroupVirtualFilesForCreation(com.evtenia.dpa.dao.WebUserVO)
     */
    public List<VirtualFileVO>
        getGroupVirtualFilesForCreation(WebUserVO user)throws DAOException {
        // Gathers, across all of the user's groups, the virtual files that are not roots and whose
        // path contains variables according to WebUserCreationUtilities. Roots and fixed paths are
        // left out. Results keep the group order, and within a group they are in ascending vf_id
        // order.
        Connection oConn = null;
        PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        List<VirtualFileVO> vos=new ArrayList<VirtualFileVO>();
        
        try {
            String sqlStr = "select vf.vf_id, vf_parent_id, vf_alias, vf_path, vf_desc, vf_type, vf_file_permissions,"+
            "\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit from dpa_virtual_file vf " +
            "inner join dpa_virtual_file_group vfg on vf.vf_id=vfg.vf_id where vfg.group_id=? order by vf.vf_id asc";
            
            oConn = RDBMSDataSource.getConnection();
            oPstmt = oConn.prepareStatement(sqlStr);
            
            int index;
            VirtualFileVO vf=null;
            boolean hasVariables;
            WebGroupVO group;
            List<WebGroupVO> groups=user.getGroups();
            
            java.util.Iterator<WebGroupVO> i=groups.iterator();
            while(i.hasNext()) {
                group=i.next();
                
                index=0;
                // The one prepared statement is re-bound and re-executed for each group. Under
                // JDBC, each new execution closes the result set of the previous one.
                index++;oPstmt.setInt(index, group.getId());
            
                oResultSet=oPstmt.executeQuery();
                int columnID;
                while(oResultSet.next()) {
                    columnID=0;
                    vf=new VirtualFileVO();
                    columnID++;vf.setId(oResultSet.getInt(columnID));
                    columnID++;vf.setParentId(oResultSet.getInt(columnID));
                    columnID++;vf.setAlias(oResultSet.getString(columnID));
                    columnID++;vf.setPath(oResultSet.getString(columnID));
                    columnID++;vf.setDescription(oResultSet.getString(columnID));
                    columnID++;vf.setType(VirtualFileVO.VirtualFileType.parse(oResultSet.getString(columnID)));
                    columnID++;vf.setFilePermissions(oResultSet.getInt(columnID));
                    columnID++;vf.setFolderPermissions(oResultSet.getInt(columnID));
                    columnID++;
                    vf.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(columnID)));
                    columnID++;
                    vf.setDiskQuotaOption(DiskQuotaOption.parse(oResultSet.getString(columnID)));
                    columnID++;vf.setDiskQuotaSize(oResultSet.getInt(columnID));
                    columnID++;
                    vf.setDiskQuotaUnit(DiskQuotaUnit.parse(oResultSet.getString(columnID)));
                
                    // Only entries with a parent id other than -1 are tested, so the root is never
                    // part of the result.
                    if (vf.getParentId()!=-1) {
                        hasVariables=WebUserCreationUtilities.doesPathContainVariables(vf.getPath());
                        if (hasVariables)
                            vos.add(vf);
                    }
                }
            }
            return vos;
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.close(oConn,oPstmt);
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#insert(java.sql.Connection,com.evtenia.dpa.dao.WebGroupVO)
     */
    public int insert(Connection oConn,WebGroupVO group)throws DAOException {
		PreparedStatement oPstmt = null;
		try {
            // The table has 27 columns but the statement has 25 placeholders. created_on and
            // modified_on take current_timestamp, and the name is bound twice: once as entered and
            // once through lower() for group_name_lc. created_by and modified_by are stored
            // lowercased.
            oPstmt = oConn.prepareStatement("insert into dpa_web_group(group_id, group_name, group_name_lc, group_desc, sys_group, service_permissions, created_by, created_on, modified_by, modified_on, change_password_permission, secure_mail_permission, invite_user_permission, view_activity_permission, login_method_id, ldap_group_dn, go_drive_permission, gd_access, secure_folder_permission, gd_limit_space, gd_disk_quota, gd_disk_quota_unit, domain_id, secure_form_permission, gd_link_permission, personal_address_book, address_book_restriction) values(?, ?, lower(?), ?, ?, ?, lower(?), current_timestamp, lower(?), current_timestamp, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // The id is drawn from the dpa_web_group sequence before the insert and then returned,
            // but it is not written back to group. Callers must set it on the VO themselves before
            // any method that reads group.getId(), such as insertGroupForms or insertVirtualFiles.
            int id=RDBMSDataSource.getNextIntForSequence("dpa_web_group");
            int index;
            
            index=0;
            index++;oPstmt.setInt(index, id);
            index++;oPstmt.setString(index, group.getName());
            index++;oPstmt.setString(index, group.getName());
            index++;oPstmt.setString(index, group.getDescription());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.isSystemGroup()));
            index++;oPstmt.setInt(index, group.getServicePermissions());
            index++;oPstmt.setString(index, group.getCreatedBy());
            index++;oPstmt.setString(index, group.getModifiedBy());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getChangePasswordPermission()));
            index++;oPstmt.setInt(index, group.getSecureMailPermissions());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getInviteUserPermission()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getViewActivityPermission()));
            index++;oPstmt.setInt(index, group.getLoginMethodID());
            index++;oPstmt.setString(index, group.getLdapGroupDN());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getGoDrivePermission()));
            index++;oPstmt.setString(index, group.getGoDriveAccessTypeCode());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getSecureFolderPermission()));
            // The quota option, the disk space unit and the domain are dereferenced directly, so
            // all three must be set on the VO.
            index++;oPstmt.setString(index, group.getGoDriveDiskQuotaOption().getCode());
            index++;oPstmt.setInt(index, group.getGoDriveDiskSpace());
            index++;oPstmt.setString(index, group.getGoDriveDiskSpaceUnit().getCode());
            index++;oPstmt.setInt(index, group.getDomain().getId());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getSecureFormPermission()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getGoDriveLinkPermission()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.isAllowPersonalAddressBook()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.isRestrictToSharedAddressBook()));
            
            // Only the group row is written here. Forms, users and virtual files have their own
            // insert methods that take the same connection.
            oPstmt.executeUpdate();
            return id;
		} catch (SQLException e) {
			// Violations that RDBMSDataSource judges to be integrity errors are raised as
			// DataIntegrityException, so callers can tell them apart. Every other SQL error
			// becomes DAOException.
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		} finally {
         RDBMSDataSource.closeStatement(oPstmt);
		}
    }

    /**
     * Loads the secure forms assigned to the group.
     */
    private List<SecureFormVO> getForms(Connection oConn, WebGroupVO group)throws DAOException {
        // Returns only the id, name and description of each secure form linked through
        // dpa_sf_web_group. No order is requested, and a group with no links gives an empty list.
        PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        try {
            oPstmt = oConn.prepareStatement
            ("select a.sf_id, sf_name, sf_desc from dpa_secure_form a inner join dpa_sf_web_group b on a.sf_id=b.sf_id where b.group_id=?");
            oPstmt.setInt(1,group.getId());
            oResultSet = oPstmt.executeQuery();
            
            SecureFormVO form;
            int columnID;
            List<SecureFormVO> forms=new ArrayList<SecureFormVO>();
            while(oResultSet.next()) {
                form=new SecureFormVO();
                columnID=0;
                columnID++;form.setId(oResultSet.getInt(columnID));
                columnID++;form.setName(oResultSet.getString(columnID));
                columnID++;form.setDescription(oResultSet.getString(columnID));
                forms.add(form);
            }
            return forms;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(),e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#deleteGroupForms(java.sql.Connection, int)
     */
    public void deleteGroupForms(Connection oConn, int groupID) throws DAOException {
        PreparedStatement oPstmt = null;
        try {
            // Removes only the link rows; the secure forms themselves stay in dpa_secure_form.
            oPstmt = oConn.prepareStatement("delete from dpa_sf_web_group where group_id=?");
            oPstmt.setInt(1, groupID);
            oPstmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(),e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#insertGroupForms(java.sql.Connection, com.evtenia.dpa.dao.WebGroupVO)
     */
    public void insertGroupForms(Connection oConn, WebGroupVO group) throws DAOException {
        PreparedStatement oPstmt = null;
        try {
            // Every form in group.getForms() becomes one batched link row, and executeBatch sends
            // them together. group.getId() must already hold the group's id.
            oPstmt = oConn.prepareStatement("insert into dpa_sf_web_group (sf_id, group_id) values(?,?)");
            int index;
            List<SecureFormVO> forms=group.getForms();
            java.util.Iterator<SecureFormVO> i=forms.iterator();
            while(i.hasNext()) {
                index=0;
                // i.next() is called once per pass, so each form is bound exactly once.
                index++;oPstmt.setInt(index,i.next().getId());
                index++;oPstmt.setInt(index,group.getId());
                oPstmt.addBatch();
            }
            oPstmt.executeBatch();
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(),e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#insertVirtualFiles(java.sql.Connection, com.evtenia.dpa.dao.WebGroupVO, com.evtenia.dpa.dao.VirtualFileVO)
     */
    public List<VirtualFileVO>
        insertVirtualFiles(Connection oConn, WebGroupVO group,VirtualFileVO vf)throws DAOException {
        // Inserts vf and then each child, depth first, giving every node a fresh sequence id and
        // linking each one to the group. The returned list is in pre-order. For a root with
        // children A and B, where A has child C, the list holds root, A, C, B.
        PreparedStatement oPstmt = null;
        List<VirtualFileVO> vfs=new ArrayList<VirtualFileVO>();
        
        try {
            oPstmt = oConn.prepareStatement("insert into dpa_virtual_file(vf_id, vf_parent_id,"+
		    " vf_alias, vf_path, vf_desc, vf_type, vf_file_permissions,"+
			"\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            
            VirtualFileVO vfTmp;
            int index=0;
            // The new id is stored into vf, so the child loop below and the caller both see it.
            int id=RDBMSDataSource.getNextIntForSequence("dpa_virtual_file");
            vf.setId(id);
            
            index++;oPstmt.setInt(index, id);
            index++;oPstmt.setInt(index, vf.getParentId());
            index++;oPstmt.setString(index, vf.getAlias());
            index++;oPstmt.setString(index, vf.getPath());
            index++;oPstmt.setString(index, vf.getDescription());
            index++;oPstmt.setString(index, vf.getType().getCode());
            index++;oPstmt.setInt(index, vf.getFilePermissions());
            index++;oPstmt.setInt(index, vf.getFolderPermissions());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(vf.isApplyToSubfolders()));
            index++;oPstmt.setString(index,vf.getDiskQuotaOption().getCode());
            index++;oPstmt.setInt(index, vf.getDiskQuotaSize());
            index++;oPstmt.setString(index, vf.getDiskQuotaUnit().getCode());
            
            oPstmt.executeUpdate();
            // The link row is written with the id just assigned to vf.
            insertVirtualFileGroup(oConn,group,vf);
            vfs.add(vf);
            
            List<VirtualFileVO> children=vf.getChildren();
            if (children!=null) {
                java.util.Iterator<VirtualFileVO> i=children.iterator();
                while(i.hasNext()) {
                    vfTmp=i.next();
                    // Each child's parent id is overwritten with its parent's new id before the
                    // child's own insert, so parent ids do not have to be known in advance.
                    vfTmp.setParentId(id);
                    vfs.addAll(insertVirtualFiles(oConn,group,vfTmp));
                }
            }
            return vfs;
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(),e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }
    
    /**
     * Links the virtual file to the group.
     */
    private void insertVirtualFileGroup(Connection oConn, WebGroupVO group,VirtualFileVO vf) throws DAOException,SQLException {
        // Runs on the caller's connection. SQLException is left to the caller, and
        // insertVirtualFiles wraps it in DAOException.
        PreparedStatement oPstmt = null;
        try {
            oPstmt = oConn.prepareStatement("insert into dpa_virtual_file_group(group_id, vf_id) values(?, ?)");
            oPstmt.setInt(1, group.getId());
            oPstmt.setInt(2, vf.getId());
            
            oPstmt.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }
   

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#update(java.sql.Connection,com.evtenia.dpa.dao.WebGroupVO)
     */
    public void update(Connection oConn,WebGroupVO group)throws DAOException {
		PreparedStatement oPstmt = null;
		try {
		
            // sys_group, created_by and created_on are not in the set list, so they keep their
            // inserted values. modified_on is set by the database and modified_by is lowercased.
            // There are 23 placeholders, with group_id last.
            oPstmt = oConn.prepareStatement("update dpa_web_group set group_name=?, group_name_lc=lower(?), group_desc=?, service_permissions=?, modified_by=lower(?), modified_on=current_timestamp,"+
                " change_password_permission=?, secure_mail_permission=?, invite_user_permission=?, view_activity_permission=?, login_method_id = ?, ldap_group_dn = ?, go_drive_permission = ?, gd_access = ?, secure_folder_permission = ?, gd_limit_space = ?, gd_disk_quota = ?, gd_disk_quota_unit = ?, domain_id=?, secure_form_permission=?, gd_link_permission=?,"+
                "personal_address_book=?, address_book_restriction=? where group_id=?");
            int index;
            
            index=0;
            index++;oPstmt.setString(index, group.getName());
            index++;oPstmt.setString(index, group.getName());
            index++;oPstmt.setString(index, group.getDescription());
            index++;oPstmt.setInt(index, group.getServicePermissions());
            index++;oPstmt.setString(index, group.getModifiedBy());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getChangePasswordPermission()));
            index++;oPstmt.setInt(index, group.getSecureMailPermissions());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getInviteUserPermission()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getViewActivityPermission()));
            index++;oPstmt.setInt(index, group.getLoginMethodID());
            index++;oPstmt.setString(index, group.getLdapGroupDN());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getGoDrivePermission()));
            index++;oPstmt.setString(index, group.getGoDriveAccessTypeCode());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getSecureFolderPermission()));
            index++;oPstmt.setString(index, group.getGoDriveDiskQuotaOption().getCode());
            index++;oPstmt.setInt(index, group.getGoDriveDiskSpace());
            index++;oPstmt.setString(index, group.getGoDriveDiskSpaceUnit().getCode());
            index++;oPstmt.setInt(index, group.getDomain().getId());
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getSecureFormPermission()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.getGoDriveLinkPermission()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.isAllowPersonalAddressBook()));
            index++;
            oPstmt.setString(index, RDBMSUtilities.getBooleanAsString(group.isRestrictToSharedAddressBook()));
            index++;
            oPstmt.setInt(index, group.getId());
            
            // Zero updated rows means no group has that id, and this is reported as
            // NoDataFoundException.
            if(oPstmt.executeUpdate()<1)
                throw new NoDataFoundException("Specified row does not exist");
		} catch (SQLException e) {
			if (RDBMSDataSource.isDataIntegrityException(e))
				throw new DataIntegrityException(e);
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.closeStatement(oPstmt);
		}
    }
    
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.WebGroupDAO#addUserToGroup(int, int)
	 */
	public void addUserToGroup(int groupID,int userID)throws DAOException {
		// Runs on a connection of its own rather than a caller's. The arguments come in
		// group-then-user order, while the insert binds the user first.
		Connection oConn = null;
		PreparedStatement oPstmt = null;
		
        try {
			oConn = RDBMSDataSource.getConnection();
            oPstmt = oConn.prepareStatement ("insert into dpa_web_user_group(user_id, group_id) values(?, ?)");
            oPstmt.setInt(1, userID);
            oPstmt.setInt(2, groupID);
            
            oPstmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         RDBMSDataSource.close(oConn,oPstmt);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.WebGroupDAO#removeUserFromGroup(int, int)
	 */
	public void removeUserFromGroup(int groupID,int userID)throws DAOException {
		// Deletes the single link row for this user and group. Finding no matching row is not
		// reported.
		Connection oConn = null;
		PreparedStatement oPstmt = null;
		
        try {
			oConn = RDBMSDataSource.getConnection();
            oPstmt = oConn.prepareStatement ("delete from dpa_web_user_group where user_id = ? and group_id = ?");
            oPstmt.setInt(1, userID);
            oPstmt.setInt(2, groupID);
            
            oPstmt.executeUpdate();
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         RDBMSDataSource.close(oConn,oPstmt);
		}
	}

	/* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#delete(java.sql.Connection,int)
     */
    public int delete(Connection oConn,int id) throws DAOException {
        // Wraps the single id in an array and returns the deleted row count from the array
        // overload.
        return delete(oConn,new int[]{id});
    }
    
    /* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.WebGroupDAO#delete(java.sql.Connection,int[])
	 */
	public int delete(Connection oConn,int[] ids)throws DAOException {
		// Removes the virtual files of every listed group first, then the group rows, all on the
		// caller's connection. The returned count sums executeUpdate for each id, so an unknown
		// id, or an id repeated after its first deletion, adds 0.
		PreparedStatement oPstmt = null;
        int recordCount=0;
        
        try {
            // deleteVirtualFiles may throw SQLException, which the catch below wraps in
            // DAOException just like a failure of the group delete.
            for(int obj : ids) 
                deleteVirtualFiles(oConn,obj);
            
            oPstmt = oConn.prepareStatement("delete from dpa_web_group where group_id=?");
            
            // One prepared delete is re-bound for each id, and each executeUpdate result is added
            // to recordCount.
            for(int obj : ids) {
                oPstmt.setInt(1,obj);
                recordCount+=oPstmt.executeUpdate();
            }
        } catch (SQLException e) {
			throw new DAOException(e);
		} finally {
         RDBMSDataSource.closeStatement(oPstmt);
		}
        
		return recordCount;
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.WebGroupDAO#getUsers(com.evtenia.dpa.dao.WebGroupVO)
	 */
	public List<WebUserVO> getUsers(WebGroupVO group)throws DAOException {
		// Lists the id, name and description of the group's members, ordered by lowercased user
		// name, on a connection of its own.
		Connection oConn = null; 
		PreparedStatement oPstmt = null;
		java.sql.ResultSet oResultSet = null;
        
        try {
			String sqlStr="select a.user_id, b.user_name, b.user_desc from dpa_web_user_group a, dpa_web_user b where a.group_id=? and a.user_id=b.user_id ";
            
            // When the current security settings have the anonymous login method switched off,
            // users whose login_method is 100 are left out of the list.
            if (!WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled())
                sqlStr=sqlStr+"and login_method <> 100 ";
            
            sqlStr +="order by b.user_name_lc";
            
            oConn = RDBMSDataSource.getConnection();
            oPstmt = oConn.prepareStatement(sqlStr);
            oPstmt.setInt(1, group.getId());
            oResultSet=oPstmt.executeQuery();
            
            List<WebUserVO> vos = new ArrayList<WebUserVO>(10);
            while (oResultSet.next()) {
                WebUserVO vo=new WebUserVO();
                vo.setId(oResultSet.getInt(1));
                vo.setName(oResultSet.getString(2));
                // Descriptions pass through RDBMSUtilities.getSpaceAsEmptyString before they are
                // set on the VO.
                vo.setDescription(RDBMSUtilities.getSpaceAsEmptyString(oResultSet.getString(3)));
                vos.add(vo);
            }
            return vos;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(oConn,oPstmt);
		}
	}

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#deleteGroupUsers(java.sql.Connection,int)
     */
    public void deleteGroupUsers(Connection oConn,int groupID)throws DAOException {
        PreparedStatement oPstmt = null;
        try {
            // Removes every membership row of the group; the user rows themselves stay.
            oPstmt = oConn.prepareStatement("delete from dpa_web_user_group where group_id=?");
            oPstmt.setInt(1,groupID);
            
            oPstmt.executeUpdate();
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#insertGroupUsers(java.sql.Connection,com.evtenia.dpa.dao.WebGroupVO)
     */
    public void insertGroupUsers(Connection oConn,WebGroupVO group)throws DAOException {
        // A null or empty user list returns before any statement is prepared. Otherwise each user
        // gets its own executed insert rather than a batch, so a failure part way leaves the
        // earlier rows written on the caller's connection.
        List<WebUserVO> users=group.getUsers();
        if (users==null || users.isEmpty())
            return;
        
        PreparedStatement oPstmt = null;
        try {
            oPstmt = oConn.prepareStatement("insert into dpa_web_user_group(user_id, group_id) values(?, ?)");
            
            WebUserVO user;
            java.util.Iterator<WebUserVO> i=users.iterator();
            while(i.hasNext()) {
                user=i.next();
                oPstmt.setInt(1,user.getId());
                oPstmt.setInt(2,group.getId());
                oPstmt.executeUpdate();
            }
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }
    
	/**
	 * Loads the user templates assigned to the group.
	 */
	private List<WebUserTemplateVO> getTemplates(WebGroupVO group)throws DAOException {
		// Lists the id, name and description of the templates linked through
		// dpa_web_user_template_group, ordered by lowercased template name, on a connection of its
		// own.
		Connection oConn = null; 
		PreparedStatement oPstmt = null;
		java.sql.ResultSet oResultSet = null;
        
        try {
			oConn = RDBMSDataSource.getConnection();
			oPstmt = oConn.prepareStatement(
				"select a.template_id, b.template_name, b.template_desc from dpa_web_user_template_group a, dpa_web_user_template b " +
					"where a.group_id=? and a.template_id=b.template_id order by b.template_name_lc");
            oPstmt.setInt(1, group.getId());
            oResultSet=oPstmt.executeQuery();
            
            List<WebUserTemplateVO> vos = new ArrayList<WebUserTemplateVO>(10);
            while (oResultSet.next()) {
                WebUserTemplateVO vo=new WebUserTemplateVO();
                vo.setTemplateId(oResultSet.getInt(1));
                vo.setName(oResultSet.getString(2));
                vo.setDescription(oResultSet.getString(3));
                vos.add(vo);
            }
            return vos;
		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {
			RDBMSDataSource.close(oConn,oPstmt);
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.dao.WebGroupDAO#deleteVirtualFiles(java.sql.Connection,int)
	 */
	public void deleteVirtualFiles(Connection oConn,int groupID)throws DAOException,SQLException {
		PreparedStatement oPstmt = null;
        try {
        	// Deletes the virtual file rows that dpa_virtual_file_group links to the group.
        	// SQLException passes to the caller unwrapped, as the method signature allows.
        	oPstmt = oConn.prepareStatement("delete from dpa_virtual_file where vf_id in (select vf_id from dpa_virtual_file_group where group_id=?)");
        	oPstmt.setInt(1, groupID);
        	oPstmt.executeUpdate();
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
	}

    /**
     * Loads the group's virtual files and returns the root of the tree.
     */
    public VirtualFileVO getVirtualFiles(Connection oConn,WebGroupVO group)throws DAOException {
        // Reads every virtual file linked to the group in one unordered query, then builds the
        // tree in memory and returns its root. A group with no linked rows ends with
        // NoDataFoundException, and rows without any parent id of -1 give null.
        PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        
        try {
            String sqlStr = "select vf.vf_id, vf_parent_id, vf_alias, vf_path, vf_desc, vf_type, vf_file_permissions,"+
            "\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit from dpa_virtual_file vf " +
            "inner join dpa_virtual_file_group vfg on vf.vf_id=vfg.vf_id where vfg.group_id=?";
            
            // Runs on the caller's connection. getGroupsByLoginMethod and getDetailsInner depend
            // on this while their own statements are still open.
            oPstmt = oConn.prepareStatement(sqlStr);
            
            int index=0;
            index++;oPstmt.setInt(index, group.getId());
            
            oResultSet=oPstmt.executeQuery();
            if(!oResultSet.next())
                throw new NoDataFoundException("No Record(s) Found");
            
            List<VirtualFileVO> vfs=new ArrayList<VirtualFileVO>();
            VirtualFileVO vf=null;
            int columnID;
            do {
                columnID=0;
                vf=new VirtualFileVO();
                columnID++;vf.setId(oResultSet.getInt(columnID));
                columnID++;vf.setParentId(oResultSet.getInt(columnID));
                columnID++;vf.setAlias(oResultSet.getString(columnID));
                columnID++;vf.setPath(oResultSet.getString(columnID));
                columnID++;vf.setDescription(oResultSet.getString(columnID));
                columnID++;vf.setType(VirtualFileVO.VirtualFileType.parse(oResultSet.getString(columnID)));
                columnID++;vf.setFilePermissions(oResultSet.getInt(columnID));
                columnID++;vf.setFolderPermissions(oResultSet.getInt(columnID));
                columnID++;
                    vf.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(oResultSet.getString(columnID)));
                columnID++;vf.setDiskQuotaOption(
                    DiskQuotaOption.parse(oResultSet.getString(columnID)));
                columnID++;vf.setDiskQuotaSize(oResultSet.getInt(columnID));
                columnID++;
                    vf.setDiskQuotaUnit(DiskQuotaUnit.parse(oResultSet.getString(columnID)));
                    // A root with an empty description gets a fixed default text before the tree
                    // is built.
                    if (vf.getParentId()==-1 && StringUtilities.isEmpty(vf.getDescription()))
                        vf.setDescription("This is the login directory");
                        
                vfs.add(vf);
            } while(oResultSet.next());
            
            // -1 marks a root; getVirtualFile takes the first such entry and attaches all of its
            // descendants.
            return getVirtualFile(vfs,-1);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(),e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }
   
    /**
     * Returns the first virtual file with the given parent id, with its children attached.
     */
    private VirtualFileVO getVirtualFile(List<VirtualFileVO> vfs,int parentID) {
        // Scans vfs in list order and returns only the first match. Later entries with the same
        // parent id are neither returned nor given children here.
        VirtualFileVO vf;
        java.util.Iterator<VirtualFileVO> i=vfs.iterator();
        
        while(i.hasNext()) {
            vf=i.next();
            if (vf.getParentId()==parentID) {
                vf.setChildren(getVirtualFileChildren(vfs,vf));
                return vf;
            }
        }
        return null;
    }
    
	/**
	 * Recursively collects the children of the given virtual file.
	 */
	private List<VirtualFileVO> getVirtualFileChildren(List<VirtualFileVO> vfs,VirtualFileVO parent) {
        // Each level rescans the whole list, so a tree of n entries takes on the order of n
        // squared comparisons. Children keep list order. For entries root(id 1), A(id 2, parent 1)
        // and C(id 3, parent 2), root gets [A] and A gets [C].
        List<VirtualFileVO> vos=new ArrayList<VirtualFileVO>();
        VirtualFileVO vf;
        
        java.util.Iterator<VirtualFileVO> i=vfs.iterator();
        while(i.hasNext()) {
            vf=i.next();
            if (vf.getParentId()==parent.getId()) {
                vf.setChildren(getVirtualFileChildren(vfs,vf));
                vos.add(vf);
            }
        }
        return vos;
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#validate(com.evtenia.dpa.dao.WebGroupVO)
     */
    public void validate(WebGroupVO group)throws ValidationException {
        // Delegates with validateDetails true.
        validate(group,true);
    }
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#validate(com.evtenia.dpa.dao.WebGroupVO,boolean)
     */
    public void validate(WebGroupVO group,boolean validateDetails)throws ValidationException {
        // Every check receives the shared message list al and the group name as its label. The
        // home directory must be present, and when it is, its path is checked with validateString
        // under a localized label.
        ArrayList<Message> al=new ArrayList<Message>();
        WebGroupDataDefinition table=WebGroupDataDefinition.getInstance();
        
        String tableName=group.getName();
        RDBMSUtilities.validateColumn(table.COLUMN_GROUP_NAME,group.getName(),tableName,al);
        RDBMSUtilities.validateColumn(table.COLUMN_DESCRIPTION,group.getDescription(),tableName,al);
        RDBMSUtilities.validateColumn(table.COLUMN_LDAP_GROUP_DN,group.getLdapGroupDN(),tableName,al);
        VirtualFileVO vf=group.getHomeDirectory();
        RDBMSUtilities.validateAttributeNotNull(vf,getBundleString("column.homeDirectory"),tableName,al);
        if (vf!=null) {
            RDBMSUtilities.validateString(vf.getPath(),
                getBundleString("column.homeDirectory"),tableName,
                    256,true,al);
        }
    }

    /* (non-Javadoc)
     * @see com.evtenia.dpa.dao.WebGroupDAO#getWebGroupCount(java.sql.Connection,java.util.List)
     */
    public int getWebGroupCount(Connection oConn,List<DomainVO>domains)throws DAOException {
        // Counts the groups in the given domains on the caller's connection. The domain parameters
        // start after position 0, since no other placeholder comes before them.
        PreparedStatement oPstmt = null;
        java.sql.ResultSet oResultSet = null;
        
        try {
            oPstmt = oConn.prepareStatement(
                "select count(*) from dpa_web_group"+RDBMSUtilities.getDomainWhereClause(domains,false,true));
            RDBMSUtilities.addDomainParameters(0,oPstmt,domains);
            oResultSet=oPstmt.executeQuery();
            if (!oResultSet.next())
                throw new NoDataFoundException("Nothing to count");
            
            return oResultSet.getInt(1);
        } catch (SQLException e) {
            throw new DAOException(e.getMessage(),e);
        } finally {
            RDBMSDataSource.closeStatement(oPstmt);
        }
    }
    
    /**
     * Loads WebGroupDaoMessages for the system log locale on every call. A missing key raises
     * MissingResourceException from ResourceBundle.
     */
    private static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.dpa.dao.rdbms.WebGroupDaoMessages",
        DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
    }
}
