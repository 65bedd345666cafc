/*
 * Applies edits to a user's virtual file tree and loads that tree with its shared files attached.
 * updateVirtualFiles flattens the old and new trees into id-keyed maps and compares them by id.
 * The findNewVirtualFiles overloads walk a tree and pass each unsaved subtree (id 0) to the user,
 * group or template DAO for insertion. getVirtualFiles reads the stored tree, rewrites
 * home-directory placeholders in shared file paths to real paths, and hangs the shares on the
 * root. All database work runs on the caller's Connection.
 */
package com.evtenia.ga.core.virtualfiles;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserTemplateDAO;
import com.evtenia.dpa.dao.WebUserTemplateVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.sharedfile.SharedFileDAO;
import com.evtenia.ga.data.db.sharedfile.SharedFileVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileDAO;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirtualFileWorker
{
	private static final String HOME_DIRECTORY_STR = "${homeDirectory}";
	
	/**
	 * Returns a two-element list. Index 0 holds the old-tree version of each changed file. Index 1
	 * holds the matching new-tree version of each changed file, plus every file that was deleted.
	 * Nodes with id 0 are left out of both maps, so unsaved nodes are never compared here. A
	 * shared file stops the whole call with a DAOException. Any deletes made before that point
	 * have already run on the connection.
	 */
	public static List<List<VirtualFileVO>> updateVirtualFiles(Connection conn, VirtualFileVO oldTree, VirtualFileVO newTree)
			throws DAOException
	{
		List<VirtualFileVO> original = new ArrayList<VirtualFileVO>();
		List<VirtualFileVO> updated = new ArrayList<VirtualFileVO>();		
		List<List<VirtualFileVO>> out = new ArrayList<List<VirtualFileVO>>();
		out.add(original);
		out.add(updated);

		Map<Integer, VirtualFileVO> originalMap = new HashMap<Integer, VirtualFileVO>();
		Map<Integer, VirtualFileVO> updatedMap = new HashMap<Integer, VirtualFileVO>();

		fileVOtoMap(oldTree, originalMap);
		fileVOtoMap(newTree, updatedMap);

		for(VirtualFileVO file : updatedMap.values())
		{
			VirtualFileVO original_file = originalMap.get(file.getId());

			if(original_file!=null)
			{
				// Files count as changed only when the comparator reports at least one difference.
				// Files whose fields are identical are skipped and do not appear in either output
				// list.
				if(!Comparator.compareVirtualFileVOs(original_file, file).isEmpty())
				{
					VirtualFileDAO.updateVirtualFile(conn, original_file);
					original.add(original_file);
					updated.add(file);
				}
			}
			else
			{
				// file is no longer in the old tree: delete it unless it is shared
				if(SharedFileDAO.isVfShared(conn, file.getId()))
				{
					// The message pattern receives the type label twice and the alias once, in
					// that order.
					String message = MessageFormat.format(WebUserMessages.getEnglishString("error.virtualFileShared"),
							file.getType().getLabel(), file.getAlias(), file.getType().getLabel());
					throw new DAOException(message);
				}
				else
				{
					VirtualFileDAO.deleteVirtualFile(conn, file.getId());
					updated.add(file);
				}
			}
		}


		return out;
	}

	/**
	 * Recursion stops at the first node with id 0. Its whole subtree goes to the DAO in one call,
	 * and the returned list holds whatever that insert reports. Stored nodes are only traversed,
	 * so their descendants can still be inserted.
	 */
	public static List<VirtualFileVO> findNewVirtualFiles(Connection conn, WebUserDAO udao, VirtualFileVO file, WebUserVO user)
			throws DAOException
	{
		List<VirtualFileVO> new_files = new ArrayList<VirtualFileVO>();

		if(file.getId()==0)
			new_files.addAll(udao.insertVirtualFiles(conn, user, file));
		else
		if(file.getChildren()!=null)
		{
			for(VirtualFileVO tmp : file.getChildren())
				new_files.addAll(findNewVirtualFiles(conn, udao, tmp, user));
		}

		return new_files;
	}
	
	public static List<VirtualFileVO> findNewVirtualFiles(Connection conn, WebGroupDAO gdao, VirtualFileVO file, WebGroupVO group)
			throws DAOException
	{
		List<VirtualFileVO> new_files = new ArrayList<VirtualFileVO>();

		if(file.getId()==0)
			new_files.addAll(gdao.insertVirtualFiles(conn, group, file));
		else
		if(file.getChildren()!=null)
		{
			for(VirtualFileVO tmp : file.getChildren())
				new_files.addAll(findNewVirtualFiles(conn, gdao, tmp, group));
		}

		return new_files;
	}

	/**
	 * Unlike the user and group overloads, nothing is collected here. The insert results are
	 * discarded.
	 */
	public static void findNewVirtualFiles(Connection conn, WebUserTemplateDAO tdao, VirtualFileVO file, WebUserTemplateVO template)
			throws DAOException
	{
		if(file.getId()==0)
			tdao.insertVirtualFiles(conn, template, file);
		else
		if(file.getChildren()!=null)
		{
			for(VirtualFileVO tmp : file.getChildren())
				findNewVirtualFiles(conn, tdao, tmp, template);
		}
	}
	
	/**
	 * A node with id 0 ends recursion, so none of its descendants are mapped either. If two nodes
	 * share an id, the later one in the walk replaces the earlier one.
	 */
	private static void fileVOtoMap(VirtualFileVO file, Map<Integer, VirtualFileVO> map)
	{
		if(file.getId()==0)
			return;

		map.put(file.getId(), file);
		if(file.getChildren()!=null)
		{
			for(VirtualFileVO tmp : file.getChildren())
				fileVOtoMap(tmp, map);
		}
	}
	
	public static VirtualFileVO getVirtualFiles(Connection conn, WebUserVO user, boolean children) throws DAOException
	{
		 VirtualFileVO root = VirtualFileDAO.getVirtualFiles(conn, user, children);
		 
		 // shared files: resolve the home directory placeholder to the owner's home path
		 List<SharedFileVO> shfls = SharedFileDAO.getSharedFiles(conn, user);
		 for(SharedFileVO sh : shfls)
		 {
			 // The placeholder test ignores case and matches anywhere in the path. The rewrite at
			 // the end drops exactly as many leading characters as the placeholder is long. For
			 // example, "${homeDirectory}/docs" with home "/web/u1" becomes "/web/u1/docs".
			 if(sh.getPath()!=null && sh.getPath().toLowerCase().contains(HOME_DIRECTORY_STR.toLowerCase()))
			 {
				WebUserProfile pr= WebUserProfileCache.getInstance().getProfile(sh.getOwnerID());
				String home=null;
				
				try 
				{
					home=VirtualFileDAO.getHomeDirectoryPath(conn, pr.getId());
					// When no home path is stored for the owner, the fallback is the owner's user
					// name resolved under the web-docs directory of the owner's domain.
					if(StringUtilities.isEmpty(home))
						home=DomainWorker.getDomain(pr.getDomainId())
							.getWebDocsDirectory().resolve(pr.getUserName()).getPath();
				}
				catch(FileSystemException e)
				{
					throw new DAOException(e);
				}				
				sh.setPath(home + sh.getPath().substring(HOME_DIRECTORY_STR.length()));
			 }
		}
		 
		 root.setShareFileChildren(shfls);
	
		 return root;
	}
	
	public static VirtualFileVO getDetails(Connection conn, int id) throws DAOException
	{
		return VirtualFileDAO.getDetails(conn, id);
	}
	
}
