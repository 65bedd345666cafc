package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.WildcardFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the remote files a path names; the name part may hold * and ? wildcards. A name without
 * wildcards must name an existing entry.
 */
final class RemoteFiles
{
	private RemoteFiles()
	{
	}

	/**
	 * Returns only plain files. A name without wildcards that names a folder gives an empty list.
	 * Wildcard matches get the listed folder as their base directory.
	 */
	static List<RemoteFile> match(FTPInterface ftp, String path) throws FTPInterfaceException
	{
		String cwd = ftp.getWorkingDirectory();
		RemoteFile spec = new RemoteFile(cwd, path, false);
		List<RemoteFile> result = new ArrayList<RemoteFile>();
		if (spec.getName().indexOf('*') < 0 && spec.getName().indexOf('?') < 0)
		{
			RemoteFile f = ftp.getDetails(spec.getPath());
			if (f == null)
				throw new FTPInterfaceException(FTPTaskMessages.format("error.fileNotFound", spec.getPath()));
			if (f.isFile())
				result.add(f);
			return result;
		}
		WildcardFilter filter = new WildcardFilter(spec.getName(), true);
		RemoteFile dir = spec.getParentFile();
		// list() works on the working directory, so it is switched to the folder here and restored
		// in finally, even when the listing fails.
		ftp.setWorkingDirectory(dir);
		try
		{
			for (RemoteFile f : ftp.list())
			{
				if (f.isFile() && filter.accept(f.getName()))
				{
					f.setBaseDir(dir);
					result.add(f);
				}
			}
		}
		finally
		{
			ftp.setWorkingDirectory(new RemoteFile(cwd, true));
		}
		return result;
	}
}
