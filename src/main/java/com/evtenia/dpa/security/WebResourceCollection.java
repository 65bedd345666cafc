/*
 * A named group of URL patterns within a security constraint. Each added URL is kept as a raw
 * string in a sorted set and as a J2EEURLPattern bound to the parent constraint.
 */
package com.evtenia.dpa.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class WebResourceCollection extends SecurityConfigComponent
{
	private String webResourceName=null;
	private Set<String> urlPatterns=null;
	private List<J2EEURLPattern> j2eePatterns=null;
	
	public WebResourceCollection(SecurityConfigComponent c)
	{
		super(c);
		// The TreeSet sorts and drops duplicate strings, while the list gains one entry per call:
		// adding "/a" twice yields one string but two patterns.
		urlPatterns=new TreeSet<String>();
		j2eePatterns=new ArrayList<J2EEURLPattern>();
	}//WebResourceCollection

	public String getWebResourceName()
	{
		return webResourceName;
	}//getWebResourceName

	public void setWebResourceName(String webResourceName)
	{
		this.webResourceName=webResourceName;
	}//setWebResourceName

	public void addUrlPattern(String url)
	{
		urlPatterns.add(url);
		// The parent must be a SecurityConstraint, or this cast throws ClassCastException.
		j2eePatterns.add(new J2EEURLPattern((SecurityConstraint)parent,url));
	}//addUrlPattern

	public Set<String> getUrlPatterns()
	{
		return urlPatterns;
	}//getUrlPatterns

	public List<J2EEURLPattern> getJ2eePatterns()
	{
		return j2eePatterns;
	}//getJ2eePatterns
}
