package com.evtenia.ga.projects.tasks.sql;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

/**
 * The &lt;statement&gt; of a query: the SQL text.
 */
public class StatementElement extends ProjectComponent
{
	private static final long serialVersionUID = -6133609905530860441L;

	public static final String TAG_NAME = "statement";

	private String text = null;

	public StatementElement(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public boolean showInTree()
	{
		return false;
	}

	@Override
	public boolean isAgentComponent()
	{
		return true;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public void validateAttributes()
	{
	}
}
