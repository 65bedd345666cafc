package com.evtenia.ga.service.shared.fileextension.policy;

import com.evtenia.dpa.util.SystemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each constant ties a policy name to the extension set it allows and, when restrictDirectory is
 * true, the directory under the GoAnywhere home that files must live in.
 */
public enum FileExtensionPolicy {
	LOGO("logo", FileTypeExtension.IMAGE, true, 
			SystemInfo.GOANYWHERE_HOME + File.separator + "ghttpsroot" + File.separator + "custom"),
	LOG("log", FileTypeExtension.LOG, true,
			SystemInfo.GOANYWHERE_HOME + File.separator + "userdata"),
	DISCLAIMER("disclaimer", FileTypeExtension.DISCLAIMER, true,
			SystemInfo.GOANYWHERE_HOME + File.separator + "ghttpsroot" + File.separator + "custom"),
	WC_WEB_HELP("wcwebhelp", FileTypeExtension.WC_WEB_HELP, true,
			SystemInfo.GOANYWHERE_HOME + File.separator + "ghttpsroot" + File.separator + "custom");
	
	private String name = null;
	private FileTypeExtension fileTypeExtension = null;
	private boolean restrictDirectory = false;
	private String restrictedDirectory = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(FileExtensionPolicy.class);
	/**
	 * Lookup by policy name for parse; keys come from getName, so two constants with the same name
	 * would leave only the later one reachable.
	 */
	private static final Map<String, FileExtensionPolicy> policyMap = new HashMap<String, FileExtensionPolicy>(values().length);
	static {
		try
		{
			// Runs after every constant is built, since enum constants initialize before later
			// static fields; a failure here is only logged, leaving parse to reject the missing
			// names.
			Stream.of(values()).forEach(policy -> {
				policyMap.put(policy.getName(), policy);
			});
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	/*****************************************************************
	 * Create a policy with the specified name, file type extension, and
	 * restricted directory.
	 * 
	 * @param name the policy name
	 * @param fileTypeExtension the file type extension
	 * @param restrictDirectory {@code true} to restrict directory; {@code false} otherwise.
	 * @param restrictedDirectory the restricted directory
	 */
	private FileExtensionPolicy(String name, FileTypeExtension fileTypeExtension, boolean restrictDirectory, String restrictedDirectory) {
		this.name = name;
		this.fileTypeExtension = fileTypeExtension;
		this.restrictDirectory = restrictDirectory;
		this.restrictedDirectory = restrictedDirectory;
	}

	/*************************************************************
	 * Get the policy name
	 * 
	 * @return the policy name
	 */
	public String getName() { return name; }

	/*************************************************************
	 * Get the file type extension.
	 * 
	 * @return the file type extension
	 */
	public FileTypeExtension getFileTypeExtension() { return fileTypeExtension; }
	
	/*************************************************************
	 * Return {@code true} if this extension is restricted to a specific directory; {@code false} otherwise.
	 * 
	 * @return {@code true} if this extension is restricted to a specific directory; {@code false} otherwise.
	 */
	public boolean isRestrictDirectory() { return restrictDirectory; }

	/*************************************************************
	 * Get the restricted directory.
	 * 
	 * @return the restricted directory
	 */
	public String getRestrictedDirectory() { return restrictedDirectory; }

	/*************************************************************
	 * Parse the specified policy name to obtain an enum.
	 * 
	 * @param pname the policy name
	 * @return the parsed {@code FileExtensionPolicy}
	 */
	public static FileExtensionPolicy parse(String pname)
	{
		// Lookup is exact and case-sensitive, so "Logo" does not match "logo"; a null name finds
		// nothing and is rejected below.
		FileExtensionPolicy policy = policyMap.get(pname);
		if (policy == null)
			throw new IllegalArgumentException("Invalid policy type: "+pname);
		return policy;
	}
}
