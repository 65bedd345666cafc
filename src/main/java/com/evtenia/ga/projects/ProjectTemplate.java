package com.evtenia.ga.projects;

import java.io.Serializable;
import java.util.Objects;

/**
 * A project definition offered as a starting point for new projects. The location is the file
 * name in the templates folder.
 */
public class ProjectTemplate implements Comparable<ProjectTemplate>, Serializable
{
	private static final long serialVersionUID = -5315311718420245047L;

	private String name = null;
	private String description = null;
	private String location = null;

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getLocation()
	{
		return this.location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Templates sort by name, ignoring case.
	 */
	public int compareTo(ProjectTemplate other)
	{
		// A null name sorts as an empty string, so unnamed templates come before every named one
		// and compareTo does not throw on them.
		String n1 = this.name == null ? "" : this.name;
		String n2 = other.name == null ? "" : other.name;
		return n1.compareToIgnoreCase(n2);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ProjectTemplate))
			return false;
		ProjectTemplate other = (ProjectTemplate) obj;
		// Equality uses name and location only, and unlike compareTo it respects case; hashCode
		// must keep the same two fields.
		return Objects.equals(this.name, other.name) && Objects.equals(this.location, other.location);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(this.name, this.location);
	}

	@Override
	public String toString()
	{
		return this.name;
	}
}
