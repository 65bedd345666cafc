/*
 * Helpers for locating files under the installation home or the configured config directory, and
 * for zipping a directory tree. They also name local files relative to their base directory, or
 * with a numbered suffix when the name is taken.
 */
package com.evtenia.ga.core.filesystem;

import com.evtenia.commons.file.AutoRenameChar;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.gofast.common.StringUtilities;

import ipworkszip.IPWorksZipException;
import ipworkszip.ZIPFile;
import ipworkszip.Zip;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GAFileUtilities
{

	public static File resolveFile(String fileName)
	{
		final File file = new File(fileName);
		if (file.isAbsolute())
			return file;
		return new File(SystemInfo.GOANYWHERE_HOME, fileName);
	}

	/**
	 * A non-empty config directory is joined with exactly one separator; for example, "/opt/cfg"
	 * and "x.xml" give "/opt/cfg/x.xml". A relative prefix, or none, is then resolved against the
	 * home directory.
	 */
	public static File resolveConfigFile(String fileName)
	{
		String properDir = SystemProperty.CONFIG_DIRECTORY.getValue();
		if (!StringUtilities.isEmpty(properDir))
		{
			if (!properDir.endsWith(File.separator))
				properDir += File.separator;
			fileName = properDir + fileName;
		}
		return resolveFile(fileName);
	}

	public static void zipDirectory(File directory, File zipFile) throws IPWorksZipException
	{
		Zip zip = new Zip();
		zip.setRuntimeLicense("YOUR_RUNTIME_LICENSE");
		zip.setCompressionLevel(3);
		zip.setArchiveFile(zipFile.getPath());
		zip.config("Encoding=UTF-8");
		// Only the directory's children are added, so entry names start below it rather than with
		// the directory's own name.
		File[] files = directory.listFiles();
		for (File file : files)
		{
			addFileToZip(zip, directory, file);
		}
		zip.compress();
		zip.reset();
	}

	private static void addFileToZip(Zip zip, File baseDir, File file)
	{
		String localPath = file.getPath();
		String entryName = getZipFileEntryName(baseDir, file);
		ZIPFile zipFile = new ZIPFile(entryName, localPath);
		zip.getFiles().add(zipFile);
		// Each directory gets its own entry before its contents are added recursively.
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			for (File child : files)
			{
				addFileToZip(zip, baseDir, child);
			}
		}
	}

	private static String getZipFileEntryName(File baseDir, File file)
	{
		String path = FileUtilities.getRelativePath(baseDir, file).replace(File.separatorChar, '/');
		// Entry names use '/' whatever the platform separator is, and directory entries end with
		// '/'.
		if (file.isDirectory() && !path.endsWith("/"))
		{
			path += "/";
		}
		return path;
	}

	public static String getRelativePath(LocalFile file)
	{
		LocalFile baseDir = file.getBaseDir();
		if (baseDir == null)
		{
			return file.getAbsolutePath();
		}
		String dirPath = baseDir.getPath();
		String filePath = file.getPath();
		if (filePath.startsWith(dirPath))
		{
			// The extra character skips the separator after the base path; for example, base
			// "/data" and "/data/in/a.txt" give "in/a.txt". Without a base directory, the absolute
			// path is returned.
			return filePath.substring(dirPath.length() + 1);
		}
		else
		{
			throw new RuntimeException("file " + file + " is not a child of " + baseDir);
		}
	}

	@Deprecated
	public static LocalFile autoRename(LocalFile file) throws FileSystemException
	{
		return autoRename(file, AutoRenameChar.getDelimiter());
	}

	@Deprecated
	public static LocalFile autoRename(LocalFile file, String delimiter) throws FileSystemException
	{
		String name = file.getName();
		LocalFile parent = (LocalFile) file.getParentFile();
		int pos = name.lastIndexOf(".");
		String ext = null, fileName = null, tmpName = null;
		if (pos > -1)
		{
			ext = name.substring(pos);
			fileName = name.substring(0, pos);
		}
		else
		{
			ext = "";
			fileName = name;
		}
		// A name already ending in the delimiter and digits resumes counting from those digits.
		// With delimiter "_", "report_3.txt" tries "report_3.txt", then "report_4.txt", and so on
		// until a free name is found.
		Pattern p = Pattern.compile("(.*)" + delimiter + "(\\d+)");
		Matcher m = p.matcher(fileName);
		int inc = 2;
		if (m.matches() && m.groupCount() == 2)
		{
			fileName = m.group(1);
			inc = Integer.parseInt(m.group(2));
		}
		while (file.exists())
		{
			// Names with no dot, or whose only dot is the first character, keep the whole name and
			// append the counter; for example, "data" becomes "data_2".
			if (pos > 0)
				tmpName = fileName + delimiter + (inc++) + ext;
			else
				tmpName = name + delimiter + (inc++);
			file = new LocalFile(file.getDomainIds(), parent.getPath(), tmpName);
		}
		return file;
	}
}
