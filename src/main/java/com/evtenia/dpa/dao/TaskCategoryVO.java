/*
 * Node in a tree of task categories carrying a tag, an agent tag, an icon and two flags. The
 * children list is made in the constructor and never reassigned, so getChildren never returns
 * null. addChild only appends and does not set the child's parent, so callers link both directions
 * themselves with setParent.
 */
package com.evtenia.dpa.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskCategoryVO implements Serializable
{
	private static final long serialVersionUID = -7842431967600502250L;
	private String tag = null;
    private String agentTag = null;
    private String icon = null;
	private boolean useCategoryAsPrefix = false;
	private TaskCategoryVO parent = null;
	private boolean sortable = false;
	
	private List<TaskCategoryVO> children = null;

    public TaskCategoryVO()
    {
        children = new ArrayList<TaskCategoryVO>();
    }
    
    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getAgentTag()
    {
        return agentTag;
    }

    public void setAgentTag(String agentTag)
    {
        this.agentTag = agentTag;
    }
    
    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void addChild(TaskCategoryVO vo)
    {
        children.add(vo);
    }

    /**
     * Returns the live list, so changes made through it alter this node's children; duplicates are
     * not rejected.
     */
    public List<TaskCategoryVO> getChildren()
    {
        return children;
    }

	public boolean isUseCategoryAsPrefix() {
		return useCategoryAsPrefix;
	}

	public void setUseCategoryAsPrefix(boolean useCategoryAsPrefix) {
		this.useCategoryAsPrefix = useCategoryAsPrefix;
	}

	public TaskCategoryVO getParent() {
		return parent;
	}

	public void setParent(TaskCategoryVO parent) {
		this.parent = parent;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}
	
}
