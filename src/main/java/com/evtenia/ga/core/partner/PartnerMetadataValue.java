package com.evtenia.ga.core.partner;

import java.io.Serializable;

/**
 * One named value of a partner's metadata. The metadata is stored as JSON (MetadataWrapper), so
 * the bean properties key, value, metadataType and maxValue are the stored form.
 */
public class PartnerMetadataValue implements Serializable {

	private static final long serialVersionUID = -6125468219713850297L;

	private String key = null;
	private String value = null;
	/**
	 * STRING is the default, so a value built by the no-argument constructor for JSON reading is
	 * plain text until the stored type is set.
	 */
	private PartnerMetadataFieldType metadataType = PartnerMetadataFieldType.STRING;
	/**
	 * Null means no limit. It only has a use for INCREMENT_NUMBER.
	 */
	private Integer maxValue = null;

	/**
	 * For JSON reading.
	 */
	public PartnerMetadataValue() {
	}

	public PartnerMetadataValue(String key, PartnerMetadataFieldType metadataType) {
		// The value starts null, as a field that has no value yet.
		this(key, metadataType, null);
	}

	public PartnerMetadataValue(String key, PartnerMetadataFieldType metadataType, String value) {
		this.key = key;
		// Not checked, so a null here replaces the STRING default.
		this.metadataType = metadataType;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public PartnerMetadataFieldType getMetadataType() {
		return metadataType;
	}

	public void setMetadataType(PartnerMetadataFieldType metadataType) {
		this.metadataType = metadataType;
	}

	/**
	 * The largest value an INCREMENT_NUMBER may reach before it wraps; null for no limit.
	 */
	public Integer getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Integer maxValue) {
		this.maxValue = maxValue;
	}

	@Override
	public String toString() {
		// Meant for logs; an unset key or value prints as "null", for example "key=null".
		return key + "=" + value;
	}
}
