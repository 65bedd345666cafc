/*
 * Loads the virtual file tree attached to a template and returns its root. One joined query
 * fetches every virtual file row linked to the template, and each row becomes a flat
 * VirtualFileVO. getVirtualFile then picks the entry whose parent id is -1, and
 * getVirtualFileChildren attaches children recursively by matching each item's parent id to a
 * node's id. Rows that cannot be reached from that root do not appear in the returned tree.
 */
package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VirtualFileTemplateDAOImpl 
{
	protected static VirtualFileVO getVirtualFiles(Connection conn, int templateId) throws DAOException
	{
		final StringBuilder sql = new StringBuilder();
		sql.append("select vf.vf_id, vf_parent_id, vf_alias, vf_path, vf_desc, ");
		sql.append("vf_type, vf_file_permissions,");
		sql.append("\tvf_folder_permissions, vf_apply_to_subfolders, vf_disk_quota_option, ");
		sql.append("vf_disk_quota_size, vf_disk_quota_unit from ");
		sql.append("dpa_virtual_file").append(" vf inner join ");
		sql.append("dpa_virtual_file_template").append(" vft ");
		sql.append("on vf.vf_id=vft.vf_id ");
		sql.append("where vft.template_id=?");
		PreparedStatement stmt=null;
		
		try {
							
			stmt = conn.prepareStatement(sql.toString());
			
			int pos=0;
			stmt.setInt(++pos, templateId);
			
			ResultSet rset=stmt.executeQuery();
			
			// An empty result throws NoDataFoundException rather than returning a null or empty
			// tree.
			if(!rset.next())
				throw new NoDataFoundException("No Record(s) Found");
			
			List<VirtualFileVO> vos=new ArrayList<VirtualFileVO>();
			do
			{
				// pos is reset for each row so that columns are read in select order, 1 through
				// 12. A column added to the select needs its setter added at the same position.
				pos=0;
				VirtualFileVO vo = new VirtualFileVO();
				vo.setId(rset.getInt(++pos));
				vo.setParentId(rset.getInt(++pos));
				vo.setAlias(rset.getString(++pos));
				vo.setPath(rset.getString(++pos));
				vo.setDescription(rset.getString(++pos));
				vo.setType(VirtualFileVO.VirtualFileType.parse(rset.getString(++pos)));
				vo.setFilePermissions(rset.getInt(++pos));
				vo.setFolderPermissions(rset.getInt(++pos));
				// The apply-to-subfolders flag, quota option and quota unit are stored as strings
				// and converted by their parse helpers into a boolean and enums.
				vo.setApplyToSubfolders(RDBMSUtilities.getStringAsBoolean(rset.getString(++pos)));
				vo.setDiskQuotaOption(DiskQuotaOption.parse(rset.getString(++pos)));
				vo.setDiskQuotaSize(rset.getInt(++pos));
				vo.setDiskQuotaUnit(DiskQuotaUnit.parse(rset.getString(++pos)));
				vos.add(vo);
			}
			while(rset.next());
			
			// the root entry has parent id -1
			return(VirtualFileTemplateDAOImpl.getVirtualFile(vos, -1));
		}
		catch(SQLException sql2) {
			throw new DAOException(sql2);
		}
		finally {
			RDBMSDataSource.closeStatement(stmt);
		}
	}

	/**
	 * Linear scan for the first item with the given parent id. If several rows have parent -1,
	 * only the first in result order becomes the root; if none do, the method returns null.
	 */
	private static VirtualFileVO getVirtualFile(List<VirtualFileVO> vos,final int parentId)
	{
		Iterator<VirtualFileVO> iterator=vos.iterator();
		while(iterator.hasNext()) 
		{
			VirtualFileVO item=iterator.next();
			if(item.getParentId()==parentId) {
				item.setChildren(getVirtualFileChildren(vos, item));
				return(item);
			}
		}
		
		return null;
	}
	
	private static List<VirtualFileVO> getVirtualFileChildren(List<VirtualFileVO> vos,VirtualFileVO vo)
	{
		Iterator<VirtualFileVO> iterator=vos.iterator();
		List<VirtualFileVO> v=new ArrayList<VirtualFileVO>();
		while(iterator.hasNext()) 
		{
			VirtualFileVO item=iterator.next();
			
			// Recursion depth follows tree depth. For example, rows (id 1, parent -1), (2, parent
			// 1) and (3, parent 2) give root 1 with child 2, which has child 3. Each level scans
			// the whole list, so cost grows with rows times nodes.
			if(item.getParentId()==vo.getId()) {
				item.setChildren(getVirtualFileChildren(vos, item));
				v.add(item);
			}
		}
		
		return(v);
	}
}
