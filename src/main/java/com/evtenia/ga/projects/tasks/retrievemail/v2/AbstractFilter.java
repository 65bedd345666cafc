package com.evtenia.ga.projects.tasks.retrievemail.v2;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

/**
 * A filter of the retrieve mail task (version 2). Its "condition" attribute is a comparison, not a
 * project condition expression, so project upgrades leave it alone.
 */
public abstract class AbstractFilter extends ProjectComponent
{
	/**
	 * Kept fixed so serialized instances stay readable; changing it breaks reading saved ones. It
	 * is separate from the first version's value.
	 */
	private static final long serialVersionUID = -2287135504381109921L;

	public AbstractFilter(ProjectComponentInterface parent)
	{
		super(parent);
	}
}
