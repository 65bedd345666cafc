/*
 * Builds localized status and error text for the HTTPS servlets from one resource bundle. Every
 * accessor funnels into getString(String, Locale), which loads the bundle for the locale through
 * getBundle and reads one key. Numeric keys are first turned into their decimal text. Named keys
 * pair an operation name with a suffix such as "200" or "590". Accessors that take arguments run
 * the looked-up pattern through MessageFormat, filling {0}, {1} in order, and a missing key or
 * bundle surfaces as the MissingResourceException thrown by ResourceBundle.
 */
package com.evtenia.dpa.ghttps.servlets;

import com.evtenia.commons.file.FileSystemException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class GDXMessages
{	
	/**
	 * Loads the bundle on each call; ResourceBundle caches loaded bundles by default, so repeated
	 * lookups stay cheap. Throws MissingResourceException when neither the locale's bundle nor its
	 * parents hold the key.
	 */
	public static String getString(String key,Locale locale)
	{
		ResourceBundle rb=getBundle(locale);
		return rb.getString(key);
	}
	
	/**
	 * Numeric keys are stored as their decimal text, so 530 is looked up as the string "530".
	 */
	public static String getString(int key,Locale locale)
	{
		return getString(String.valueOf(key),locale);
	}
	
	/**
	 * Plain messages like this one return the bundle text unformatted, so braces or quotes in it
	 * come back literally.
	 */
	public static String getNotLoggedInMessage(Locale locale)
	{
		return getString(530,locale);
	}
	
	/**
	 * The parameter name fills placeholder {0}: for a pattern "Missing {0}" and the name "path"
	 * the result is "Missing path". Single quotes are MessageFormat escapes, so a literal
	 * apostrophe in these patterns must be doubled in the bundle.
	 */
	public static String getParameterRequiredError(Locale locale,String parameterName)
	{
		return MessageFormat.format(getString(511,locale),new Object[]{parameterName});
	}
	
	/**
	 * The parameter name fills {0} and the offending value fills {1}.
	 */
	public static String getInvalidParameterValueError(Locale locale,
			String parameterName,String parameterValue)
	{
		return MessageFormat.format(getString(512,locale),new Object[]{parameterName,parameterValue});
	}
	
	
	public static String getInvalidPathError(Locale locale,String path)
	{
		return MessageFormat.format(getString(560,locale),new Object[]{path});
	}
	
	public static String getInvalidObjectError(Locale locale,String path)
	{
		return MessageFormat.format(getString(561,locale),new Object[]{path});
	}
	
	public static String getInvalidDirError(Locale locale,String path)
	{
		return MessageFormat.format(getString(562,locale),new Object[]{path});
	}
	
	public static String getInvalidFileError(Locale locale,String path)
	{
		return MessageFormat.format(getString(563,locale),new Object[]{path});
	}
	
	public static String getAlreadyLoggedInError(Locale locale)
	{
		return getString(531,locale);
	}
	
	/**
	 * Reads "cd.200" and puts the new working path into {0}; the other named-key methods below
	 * follow the same operation-plus-suffix scheme.
	 */
	public static String getCDMessage(Locale locale,String newPath)
	{
		return MessageFormat.format(getString("cd.200",locale),new Object[]{newPath});
	}

	public static String getLoginMessage(Locale locale,String userName)
	{
		return MessageFormat.format(getString("login.200",locale),new Object[]{userName});
	}

	public static String getLogoutMessage(Locale locale,String userName)
	{
		return MessageFormat.format(getString("logout.200",locale),new Object[]{userName});
	}

	public static String getDeleteMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("delete.200",locale),new Object[]{path});
	}

	public static String getDeleteError(Locale locale,String path)
	{
		return MessageFormat.format(getString("delete.590",locale),new Object[]{path});
	}
	
	public static String getListMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("list.200",locale),new Object[]{path});
	}

	public static String getFileInfoMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("fileInfo.200",locale),new Object[]{path});
	}

	public static String getChecksumMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("checksum.200",locale),new Object[]{path});
	}

	public static String getVersionMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("version.200",locale),new Object[]{path});
	}

	public static String getListError(Locale locale,String path)
	{
		return MessageFormat.format(getString("list.590",locale),new Object[]{path});
	}

	public static String getFileInfoError(Locale locale,String path)
	{
		return MessageFormat.format(getString("fileInfo.590",locale),new Object[]{path});
	}

	public static String getIncorrectLoginError(Locale locale)
	{
		return getString(532,locale);
	}

	public static String getAccountDisabledError(Locale locale)
	{
		return getString(533,locale);
	}
	
	public static String getAccountExpiredError(Locale locale)
	{
		return getString(535,locale);
	}

	public static String getPasswordExpiredError(Locale locale)
	{
		return getString(534,locale);
	}

	public static String getMaxSessionsError(Locale locale)
	{
		return getString(536,locale);
	}

	public static String getInternalError(Locale locale)
	{
		return getString(500,locale);
	}

	public static String getPermissionDeniedError(Locale locale)
	{
		return getString(550,locale);
	}
	
	/**
	 * The exception's message fills {0}; a null message is formatted by MessageFormat as the text
	 * "null".
	 */
	public static String getIOError(Locale locale,IOException ioex)
	{
		return MessageFormat.format(getString(580,locale),new Object[]{ioex.getMessage()});
	}

	/**
	 * Shares key 580 with the IOException overload and formats the same way, so both exception
	 * kinds yield identical text.
	 */
	public static String getIOError(Locale locale,FileSystemException ioex)
	{
		return MessageFormat.format(getString(580,locale),new Object[]{ioex.getMessage()});
	}

	public static String getObjectExistsError(Locale locale,String path)
	{
		return MessageFormat.format(getString(564,locale),new Object[]{path});
	}

	public static String getMkdirMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("mkdir.200",locale),new Object[]{path});
	}

	public static String getMkdirError(Locale locale,String path)
	{
		return MessageFormat.format(getString("mkdir.590",locale),new Object[]{path});
	}
	
	public static String getPWDMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("pwd.200",locale),new Object[]{path});
	}

	/**
	 * The source path fills {0} and the target path fills {1}.
	 */
	public static String getRenameMessage(Locale locale,
			String source,String target)
	{
		return MessageFormat.format(getString("rename.200",locale),new Object[]{source,target});
	}
	
	public static String getRenameError(Locale locale,
			String source,String target)
	{
		return MessageFormat.format(getString("rename.590",locale),new Object[]{source,target});
	}
	
	public static String getChecksumError(Locale locale,String path)
	{
		return MessageFormat.format(getString("checksum.590",locale),new Object[]{path});
	}
	
	public static String getUploadRawDataMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("uploadRawData.200",locale),new Object[]{path});
	}

	public static String getCdupMessage(Locale locale,String newPath)
	{
		return MessageFormat.format(getString("cdup.200",locale),new Object[]{newPath});
	}

	public static String getDownloadMessage(Locale locale,String path)
	{
		return MessageFormat.format(getString("download.200",locale),new Object[]{path});
	}

	public static String getNotMultipartRequestError(Locale locale)
	{
		return getString(513,locale);
	}
	
	public static String getBadRequestError(Locale locale)
	{
		return getString(510,locale);
	}
	
	public static String getDiskQuotaExceededError(Locale locale)
	{
		return getString(566,locale);
	}
	
	/**
	 * The target alias fills {0} of the pattern stored under 565.
	 */
	public static String getRestrictedToInboundError(Locale locale,String targetAlias)
	{
		return MessageFormat.format(
				getString(565,locale),new Object[]{targetAlias});
	}
	
	/**
	 * The package name fills {0} of "createPackage.200".
	 */
	public static String getCreatePackageMessage(Locale locale,String zipName)
	{
		return MessageFormat.format(getString("createPackage.200",locale),new Object[]{zipName});
	}
	
	public static String getAttachRemoteFilesMessage(Locale locale,String zipName)
	{
		return MessageFormat.format(getString("attachRemoteFiles.200",locale),new Object[]{zipName});
	}
	
	public static String getShareVirtualFileMessage(Locale locale,
			String targetName)
	{
		return MessageFormat.format(
				getString("shareVirtualFile.200",locale),new Object[]{targetName});
	}
	
	/**
	 * The base name is fixed and lies outside this class's own package, so the bundle is found by
	 * that name on the class path, falling back through the locale's candidate bundles to the base
	 * one.
	 */
	public static ResourceBundle getBundle(Locale locale)
	{
		return ResourceBundle.getBundle(
				"com.evtenia.ga.webclient.GDXMessages",locale);
	}
}
