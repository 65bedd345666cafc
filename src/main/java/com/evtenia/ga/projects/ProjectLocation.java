/*
 * Holds a project's slash-separated path in the category tree together with its domain, and
 * derives the folder, the name, the XML file on disk and a shortened display form from that path.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.File;
import java.io.Serializable;

public class ProjectLocation implements Serializable
{
	private static final long serialVersionUID = 3505568322034988576L;
	public static final String SEPARATOR="/";
	public static final char SEPARATOR_CHAR='/';
	public static final String PROJECT_FILE_EXT=".xml";
	
	private String location=null;
	private DomainVO domain=null;

	public ProjectLocation(String location, DomainVO domain)
	{
		// Only this constructor requires a leading '/'; an empty location throws
		// StringIndexOutOfBoundsException from charAt.
		if(location.charAt(0)!=SEPARATOR_CHAR)
		{
			throw new IllegalArgumentException("Project location must start with a '"+SEPARATOR_CHAR+"'");
		}
		this.location=location;
		this.domain = domain;
	}
	
	public ProjectLocation(String path, String name, DomainVO domain)
	{
		// Joins with exactly one separator: ("/A/", "p") and ("/A", "p") both give "/A/p".
		if (path.endsWith(SEPARATOR))
		{
			this.location=path+name;
		}
		else
		{
			this.location=path+SEPARATOR+name;
		}
		this.domain = domain;
	}
	
	public String getLocation() 
	{
		return location;
	}
	
	public String getFolder()
	{
		// Examples: "/A/p" gives "/A", "/p" gives "/", and "p" with no separator returns the whole
		// location.
		int pos=location.lastIndexOf(SEPARATOR_CHAR);
		if(pos==0)
			return SEPARATOR;
		if(pos>0)
			return location.substring(0,pos);
		return location;	
	}
	
	public String getName()
	{
		int pos=location.lastIndexOf(SEPARATOR_CHAR);
		if(pos>=0)
			return location.substring(pos+1);
		return location;	
	}
	
	public File getFile()
	{
		File fProjects = domain.getProjectsDirectory();
		// The leading separator is kept in the child path, so "/A/p" resolves to A/p.xml under the
		// domain's projects directory.
		return new File(fProjects,location+".xml");
	}

	public String getShortPath() 
	{
		if(!StringUtilities.isEmpty(location))
		{
			// Paths over 80 characters become the first 37, "...", and the last 40, which is 80
			// characters in all; a null or empty location gives null.
			int max=80;
			int len=location.length();
			if(len<=max)
				return location;
			else
			{
				StringBuilder sb=new StringBuilder();
				sb.append(location.substring(0,37));
				sb.append("...");
				sb.append(location.substring(len-40,len));
				return sb.toString();
			}	
		}
		return null;
	}
	
	public DomainVO getDomain()
	{
		return domain;
	}
	
	public void setDomain(DomainVO domain)
	{
		this.domain = domain;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof ProjectLocation))
			return false;
		ProjectLocation pl1=(ProjectLocation)obj;
		// Compares the path, the domain id and the domain name; a null domain on either side
		// throws NullPointerException.
		if(location.equals(pl1.location) && domain.getId() == pl1.domain.getId() && domain.getName().equals(pl1.domain.getName()))
			return true;
		return false;
	}
	
	@Override
	public String toString()
	{
		return location;
	}
}
