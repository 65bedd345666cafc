package com.evtenia.ga.projects.map.nodes;

/**
 * A map element that groups others (a zone or a container); new members are made from the
 * default template unless they name their own.
 */
public abstract class MapGroup extends AbstractMapNode
{
	private static final long serialVersionUID = -8418183616046950648L;

	private String defaultTemplateId = null;

	protected MapGroup(String key, Category category)
	{
		super(key, category);
	}

	public String getDefaultTemplateId()
	{
		return defaultTemplateId;
	}

	public void setDefaultTemplateId(String defaultTemplateId)
	{
		this.defaultTemplateId = defaultTemplateId;
	}

	@Override
	protected void copyTo(AbstractMapNode target)
	{
		super.copyTo(target);
		// copyTo accepts any element, so the default template is copied only when the target is a
		// group too.
		if (target instanceof MapGroup)
		{
			((MapGroup) target).defaultTemplateId = defaultTemplateId;
		}
	}
}
