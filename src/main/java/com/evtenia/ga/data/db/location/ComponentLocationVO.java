package com.evtenia.ga.data.db.location;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.location.LocationType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import java.io.Serializable;

/**
 * The location of a component such as an agent.
 */
public class ComponentLocationVO implements Serializable {

	private static final long serialVersionUID = 818323181575146532L;

	/**
	 * 0 until set, the int default.
	 */
	private int componentId = 0;
	private ComponentType componentType = null;
	private LocationType locationType = null;
	private String address = null;
	private String city = null;
	private String state = null;
	private String postalCode = null;
	private String country = null;
	/**
	 * Latitude and longitude are kept as text; this class neither parses nor range-checks them, so
	 * any non-empty value counts in hasValues.
	 */
	private String latitude = null;
	private String longitude = null;

	public int getComponentId() {
		return this.componentId;
	}

	public void setComponentId(int componentId) {
		this.componentId = componentId;
	}

	public ComponentType getComponentType() {
		return this.componentType;
	}

	public void setComponentType(ComponentType componentType) {
		this.componentType = componentType;
	}

	public LocationType getLocationType() {
		return this.locationType;
	}

	public void setLocationType(LocationType locationType) {
		this.locationType = locationType;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostalCode() {
		return this.postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return this.country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLatitude() {
		return this.latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return this.longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Whether any part of the location is given; a location without any is not stored.
	 */
	public boolean hasValues() {
		// Only the text parts count; componentId, componentType and locationType are ignored, so a
		// location that has only a type has no values.
		return !StringUtilities.isEmpty(address) || !StringUtilities.isEmpty(city) || !StringUtilities.isEmpty(state)
				|| !StringUtilities.isEmpty(postalCode) || !StringUtilities.isEmpty(country)
				|| !StringUtilities.isEmpty(latitude) || !StringUtilities.isEmpty(longitude);
	}
}
