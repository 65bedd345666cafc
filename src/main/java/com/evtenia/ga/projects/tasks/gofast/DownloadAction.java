package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.ga.projects.ProjectComponentInterface;
import com.evtenia.ga.projects.tasks.ftp.GetAction;

/**
 * The &lt;download&gt; action of the task: fetches files from the Go Fast server, with the attributes of the file
 * transfer get action.
 */
public class DownloadAction extends GetAction
{
	private static final long serialVersionUID = 71069418163497205L;

	/**
	 * The element name in project definitions. GoFastTask builds this action through
	 * createDownloadElement.
	 */
	public static final String TAG_NAME = "download";
	public static final String FRIENDLY_NAME = "Download Files";

	public DownloadAction(ProjectComponentInterface parent)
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
