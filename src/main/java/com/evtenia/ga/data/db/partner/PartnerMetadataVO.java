package com.evtenia.ga.data.db.partner;

import java.io.Serializable;

/**
 * Row object for one metadata entry; PartnerDAO.save sets partnerId on insert, so any value set
 * earlier is overwritten.
 */
public class PartnerMetadataVO implements Serializable {

	private static final long serialVersionUID = 3365500737070958188L;

	private int partnerId = 0;

	/**
	 * Null or empty here becomes the stored prefix value through the empty-as-space conversion
	 * when written.
	 */
	private String keyPrefix = null;

	private String metadataDef = null;

	/**
	 * @return the partnerId
	 */
	public int getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId the partnerId to set
	 */
	public void setPartnerId(int partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * @return the keyPrefix
	 */
	public String getKeyPrefix() {
		return keyPrefix;
	}

	/**
	 * @param keyPrefix the keyPrefix to set
	 */
	public void setKeyPrefix(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	/**
	 * @return the metadataDef
	 */
	public String getMetadataDef() {
		return metadataDef;
	}

	/**
	 * @param metadataDef the metadataDef to set
	 */
	public void setMetadataDef(String metadataDef) {
		this.metadataDef = metadataDef;
	}

}
