package com.evtenia.dpa.email;

/**
 * A file attached to a template email: the "attachment" element of an email template, with the
 * path of the file and the name shown to the recipient (the file's own name when empty).
 */
public class Attachment
{
	private String file = null;
	/**
	 * Kept as given, including null or empty; no fallback is applied here.
	 */
	private String name = null;

	public String getFile()
	{
		return file;
	}

	public void setFile(String file)
	{
		this.file = file;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
