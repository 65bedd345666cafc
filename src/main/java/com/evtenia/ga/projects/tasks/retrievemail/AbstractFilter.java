package com.evtenia.ga.projects.tasks.retrievemail;

import com.evtenia.ga.projects.ProjectComponent;
import com.evtenia.ga.projects.ProjectComponentInterface;

/**
 * A filter of the retrieve mail task (first version). Its "condition" attribute is a comparison, not a
 * project condition expression, so project upgrades leave it alone.
 */
public abstract class AbstractFilter extends ProjectComponent
{
	/**
	 * Kept fixed so serialized instances stay readable; changing it breaks reading saved ones. The
	 * v2 class keeps its own value.
	 */
	private static final long serialVersionUID = 4823199017231887001L;

	public AbstractFilter(ProjectComponentInterface parent)
	{
		super(parent);
	}
}
