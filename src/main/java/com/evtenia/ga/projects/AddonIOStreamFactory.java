package com.evtenia.ga.projects;

import com.evtenia.ga.projects.addons.ExecutionContext;

/**
 * The stream factory of an add-on action run outside a job (a resource test); it opens streams
 * through the add-on's context like a project's.
 */
public class AddonIOStreamFactory extends ProjectIOStreamFactory
{
	/**
	 * Adds no behaviour of its own. Every stream is opened as ProjectIOStreamFactory opens it.
	 */
	public AddonIOStreamFactory(ExecutionContext context)
	{
		super(context);
	}
}
