package com.evtenia.ga.projects.tasks.ftp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Finds the remote files a path names; the name part may hold * and ? wildcards.
 */
final class RemoteFiles
{
	private RemoteFiles()
	{
	}

	static List<RemoteFile> match(FTPInterface ftp, String path) throws FTPInterfaceException
	{
		String cwd = ftp.getWorkingDirectory();
		RemoteFile spec = new RemoteFile(cwd, path, false);
		List<RemoteFile> result = new ArrayList<RemoteFile>();
		if (spec.getName().indexOf('*') < 0 && spec.getName().indexOf('?') < 0)
		{
			RemoteFile f = ftp.getDetails(spec.getPath());
			if (f != null && f.isFile())
				result.add(f);
			return result;
		}
		Pattern p = toRegex(spec.getName());
		RemoteFile dir = spec.getParentFile();
		ftp.setWorkingDirectory(dir);
		try
		{
			for (RemoteFile f : ftp.list())
			{
				if (f.isFile() && p.matcher(f.getName()).matches())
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

	static Pattern toRegex(String wildcard)
	{
		StringBuilder sb = new StringBuilder();
		for (char c : wildcard.toCharArray())
		{
			if (c == '*')
				sb.append(".*");
			else if (c == '?')
				sb.append('.');
			else
				sb.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(sb.toString());
	}
}
