package com.evtenia.ga.ui.admin.services.config;

import java.util.List;

/**
 * The configurations of one service being edited (one per server node), with the service's type
 * and display label; kept in the user session while its pages are open.
 */
public class ServiceConfiguration
{
	/**
	 * Stored as passed in, without a copy, so the caller's changes to the list show here.
	 */
	private List<ServerConfiguration> configurations = null;
	/**
	 * The service type code, e.g. 1 for HTTPS or -1 for the admin server, as
	 * ConfigureServerForm.loadPreferences reads it.
	 */
	private int type = 0;
	private String label = null;

	public ServiceConfiguration(List<ServerConfiguration> configurations, int type, String label)
	{
		this.configurations = configurations;
		this.type = type;
		this.label = label;
	}

	public List<ServerConfiguration> getConfigurations()
	{
		return configurations;
	}

	public int getType()
	{
		return type;
	}

	public String getLabel()
	{
		return label;
	}
}
