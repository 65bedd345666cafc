package com.evtenia.ga.projects;

import com.evtenia.commons.license.ProductFeature;

/**
 * What a task needs licensed before it runs: a product feature, and for add-on tasks the
 * add-on's id, author and name.
 */
public class TaskLicenseRequest
{
	private ProductFeature feature = null;
	private String uuid = null;
	private String authorId = null;
	private String addonName = null;

	/**
	 * For built-in tasks: only the feature is set and the add-on fields stay null.
	 */
	public TaskLicenseRequest(ProductFeature feature)
	{
		this.feature = feature;
	}

	/**
	 * For add-on tasks, which also name the add-on to be licensed.
	 */
	public TaskLicenseRequest(ProductFeature feature, String uuid, String authorId, String addonName)
	{
		this.feature = feature;
		this.uuid = uuid;
		this.authorId = authorId;
		this.addonName = addonName;
	}

	public ProductFeature getFeature()
	{
		return this.feature;
	}

	public String getUuid()
	{
		return this.uuid;
	}

	public String getAuthorId()
	{
		return this.authorId;
	}

	public String getAddonName()
	{
		return this.addonName;
	}
}
