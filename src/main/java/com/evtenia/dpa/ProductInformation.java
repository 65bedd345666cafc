package com.evtenia.dpa;

import com.evtenia.agent.common.version.AgentProtocolVersion;
import com.evtenia.agent.common.version.UpgradePipelineVersion;
import com.evtenia.commons.util.Version;

/**
 * The product's version and the newest agent protocol and upgrade pipeline versions it supports.
 */
public class ProductInformation
{
	/**
	 * The version in the manifest of the archive holding this class; 1.0.0 when it has none (as
	 * when running from classes).
	 */
	public static final Version PRODUCT_VERSION = new Version(getImplementationVersion());

	/**
	 * The newest agent protocol version; constants are declared in ascending order.
	 */
	public static final AgentProtocolVersion SUPPORTED_AGENT_PROTOCOL_VERSION =
			AgentProtocolVersion.values()[AgentProtocolVersion.values().length - 1];

	/**
	 * Like the protocol version, this relies on the constants being declared oldest to newest.
	 */
	public static final UpgradePipelineVersion SUPPORTED_AGENT_UPGRADE_PIPELINE_VERSION =
			UpgradePipelineVersion.values()[UpgradePipelineVersion.values().length - 1];

	private static final String[] TEAM_MEMBERS = new String[0];

	private ProductInformation()
	{
	}

	private static String getImplementationVersion()
	{
		Package p = ProductInformation.class.getPackage();
		// getPackage can be null, and the version is null when the manifest has no
		// Implementation-Version.
		String version = p == null ? null : p.getImplementationVersion();
		return version == null ? "1.0.0" : version;
	}

	/**
	 * The names listed on the about page; none are recorded.
	 */
	public static String[] getTeamMembers()
	{
		// The copy keeps callers from changing the shared array.
		return TEAM_MEMBERS.clone();
	}
}
