package com.evtenia.ga.ui.admin.projects.designer;

import com.evtenia.ga.core.project.ProjectAPI;

import java.io.Serializable;

/**
 * An entry of the component library: a task (tag "tagName version") or a project element (tag
 * "*" and the element name). The id is set only for a task that has sub-components; a
 * sub-component carries the tag of the task it must live in as its parent tag.
 */
public class Component implements Serializable, ComponentLibNode
{
	private static final long serialVersionUID = -3716021549328140659L;

	/**
	 * Zero means no id; hasSubElements then answers false without asking ProjectAPI.
	 */
	private int id = 0;
	private String name = null;
	private String description = null;
	private String tag = null;
	private String styleClass = null;
	/**
	 * Has no getter here; copy still carries it, as it does childComponent.
	 */
	private String searchPrefix = null;
	/**
	 * Null for anything that is not a sub-component.
	 */
	private String parentTag = null;
	private boolean childComponent = false;

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	@Override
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

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getStyleClass()
	{
		return styleClass;
	}

	public void setStyleClass(String styleClass)
	{
		this.styleClass = styleClass;
	}

	public void setSearchPrefix(String searchPrefix)
	{
		this.searchPrefix = searchPrefix;
	}

	public String getParentTag()
	{
		return parentTag;
	}

	public void setParentTag(String parentTag)
	{
		this.parentTag = parentTag;
	}

	public void setChildComponent(boolean childComponent)
	{
		this.childComponent = childComponent;
	}

	public boolean hasSubElements()
	{
		// The id test comes first, so entries without an id never reach ProjectAPI.
		return id > 0 && ProjectAPI.hasSubElements(id);
	}

	/**
	 * Components are listed by name.
	 */
	@Override
	public boolean isSortable()
	{
		return true;
	}

	/**
	 * A copy with the same values, so a shared library entry can be changed for one tree only.
	 */
	public Component copy()
	{
		// A field-by-field copy; all fields are primitives or immutable strings, so changing the
		// copy leaves the original as it was.
		Component c = new Component();
		c.id = id;
		c.name = name;
		c.description = description;
		c.tag = tag;
		c.styleClass = styleClass;
		c.searchPrefix = searchPrefix;
		c.parentTag = parentTag;
		c.childComponent = childComponent;
		return c;
	}
}
