/*
 * Copies or moves the selected FilePlus items into a destination folder. The caller sets the
 * files, destination, mode and options, then calls transfer, which checks the destination,
 * pre-checks every source, and only then transfers each one, recreating folders recursively. Name
 * clashes on files follow whenFilesExist, and counters record how many files were transferred,
 * renamed, overwritten or skipped.
 */
package com.evtenia.ga.ui.admin.filemanager;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.j2ee.forms.filemanager.FileManagerUtilities;
import com.evtenia.dpa.j2ee.forms.filemanager.WhenFilesExist;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class FileTransfer implements Serializable
{
	private static final long serialVersionUID = 2054911119306071614L;

	private String restrictedRoot = null;
	private WhenFilesExist whenFilesExist = null;
	private String destination = null;
	private boolean move = false;
	private FilePlus[] selectedFiles = null;
	/**
	 * These counters are reset only by the constructor, so they add up across repeated transfer
	 * calls.
	 */
	private int transferCount;
	private int skipCount;
	private int overwriteCount;
	private int renameCount;
	private boolean restricted;
	private boolean allowEncryption = false;

	private int[] domainIds = null;

	public FileTransfer(int[] domainIds)
	{
		this.domainIds=domainIds;
		initializeDefaults();
	}

	private void initializeDefaults()
	{
		// Defaults are to rename on clash, copy rather than move, restrict paths and allow
		// encryption.
		whenFilesExist = WhenFilesExist.RENAME;
		move = false;

		transferCount = 0;
		skipCount = 0;
		overwriteCount = 0;
		renameCount = 0;
		restricted = true;
		allowEncryption = true;
	}

	public void setRestrictedRoot(String p)
	{
		restrictedRoot = p;
	}

	public void setSelectedFiles(FilePlus[] p)
	{
		selectedFiles = p;
	}

	public void setDestination(String p)
	{
		destination = p;
	}

	public void setMove(boolean m)
	{
		move = m;
	}

	public void setWhenFilesExist(WhenFilesExist whenFilesExist)
	{
		this.whenFilesExist = whenFilesExist;
	}

	public int getTransferCount()
	{
		return transferCount;
	}

	public int getSkipCount()
	{
		return skipCount;
	}

	public int getOverwriteCount()
	{
		return overwriteCount;
	}

	public int getRenameCount()
	{
		return renameCount;
	}

	public void setRestricted(boolean p)
	{
		restricted = p;
	}

	public boolean isRestricted()
	{
		return restricted;
	}

	public void setAllowEncryption(boolean p)
	{
		allowEncryption = p;
	}

	// Returns false if the source is the destination or one of its ancestors
	public boolean checkAncestory(BaseFile source, BaseFile destination) throws FileSystemException
	{
		// Walks up the destination's parents, e.g. source /a and destination /a/b/a: /a/b/a and
		// then /a/b differ from /a, but the next parent /a matches, giving false; reaching the top
		// with no match gives true.
		if (destination.equals(source))
		{
			return false;
		}

		BaseFile parent = destination.getParentFile();

		if (parent == null)
		{
			return true;
		}

		return (checkAncestory(source, parent));
	}

	public void transfer(Locale p) throws Exception
	{
		BaseFile destination = FileSystemUtilities.resolveLocalOrNetworkFile(domainIds, this.destination);

		// Make sure the destination directory exists
		if (!destination.exists())
		{
			String message = MessageFormat.format(getBundle(p).getString("error.destinationDoesNotExist"), destination.getName());
			throw new Exception(message);
		}

		// Make sure the destination is valid
		boolean validDestination = true;

		// The authorization check is made only when restricted; otherwise any existing directory
		// is accepted.
		if (restricted)
			validDestination = FileManagerUtilities.validateDirectoryAuthorization(domainIds, restrictedRoot, destination, restricted);

		if (!destination.isDirectory() || !validDestination)
		{
			String message = MessageFormat.format(getBundle(p).getString("error.invalidDestination"), destination.getName());
			throw new Exception(message);
		}

		// Cycle through all the files to transfer
		for (FilePlus file : selectedFiles)
		{
			// Actual BaseFile object
			BaseFile sourceFile = file.getFile();

			BaseFile destFile = destination.resolve(sourceFile.getName());

			if (sourceFile.isDirectory())
			{
				// This whole loop runs before anything is transferred, so a folder placed inside
				// itself or a missing source stops the call with a page error and no changes.
				if (!checkAncestory(sourceFile, destFile))
				{
					String sourcePath = sourceFile.getPath();
					String destPath = destFile.getPath();

					// When restricted, the paths in the message are shown relative to
					// restrictedRoot.
					if (restricted)
					{
						sourcePath = FileManagerUtilities.getRelativePath(domainIds, restrictedRoot, sourceFile.getPath(), restricted);
						destPath = FileManagerUtilities.getRelativePath(domainIds, restrictedRoot, destFile.getPath(), restricted);
					}

					UIUtilities.addError(MessageFormat.format(getBundle(p).getString("error.cannotBeSubFolder"), destPath, sourcePath));
					return;
				}
			}

			if (!sourceFile.exists())
			{
				UIUtilities.addError(MessageFormat.format(getBundle(p).getString("error.doesNotExist"), sourceFile.getName()));
				return;
			}
		}

		// Transfer all the files/folders
		for (FilePlus file : selectedFiles)
		{
			// Actual BaseFile object
			BaseFile sourceFile = file.getFile();

			// Transfer either file or folder
			if (sourceFile.isDirectory())
				transferDirectory(this.destination, sourceFile, p);
			else
				transferFile(this.destination, sourceFile, p);
		}
	}

	/**
	 * A file is counted as transferred only once the move or copy returns without error.
	 */
	private void transferFile(String dest, BaseFile source, Locale p) throws Exception
	{
		BaseFile destFile = FileSystemUtilities.resolveLocalOrNetworkFile(domainIds, dest).resolve(source.getName());

		// Resolve a name clash according to the whenFilesExist setting
		destFile = handleWhenFileExists(destFile, p);

		// Skip - so move along
		if (destFile == null)
			return;

		// This happens when, e.g., a file is overwritten within its own folder; with RENAME the
		// new name differs, so the copy goes ahead.
		if (destFile.equals(source))
		{
			String sourcePath = source.getPath();
			String destPath = destFile.getPath();

			if (restricted)
			{
				sourcePath = FileManagerUtilities.getRelativePath(domainIds, restrictedRoot, source.getPath(), restricted);
				destPath = FileManagerUtilities.getRelativePath(domainIds, restrictedRoot, destFile.getPath(), restricted);
			}

			String message = MessageFormat.format(getBundle(p).getString("error.cannotBeSameFile"), sourcePath, destPath);
			throw new Exception(message);
		}

		// Now transfer file
		try
		{
			if (move)
			{
				// When moving onto an existing target, which only OVERWRITE reaches, the target is
				// deleted first so the rename can take its place.
				if (destFile.exists())
				{
					if (!destFile.delete())
					{
						String message = MessageFormat.format(getBundle(p).getString("error.unableToReplace"), destFile.getName());
						throw new Exception(message);
					}
				}

				if (!FileSystemUtilities.rename(source, destFile, allowEncryption))
				{
					String message = MessageFormat.format(getBundle(p).getString("error.unableToMove"), destFile.getName());
					throw new Exception(message);
				}
			}

			else
			{
				FileSystemUtilities.copy(source, destFile, allowEncryption, false);
			}

			transferCount++;
		}
		catch (IOException e)
		{
			InputStream in = null;

			String message;

			if (move)
				message = MessageFormat.format(getBundle(p).getString("error.unableToMove"), destFile.getPath());
			else
				message = MessageFormat.format(getBundle(p).getString("error.unableToCopy"), destFile.getPath());

			// The localized message is joined directly to the cause's message and the cause is
			// kept.
			throw new Exception(message + e.getMessage(), e);
		}
	}

	/**
	 * Clash handling applies only to files, so an existing folder of the same name is merged into
	 * rather than renamed or skipped.
	 */
	private void transferDirectory(String dest, BaseFile source, Locale p) throws Exception
	{
		BaseFile newFolder = FileSystemUtilities.resolveLocalOrNetworkFile(domainIds, dest).resolve(source.getName());
		newFolder.mkdirs();

		for (BaseFile file : source.listFiles())
		{
			if (file.isDirectory())
			{
				transferDirectory(newFolder.getPath(), file, p);
			}
			else
			{
				transferFile(newFolder.getPath(), file, p);
			}
		}

		// Runs after all children are handled, so a moved folder's contents have already been
		// moved out.
		if (move)
		{
			source.delete();
		}
	}

	/**
	 * Returns the target unchanged when it does not exist or is a directory; otherwise RENAME
	 * returns the auto-renamed file, OVERWRITE returns the same file, SKIP returns null and ERROR
	 * throws, each counted where it applies.
	 */
	public BaseFile handleWhenFileExists(BaseFile destFile, Locale p) throws Exception
	{
		if (destFile.exists())
		{
			if (destFile.isFile())
			{
				switch (whenFilesExist)
				{
					case RENAME :
					{
						destFile = FileSystemUtilities.autoRename(destFile);
						renameCount++;
						break;
					}

					case OVERWRITE :
					{
						overwriteCount++;
						break;
					}

					case SKIP :
					{
						skipCount++;
						return null;
					}

					case ERROR :
					{
						String message = MessageFormat.format(getBundle(p).getString("error.fileAlreadyExists"), destFile.getName());
						throw new Exception(message);
					}

					default :
					{
						throw new IllegalArgumentException("Invalid value for whenFilesExist: " + whenFilesExist);
					}
				}
			}
		}

		return destFile;
	}

	private ResourceBundle getBundle(Locale p)
	{
		// The bundle is looked up by base name and locale for each message.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.filemanager.FileManager", p);
	}
}
