package com.evtenia.ga.projects.tasks.ghttps;

import com.evtenia.ga.projects.ProjectComponentInterface;

/**
 * The &lt;changeDir&gt; action of the task: changes the working folder on the HTTPS file server, as the file transfer action of
 * the same name does.
 */
public class ChangeDirectoryAction extends com.evtenia.ga.projects.tasks.ftp.ChangeDirectoryAction
{
	private static final long serialVersionUID = 94502111728352979L;

	/**
	 * Only the tag and the display name are set here; the directory change itself comes from the
	 * superclass.
	 */
	public static final String TAG_NAME = "changeDir";
	public static final String FRIENDLY_NAME = "Change Directory";

	public ChangeDirectoryAction(ProjectComponentInterface parent)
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
