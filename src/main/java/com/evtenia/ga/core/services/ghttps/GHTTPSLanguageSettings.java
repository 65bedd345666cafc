/*
 * Keeps one GHTTPSLanguagePack per language and converts the packs to and from flat settings named
 * ghttps.<code>.<field>. load builds a new pack for every Languages value from a map of stored
 * settings. getSaveSettings walks the packs in map order and emits SettingVO entries. clone copies
 * the packs through their own clone. load and getSaveSettings are synchronized on the instance;
 * the other accessors are not.
 */
package com.evtenia.ga.core.services.ghttps;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.SettingVO;
import com.evtenia.ga.ui.core.Languages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GHTTPSLanguageSettings {
	
	private static final String SETTING_PREFIX = "ghttps";
	private static final String ENABLED_KEY = "enabled";
	private static final String CLIENT_TITLE_KEY = "clientTitle";	
	private static final String DISPLAY_DISCLAIMER_KEY = "displayDisclaimer";
	private static final String DISCLAIMER_HEADING_KEY = "disclaimerHeading";
	private static final String DISCLAIMER_DESC_KEY = "disclaimerDescription";
	private static final String DISCLAIMER_LINK_KEY = "disclaimerLink";
	
	private Map<String, GHTTPSLanguagePack> languages = null;
	
	
	public GHTTPSLanguageSettings()
	{
		// LinkedHashMap keeps packs in the order they were added, which sets the order of
		// getSaveSettings output and of getLanguagePacks.
		languages = new LinkedHashMap<String, GHTTPSLanguagePack>(9);
	}

	public GHTTPSLanguagePack getEnglish() {			
		return languages.get(Languages.EN.getCode());
	}
	
	/**
	 * Puts a new pack for each language into the map, so packs fetched earlier are no longer the
	 * ones held. Languages absent from info still get a pack with constructor defaults.
	 */
	public synchronized void load(Map<String, String> info)
	{
		Languages langs[] = Languages.values();
		for (Languages l : langs)
		{
			loadPack(l, info);
		}
	}
	
	private GHTTPSLanguagePack loadPack(Languages lang, Map<String, String> info)
	{
		String beginBundle = SETTING_PREFIX + "." + lang.getCode() + ".";
		GHTTPSLanguagePack pack = new GHTTPSLanguagePack();
		pack.setLanguage(lang);

		// Enable or not
		String enabled = info.get(beginBundle + ENABLED_KEY);

		// Empty or absent values are skipped, leaving the constructor default (false or an empty
		// string) in place.
		if (!StringUtilities.isEmpty(enabled)) {
			pack.setEnabled(StringUtilities.parseBoolean(enabled));
		}
		
		 // Client Title
		String clientTitle = info.get(beginBundle + CLIENT_TITLE_KEY);
		
		if (!StringUtilities.isEmpty(clientTitle)) {
			pack.setClientTitle(clientTitle);
		}

		// Display Disclaimer	
		String displayDisclaimer = info.get(beginBundle + DISPLAY_DISCLAIMER_KEY);
		
		if (!StringUtilities.isEmpty(displayDisclaimer)) {
			pack.setDisplayDisclaimer(StringUtilities.parseBoolean(displayDisclaimer));
		}		
		
		// Disclaimer Heading	
		String disclaimerHeading = info.get(beginBundle + DISCLAIMER_HEADING_KEY);
		
		if (! StringUtilities.isEmpty(disclaimerHeading)) {
			pack.setDisclaimerHeading(disclaimerHeading);
		}		
		
		// Disclaimer Description	
		String disclaimerDescription = info.get(beginBundle + DISCLAIMER_DESC_KEY);
		
		if (!StringUtilities.isEmpty(disclaimerDescription)) {
			pack.setDisclaimerDescription(disclaimerDescription);
		}
		
		// Disclaimer Link	
		String disclaimerLink = info.get(beginBundle + DISCLAIMER_LINK_KEY);
		
		if (!StringUtilities.isEmpty(disclaimerLink)) {
			pack.setDisclaimerLink(disclaimerLink);
		}
		
		// Stored under the lowercase code so getLanguagePack, which lowercases its argument, finds
		// it.
		languages.put(lang.getCode().toLowerCase(), pack);
		return pack;
	}
	
	public synchronized List<SettingVO> getSaveSettings() {
		ArrayList<SettingVO> settings = new ArrayList<SettingVO>();
		
		for (GHTTPSLanguagePack lang : languages.values()) {
			loadPackSaveSettings(lang, settings);
		}
		
		return settings;
	}
	
	/**
	 * Writes the enabled flag for every pack, the title and display flag only for enabled packs,
	 * and heading, description and link only when the disclaimer is shown too. A disabled pack
	 * yields 1 setting, an enabled one without a disclaimer 3, and one with a disclaimer 6.
	 * Omitted keys read back as defaults in loadPack.
	 */
	private void loadPackSaveSettings(GHTTPSLanguagePack lang, List<SettingVO> settings) {		
		String beginBundle = SETTING_PREFIX + "." + lang.getLanguageCode() + ".";
		
		// Enabled
		SettingVO enableStd = new SettingVO(beginBundle + ENABLED_KEY, String.valueOf(lang.isEnabled()));		
		settings.add(enableStd);
		
		if (lang.isEnabled()) {
			// The rest settings only if enabled
			
			// Client Title
			SettingVO clientTitleStd = new SettingVO(beginBundle + CLIENT_TITLE_KEY, lang.getClientTitle());		
			settings.add(clientTitleStd);
			
			// Display disclaimer 
			SettingVO displayDisclaimerStd = new SettingVO(beginBundle + DISPLAY_DISCLAIMER_KEY, String.valueOf(lang.isDisplayDisclaimer()));		
			settings.add(displayDisclaimerStd);
			
			if (lang.isDisplayDisclaimer()) {
				
				// Disclaimer Heading 
				SettingVO disclaimerHeadingStd = new SettingVO(beginBundle + DISCLAIMER_HEADING_KEY, lang.getDisclaimerHeading());		
				settings.add(disclaimerHeadingStd);
				
				// Disclaimer Description 
				SettingVO disclaimerDescriptionStd = new SettingVO(beginBundle + DISCLAIMER_DESC_KEY, lang.getDisclaimerDescription());		
				settings.add(disclaimerDescriptionStd);		
				
				// Disclaimer Link 
				SettingVO disclaimerLinkStd = new SettingVO(beginBundle + DISCLAIMER_LINK_KEY, lang.getDisclaimerLink());		
				settings.add(disclaimerLinkStd);			
			}
		}		
	}
	
	protected void addLanguagePack(GHTTPSLanguagePack lang) {
		languages.put(lang.getLanguageCode(), lang);
	}
	
	@Override
	public GHTTPSLanguageSettings clone() throws CloneNotSupportedException {
		GHTTPSLanguageSettings copy = new GHTTPSLanguageSettings();
		for (GHTTPSLanguagePack l : languages.values()) {
			copy.addLanguagePack(l.clone());
		}
		return copy;
	}

	public GHTTPSLanguagePack getLanguagePack(String languageCode) {
		return languages.get(languageCode.toLowerCase());
	}
	
	/**
	 * Returns the map's live values view, not a copy.
	 */
	public Collection<GHTTPSLanguagePack> getLanguagePacks() {
		return languages.values();
	}
}
