/*
 * Holds one web client brand: identity and audit fields, the default flag, language settings, and
 * style fields for the header logo, login logo, login background and login panel. The style fields
 * travel as name/value settings keyed by the constants below. getSettingsMap turns them into eight
 * entries for storage, and setSettingValue applies stored entries back one at a time, so the two
 * must keep the same key set. Brands sort by name.
 */
package com.evtenia.ga.data.db.wcbrand;

import com.evtenia.dpa.DPAPreferences;
import com.evtenia.ga.core.services.ghttps.GHTTPSLanguageSettings;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class WebClientBrandVO implements Comparable<WebClientBrandVO>{

	/**
	 * Every other key constant starts with this prefix, the login keys through LOGIN_PREFIX, which
	 * is how getBrandSettings tells style settings from language settings.
	 */
	public static final String STYLE_PREFIX = "ghttps.style.";
	public static final String LOGIN_PREFIX = STYLE_PREFIX + "login.";
	public static final String CUSTOM_HEADER_LOGO =  STYLE_PREFIX + "head.logo.file";
	public static final String HEADER_LOGO_TYPE = STYLE_PREFIX + "head.logo.type";
	public static final String LOGIN_PANEL_COLOR = LOGIN_PREFIX + "panel.color";
	public static final String LOGIN_PANEL_ALIGNMENT = LOGIN_PREFIX + "panel.alignment";
	public static final String CUSTOM_LOGIN_LOGO = LOGIN_PREFIX + "logo.file";
	public static final String LOGIN_LOGO_TYPE = LOGIN_PREFIX + "logo.type";
	public static final String CUSTOM_LOGIN_BACKGROUND_IMAGE = LOGIN_PREFIX +"background.logo.file";
	public static final String LOGIN_BACKGROUND_IMAGE_TYPE = LOGIN_PREFIX +"background.logo.type";
	public static final String DEFAULT_HEADING_LOGO = "/images/default_nav_logo.png";
	public static final String DEFAULT_LOGIN_LOGO = "/images/default_logo.png";
	public static final String DEFAULT_BACKGROUND_IMAGE = "/images/default_login_background.jpg";
	
	private int id = 0;
	private String name = null;
	private String createdBy=null;
	private Timestamp createdOn=null;
	private String modifiedBy=null;
	private Timestamp modifiedOn=null;
	private boolean defaultBrand = false;
	/**
	 * Null until set; the DAO reads always fill it, and the insert and update paths need it
	 * non-null.
	 */
	private GHTTPSLanguageSettings languages = null;
	/**
	 * Each image type starts at ImageType.DEFAULT and alignment starts at RIGHT, so a brand read
	 * with no stored style settings keeps these values.
	 */
	private ImageType headerLogoType = ImageType.DEFAULT;
	private String customHeaderLogo = null;
	private String loginPanelColor = null;
	private ImageType loginLogoType = ImageType.DEFAULT;
	private String customLoginLogo = null;
	private ImageType backgroundImageType = ImageType.DEFAULT;
	private String customBackgroundImage = null;
	private LoginAlignment loginPanelAlignment = LoginAlignment.RIGHT;
	
	/**
	 * The custom image names start empty and the panel colour starts at a fixed value rather than
	 * null, so a new brand's getSettingsMap holds no null values for those keys.
	 */
	public WebClientBrandVO(){
		this.customHeaderLogo = "";
		this.customLoginLogo = "";
		this.customBackgroundImage = "";
		this.loginPanelColor = "FFFFFF";
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public GHTTPSLanguageSettings getLanguages() {
		return languages;
	}
	public void setLanguages(GHTTPSLanguageSettings languages) {
		this.languages = languages;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
	public String getModifiedBy() {
		return modifiedBy;
	}
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	public Timestamp getModifiedOn() {
		return modifiedOn;
	}
	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	
	/**
	 * modifiedOn stays null until it is set or loaded from the table; the same holds for createdOn
	 * in getFormattedCreatedOn.
	 */
	public String getFormattedModifiedOn() {
		return DPAPreferences.DATE_TIME_FORMAT.format(modifiedOn);
	}
	
	public String getFormattedCreatedOn() {
		return DPAPreferences.DATE_TIME_FORMAT.format(createdOn);
	}
	
	public boolean isDefaultBrand() {
		return defaultBrand;
	}
	public void setDefaultBrand(boolean defaultBrand) {
		this.defaultBrand = defaultBrand;
	}

	public String getCustomHeaderLogo() {
		return customHeaderLogo;
	}

	public void setCustomHeaderLogo(String customHeaderLogo) {
		this.customHeaderLogo = customHeaderLogo;
	}

	public String getCustomLoginLogo() {
		return customLoginLogo;
	}

	public void setCustomLoginLogo(String customLoginLogo) {
		this.customLoginLogo = customLoginLogo;
	}

	public String getCustomBackgroundImage() {
		return customBackgroundImage;
	}

	public void setCustomBackgroundImage(String customBackgroundImage) {
		this.customBackgroundImage = customBackgroundImage;
	}

	public LoginAlignment getLoginPanelAlignment() {
		return loginPanelAlignment;
	}

	public void setLoginPanelAlignment(LoginAlignment loginPanelAlignment) {
		this.loginPanelAlignment = loginPanelAlignment;
	}
	
	public ImageType getHeaderLogoType() {
		return headerLogoType;
	}

	public void setHeaderLogoType(ImageType headerLogoType) {
		this.headerLogoType = headerLogoType;
	}

	public String getLoginPanelColor() {
		return loginPanelColor;
	}

	public void setLoginPanelColor(String loginPanelColor) {
		this.loginPanelColor = loginPanelColor;
	}

	public ImageType getLoginLogoType() {
		return loginLogoType;
	}

	public void setLoginLogoType(ImageType loginLogoType) {
		this.loginLogoType = loginLogoType;
	}

	public ImageType getBackgroundImageType() {
		return backgroundImageType;
	}

	public void setBackgroundImageType(ImageType backgroundImageType) {
		this.backgroundImageType = backgroundImageType;
	}
	
	/**
	 * Applies one stored setting by key. The three type keys are parsed through ImageType.parse
	 * and the alignment key through LoginAlignment.parse; the other four are stored as given. A
	 * name matching none of the eight cases is ignored, so a row named ghttps.style.other changes
	 * nothing.
	 */
	public void setSettingValue(String name, String value){
		switch(name){
			case WebClientBrandVO.HEADER_LOGO_TYPE:{
				this.headerLogoType = ImageType.parse(value);
				break;
			}
			case WebClientBrandVO.CUSTOM_HEADER_LOGO:{
				this.customHeaderLogo = value;
				break;
			}
			case WebClientBrandVO.LOGIN_PANEL_COLOR:{
				this.loginPanelColor = value;
				break;
			}
			case WebClientBrandVO.LOGIN_PANEL_ALIGNMENT:{
				this.loginPanelAlignment = LoginAlignment.parse(value);
				break;
			}
			case WebClientBrandVO.CUSTOM_LOGIN_LOGO:{
				this.customLoginLogo = value;
				break;
			}
			case WebClientBrandVO.LOGIN_LOGO_TYPE:{
				this.loginLogoType = ImageType.parse(value);
				break;
			}
			case WebClientBrandVO.LOGIN_BACKGROUND_IMAGE_TYPE:{
				this.backgroundImageType = ImageType.parse(value);
				break;
			}
			case WebClientBrandVO.CUSTOM_LOGIN_BACKGROUND_IMAGE:{
				this.customBackgroundImage = value;
				break;
			}
		}
	}
	
	/**
	 * Builds the eight style entries that insertBrandSettings stores. The enums are encoded with
	 * getCode so that setSettingValue can parse them back, and every key here has a matching case
	 * there.
	 */
	public Map<String, String> getSettingsMap(){
		Map<String,String> rc = new HashMap<String,String>(8);
		rc.put(WebClientBrandVO.HEADER_LOGO_TYPE, this.headerLogoType.getCode());
		rc.put(WebClientBrandVO.CUSTOM_HEADER_LOGO, this.customHeaderLogo);
		rc.put(WebClientBrandVO.LOGIN_PANEL_COLOR, this.loginPanelColor);
		rc.put(WebClientBrandVO.LOGIN_PANEL_ALIGNMENT, this.loginPanelAlignment.getCode());
		rc.put(WebClientBrandVO.CUSTOM_LOGIN_LOGO, this.customLoginLogo);
		rc.put(WebClientBrandVO.LOGIN_LOGO_TYPE, this.loginLogoType.getCode());
		rc.put(WebClientBrandVO.LOGIN_BACKGROUND_IMAGE_TYPE, this.backgroundImageType.getCode());
		rc.put(WebClientBrandVO.CUSTOM_LOGIN_BACKGROUND_IMAGE, this.customBackgroundImage);
		return rc;
	}
	
	/**
	 * Orders brands by name using case-sensitive String order; both names must be non-null.
	 */
	@Override
	public int compareTo(WebClientBrandVO compareValue) {
		return this.name.compareTo(compareValue.getName());
	}
}
