package com.evtenia.ga.projects;

/**
 * A child element that holds only text, such as &lt;description&gt;...&lt;/description&gt;.
 */
public class SimpleElement extends ProjectComponent
{
	private static final long serialVersionUID = 2870437493768733380L;

	private String tagName = null;
	private String value = null;

	/**
	 * The tag name is fixed at construction; only the text value can change later.
	 */
	public SimpleElement(ProjectComponentInterface parent, String tagName, String value)
	{
		super(parent);
		this.tagName = tagName;
		this.value = value;
	}

	public String getTagName()
	{
		return this.tagName;
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
