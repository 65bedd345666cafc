package com.evtenia.ga.projects.tasks.as4;

/**
 * What to do when a received AS4 attachment is to be stored under a file name that exists. The
 * code is what processing modes store; the label completes the bundle key "label.wfe.&lt;label&gt;".
 */
public enum WhenAttachmentExists
{
	/**
	 * The codes are stored in processing modes, so changing one changes the meaning of saved
	 * settings.
	 */
	RENAME(0, "rename"),
	OVERWRITE(1, "overwrite"),
	SKIP(2, "skip"),
	ERROR(3, "error");

	private final int code;
	private final String label;

	private WhenAttachmentExists(int code, String label)
	{
		this.code = code;
		this.label = label;
	}

	public int getCode()
	{
		return code;
	}

	public String getLabel()
	{
		return label;
	}

	/**
	 * Returns the option with the code; unknown codes give RENAME, the default of a new processing
	 * mode.
	 */
	public static WhenAttachmentExists parse(int code)
	{
		for (WhenAttachmentExists w : values())
		{
			if (w.code == code)
			{
				return w;
			}
		}
		// Falls back without error, so a stored code unknown here silently means RENAME.
		return RENAME;
	}
}
