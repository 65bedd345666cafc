package com.evtenia.ga.projects.tasks.ftp;

/**
 * What a transfer does when the destination file already exists.
 */
public enum WhenFileExists
{
	OVERWRITE, SKIP, ERROR, APPEND
}
