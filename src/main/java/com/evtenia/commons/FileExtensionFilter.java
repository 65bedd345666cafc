package com.evtenia.commons;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Accepts or rejects file names by their extension (the text after the last dot). The filter type
 * says whether the listed extensions are the only ones accepted, the ones rejected, or whether
 * the filter is off. Extensions are listed comma separated, without dots.
 */
public class FileExtensionFilter implements Filter, Cloneable {

	/**
	 * What the filter does with the listed extensions; the code is the stored setting.
	 */
	public enum ExtensionFilterType {
		NONE("N"), ACCEPT("A"), REJECT("R");

		private final String code;

		private ExtensionFilterType(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}

		/**
		 * @throws IllegalArgumentException
		 *             for an unknown code
		 */
		public static ExtensionFilterType parse(String code) {
			for (ExtensionFilterType type : values()) {
				if (type.code.equals(code)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Invalid extension filter type: " + code);
		}
	}

	private String extensionFilterType;
	private ExtensionFilterType type;
	private final String extensions;
	private boolean caseSensitive;
	private boolean allowFilesWithExtension;
	private boolean allowFilesWithNoExtension;
	private final Set<String> extensionSet = new HashSet<String>();

	/**
	 * @param extensionFilterType
	 *            the code of an {@link ExtensionFilterType}
	 * @param extensions
	 *            the extensions, comma separated
	 * @param allowFilesWithExtension
	 *            false to reject every name that has an extension
	 * @param allowFilesWithNoExtension
	 *            whether names without an extension pass
	 */
	public FileExtensionFilter(String extensionFilterType, String extensions, boolean caseSensitive,
			boolean allowFilesWithExtension, boolean allowFilesWithNoExtension) {
		// Parsed first: an unknown code throws before any field is set.
		this.type = ExtensionFilterType.parse(extensionFilterType);
		this.extensionFilterType = extensionFilterType;
		this.extensions = extensions;
		this.caseSensitive = caseSensitive;
		this.allowFilesWithExtension = allowFilesWithExtension;
		this.allowFilesWithNoExtension = allowFilesWithNoExtension;
		collectExtensions();
	}

	private void collectExtensions() {
		extensionSet.clear();
		for (String extension : CollectionsUtilities.csvToList(extensions, true)) {
			if (extension.length() > 0) {
				// Lowered when matching ignores case, as accept lowers the name's extension too;
				// empty entries such as the gap in "a,,b" are skipped.
				extensionSet.add(caseSensitive ? extension : extension.toLowerCase(Locale.ROOT));
			}
		}
	}

	public String getExtensionFilterType() {
		return extensionFilterType;
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown code
	 */
	public void setExtensionFilterType(String extensionFilterType) {
		// Parsed before storing, so an unknown code leaves both fields unchanged.
		this.type = ExtensionFilterType.parse(extensionFilterType);
		this.extensionFilterType = extensionFilterType;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
		// Rebuilds the set, whose entries were lowered or not under the old setting.
		collectExtensions();
	}

	public boolean isAllowFilesWithExtension() {
		return allowFilesWithExtension;
	}

	public void setAllowFilesWithExtension(boolean allowFilesWithExtension) {
		this.allowFilesWithExtension = allowFilesWithExtension;
	}

	public boolean isAllowFilesWithNoExtension() {
		return allowFilesWithNoExtension;
	}

	public void setAllowFilesWithNoExtension(boolean allowFilesWithNoExtension) {
		this.allowFilesWithNoExtension = allowFilesWithNoExtension;
	}

	/**
	 * Returns true when the filter type is NONE, so every name passes.
	 */
	public boolean isFileExtensionFilterDisabled() {
		return type == ExtensionFilterType.NONE;
	}

	/**
	 * Returns true if the file name (the object's text form) passes the filter.
	 */
	@Override
	public boolean accept(Object obj) {
		// NONE passes everything, null included.
		if (type == ExtensionFilterType.NONE) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		String name = obj.toString();
		// Only the last path segment counts, so a dot in a folder name is not taken as an
		// extension.
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		name = name.substring(slash + 1);
		int dot = name.lastIndexOf('.');
		// No dot, or a trailing dot as in "name.", counts as no extension; ".profile" has the
		// extension "profile".
		if (dot < 0 || dot == name.length() - 1) {
			return allowFilesWithNoExtension;
		}
		// Checked before the type, so false rejects every extension even under REJECT.
		if (!allowFilesWithExtension) {
			return false;
		}
		String extension = name.substring(dot + 1);
		if (!caseSensitive) {
			extension = extension.toLowerCase(Locale.ROOT);
		}
		boolean listed = extensionSet.contains(extension);
		// ACCEPT passes only listed extensions; REJECT passes all others.
		return type == ExtensionFilterType.ACCEPT ? listed : !listed;
	}

	@Override
	public FileExtensionFilter clone() {
		// Built through the constructor, so the clone gets its own extension set.
		return new FileExtensionFilter(extensionFilterType, extensions, caseSensitive, allowFilesWithExtension,
				allowFilesWithNoExtension);
	}
}
