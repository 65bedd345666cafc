/*
 * Snapshot of a license for display: every field is set once through the constructor and read only
 * through getters, with no setters. The features list and the Date objects are stored and returned
 * as the very references passed in. Changes a caller makes through them therefore show up for
 * every holder of this object.
 */
package com.evtenia.ga.core.license;

import java.util.Date;
import java.util.List;

public class ProductLicenseBE {
	private ProductLicenseMode licenseMode = null;
	private ProductLicenseType licenseType = null;
	private String serverId = null;
	private String organization = null;
	private Date createdOn = null;
	private Date activatedOn = null;
	private String activatedBy = null;
	private Date expiresOn = null;

	private List<ProductLicenseFeatureBE> features = null;

	/**
	 * Near the end, the parameter order differs from the field order: activatedBy comes before
	 * expiresOn, so positional arguments must follow this signature. No argument is checked, and
	 * null is stored as given.
	 */
	public ProductLicenseBE(ProductLicenseMode licenseMode,
			ProductLicenseType licenseType, String serverId,
			String organization, Date createdOn, Date activatedOn,
			String activatedBy, Date expiresOn, List<ProductLicenseFeatureBE> features) {
		this.licenseMode = licenseMode;
		this.licenseType = licenseType;
		this.serverId = serverId;
		this.organization = organization;
		this.createdOn = createdOn;
		this.activatedOn = activatedOn;
		this.expiresOn = expiresOn;
		this.activatedBy = activatedBy;
		this.features = features;

	}

	public ProductLicenseType getLicenseType() {
		return licenseType;
	}

	public ProductLicenseMode getLicenseMode() {
		return licenseMode;
	}

	public String getServerId() {
		return serverId;
	}

	public String getOrganization() {
		return organization;
	}

	public Date getCreatedOn() {
		return createdOn;
	}

	public Date getActivatedOn() {
		return activatedOn;
	}

	public String getActivatedBy() {
		return activatedBy;
	}

	public Date getExpiresOn() {
		return expiresOn;
	}

	public List<ProductLicenseFeatureBE> getFeatures() {
		return features;
	}
}
