package com.evtenia.dpa.j2ee.forms.tools;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

/**
 * A node (project folder or project) of the project browser tree. Nodes travel between servers as
 * XML beans: id, name and description are their attributes; the path is set where the tree is
 * shown.
 */
public abstract class AbstractTreeNode extends AbstractXMLBean implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The sub folders of a node that has none. */
	protected static final List<AbstractTreeNode> NO_CHILDREN = Collections.emptyList();

	protected int id = 0;
	protected String name = null;
	protected String description = null;
	/**
	 * The path has no XML attribute accessor, so it does not travel with the node and stays null
	 * until the tree sets it.
	 */
	protected String path = null;

	/**
	 * @return the folders below this node (none for a project)
	 */
	public abstract List<AbstractTreeNode> getSubFolders();

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * @return the path of the node in the tree, e.g. "/Folder/Sub/" for a folder, "/Folder/Project"
	 *         for a project
	 */
	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/*
	 * XML bean properties
	 */

	public String getIdAttribute()
	{
		// Written as decimal text, e.g. id 42 gives "42"; the setter takes the int form rather
		// than the string.
		return String.valueOf(id);
	}

	/**
	 * Writes the same field as setId, and likewise for the name and description attributes, so
	 * either route leaves a single value.
	 */
	public void setIdAttribute(int id)
	{
		this.id = id;
	}

	public String getNameAttribute()
	{
		return name;
	}

	public void setNameAttribute(String name)
	{
		this.name = name;
	}

	public String getDescriptionAttribute()
	{
		return description;
	}

	public void setDescriptionAttribute(String description)
	{
		this.description = description;
	}
}
