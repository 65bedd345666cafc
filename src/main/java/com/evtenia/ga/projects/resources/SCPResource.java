package com.evtenia.ga.projects.resources;

/**
 * An SCP server as stored by earlier versions; the same as an SSH resource.
 */
public class SCPResource extends SSHResource
{
	/**
	 * Adds nothing, so getResourceType() still answers "ssh".
	 */
	private static final long serialVersionUID = 775595987406176L;
}
