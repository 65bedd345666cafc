package com.evtenia.ga.projects.resources;

/**
 * An SFTP server as stored by earlier versions; the same as an SSH resource.
 */
public class SFTPResource extends SSHResource
{
	/**
	 * Adds nothing, so getResourceType() still answers "ssh".
	 */
	private static final long serialVersionUID = 141327785834437148L;
}
