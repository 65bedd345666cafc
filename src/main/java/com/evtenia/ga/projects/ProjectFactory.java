/*
 * Maps a version string to a project implementation: "1.0" gives ProjectV1, "2.0" and the
 * no-argument call give ProjectV2, and anything else, null included, throws
 * IllegalArgumentException.
 */
package com.evtenia.ga.projects;

public class ProjectFactory
{
	/**
	 * 
	 * @return latest project version;
	 */
	public static Project createProject()
	{
		return new ProjectV2();
	}
	
	public static Project createProject(String version)
	{
		if ("1.0".equals(version))
		{
			return new ProjectV1();
		}
		else if ("2.0".equals(version))
		{
			return new ProjectV2();
		}
		else
		{
			throw new IllegalArgumentException("Unsupported project version: "+version);
		}
	}
}
