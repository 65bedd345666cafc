package com.evtenia.ga.data.db.software;

import com.evtenia.commons.util.Version;
import com.evtenia.ga.core.software.OperatingSystemType;
import com.evtenia.ga.core.software.PackageType;
import com.evtenia.ga.core.software.ProductType;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A software package of the library (an agent installer or upgrade, for example).
 */
public class SoftwareVO implements Serializable, Comparable<SoftwareVO> {

	private static final long serialVersionUID = 383275674742088014L;

	private int id = 0;
	private PackageType packageType = null;
	private String productName = null;
	private ProductType productType = null;
	/**
	 * The version is kept as three numbers; Version objects are built from and taken apart into
	 * them.
	 */
	private int majorVersion = 0;
	private int minorVersion = 0;
	private int patchVersion = 0;
	private String releaseSummary = null;
	private Timestamp releaseDate = null;
	private String operatingSystemLabel = null;
	private OperatingSystemType operatingSystemType = null;
	private String filename = null;
	private long filesize = 0;
	private String checksum = null;
	private String createdBy = null;
	private Timestamp createdOn = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public PackageType getPackageType() {
		return this.packageType;
	}

	public void setPackageType(PackageType packageType) {
		this.packageType = packageType;
	}

	public String getProductName() {
		return this.productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public ProductType getProductType() {
		return this.productType;
	}

	public void setProductType(ProductType productType) {
		this.productType = productType;
	}

	public int getMajorVersion() {
		return this.majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return this.minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public int getPatchVersion() {
		return this.patchVersion;
	}

	public void setPatchVersion(int patchVersion) {
		this.patchVersion = patchVersion;
	}

	public String getReleaseSummary() {
		return this.releaseSummary;
	}

	public void setReleaseSummary(String releaseSummary) {
		this.releaseSummary = releaseSummary;
	}

	public Timestamp getReleaseDate() {
		return this.releaseDate;
	}

	public void setReleaseDate(Timestamp releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getOperatingSystemLabel() {
		return this.operatingSystemLabel;
	}

	public void setOperatingSystemLabel(String operatingSystemLabel) {
		this.operatingSystemLabel = operatingSystemLabel;
	}

	public OperatingSystemType getOperatingSystemType() {
		return this.operatingSystemType;
	}

	public void setOperatingSystemType(OperatingSystemType operatingSystemType) {
		this.operatingSystemType = operatingSystemType;
	}

	public String getFilename() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFilesize() {
		return this.filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public Version getVersion() {
		// Builds a new Version on each call from "major.minor.patch"; major 4, minor 12, patch 0
		// give "4.12.0".
		return new Version(majorVersion + "." + minorVersion + "." + patchVersion);
	}

	public void setVersion(Version version) {
		// A null version throws a NullPointerException here, before any number is changed.
		this.majorVersion = version.getMajorVersion();
		this.minorVersion = version.getMinorVersion();
		this.patchVersion = version.getPatchVersion();
	}

	/**
	 * Packages sort by product name (ignoring case), the newest version of a product first.
	 */
	@Override
	public int compareTo(SoftwareVO other) {
		// String.valueOf turns a null name into "null", so a package without a product name sorts
		// among the n's instead of throwing.
		int result = String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(productName), String.valueOf(other.productName));
		// The operands are swapped so the Version order is reversed, putting the newest first.
		// Packages of one product and version compare as 0 even for different operating systems,
		// so a sorted set keeps only one of them.
		return result != 0 ? result : other.getVersion().compareTo(getVersion());
	}
}
