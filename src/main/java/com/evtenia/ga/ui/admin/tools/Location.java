package com.evtenia.ga.ui.admin.tools;

import java.io.Serializable;

/**
 * A geocoded address, as the location chooser dialog hands it back: the address and its latitude
 * and longitude.
 */
public class Location implements Serializable
{
	private static final long serialVersionUID = 4771542358693210854L;

	private String address = null;
	private Double latitude = null;
	private Double longitude = null;

	public Location(String address, double latitude, double longitude)
	{
		this.address = address;
		// The constructor takes primitives, so latitude and longitude are never null once built.
		this.latitude = Double.valueOf(latitude);
		this.longitude = Double.valueOf(longitude);
	}

	public String getAddress()
	{
		return address;
	}

	public Double getLatitude()
	{
		return latitude;
	}

	public Double getLongitude()
	{
		return longitude;
	}
}
