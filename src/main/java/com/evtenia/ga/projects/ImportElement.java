package com.evtenia.ga.projects;

/**
 * An &lt;import file="..."/&gt; element. At run time the compiler replaces it with the
 * elements of the imported file (see ImportProcessor); in the designer it stays as it is.
 */
public class ImportElement extends ProjectComponent
{
	private static final long serialVersionUID = 1016036719767212447L;

	public static final String TAG_NAME = "import";

	/**
	 * Kept as written in the source. This class neither resolves nor reads the file.
	 */
	private String fileAttribute = null;

	public ImportElement(ProjectComponentInterface parent)
	{
		super(parent);
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public String getFriendlyName()
	{
		return "Import Project Source";
	}

	public String getFileAttribute()
	{
		return this.fileAttribute;
	}

	public void setFileAttribute(String fileAttribute)
	{
		this.fileAttribute = fileAttribute;
	}
}
