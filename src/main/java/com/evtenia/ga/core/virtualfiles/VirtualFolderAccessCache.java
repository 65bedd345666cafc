/*
 * Keeps one process-wide tree of path segments that records which users, groups and shares grant
 * access to each virtual file or folder, and in which domains. The first use builds the tree from
 * all user files, then group files, then shares. updateCache and updateAccess later add or remove
 * entries in it. Each path is turned into segments by preparePath, and the tree is walked segment
 * by segment from rootNode. Missing intermediate nodes are created as folders, and the AccessVO is
 * attached to the final node. Building the tree, adding and removing are synchronized on the
 * instance. getRootNode hands out the live tree itself.
 */
package com.evtenia.ga.core.virtualfiles;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.sharedfile.SharedFileAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.virtualfile.VirtualFileAccessVO;

import java.nio.file.FileSystems;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualFolderAccessCache
{
	private static final Logger LOGGER = LoggerFactory.getLogger(VirtualFolderAccessCache.class);
	private static final String SEP = FileSystems.getDefault().getSeparator();
	private static final String HOME_DIRECTORY_STR = "${homeDirectory}";
	
	private VirtualFileNode rootNode = null;
	private boolean initialized = false;
	
	/**
	 * A failure in init is only logged, and initialized stays false. The next public call then
	 * runs init again.
	 */
	private VirtualFolderAccessCache()
	{
		try
		{
			init();
		}
		catch (Exception e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * The initialized check inside this synchronized method means concurrent first calls build the
	 * tree only once.
	 */
	private synchronized void init() throws Exception
	{
		if(initialized)
			return;
		Map<VirtualFileVO, AccessVO> fileAuths = null;

		rootNode =  new VirtualFileNode(); 
		fillCache(VirtualFileAPI.getAllWebUserVirtualFiles(), true);
		fillCache(VirtualFileAPI.getAllGroupVirtualFiles(), false);
		fillCacheWithShares(SharedFileAPI.getAllSharedFiles());
		
		initialized = true;
	}

	/**
	 * For groups, entries with parent id -1 and paths that start with the placeholder are skipped.
	 * Each leaf appends its AccessVO without a duplicate check, so repeated rows add repeated
	 * entries. A node that already exists only gains the entry's domain, if that domain is not yet
	 * listed.
	 */
	private void fillCache(List<VirtualFileAccessVO> allUsersVFAs, boolean isUser)
	{
		for(VirtualFileAccessVO vfa : allUsersVFAs)
		{
			if(!isUser && (vfa.getParentId() == -1 || vfa.getPath().startsWith(HOME_DIRECTORY_STR)))
				continue;
			AccessVO av = new AccessVO(vfa, isUser);
			String[] path = preparePath(vfa.getPath(), vfa.getName(), vfa.getDomain(), isUser);
					
			Map<String, VirtualFileNode> chil = rootNode.getChildren();
			VirtualFileNode parent = rootNode;
			for (int i = 0; i < path.length; i++)
			{
				String pmd5 = path[i];
				
				if (!chil.containsKey(pmd5))
				{
					if (i == path.length - 1)
					{
						// Only the last segment takes its folder flag from the file type. Every
						// segment created before it is marked as a folder.
						VirtualFileNode n = new VirtualFileNode(vfa, pmd5, parent, vfa.getType().equals(VirtualFileVO.VirtualFileType.FOLDER));
						chil.put(pmd5, n);								
					}
					else
					{
						VirtualFileNode n = new VirtualFileNode(vfa, pmd5, parent, true);
						chil.put(pmd5, n);
					}
				}
				else
				{
					if (!chil.get(pmd5).getDomains().contains(vfa.getDomain()))
						chil.get(pmd5).getDomains().add(vfa.getDomain());					
				}
				
				if (i == path.length - 1)
					chil.get(pmd5).getAccessList().add(av);
				
				parent = chil.get(pmd5);
				chil = chil.get(pmd5).getChildren();
			}
		}
	}

	/**
	 * Uses the same walk as fillCache for user entries. Shares are always prepared as user paths,
	 * so placeholder and null paths are resolved against the share's domain.
	 */
	private void fillCacheWithShares(List<VirtualFileAccessVO> allSharesVFAs)
	{
		for(VirtualFileAccessVO vfa : allSharesVFAs)
		{
			AccessVO av = new AccessVO(vfa, true);
			String[] path = preparePath(vfa.getPath(), vfa.getName(), vfa.getDomain(), true);
					
			Map<String, VirtualFileNode> chil = rootNode.getChildren();
			VirtualFileNode parent = rootNode;
			for (int i = 0; i < path.length; i++)
			{
				String pmd5 = path[i];
				
				if (!chil.containsKey(pmd5))
				{
					if (i == path.length - 1)
					{
						VirtualFileNode n = new VirtualFileNode(vfa, pmd5, parent, vfa.getType().equals(VirtualFileVO.VirtualFileType.FOLDER));
						chil.put(pmd5, n);								
					}
					else
					{
						VirtualFileNode n = new VirtualFileNode(vfa, pmd5, parent, true);
						chil.put(pmd5, n);
					}
				}
				else
				{
					if (!chil.get(pmd5).getDomains().contains(vfa.getDomain()))
						chil.get(pmd5).getDomains().add(vfa.getDomain());					
				}
				
				if (i == path.length - 1)
					chil.get(pmd5).getAccessList().add(av);
				
				parent = chil.get(pmd5);
				chil = chil.get(pmd5).getChildren();
			}
		}
	}

	public enum Action
	{
		UPDATE,
		REMOVE;
	}

	/**
	 * Only the top-level entries of files are processed here; their children are not visited,
	 * unlike updateAccess. Every file gets the same name, domain and user flag. Group files with
	 * parent id -1 are dropped, matching the rule used when the tree is built.
	 */
	public void updateCache(List<VirtualFileVO> files, String name, DomainVO domain, boolean user, Action action)
		throws Exception
	{
		if(!initialized)
			init();
		Map<VirtualFileVO, AccessVO> fileAuths = new HashMap<>(files.size());
		for(VirtualFileVO vfo : files)
		{
			if(!user && vfo.getParentId() == -1)
				continue;
			AccessVO av = new AccessVO(vfo);
			av.setUser(user);
			av.setDomain(domain);
			av.setName(name);
			fileAuths.put(vfo, av);
		}
		switch (action)
		{
			case UPDATE:
				updateCache(fileAuths);
				break;
			case REMOVE:
				remove(fileAuths);
				break;
		}
	}

	/**
	 * This differs from fillCache in two ways. New nodes receive the entry's domain through their
	 * constructor. The leaf adds the AccessVO only if an equal one is not already listed, so
	 * repeated updates do not stack up entries.
	 */
	private synchronized void updateCache(Map<VirtualFileVO, AccessVO> fileAuths)
	{
		for(Entry<VirtualFileVO, AccessVO> vfoAuth: fileAuths.entrySet())
		{
			String[] path = preparePath(vfoAuth.getKey().getPath(),
				vfoAuth.getValue().getName(),
				vfoAuth.getValue().getDomain(),
				vfoAuth.getValue().isUser());
			
			Map<String, VirtualFileNode> chil = rootNode.getChildren();
			VirtualFileNode parent = rootNode;
			for (int i = 0; i < path.length; i++)
			{
				String pmd5 = path[i];
				
				if (!chil.containsKey(pmd5))
				{
					if (i == path.length - 1)
					{
						VirtualFileNode n = new VirtualFileNode(vfoAuth.getKey(), pmd5, parent,
							vfoAuth.getKey().getType().equals(VirtualFileVO.VirtualFileType.FOLDER), vfoAuth.getValue().getDomain());
						chil.put(pmd5, n);								
					}
					else
					{
						VirtualFileNode n = new VirtualFileNode(vfoAuth.getKey(), pmd5, parent, true, vfoAuth.getValue().getDomain());
						chil.put(pmd5, n);
					}
				}
				else
				{
					if (!chil.get(pmd5).getDomains().contains(vfoAuth.getValue().getDomain()))
						chil.get(pmd5).getDomains().add(vfoAuth.getValue().getDomain());					
				}
				
				if (i == path.length - 1)
				{
					VirtualFileNode n = chil.get(pmd5);
					if(!n.getAccessList().contains(vfoAuth.getValue()))
						n.getAccessList().add(vfoAuth.getValue());
				}
				
				parent = chil.get(pmd5);
				chil = chil.get(pmd5).getChildren();
			}
		}
	}

	/**
	 * A path that leaves the tree ends that entry's walk early, with nothing changed. A leaf is
	 * taken out of its parent map only once it has no access entries and no children. The climb
	 * then removes each empty ancestor from its parent's map. A node with no parent is never
	 * removed, so the root always survives.
	 */
	private synchronized void remove(Map<VirtualFileVO, AccessVO> fileAuths)
	{
		for (Entry<VirtualFileVO, AccessVO> vfoAuth : fileAuths.entrySet())
		{
			String[] path = preparePath(vfoAuth.getKey().getPath(),
				vfoAuth.getValue().getName(),
				vfoAuth.getValue().getDomain(),
				vfoAuth.getValue().isUser());

			Map<String, VirtualFileNode> currentMap = rootNode.getChildren();
			for (int i = 0; i < path.length; i++)
			{
				String pathPart = path[i];
				VirtualFileNode currNode = currentMap.get(pathPart);
				if (currNode==null)
					break;
				if(i != path.length - 1)
					currentMap = currNode.getChildren();
				else
				{
					currNode.getAccessList().remove(vfoAuth.getValue());
					if (currNode.getAccessList().isEmpty() && currNode.getChildren().isEmpty())  // it means I removed node
					{
						currentMap.remove(pathPart);
						/*
						    this while is to check if I have empty nodes during "tree walking"
						 */
						while (currNode.getParent() != null)
						{
							currNode = currNode.getParent();
							if (currNode.getAccessList().isEmpty() && currNode.getChildren().isEmpty())
							{
								if(currNode.getParent() != null)
									currNode.getParent().getChildren().remove(currNode.getAlias());

							}
							else
								break;
						}
					}
					DomainVO domain = vfoAuth.getValue().getDomain();
					// After the removal, the domain is cleared from nodes whose subtree no longer
					// has an access entry in that domain. First the last node reached by the climb
					// is checked. If it has no match, the top-level branch named by the first path
					// segment is checked.
					if(!checkChildrenForDomain(currNode, domain))
						checkChildrenForDomain(rootNode.getChildren().get(path[0]), domain);
				}
			}
		}
	}

	/**
	 * Works depth-first and returns true at the first access entry that matches the domain, which
	 * ends the scan early. A node keeps the domain while a descendant or its own list matches.
	 * Otherwise the domain is removed from that node before returning false.
	 */
	private boolean checkChildrenForDomain(VirtualFileNode currNode, DomainVO domain)
	{
		if(currNode !=  null)
		{
			if(currNode.getChildren() != null && !currNode.getChildren().isEmpty())
			{
				for(VirtualFileNode node : currNode.getChildren().values())
					if(checkChildrenForDomain(node, domain))
						return true;
			}
			for(AccessVO acc: currNode.getAccessList())
				if(acc.getDomain().equals(domain))
					return true;
			currNode.getDomains().remove(domain);
		}
		return false;
	}

	/**
	 * Children are collected before their parent, so a group root with parent id -1 is left out
	 * while its descendants are still included.
	 */
	private Map<VirtualFileVO, AccessVO> populateMap(VirtualFileVO vfo, String name, boolean user, DomainVO domain)
	{
		Map<VirtualFileVO, AccessVO> map = new HashMap<>();
		if(vfo.getChildren() != null && !vfo.getChildren().isEmpty())
			for(VirtualFileVO vfoChild : vfo.getChildren())
				map.putAll(populateMap(vfoChild, name, user, domain));
		if(!user && vfo.getParentId() == -1)
			return map;
		AccessVO av = new AccessVO(vfo);
		av.setUser(user);
		av.setDomain(domain);
		av.setName(name);
		map.put(vfo, av);
		return map;
	}

	public void updateAccess(VirtualFileVO vfo, String name, boolean user, DomainVO domain, Action action) throws Exception
	{
		if(!initialized)
			init();
		Map<VirtualFileVO, AccessVO> map = populateMap(vfo, name, user, domain);
		switch (action)
		{
			case UPDATE:
				updateCache(map);
				break;
			case REMOVE:
				remove(map);
				break;
		}
	}

	public VirtualFileNode getRootNode() throws Exception
	{
		if (!initialized)
			init();
		return rootNode;
	}

	private static class VirtualFolderAccessCacheHolder
	{
		private static final VirtualFolderAccessCache INSTANCE = new VirtualFolderAccessCache();
	}

	public static VirtualFolderAccessCache getInstance()
	{
		return VirtualFolderAccessCacheHolder.INSTANCE;
	}

	/**
	 * For user paths, a null path becomes the name resolved under the domain's web-docs directory,
	 * and a leading placeholder is replaced by that same path. A FileSystemException is only
	 * logged, and the path is left unchanged. For example, a user path of null with name "u1" and
	 * web-docs "/srv/docs" becomes "/srv/docs/u1". That splits into "", "srv", "docs", "u1", and
	 * the empty first segment becomes "/".
	 */
	private static String[] preparePath(String path, String name, DomainVO domain, boolean user)
	{
		if(user)
		{
			try
			{
				if (path == null)
				{
					path = domain.getWebDocsDirectory().resolve(name).getPath();
				}
				else if (path.startsWith(HOME_DIRECTORY_STR))
					path = path.replace(HOME_DIRECTORY_STR, domain.getWebDocsDirectory().resolve(name).getPath());
			}
			catch (FileSystemException e)
			{
				LOGGER.error(e.getMessage(), e);
			}
		}
		// removing multi-slashes and/or set / as default file separator
		String[] p = FileSystemUtilities.handleCase(path)
			.replace(SEP, "/")
			.replace("//", "/")
			.split("/");
		// For "/", split returns no elements, so the path becomes the single root segment. For "",
		// split returns one empty element, which is replaced by "/".
		if (p.length == 0)
			p = new String[] { "/" }; // root
		else if (StringUtilities.isEmpty(p[0]))
			p[0] = "/";
		return  p;
	}

}
