/*
 * Static path helpers for the file manager. They map between paths under a document root and
 * '/'-separated display paths, check that a file lies inside a root, resolve special
 * home-directory values, and list the drive roots that some domains may reach. Root paths are
 * normalized through canonicalize, which leaves network share paths alone and falls back to the
 * plain path when canonicalization fails.
 */
package com.evtenia.dpa.j2ee.forms.filemanager;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.model.SelectItem;

public class FileManagerUtilities {

	/**
	 * Walks up parent links from the installation home until none is left, which yields its
	 * filesystem root, such as C:\ on Windows.
	 */
	public static File getInstallationDrive() {
		File installDir = new File(SystemInfo.GOANYWHERE_HOME);
		if (installDir == null) {
			return File.listRoots()[0];
		}
		File parent = null;
		while ((parent = installDir.getParentFile()) != null) {
			installDir = parent;
		}
		return installDir;
	}

	/**
	 * DomainAPI.hasAccess signals denial by throwing DomainAccessFileSystemException, so a drive
	 * is added only when the call returns normally.
	 */
	public static List<SelectItem> getSystemDrives(int[] domainIds) {
		File[] drives = File.listRoots();
		if (drives == null) {
			return new ArrayList<SelectItem>();
		}
		List<SelectItem> result = new ArrayList<SelectItem>();
		for (File f : drives) {
			try {
				DomainAPI.hasAccess(domainIds, f.getPath());
				result.add(new SelectItem(f.getPath()));
			} catch (DomainAccessFileSystemException ex) {
			}
		}
		return result;
	}

	public static String getRelativePath(int[] domainIds, String docRoot, String inputPath) {
		return getRelativePath(domainIds, docRoot, inputPath, true);
	}

	/**
	 * With processResult false, the input (or docRoot if the input is null) is returned untouched.
	 * Otherwise both paths are canonicalized, the first regex-escaped match of the root is cut
	 * out, separators become '/', and a leading '/' is ensured. For example, root C:\docs and
	 * input C:\docs\a\b give /a/b, and the root itself gives /.
	 */
	public static String getRelativePath(int[] domainIds, String docRoot, String inputPath, boolean processResult) {
		if (inputPath == null) {
			inputPath = docRoot;
		}
		if (!processResult) {
			return inputPath;
		}
		String root = canonicalize(domainIds, docRoot);
		String newInput = canonicalize(domainIds, inputPath);

		root = StringUtilities.escapeForRegex(root);
		String sep = StringUtilities.escapeForRegex(File.separator);

		String result = newInput.replaceFirst(root, "");
		result = result.replaceAll(sep, "/");

		if (result.length() == 0) {
			result = "/";
		}

		if (!result.startsWith("/")) {
			result = "/" + result;
		}
		return result;
	}

	private static String canonicalize(int[] domainIds, String path) {
		if (FileSystemUtilities.isNetworkSharesPath(path)) {
			return path;
		}
		LocalFile file = new LocalFile(domainIds, path);
		try {
			return file.getCanonicalPath();
		} catch (FileSystemException ex) {
			return file.getPath();
		}
	}

	public static String getAbsolutePath(String docRoot, String inputPath) {
		return getAbsolutePath(docRoot, inputPath, true);
	}

	/**
	 * Joins docRoot and the '/'-style input, then turns every '/' into the platform separator. The
	 * separator is escaped because replaceAll gives backslashes in its replacement a special
	 * meaning. For example, C:\docs and /a/b give C:\docs\a\b.
	 */
	public static String getAbsolutePath(String docRoot, String inputPath, boolean processResult) {
		if (!processResult) {
			return inputPath;
		}
		String result = docRoot + inputPath;
		String sep = StringUtilities.escapeForRegex("/");
		return result.replaceAll(sep, StringUtilities.escapeBackslash(File.separator));
	}

	/**
	 * Only the &amp; entity is decoded.
	 */
	public static String replaceHtmlChars(String value) {
		return value.replaceAll("&amp;", "&");
	}

	/**
	 * Passing forceAuthorizationCheck false returns true without checking. Local files use the
	 * canonical path of the wrapped file, or the plain path if that fails; other files use their
	 * path as is.
	 */
	public static boolean validateDirectoryAuthorization(int[] domainIds, String root, BaseFile checkedFile, boolean forceAuthorizationCheck) {
		if (!forceAuthorizationCheck) {
			return true;
		}

		String filePath = null;

		if (checkedFile.isLocalFile()) {
			try {
				filePath = ((LocalFile) checkedFile).getWrappedFile().getCanonicalPath();
			} catch (IOException e) {
				filePath = checkedFile.getPath();
			} catch (FileSystemException ex) {
				filePath = checkedFile.getPath();
			}
		} else {
			filePath = checkedFile.getPath();
		}

		String docRoot = canonicalize(domainIds, root);
		return isWithinRoot(filePath, docRoot);
	}

	/**
	 * A separator must follow the root unless the root already ends in one, so /docs/a is inside
	 * /docs but /docs2 is not.
	 */
	private static boolean isWithinRoot(String path, String root) {
		if (path.equals(root)) {
			return true;
		}
		if (root.endsWith(File.separator) || root.endsWith("/")) {
			return path.startsWith(root);
		}
		return path.startsWith(root + File.separator) || path.startsWith(root + "/");
	}

	public static boolean validateDirectoryAuthorization(int[] domainIds, String root, BaseFile checkedFile) {
		return validateDirectoryAuthorization(domainIds, root, checkedFile, true);
	}

	/**
	 * Returns the text after the last platform separator, or the whole path when there is none.
	 */
	public static String getFileName(String path) {
		int i = path.lastIndexOf(File.separator);
		return path.substring(i + 1);
	}

	public static String getHomeDirectory(UserVO user) {
		String userName = user.getName();
		return getHomeDirectory(user.getHomeDirectory(), userName);
	}

	public static String getHomeDirectory(DefaultUserPrincipal user) {
		String userName = user.getName();
		return getHomeDirectory(user.getHomeDirectory(), userName);
	}

	private static String getHomeDirectory(String homeDir, String userName) {
		String result = homeDir;
		if (HomeDirectory.DOCROOT.equalsIgnoreCase(homeDir)) {
			File documentsDirectory = DPASettings.getCurrentSettings().getDocumentsDirectory();
			try {
				result = documentsDirectory.getCanonicalPath();
			} catch (IOException ex) {
				result = documentsDirectory.getPath();
			}
		} else if (HomeDirectory.DEFAULT.equalsIgnoreCase(homeDir)) {
			File documentsDirectory = DPASettings.getCurrentSettings().getDocumentsDirectory();
			File userDirectory = new File(documentsDirectory, userName);
			try {
				result = userDirectory.getCanonicalPath();
			} catch (IOException ex) {
				result = userDirectory.getPath();
			}
		}
		return result;
	}

	/**
	 * Always returns the documents directory plus the user name, whatever home directory the user
	 * has set.
	 */
	public static String getDefaultHomeDirectory(UserVO user) {
		File docRoot = DPASettings.getCurrentSettings().getDocumentsDirectory();
		File userDir = new File(docRoot, user.getName());
		try {
			return userDir.getCanonicalPath();
		} catch (IOException ex) {
			return userDir.getPath();
		}
	}

	public static boolean isReadOnly(int accessLevel) {
		// Only access level 3 permits writing
		if (accessLevel == 3) {
			return false;
		}
		return true;
	}

}
