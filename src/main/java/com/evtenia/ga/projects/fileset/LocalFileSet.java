package com.evtenia.ga.projects.fileset;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.projects.context.ProjectContext;

/**
 * A file set of a folder on this server, or (when network folders are allowed) on a network
 * share or other file system the server reaches.
 */
public class LocalFileSet extends FileSet
{
	private static final long serialVersionUID = -2591402402711312316L;

	private final boolean allowNetwork;

	public LocalFileSet(ProjectComponentInterface parent, boolean allowNetwork)
	{
		super(parent);
		this.allowNetwork = allowNetwork;
	}

	protected BaseFile resolveDir(String dir) throws ExecutionException
	{
		try
		{
			if (this.allowNetwork)
				return ProjectContext.getInstance().getFileSystem().resolveLocalOrNetworkFile(dir, getProject().getContext());
			return getProject().getContext().resolveLocalFile(dir);
		}
		catch (FileSystemException e)
		{
			throw ProjectUtilities.getExecutionException(this, e);
		}
	}
}
