/*
 * Builds an update-check request: addVersion fills a list of add-on entries, each pairing a uuid
 * with a version, and the list is marshalled after the inherited license and version elements.
 */
package com.evtenia.ga.core.addon.request;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AddonCheckForUpdatesRequest extends AbstractCCRequest
{
	/**
	 * Each list entry is written as its own repeated addon element.
	 */
	@XmlElement(name="addon")
	private List<AddonCheckForUpdateVersion> versions=null;
	
	public AddonCheckForUpdatesRequest()
	{
		super();
		// Starting with an empty list lets addVersion append without a null check.
		this.versions=new ArrayList<AddonCheckForUpdateVersion>();
	}
	
	public List<AddonCheckForUpdateVersion> getVersions()
	{
		return this.versions;
	}
	
	/**
	 * Replaces the list outright; passing null makes a later addVersion throw
	 * NullPointerException.
	 */
	public void setVersions(List<AddonCheckForUpdateVersion> versions)
	{
		this.versions=versions;
	}

	public void addVersion(String uuid, String version)
	{
		this.versions.add(new AddonCheckForUpdateVersion(uuid,version));
	}
}
