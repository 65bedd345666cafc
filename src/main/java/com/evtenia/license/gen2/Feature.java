package com.evtenia.license.gen2;

import java.io.Serializable;
import java.util.Date;

/**
 * One feature granted by a license: its type, the quantity granted and the day it expires (null
 * when it does not expire).
 */
public class Feature implements Serializable {
	private static final long serialVersionUID = 1L;

	private final FeatureType featureType;
	/**
	 * Integer rather than int, so a missing quantity (null) stays distinct from 0.
	 */
	private final Integer quantity;
	private final Date expiration;

	/**
	 * Package-private: only code in this package creates features.
	 */
	Feature(FeatureType featureType, Integer quantity, Date expiration) {
		this.featureType = featureType;
		this.quantity = quantity;
		this.expiration = expiration;
	}

	public FeatureType getFeatureType() {
		return featureType;
	}

	/**
	 * @return the quantity granted, -1 for unlimited, or null when the feature has no quantity
	 */
	public Integer getQuantity() {
		return quantity;
	}

	public Date getExpiration() {
		// The stored Date is returned as is. Date is mutable, so a caller that changes it changes
		// this feature.
		return expiration;
	}
}
