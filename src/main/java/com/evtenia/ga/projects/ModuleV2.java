package com.evtenia.ga.projects;

/**
 * A module of a version 2 project. Its name is matched ignoring case, and it runs other modules
 * only through Call Module tasks (the upgrade turns dependsOn into those).
 */
public class ModuleV2 extends Module
{
	private static final long serialVersionUID = 7713004405939963591L;

	/**
	 * Declares nothing beyond Module; the constructor only passes the parent on.
	 */
	public ModuleV2(ProjectComponentInterface parent)
	{
		super(parent);
	}
}
