package com.evtenia.license.gen2;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A license as the license server issues it. Instances come only from a license bundle that
 * LicenseAPI has verified; the operation mode is decided afterwards by the product's own
 * validation and starts as NONE.
 */
public class License implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String serverId;
	private String accountId;
	private String organization;
	private String activatedBy;
	private Date creationDate;
	private Date activatedDate;
	private Date modifiedDate;
	private Date expirationDate;
	private LicenseType licenseType;
	private ModeType licenseMode;
	private boolean offline;
	private ProductType productType;
	private OperatingSystemType operatingSystem;
	private String processorGroup;
	/**
	 * These collections start empty. Only getFeatures wraps its collection; the others are
	 * returned without copying.
	 */
	private List<String> serverIdentities = new ArrayList<String>();
	private List<Feature> features = new ArrayList<Feature>();
	private Map<String, MarketplaceFeature> marketplaceFeatures = new HashMap<String, MarketplaceFeature>();
	/**
	 * Null until setLicenseTTL is called.
	 */
	private LicenseTTL licenseTTL;
	/**
	 * Starts as NONE and changes only through setOperationMode.
	 */
	private LicenseOperationMode operationMode = LicenseOperationMode.NONE;

	/**
	 * Package-private: only this package can create a License.
	 */
	License() {
	}

	public String getId() {
		return id;
	}

	public String getServerId() {
		return serverId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getOrganization() {
		return organization;
	}

	public String getActivatedBy() {
		return activatedBy;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getActivatedDate() {
		return activatedDate;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public LicenseType getLicenseType() {
		return licenseType;
	}

	public ModeType getLicenseMode() {
		return licenseMode;
	}

	public boolean isOffline() {
		return offline;
	}

	/**
	 * Package-private and read by LicenseAPI.validateLicense, like the other package-private
	 * getters here.
	 */
	ProductType getProductType() {
		return productType;
	}

	public OperatingSystemType getOperatingSystem() {
		return operatingSystem;
	}

	String getProcessorGroup() {
		return processorGroup;
	}

	List<String> getServerIdentities() {
		// The live list: changes made through it change this license.
		return serverIdentities;
	}

	public List<Feature> getFeatures() {
		// A read-only view, not a copy, so it still reflects later changes to the features.
		return Collections.unmodifiableList(features);
	}

	/**
	 * @return the features of this license by type
	 */
	public Map<FeatureType, Feature> getFeaturesMap() {
		// A new map on each call. When two features share a type, the later one in the list wins.
		Map<FeatureType, Feature> map = new HashMap<FeatureType, Feature>();
		for (Feature feature : features) {
			map.put(feature.getFeatureType(), feature);
		}
		return map;
	}

	/**
	 * @return the marketplace add-ons of this license by add-on UUID
	 */
	public Map<String, MarketplaceFeature> getMarketplaceFeatures() {
		// The live map: changes made by callers change this license.
		return marketplaceFeatures;
	}

	public LicenseTTL getLicenseTTL() {
		return licenseTTL;
	}

	public void setLicenseTTL(LicenseTTL licenseTTL) {
		this.licenseTTL = licenseTTL;
	}

	public LicenseOperationMode getOperationMode() {
		return operationMode;
	}

	public void setOperationMode(LicenseOperationMode operationMode) {
		this.operationMode = operationMode;
	}

	/**
	 * @return true once the day after the expiration date has begun; a license without an
	 *         expiration date never expires
	 * @throws ParseException if today's date cannot be read back
	 */
	public boolean isExpired() throws ParseException {
		// Same rule as LicenseAPI.isLicenseExpired: today's midnight must be after the expiration
		// date.
		return LicenseAPI.isExpired(expirationDate);
	}
}
