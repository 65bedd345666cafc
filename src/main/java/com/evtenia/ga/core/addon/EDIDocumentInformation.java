package com.evtenia.ga.core.addon;

import com.evtenia.ga.projects.addons.AddonType;

/**
 * Holds the EDI document details for one addon. Instances are built only inside this package.
 */
public class EDIDocumentInformation {

	/* The addon UUID that relates to the EDI Document information stored in this object. */
	private String addonUUID = null;
	/* The addon type that relates to this object. Currently this should be either X12 or EDIFACT. */
	private AddonType addonType = null;
	/* The type of EDI document this XML file holds, for example: X12 810, X12 814.*/
	private String type = null;
	/* The version of the document this holds information on. */
	private String documentVersion = null;
	/* The standard version that is being used when parsing out EDI documents.  This is dependent on what standard we are looking
	 * at, for X12 it is the DE480 entry. */
	private StandardVersion standardVersion = null;
	/* The name of the addon held within this object.*/
	private String name = null;


	/**
	 * @param uuid - the addon uuid
	 * @param type - the type of EDI it is (such as X12 810 X12 814)
	 * @param documentVersion
	 * @param standardVersion
	 * @param addonType
	 * @param name - the name of the ADDON held by this object
	 */
	EDIDocumentInformation(String uuid, String type, String documentVersion, StandardVersion standardVersion, AddonType addonType, String name) {
		this.addonUUID = uuid;
		this.type = type;
		this.documentVersion = documentVersion;
		this.standardVersion = standardVersion;
		this.addonType = addonType;
		this.name = name;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the documentVersion
	 */
	public String getDocumentVersion() {
		return documentVersion;
	}


	/**
	 * Gets the full StandardVersion string
	 * @return the full StandardVersion String (version prefix, version, industry type)
	 */
	public String getFullStandardVersion() {
		// Throws if the object was built with a null standard version.
		return standardVersion.getFullStandardVersion();
	}


	/**
	 * @return the addonUUID
	 */
	public String getAddonUUID() {
		return addonUUID;
	}

	/**
	 * @return the addonType
	 */
	public AddonType getAddonType() {
		return addonType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Gets just the standard version number, without prefix and industry type.
	 * @return The standardVersion
	 */
	public String getStandardVersion() {
		// Like getFullStandardVersion, needs a non-null standard version.
		return standardVersion.getStandardVersion();
	}
}
