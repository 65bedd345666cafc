/*
 * Folder node that joins a PrimeFaces tree to the XML browser data. It is built from a CategoryVO
 * and must receive setTreeNode and setForm before loadChildren or loadFolders is called.
 * loadChildren asks the shared form to reload the browser list for this folder, sorts the list,
 * and attaches a DefaultTreeNode for each entry under this node's tree node. getSubFolders and
 * getProjects query the data layer directly and cache the results.
 */
package com.evtenia.dpa.j2ee.forms.tools;

import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.XMLBean;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.ui.admin.tools.projectbrowser.ProjectBrowserForm;
import com.evtenia.ga.ui.admin.tools.projectbrowser.ProjectFolderComparator;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

public class ProjectFolderTreeNode extends AbstractTreeNode 
{
	private static final long serialVersionUID = 2656707651300342621L;
	private static final String TAG_NAME = "folder";
	
	private TreeNode treeNode = null;
	private ProjectBrowserForm form = null;
	
	protected List<AbstractTreeNode> subFolders = null;
	protected List<AbstractTreeNode> projects = null;

	private boolean loaded = false;
	private int domainId = 0;

	public String getTagName()
	{
		return TAG_NAME;
	}
	
	public ProjectFolderTreeNode()
	{		
	}
	
	public ProjectFolderTreeNode(CategoryVO cvo,String name)
	{
		this.id = cvo.getId();
		this.name = name;
		this.description = cvo.getDescription();
		this.domainId = cvo.getDomainId();
		
		// A description longer than 80 characters is cut to 80: for example, a 100-character text
		// becomes its first 77 characters followed by "...".
		if(description != null && description.length() > 80)
		{
			String s = description.substring(0,77);
			s += "...";
			description = s;
		}
	}
	
	public synchronized void loadChildren(boolean recursive)
	{
		try
		{
			// The form reloads and the list is re-sorted even when the folder is already loaded. A
			// decoding error is reported to the UI, and the method then carries on with whatever
			// list the form now holds.
			form.loadProjectBrowserList(String.valueOf(id),domainId);
		}
		catch(DecodingException e)
		{
			e.printStackTrace();
			UIUtilities.addError(e);
		}
		List<XMLBean> list = form.getProjectBrowserList().getChildren();
		Collections.sort(list,new ProjectFolderComparator());
		// This guard stops repeated expansions from attaching duplicate child nodes; only
		// setLoaded can clear it.
		if(loaded) 
			return;
		
		Iterator<XMLBean> it = list.iterator();
		while(it.hasNext())
		{
			XMLBean xmlBean = it.next();
			if(xmlBean instanceof ProjectFolderTreeNode)
			{
				ProjectFolderTreeNode folder = (ProjectFolderTreeNode)xmlBean;
				// Folder paths end with a slash and project paths do not. For example, a parent
				// path "/A/" gives folder "/A/B/" and project "/A/P".
				folder.setPath(this.path + folder.getName() + "/");
				// The DefaultTreeNode constructor with a parent adds the new node to treeNode's
				// children.
				folder.setTreeNode(new DefaultTreeNode("Folder",folder,treeNode));
				folder.setForm(this.form);
				// The child is loaded with recursive set to false, so recursion goes only one
				// level deeper.
				if(recursive)
					folder.loadChildren(false);
			}
			else if(xmlBean instanceof ProjectTreeNode)
			{
				ProjectTreeNode project = (ProjectTreeNode)xmlBean;
				project.setPath(this.path + project.getName());
				DefaultTreeNode node = new DefaultTreeNode("Project",project,treeNode);
				// Project nodes are marked selectable; folder nodes keep the library default.
				node.setSelectable(true);
			}
		}
		loaded = true;
	}
	
	public synchronized void loadFolders() 
	{
		// Each direct folder child is loaded with recursive set to true, which fills two levels
		// below this node. The cast assumes every child's data is an AbstractTreeNode.
		Iterator<TreeNode> it = treeNode.getChildren().iterator();
		while(it.hasNext())
		{
			TreeNode node = it.next();
			AbstractTreeNode absTreeNode = (AbstractTreeNode)node.getData();
			if(absTreeNode instanceof ProjectFolderTreeNode)
			   ((ProjectFolderTreeNode)absTreeNode).loadChildren(true);
		}
	}
	
	public TreeNode getTreeNode() 
	{
		return treeNode;
	}

	public void setTreeNode(TreeNode treeNode) 
	{
		this.treeNode = treeNode;
	}
	
	public void setForm(ProjectBrowserForm form) 
	{
		this.form = form;
	}
	
	public synchronized List<AbstractTreeNode> getSubFolders()
	{
		// The result is cached only after a successful query. On a lookup error it returns
		// NO_CHILDREN without caching, so the next call queries again. The probe sets no domain.
		if(subFolders == null)
		{
			List<CategoryVO> children = null;
			try
			{
		      CategoryVO cvo = new CategoryVO();
		      cvo.setId(id);
			 children = CategoryAPI.getChildren(cvo);
			}
			catch(DAOException e)
			{
				e.printStackTrace();
				return NO_CHILDREN;
			}
			subFolders = new ArrayList<AbstractTreeNode>(children.size());
			Iterator<CategoryVO> it = children.iterator();
			while(it.hasNext())
			{
				CategoryVO cvo = it.next();
				subFolders.add(new ProjectFolderTreeNode(cvo,cvo.getName()));
			}
		}
		return subFolders;
	}
	
	/**
	 * Projects are listed here without any permission check, unlike in ProjectBrowserList; errors
	 * are handled the same way as in getSubFolders.
	 */
	public synchronized List<AbstractTreeNode> getProjects()
	{
		if(projects == null)
		{
			List<ProjectVO> children = null;
			try
			{
		      CategoryVO cvo = new CategoryVO();
		      cvo.setId(id);
			 children = ProjectAPI.getProjects(cvo);
			}
			catch(DAOException e)
			{
				e.printStackTrace();
				return NO_CHILDREN;
			}
			projects = new ArrayList<AbstractTreeNode>(children.size());
			Iterator<ProjectVO> it = children.iterator();
			while(it.hasNext())
			{
				ProjectVO pvo = it.next();
				projects.add(new ProjectTreeNode(pvo));
			}
		}
		return projects;
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
