package com.evtenia.ga.core.project;

import java.io.Serializable;

/**
 * One entry of a palette category: a task (by task id) or another component (by tag), and
 * whether the current visibility shows it.
 */
public class CategoryComponent implements Serializable
{
	private static final long serialVersionUID = -1737337436985227385L;

	private boolean task = false;
	private int id = 0;
	private String tag = null;
	private boolean visible = false;
	private boolean hasSubElements = false;

	public boolean isTask()
	{
		return task;
	}

	public void setTask(boolean task)
	{
		this.task = task;
	}

	/**
	 * The task id; 0 for a component that is not a task.
	 */
	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	/**
	 * The component tag; null for a task.
	 */
	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Whether the task has child elements the palette lists under it.
	 */
	public boolean hasSubElements()
	{
		return hasSubElements;
	}

	public void setHasSubElements(boolean hasSubElements)
	{
		this.hasSubElements = hasSubElements;
	}
}
