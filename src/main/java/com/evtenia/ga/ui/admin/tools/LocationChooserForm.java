package com.evtenia.ga.ui.admin.tools;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.primefaces.event.map.GeocodeEvent;
import org.primefaces.model.map.DefaultMapModel;
import org.primefaces.model.map.GeocodeResult;
import org.primefaces.model.map.LatLng;
import org.primefaces.model.map.MapModel;
import org.primefaces.model.map.Marker;

/**
 * Implements the form a user will interact with to select a location on a Google MAP.
 */
public class LocationChooserForm 
implements Serializable{
	private static final long serialVersionUID = 5950971181548033465L;
	//Request variable names.
	public static final String PARAM_ADDRESS_LABEL = "addressLabel";
	public static final String PARAM_ADDRESS       = "address";
	public static final String PARAM_MAP_KEY       = "mapKey";
	public static final String PARAM_TITLE         = "title";
	private String 			mapKey			  = null;
	private String 			addressLabel	  = null;
	private String 			address		      = null;
	private String 			latitude          = null;
	private String 			longitude         = null;
	private String 			title             = null;
	private Location 		location          = null;
	private MapModel 		mapModel          = null;
	private boolean         addressSupplied   = false;
	/**
	 * Default CTOR.
	 */
	public LocationChooserForm(){
		// Request parameters override defaults by presence, not content: a parameter sent with an
		// empty value still replaces the default.
		Map<String,String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		//Save the defaults from the map settings...
		latitude  = SettingsAPI.getMapSettings().getLatitude();
		longitude = SettingsAPI.getMapSettings().getLongitude();
		mapKey    = SettingsAPI.getMapSettings().getJavascriptKey();
		/*
		 * If the key wasn't supplied, we use the previous default. Otherwise, we set it to 
		 * the value passed in as a request variable to this form...
		 */
		if ( params.containsKey(PARAM_MAP_KEY)){
			mapKey = params.get(PARAM_MAP_KEY);
		}
		/*
		 * Address Label
		 */
		addressLabel = getBundleString("label.address");
		if ( params.containsKey(PARAM_ADDRESS_LABEL)){
			addressLabel = params.get(PARAM_ADDRESS_LABEL);
		}
		/*
		 * Address - A default value is not setup.
		 */
		if (params.containsKey(PARAM_ADDRESS) ){
			address = params.get(PARAM_ADDRESS);
			// Set whenever the parameter is present, even if its value is empty.
			addressSupplied = true;
		}
		/*
		 * The title.
		 */
		title = getBundleString("title.default");
		if ( params.containsKey(PARAM_TITLE)){
			title = params.get(PARAM_TITLE);
		}
		//Final objects...
		mapModel = new DefaultMapModel();
	}
	/**
	 * Gets the title for the form.
	 * @return
	 */
	public String getTitle(){
		return title;
	}
	/**
	 * Gets the center point for the Google Map.
	 * @return
	 */
	public String getMapCenter(){
		/*
		 * The latitude/longitude may come from the map settings, or it may be null
		 * if it wasn't set previously. So we check here if it is null and use default
		 * values if it is null.
		 */
		if ( StringUtilities.isEmpty(latitude) || StringUtilities.isEmpty(longitude)){
			// Fixed fallback center, used when either coordinate is empty. Both must be present
			// for the stored pair to be used.
			return "44.885167100,-93.415876000";
		}
		//Return the lat/long based on the settings or the last geocode...
		return latitude + "," + longitude;
	}
	/**
	 * Implements processing a geocode event after an address has been submitted
	 * for verification. The first result is saved as the location and marked on the map.
	 * @param event
	 */
	public void onGeocode(GeocodeEvent event) {  
	    List<GeocodeResult> results = event.getResults();          
	    // With no results, any location and marker from an earlier geocode are kept.
	    if (results != null && !results.isEmpty()) {  
	        GeocodeResult result = results.get(0);
	        LatLng latLng        = result.getLatLng();
	        //Save the location in the encapsulation class...
	        location = new Location(address,latLng.getLat(),latLng.getLng());
	        //Update the lat/longs in case the map is reloaded after this...
	        latitude  = Double.toString(latLng.getLat());
	        longitude = Double.toString(latLng.getLng());
	        // Existing overlays are not cleared, so each successful geocode adds one more marker.
	        mapModel.addOverlay(new Marker(result.getLatLng(), result.getAddress()));
	    }  		
	}
	/**
	 * Method is called to determine if the accept button is enabled.
	 * The accept button is only enabled when the user has clicked on the Locate button
	 * and we have setup the location object with the user's supplied location.
	 * @return
	 */
	public boolean isAcceptButtonEnabled(){
		// Once one geocode succeeds, this stays true for the life of the form.
		if ( location != null ){
			return true;
		}
		return false;
	}
    public void accept(){
    	/**
    	 * To return the location back, we simply pass back the Location
    	 * object that was setup in the onGeocode method. This happens 
    	 * when the user geo-codes an address.
    	 */
    	UIUtilities.closeDialog(location);
    }
	public MapModel getMapModel() {
		return mapModel;
	}
	public void setMapModel(MapModel mapModel) {
		this.mapModel = mapModel;
	}
	public String getMapKey() {
		return mapKey;
	}
	public String getAddressLabel() {
		return addressLabel;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public boolean isAddressSupplied() {
		return addressSupplied;
	}
	private static String getBundleString(String name){
        // The bundle is looked up again on every call, in the current admin language.
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.tools.LocationChooser",AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(name);
	}
}
