package com.evtenia.ga.core.taskregistry;

/**
 * One registered task: its tag, implementing class, name, description, version and vendor.
 * Entries order by tag, so a sorted list can be searched with a probe holding only the tag.
 */
public class TaskRegistryEntry implements Comparable<TaskRegistryEntry>
{
	private String tag = null;
	private String implClass = null;
	private String name = null;
	private String description = null;
	private String version = null;
	private String vendor = null;

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public String getImplClass()
	{
		return implClass;
	}

	public void setImplClass(String implClass)
	{
		this.implClass = implClass;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getVendor()
	{
		return vendor;
	}

	public void setVendor(String vendor)
	{
		this.vendor = vendor;
	}

	/**
	 * A null tag sorts before every other tag and equals another null tag, so a list holding
	 * entries without a tag still sorts. Only the tag is compared: entries with equal tags compare
	 * as 0, whatever their other fields hold.
	 */
	@Override
	public int compareTo(TaskRegistryEntry other)
	{
		if (tag == null)
			return (other.tag == null) ? 0 : -1;
		if (other.tag == null)
			return 1;
		return tag.compareTo(other.tag);
	}
}
