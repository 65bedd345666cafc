package com.evtenia.ga.core.software;

import com.evtenia.commons.util.Version;

import java.util.Date;

/**
 * One entry of the online software library catalog. Entries sort by display name, then by
 * operating system label, then newest version first.
 */
public class OnlineSoftware implements Comparable<OnlineSoftware> {

	/**
	 * The id is set only by the constructor.
	 */
	private String id = null;
	private String displayName = null;
	private ProductType productType = null;
	private PackageType packageType = null;
	private Version version = null;
	private String operatingSystemLabel = null;
	private OperatingSystemType operatingSystemType = null;
	private Version minimumGAMFTVersion = null;
	private Version maximumGAMFTVersion = null;
	private String releaseNotesUrl = null;
	private String manualDownloadUrl = null;
	private String downloadUrl = null;
	private String filename = null;
	/**
	 * Stays 0 until setFilesize is called.
	 */
	private long filesize = 0;
	private String description = null;
	private Date releaseDate = null;

	public OnlineSoftware(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public ProductType getProductType() {
		return productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public PackageType getPackageType() {
		return packageType;
	}

	public void setPackageType(PackageType packageType) {
		this.packageType = packageType;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public String getOperatingSystemLabel() {
		return operatingSystemLabel;
	}

	public void setOperatingSystemLabel(String operatingSystemLabel) {
		this.operatingSystemLabel = operatingSystemLabel;
	}

	public OperatingSystemType getOperatingSystemType() {
		return operatingSystemType;
	}

	public void setOperatingSystemType(OperatingSystemType operatingSystemType) {
		this.operatingSystemType = operatingSystemType;
	}

	public Version getMinimumGAMFTVersion() {
		return minimumGAMFTVersion;
	}

	public void setMinimumGAMFTVersion(Version minimumGAMFTVersion) {
		this.minimumGAMFTVersion = minimumGAMFTVersion;
	}

	public Version getMaximumGAMFTVersion() {
		return maximumGAMFTVersion;
	}

	public void setMaximumGAMFTVersion(Version maximumGAMFTVersion) {
		this.maximumGAMFTVersion = maximumGAMFTVersion;
	}

	public String getReleaseNotesUrl() {
		return releaseNotesUrl;
	}

	public void setReleaseNotesUrl(String releaseNotesUrl) {
		this.releaseNotesUrl = releaseNotesUrl;
	}

	public void setManualDownloadUrl(String manualDownloadUrl) {
		this.manualDownloadUrl = manualDownloadUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(Date releaseDate) {
		this.releaseDate = releaseDate;
	}

	@Override
	public int compareTo(OnlineSoftware other) {
		// Names are compared ignoring case, and a null name sorts before any name.
		int result = compare(displayName, other.displayName);
		if (result == 0) {
			result = compare(operatingSystemLabel, other.operatingSystemLabel);
		}
		// When either version is null the result stays 0, so entries with the same name and label
		// then compare equal. A sorted set keeps only one of entries that compare equal.
		if (result == 0 && version != null && other.version != null) {
			// The operands are reversed for newest first: 2.0 sorts before 1.5.
			result = other.version.compareTo(version);
		}
		return result;
	}

	/**
	 * Null sorts first. Since compareToIgnoreCase is used, "Agent" and "agent" tie.
	 */
	private static int compare(String a, String b) {
		if (a == null) {
			return (b == null) ? 0 : -1;
		}
		return (b == null) ? 1 : a.compareToIgnoreCase(b);
	}
}
