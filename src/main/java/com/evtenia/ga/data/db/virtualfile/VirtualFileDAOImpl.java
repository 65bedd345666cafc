/*
 * Loads, updates and deletes rows of dpa_virtual_file and assembles a user's virtual folder tree
 * from them. Every method works on a Connection the caller supplies and closes only its own
 * PreparedStatement. getVirtualFiles reads the user's own folders and, optionally, each group's
 * folders into one flat list. getVirtualFile then removes the roots (parent id -1) from that list,
 * merges them into one new login directory, and attaches children either deduplicated by alias or
 * consolidated by alias, depending on WebUserSecuritySettings. While the tree is built, each
 * node's disk quota id is derived from its parent's quota id and its own quota option.
 */
package com.evtenia.ga.data.db.virtualfile;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.VirtualFileVO.VirtualFileType;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.dpa.dao.rdbms.VirtualFileGroupComparator;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class VirtualFileDAOImpl 
{
	
	private static final String TABLE_NAME = "dpa_virtual_file";
	
	public VirtualFileDAOImpl()
	{
		
	}
		
	/**
	 * Loads one row by vf_id and throws NoDataFoundException when no row matches; any SQLException
	 * is wrapped in DAOException. The select list must keep the column order that
	 * resultSetToVirtualFileVO reads by position.
	 */
	protected static VirtualFileVO getDetails(Connection connection, int id)
		throws DAOException
	{
		
		PreparedStatement ps = null;
		
		try
		{
			
			ps = connection.prepareStatement("select vf_id, vf_parent_id, vf_alias, vf_path, vf_desc,"+
							" vf_type, vf_file_permissions, vf_folder_permissions, vf_apply_to_subfolders,"+
							" vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit from dpa_virtual_file where vf_id = ?");
									
			ps.setInt(1, id);
			
			ResultSet rs = ps.executeQuery();
			
			if (!rs.next())
				throw new NoDataFoundException("No Virtual Files Found");
			
			return resultSetToVirtualFileVO(rs);
						
		}
		catch(SQLException e){
			throw new DAOException(e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
	}
		
	/**
	 * Deletes the row with the given vf_id. An id with no row deletes nothing and raises no error,
	 * since the update count is ignored. Only dpa_virtual_file is touched, so rows in
	 * dpa_virtual_file_user or dpa_virtual_file_group that refer to this id are not removed by
	 * this statement.
	 */
	protected static void deleteVirtualFile(Connection connection, int id)
		throws DAOException
	{
		
		PreparedStatement ps = null;
		
		try
		{
			
			ps = connection.prepareStatement("delete from dpa_virtual_file where vf_id = ?");
			
			ps.setInt(1, id);
			
			ps.executeUpdate();
						
		}
		catch(SQLException e){
			throw new DAOException(e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
	}

		
	/**
	 * Overwrites every column of the row whose vf_id equals v.getId(). Type, disk quota option and
	 * disk quota unit must be non-null, because getCode() is called on each. A missing row updates
	 * nothing and raises no error.
	 */
	protected static void updateVirtualFile(Connection connection, VirtualFileVO v)
		throws DAOException
	{
		
		PreparedStatement ps = null;
		
		try
		{
			
			ps = connection.prepareStatement("update dpa_virtual_file set "+
							"vf_parent_id = ?, vf_alias = ?, vf_path = ?,"+
							" vf_desc = ?, vf_type = ?, vf_file_permissions = ?,"+
							" vf_folder_permissions = ?, vf_apply_to_subfolders = ?,"+
							" vf_disk_quota_option = ?, vf_disk_quota_size = ?, vf_disk_quota_unit = ?"+
							" where vf_id = ?");
			
			// Parameters are bound through a running index, so the setter order below must match
			// the placeholder order in the SQL, with vf_id last.
			int i=1;
									
			ps.setInt(i++, v.getParentId());
			ps.setString(i++, v.getAlias());
			ps.setString(i++, v.getPath());
			ps.setString(i++, v.getDescription());
			ps.setString(i++, v.getType().getCode());
			ps.setInt(i++, v.getFilePermissions());
			ps.setInt(i++, v.getFolderPermissions());
			ps.setString(i++, RDBMSUtilities.getBooleanAsString(v.isApplyToSubfolders()));
			ps.setString(i++, v.getDiskQuotaOption().getCode());
			ps.setInt(i++, v.getDiskQuotaSize());
			ps.setString(i++, v.getDiskQuotaUnit().getCode());
			ps.setInt(i++, v.getId());
			
			ps.executeUpdate();
						
		}
		catch(SQLException e){
			throw new DAOException(e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
	}
		
	/**
	 * Builds the user's virtual folder tree. The user's own rows are read first. If there are
	 * none, NoDataFoundException is thrown before any group is read, even when the user's groups
	 * have folders. With loadGroups, each group's rows are appended to the same list before
	 * getVirtualFile merges everything.
	 */
	protected static VirtualFileVO getVirtualFiles(Connection conn, WebUserVO user, boolean loadGroups)
		throws DAOException
	{
		
		PreparedStatement ps = null;
		
		try
		{
			int i=0;
			
			
			ps = conn.prepareStatement("select vf.vf_id, vf_parent_id, vf_alias, vf_path, vf_desc, vf_type,"+
									" vf_file_permissions,"+
									"	vf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit from dpa_virtual_file vf"+
									" inner join dpa_virtual_file_user vfu on vf.vf_id=vfu.vf_id where vfu.user_id=?");
			
			
			ps.setInt(++i, user.getId());
			
			ResultSet rs = ps.executeQuery();
						
			if (!rs.next())
				throw new NoDataFoundException("No Record(s) Found");
			
			List<VirtualFileVO> vfList = new ArrayList<VirtualFileVO>();
			VirtualFileVO vf;
			
			do {
				
				// The index is reset for each row because columns are read by position, in select
				// order.
				i=0;
				vf = new VirtualFileVO();
				vf.setId(rs.getInt(++i));
				vf.setParentId(rs.getInt(++i));
				vf.setAlias(rs.getString(++i));
				vf.setPath(rs.getString(++i));
				vf.setDescription(rs.getString(++i));
				vf.setType(VirtualFileType.parse(rs.getString(++i)));
				vf.setFilePermissions(rs.getInt(++i));
				vf.setFolderPermissions(rs.getInt(++i));
				vf.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				vf.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
				vf.setDiskQuotaSize(rs.getInt(++i));
				vf.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(++i)));
				// Only rows read here are flagged as defined on the user. Group rows instead carry
				// a group name, which getVirtualFile uses to tell the two kinds apart.
				vf.setDefinedOnUser(true);
				vfList.add(vf);
												
			} while (rs.next());
			
			// loadGroupVirtualFiles adds nothing for a group with no virtual files, so such a
			// group is skipped.
			if (loadGroups) {
				
				for(WebGroupVO group:user.getGroups()) {
					loadGroupVirtualFiles(conn, group, vfList);
				}
				
			}
			
			return getVirtualFile(vfList);
						
		}
		catch(SQLException e){
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
	}

	
	/**
	 * Returns the vf_path of a root folder (parent id -1) linked directly to the user; group
	 * folders are not considered. If several such roots exist, the first row the database returns
	 * wins. If there are none, NoDataFoundException is thrown.
	 */
	protected static String getHomeDirectoryPath(Connection conn, int userId)
		throws DAOException
	{		
		PreparedStatement ps = null;
		StringBuffer sbQuery = null;
		
		try
		{
			sbQuery = new StringBuffer("select vf_path from dpa_virtual_file vf");			
			sbQuery.append(" inner join dpa_virtual_file_user vfu on vf.vf_id=vfu.vf_id where vfu.user_id=? and vf_parent_id=?");
					
			ps = conn.prepareStatement(sbQuery.toString());
			
			int i=0;
			
			ps.setInt(++i, userId);
			ps.setInt(++i, -1);
											
			ResultSet rs = ps.executeQuery();
						
			if (!rs.next())
				throw new NoDataFoundException("No Record(s) Found");

			return rs.getString(1);			
		}
		catch(SQLException e){
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
	}
	
	/**
	 * Appends one VirtualFileVO per folder linked to the group, each tagged with the group_name
	 * from dpa_web_group. An SQLException propagates to getVirtualFiles, which wraps it.
	 */
	private static void loadGroupVirtualFiles(Connection conn, WebGroupVO group, List<VirtualFileVO> vfList)
		throws SQLException
	{
		
		PreparedStatement ps = null;
		StringBuffer sbQuery = new StringBuffer("select vf.vf_id, wg.group_name, vf_parent_id, vf_alias, vf_path, vf_desc, vf_type,");
		sbQuery.append(" vf_file_permissions,"); 
		sbQuery.append("	vf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit from dpa_virtual_file vf");
		sbQuery.append(" inner join dpa_virtual_file_group vfg on vf.vf_id=vfg.vf_id");
		sbQuery.append(" inner join dpa_web_group wg on wg.group_id=vfg.group_id");
		sbQuery.append(" where vfg.group_id=?");
		
		try
		{
						
			ps = conn.prepareStatement(sbQuery.toString());
			
			int i=0;
			
			ps.setInt(++i, group.getId());
												
			ResultSet rs = ps.executeQuery();
						
			if (!rs.next())
				return;
			
			VirtualFileVO vf;
			
			do {
				
				i=0;
				vf = new VirtualFileVO();
				vf.setId(rs.getInt(++i));
				vf.setGroupName(rs.getString(++i));
				vf.setParentId(rs.getInt(++i));
				vf.setAlias(rs.getString(++i));
				vf.setPath(rs.getString(++i));
				vf.setDescription(rs.getString(++i));
				vf.setType(VirtualFileType.parse(rs.getString(++i)));
				vf.setFilePermissions(rs.getInt(++i));
				vf.setFolderPermissions(rs.getInt(++i));
				vf.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				vf.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
				vf.setDiskQuotaSize(rs.getInt(++i));
				vf.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(++i)));
				vfList.add(vf);
												
			} while (rs.next());
												
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
	}
	
	// Merges the user's and groups' root folders into a single login directory
	private static VirtualFileVO getVirtualFile(List<VirtualFileVO> vfList)
	{
		
		// Roots, those with parent id -1, are moved out of vfList. The list left behind then holds
		// only non-root folders for the child-building passes.
		Iterator<VirtualFileVO> iter = vfList.iterator();
		List<VirtualFileVO> root = new ArrayList<VirtualFileVO>(1);
		VirtualFileVO vf;
		
		while (iter.hasNext()) {
			
			vf = iter.next();
			
			if (vf.getParentId() == -1) {
				root.add(vf);
				iter.remove();
			}
			
		}
		
		// The login directory is a new object, not one of the roots. It starts as a folder with
		// quota NOT_SPECIFIED and 100 MB, and these values stay unless a root overrides them.
		vf = new VirtualFileVO();
		vf.setRoot(true);
		vf.setParentId(-1);
		vf.setType(VirtualFileType.FOLDER);
		vf.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
		vf.setDescription("This is the login directory");
		vf.setDiskQuotaSize(100);
		vf.setDiskQuotaUnit(DiskQuotaUnit.MB);
		
		// Folder permissions are ORed across all roots, and apply-to-subfolders becomes true if
		// any root sets it.
		int folderPermissions = 0x0;
		boolean subFolders = false;
		long maxBytes = 0;
		long currentBytes;
		List<String> groupNames = new ArrayList<String>();
		
		for(VirtualFileVO currRoot:root) {
			
			// A root without a group name is the user's own, and its path and id become the login
			// directory's. A later quota winner can still replace the id.
			if (currRoot.getGroupName()==null) {
				vf.setPath(currRoot.getPath());
				vf.setId(currRoot.getId());
				vf.setDefinedOnUser(true);
			}
			else {
				groupNames.add(currRoot.getGroupName());
			}
			
			folderPermissions |= currRoot.getFolderPermissions();
			
			if (currRoot.isApplyToSubfolders()==true)
				subFolders = true;
						
			// Once any root has quota NO, the merged quota stays NO with quota id 0, whatever
			// order the roots come in. Later roots then only add permissions, because the
			// permission merge above runs before this skip.
			if (DiskQuotaOption.NO.equals(vf.getDiskQuotaOption()))
				continue;
			
			if (DiskQuotaOption.NO.equals(currRoot.getDiskQuotaOption())) {
				vf.setDiskQuotaOption(DiskQuotaOption.NO);
				vf.setDiskQuotaId(0);
				continue;
			}
												
			// Among roots with quota YES, the one with the most bytes supplies the id, quota id,
			// unit and size. For example, 500 MB is 524288000 bytes and 1 GB is 1073741824 bytes,
			// so a 1 GB root beats a 500 MB one. Roots with NOT_SPECIFIED leave the quota
			// unchanged.
			if (currRoot.getDiskQuotaOption().equals(DiskQuotaOption.YES)) {
				
				vf.setDiskQuotaOption(DiskQuotaOption.YES);
				
				currentBytes = getDiskQuotaBytes(currRoot);
							
				if (currentBytes>maxBytes) {
					
					maxBytes = currentBytes;
					
					vf.setId(currRoot.getId());
					vf.setDiskQuotaId(currRoot.getId());
					vf.setDiskQuotaUnit(currRoot.getDiskQuotaUnit());
					vf.setDiskQuotaSize(currRoot.getDiskQuotaSize());
				}
												
			}
			
		}
		
		if (groupNames.size()>0) {
			vf.setConsolidatedGroupNames(groupNames);
		}
		
		vf.setFolderPermissions(folderPermissions);
		vf.setApplyToSubfolders(subFolders);
		
		// Sorting happens before children are built because, when two folders share an alias, the
		// one earlier in this order is the one kept or taken first.
		Collections.sort(vfList, new VirtualFileGroupComparator());
		
		// The current security setting chooses between merging same-alias folders from different
		// roots into one node and keeping only the first folder of each alias.
		if (WebUserSecuritySettings.getCurrentSettings().isConsolidateSubfolders())
			vf.setChildren(getConsolidatedVirtualFileChildren(vf, vfList, root));
		else
			vf.setChildren(getRootVirtualFileChildren(vfList, root, vf));
				
		return vf;
		
	}

	/**
	 * Returns the direct children of any root and keeps only the first folder per alias, compared
	 * case-insensitively, so the sort order decides which duplicate survives. Deeper levels come
	 * from getVirtualFileChildren, which does not deduplicate.
	 */
	private static List<VirtualFileVO> getRootVirtualFileChildren(List<VirtualFileVO> vfList, List<VirtualFileVO> root, VirtualFileVO parent)
	{

		HashSet<Integer> rootIds = new HashSet<Integer>();
		
		for(VirtualFileVO parentVF:root) {
			rootIds.add(parentVF.getId());
		}
		
		Set<String> distinctAliases = new HashSet<String>();
		List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
		
		for(VirtualFileVO vf:vfList) {
			
			if (rootIds.contains(vf.getParentId()) && distinctAliases.add(vf.getAlias().toLowerCase())) {
				// A child inherits its parent's quota id; quota NO resets it to 0, and quota YES
				// makes the folder its own quota holder. For example, under a login directory with
				// quota id 12, a YES folder with id 30 gets 30, and its NOT_SPECIFIED children
				// then inherit 30.
				vf.setDiskQuotaId(parent.getDiskQuotaId());				
				if (DiskQuotaOption.NO.equals(vf.getDiskQuotaOption())) {
					vf.setDiskQuotaId(0);
				}
				else if(DiskQuotaOption.YES.equals(vf.getDiskQuotaOption())) {
					vf.setDiskQuotaId(vf.getId());
				}				
				vf.setChildren(getVirtualFileChildren(vfList, vf));				
				list.add(vf);
			}	
			
		}
		
		return list;
		
	}
	
	/**
	 * Recursively attaches every folder in vfList whose parent id equals the parent's id, applying
	 * the same quota id inheritance. The whole list is scanned again at each level.
	 */
	private static List<VirtualFileVO> getVirtualFileChildren(List<VirtualFileVO> vfList, VirtualFileVO parent)
	{
					
		List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
		
		for(VirtualFileVO vf:vfList) {
			
			if (vf.getParentId()==parent.getId()) {
				vf.setDiskQuotaId(parent.getDiskQuotaId());				
				if (DiskQuotaOption.NO.equals(vf.getDiskQuotaOption())) {
					vf.setDiskQuotaId(0);
				}
				else if(DiskQuotaOption.YES.equals(vf.getDiskQuotaOption())) {
					vf.setDiskQuotaId(vf.getId());
				}				
				vf.setChildren(getVirtualFileChildren(vfList, vf));				
				list.add(vf);
			}	
			
		}
		
		return list;
		
	}
	
	/**
	 * Groups the children of any folder in parents by lowercase alias and turns each group into
	 * one new merged node under parent. A folder whose path differs, ignoring case, from the first
	 * path seen for its alias is dropped. The merged nodes come out in HashMap key order.
	 */
	private static List<VirtualFileVO> getConsolidatedVirtualFileChildren(VirtualFileVO parent, List<VirtualFileVO> vfList, List<VirtualFileVO> parents)
	{
		
		List<VirtualFileVO> list = new ArrayList<VirtualFileVO>();
		HashSet<Integer> parentIds = new HashSet<Integer>();
		
		for(VirtualFileVO parentVF:parents) {
			parentIds.add(parentVF.getId());
		}
		
		HashMap<String, List<VirtualFileVO>> toConsolidate = new HashMap<String, List<VirtualFileVO>>();
		List<VirtualFileVO> consolidate;
		
		for(VirtualFileVO vf:vfList) {
			
			if (!parentIds.contains(vf.getParentId()))
				continue;
			
			consolidate = toConsolidate.get(vf.getAlias().toLowerCase());
			
			if (consolidate==null) {
				consolidate = new ArrayList<VirtualFileVO>();
				consolidate.add(vf);
				toConsolidate.put(vf.getAlias().toLowerCase(), consolidate);
			}
			else if (vf.getPath().equalsIgnoreCase(consolidate.get(0).getPath())){
				consolidate.add(vf);
			}
			
		}
		
		VirtualFileVO vf;
		Set<String> keys = toConsolidate.keySet();
		
		for(String key:keys) {
			
			vf = new VirtualFileVO();
			vf.setRoot(false);
					
			vf.setParentId(parent.getId());
			// The merged node starts with the parent's quota id and unit and with quota
			// NOT_SPECIFIED. The loop below overrides these values with the same rules as the root
			// merge in getVirtualFile.
			vf.setDiskQuotaId(parent.getDiskQuotaId());
			vf.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
			vf.setDiskQuotaUnit(parent.getDiskQuotaUnit());
			
			int folderPermissions = 0x0;
			int filePermissions = 0x0;
			boolean subFolders = false;
			
			long maxBytes = 0;
			long currentBytes;
			
			consolidate = toConsolidate.get(key);
			
			List<String> groupNames = new ArrayList<String>();
			
			for(VirtualFileVO currRoot:consolidate) {
				
				// Id 0 is treated as unset, so the first merged folder supplies the id, path, type
				// and alias. A later quota winner may still replace the id.
				if (vf.getId()==0) {
					vf.setId(currRoot.getId());				
					vf.setPath(currRoot.getPath());
					vf.setType(currRoot.getType());
					vf.setAlias(currRoot.getAlias());
				}
				
				// Entries without a group name are the user's own and mark the merged node as
				// defined on the user.
				if (!StringUtilities.isEmpty(currRoot.getGroupName())) {
					groupNames.add(currRoot.getGroupName());				
				}
				else {
					vf.setDefinedOnUser(true);
				}
				
				folderPermissions |= currRoot.getFolderPermissions();
				// Unlike the root merge, file permissions are ORed here as well as folder
				// permissions.
				filePermissions |= currRoot.getFilePermissions();
				
				if (currRoot.isApplyToSubfolders()==true)
					subFolders = true;
																				
				if (DiskQuotaOption.NO.equals(vf.getDiskQuotaOption()))
					continue;
				
				if (DiskQuotaOption.NO.equals(currRoot.getDiskQuotaOption())) {
					vf.setDiskQuotaOption(DiskQuotaOption.NO);
					vf.setDiskQuotaId(0);
					continue;
				}
													
				if (currRoot.getDiskQuotaOption().equals(DiskQuotaOption.YES)) {
					
					vf.setDiskQuotaOption(DiskQuotaOption.YES);
					
					currentBytes = getDiskQuotaBytes(currRoot);
								
					if (currentBytes>maxBytes) {
						
						maxBytes = currentBytes;
						
						vf.setId(currRoot.getId());
						vf.setDiskQuotaId(currRoot.getId());
						vf.setDiskQuotaUnit(currRoot.getDiskQuotaUnit());
						vf.setDiskQuotaSize(currRoot.getDiskQuotaSize());
					}
													
				}
												
			}
									
			if (groupNames.size()>0) {
				vf.setConsolidatedGroupNames(groupNames);				
			}
				
			vf.setFolderPermissions(folderPermissions);
			vf.setFilePermissions(filePermissions);
			vf.setApplyToSubfolders(subFolders);
						
			// The recursion passes the whole merged list as parents, so the children of every
			// same-alias folder are merged together under this node's id.
			vf.setChildren(getConsolidatedVirtualFileChildren(vf, vfList, consolidate));
			
			list.add(vf);
			
		}
		
		return list;
		
	}
							
	/**
	 * Converts size and unit to bytes using powers of 1024; an unrecognized or null unit yields 0,
	 * which never beats the starting maximum of 0. The int size is promoted to long by the L
	 * literals, so 2048 GB gives 2199023255552 without overflow.
	 */
	private static long getDiskQuotaBytes(VirtualFileVO parent)
	{
		
		long maxBytes = 0; 
		
		if (DiskQuotaUnit.KB.equals(parent.getDiskQuotaUnit())) {
			maxBytes = parent.getDiskQuotaSize() * 1024L;
		}
		else if (DiskQuotaUnit.MB.equals(parent.getDiskQuotaUnit())) {
			maxBytes = parent.getDiskQuotaSize() * 1024L * 1024L;
		}
		else if (DiskQuotaUnit.GB.equals(parent.getDiskQuotaUnit())) {
			maxBytes = parent.getDiskQuotaSize() * 1024L * 1024L * 1024L;
		}
		else if (DiskQuotaUnit.TB.equals(parent.getDiskQuotaUnit())) {
			maxBytes = parent.getDiskQuotaSize() * 1024L * 1024L * 1024L * 1024L;
		}
		
		return maxBytes;
		
	}
	
	/**
	 * Lists every folder linked directly to a web user, together with that user's domain and user
	 * name. No matching row yields an empty list rather than NoDataFoundException. Rows whose
	 * login_method is 100 are filtered out unless the anonymous login method is enabled in the
	 * current settings.
	 */
	protected static List<VirtualFileAccessVO> getAllWebUserVirtualFiles(Connection conn)
		throws DAOException
	{
		
		List<VirtualFileAccessVO> vfList = new ArrayList<VirtualFileAccessVO>();
		
		String query = "select vf.vf_id, vf_parent_id, vf_alias, vf_path, vf_desc, vf_type,"+
				" vf_file_permissions,"+
				"	vf_folder_permissions, vf_apply_to_subfolders,  vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit, domain_id, user_name"+
				" from dpa_virtual_file vf"+
				" join dpa_virtual_file_user vfu on vf.vf_id = vfu.vf_id join dpa_web_user wu on vfu.user_id = wu.user_id";
				
		if (!WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled()) {
			query += " where login_method <> 100";
		}
		
		PreparedStatement ps = null;
		
		try
		{
						
			ps = conn.prepareStatement(query);
						
			ResultSet rs = ps.executeQuery();
			VirtualFileAccessVO vf;
			
			while (rs.next()) {
				
				int i=0;
				vf = new VirtualFileAccessVO();
				
				vf.setId(rs.getInt(++i));
				vf.setParentId(rs.getInt(++i));
				vf.setAlias(rs.getString(++i));
				vf.setPath(rs.getString(++i));
				vf.setDescription(rs.getString(++i));
				vf.setType(VirtualFileType.parse(rs.getString(++i)));
				vf.setFilePermissions(rs.getInt(++i));
				vf.setFolderPermissions(rs.getInt(++i));
				vf.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				vf.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
				vf.setDiskQuotaSize(rs.getInt(++i));
				vf.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(++i)));				
				// Columns 13 and 14 are domain_id and user_name. The domain_id of each row is
				// resolved through DomainWorker.
				vf.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
				vf.setName(rs.getString(++i));
				vfList.add(vf);								
			}				 				
									
		}
		catch(SQLException e){
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
		return vfList;
		
	}
	
	/**
	 * Works like getAllWebUserVirtualFiles, but for folders linked to groups, and it stores the
	 * group name as the name. No login-method filter is applied here.
	 */
	protected static List<VirtualFileAccessVO> getAllGroupVirtualFolders(Connection conn)
		throws DAOException
	{
		
		List<VirtualFileAccessVO> vfList = new ArrayList<VirtualFileAccessVO>();
		
		String query = "select vf.vf_id, vf_parent_id, vf_alias, vf_path, vf_desc, vf_type,"+
				" vf_file_permissions,"+
				"	vf_folder_permissions, vf_apply_to_subfolders,  vf_disk_quota_option, vf_disk_quota_size, vf_disk_quota_unit, domain_id, group_name, wg.group_id"+
				" from dpa_virtual_file vf"+			
				" join dpa_virtual_file_group vfg on vf.vf_id = vfg.vf_id join dpa_web_group wg on vfg.group_id = wg.group_id";
		
		PreparedStatement ps = null;
		
		try
		{
						
			ps = conn.prepareStatement(query);
						
			ResultSet rs = ps.executeQuery();
			VirtualFileAccessVO vf;
			
			while (rs.next()) {
				
				int i=0;
				vf = new VirtualFileAccessVO();
				
				vf.setId(rs.getInt(++i));
				vf.setParentId(rs.getInt(++i));
				vf.setAlias(rs.getString(++i));
				vf.setPath(rs.getString(++i));
				vf.setDescription(rs.getString(++i));
				vf.setType(VirtualFileType.parse(rs.getString(++i)));
				vf.setFilePermissions(rs.getInt(++i));
				vf.setFolderPermissions(rs.getInt(++i));
				vf.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
				vf.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
				vf.setDiskQuotaSize(rs.getInt(++i));
				vf.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(++i)));								
				vf.setDomain(DomainWorker.getDomain(rs.getInt(++i)));
				vf.setName(rs.getString(++i));
				vfList.add(vf);								
			}				 				
									
		}
		catch(SQLException e){
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
		return vfList;
		
	}
	
	/**
	 * Builds the slash-joined alias path of a folder by walking up the parent ids, one query per
	 * level on the same statement. For example, take folder 7 with alias b, its parent 5 with
	 * alias a, and 5's parent 2 whose parent is -1. The path becomes b, then a/b, then the walk
	 * stops and a/b goes to prependSlash. The root's own alias is never added, and a root or an
	 * unknown id gives an empty string. A missing row partway up ends the walk with the path built
	 * so far.
	 */
	protected static String getVirtualPath(Connection conn, int id)
		throws DAOException
	{
		
		String path = "";
		PreparedStatement ps = null;
		
		try
		{
						
			ps = conn.prepareStatement("select vf_parent_id, vf_alias from dpa_virtual_file where vf_id = ?");
			
			while(id!=-1) {
							
				ps.setInt(1,id);
				ResultSet rs = ps.executeQuery();
				
				if (rs.next()) {					
					id = rs.getInt(1);
					if (id==-1) break;
					if (StringUtilities.isEmpty(path))
						path = rs.getString(2);					 
					else
						path = rs.getString(2)+"/"+path;
				}
				else {
					break;
				}
				
			}
			
		}
		catch(SQLException e){
			throw new DAOException(e.getMessage(), e);
		}
		finally {
			RDBMSDataSource.closeStatement(ps);
		}
		
		if (!StringUtilities.isEmpty(path)) return FileSystemUtilities.prependSlash(path);
		
		return path;
		
	}
	
	/**
	 * Maps the current row by position, following the column order of the select in getDetails.
	 * Alias, path and description pass through getSpaceAsEmptyString here, unlike in the other
	 * readers.
	 */
	private static VirtualFileVO resultSetToVirtualFileVO(ResultSet rs)
		throws SQLException
	{
		
		VirtualFileVO v = new VirtualFileVO();
					
		int i=0;
				
		v.setId(rs.getInt(++i));
		v.setParentId(rs.getInt(++i));
		v.setAlias(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		v.setPath(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		v.setDescription(RDBMSUtilities.getSpaceAsEmptyString(rs.getString(++i)));
		v.setType(VirtualFileType.parse(rs.getString(++i)));
		v.setFilePermissions(rs.getInt(++i));
		v.setFolderPermissions(rs.getInt(++i));
		v.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rs.getString(++i)));
		v.setDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++i)));
		v.setDiskQuotaSize(rs.getInt(++i));
		v.setDiskQuotaUnit(DiskQuotaUnit.parse(rs.getString(++i)));
				
		return v;
		
	}
		
}
