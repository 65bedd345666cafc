/*
 * Leaf node for a single project. It copies the project's id, name and description, shortening the
 * description if needed, and encodes under the "project" tag. It never reports sub-folders.
 */
package com.evtenia.dpa.j2ee.forms.tools;

import com.evtenia.ga.data.db.project.ProjectVO;

import java.util.List;

public class ProjectTreeNode extends AbstractTreeNode 
{
	private static final long serialVersionUID = 2677501252119498541L;
	private static final String TAG_NAME = "project";
	
	public ProjectTreeNode()
	{		
	}
	
	public ProjectTreeNode(ProjectVO pvo)
	{
		this.id = pvo.getId();
		this.name = pvo.getName();
		this.description = pvo.getDescription();
		
		// As with folder nodes, a description over 80 characters becomes its first 77 characters
		// plus "...".
		if(description != null && description.length() > 80)
		{
			String s = description.substring(0,77);
			s += "...";
			description = s;
		}
	}
	
	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * A project is a leaf, so this always returns the shared empty list.
	 */
	public synchronized List<AbstractTreeNode> getSubFolders(){ return NO_CHILDREN; }
}
