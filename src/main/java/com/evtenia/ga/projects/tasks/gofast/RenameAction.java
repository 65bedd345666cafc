package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.ga.projects.ProjectComponentInterface;

/**
 * The &lt;rename&gt; action of the task: renames a file or folder on the Go Fast server, as the file transfer action of
 * the same name does.
 */
public class RenameAction extends com.evtenia.ga.projects.tasks.ftp.RenameAction
{
	private static final long serialVersionUID = 51614482610009038L;

	/**
	 * The element name in project definitions. GoFastTask builds this action through
	 * createRenameElement.
	 */
	public static final String TAG_NAME = "rename";
	public static final String FRIENDLY_NAME = "Rename Files";

	public RenameAction(ProjectComponentInterface parent)
	{
		super(parent);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	@Override
	public String getFriendlyName()
	{
		return FRIENDLY_NAME;
	}
}
