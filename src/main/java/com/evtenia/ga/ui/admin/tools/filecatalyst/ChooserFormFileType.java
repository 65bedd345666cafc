package com.evtenia.ga.ui.admin.tools.filecatalyst;

/**
 * What a file chooser dialog lets the user pick; passed to the dialog by name.
 */
public enum ChooserFormFileType {
	/**
	 * Constants are passed by name, so renaming one changes what callers must send.
	 */
	FILE,
	DIRECTORY,
	FILE_OR_DIRECTORY;
}
