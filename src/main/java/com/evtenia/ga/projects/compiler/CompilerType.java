package com.evtenia.ga.projects.compiler;

/**
 * What a project is compiled for: the designer (comments and imports kept), a job on this
 * server, a job on an agent (tasks limited to agent tasks), or an add-on definition.
 */
public enum CompilerType
{
	/**
	 * valueOf and name() use these spellings, so renaming a constant changes both.
	 */
	DESIGN, RUNTIME, AGENT_RUNTIME, ADDON
}
