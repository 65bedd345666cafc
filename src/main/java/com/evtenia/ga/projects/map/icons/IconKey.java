package com.evtenia.ga.projects.map.icons;

/**
 * A reference to an icon the mapper page registered under a name (for example "property-set").
 */
public class IconKey implements MapIcon
{
	private static final long serialVersionUID = 7800573478906416932L;

	public static final String TYPE = "key";

	/**
	 * Kept as a field, not only a constant, so the JSON written by reflection carries "type".
	 */
	private String type = TYPE;
	private String key = null;

	public IconKey()
	{
	}

	public IconKey(String key)
	{
		this.key = key;
	}

	@Override
	public String getType()
	{
		return type;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}
}
