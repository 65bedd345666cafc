/*
 * Holds one feature's licensing state: whether it is licensed, its FeatureType and a quantity in
 * which -1 means unlimited. The two quantity checks are exact opposites, so a new instance
 * (unlicensed, quantity 0) counts as restricted.
 */
package com.evtenia.ga.core.license;

import com.evtenia.license.gen2.FeatureType;

public class FeatureRestrictions {
	private boolean licensed = false;
	private int quantity;
	private FeatureType featureType = null;

	public boolean isLicensed() {
		return licensed;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public FeatureType getFeatureType() {
		return featureType;
	}

	public void setFeatureType(FeatureType featureType) {
		this.featureType = featureType;
	}

	public boolean isRestrictedQuantity() {
		return quantity != -1;
	}

	public boolean isUnlimitedQuantity() {
		return quantity == -1;
	}

}
