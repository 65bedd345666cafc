/*
 * Holds one language's web client branding (an enabled flag, a client title and an optional
 * disclaimer with heading, description and link), checks it and renders it. Values come in through
 * the setters. validateSettings checks them in a fixed order and stops at the first problem by
 * throwing a ValidationException with one message read from the WebClientBrandMessages bundle in
 * the caller's locale. getGeneratedDisclaimer turns the description into HTML once and caches it,
 * and clone copies the stored settings into a new instance.
 */
package com.evtenia.ga.core.services.ghttps;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.core.fileextension.FileExtensionPolicyAPI;
import com.evtenia.ga.service.shared.fileextension.policy.FileExtensionPolicy;
import com.evtenia.ga.ui.core.Languages;
import com.evtenia.ga.ui.wc.common.WebClientSettings;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class GHTTPSLanguagePack {

	private boolean enabled = false;
	private String clientTitle = null;
	private boolean displayDisclaimer = false;	
	private String disclaimerHeading = null;
	private String disclaimerDescription = null;
	private String disclaimerLink = null;	
	private boolean generated = false;
	private String generatedDisclaimer = null;
	private Languages language = null;	
	
	/**
	 * Starts as a disabled English pack with empty strings rather than nulls, so the emptiness
	 * checks and the replace calls work on a fresh pack without any setter having been called.
	 */
	public GHTTPSLanguagePack()
	{
		language = Languages.EN;
		enabled = false;
		clientTitle = "";
		displayDisclaimer = false;		
		disclaimerHeading = "";
		disclaimerDescription = "";
		disclaimerLink = "";
	}
	
	/**
	 * Used as the language part of the ghttps.<code>.<field> setting keys and as the map key in
	 * GHTTPSLanguageSettings.addLanguagePack.
	 */
	public String getLanguageCode() {
		return language.getCode();
	}
	

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getClientTitle() {
		return clientTitle;
	}

	public void setClientTitle(String clientTitle) {
		this.clientTitle = clientTitle;
	}

	public boolean isDisplayDisclaimer() {
		return displayDisclaimer;
	}

	public void setDisplayDisclaimer(boolean displayDisclaimer) {
		this.displayDisclaimer = displayDisclaimer;
	}

	public String getDisclaimerHeading() {
		return disclaimerHeading;
	}

	public void setDisclaimerHeading(String disclaimerHeading) {
		this.disclaimerHeading = disclaimerHeading;
	}

	public String getDisclaimerDescription() {
		return disclaimerDescription;
	}

	public void setDisclaimerDescription(String disclaimerDescription) {
		this.disclaimerDescription = disclaimerDescription;
	}

	public String getDisclaimerLink() {
		return disclaimerLink;
	}

	public void setDisclaimerLink(String disclaimerLink) {
		this.disclaimerLink = disclaimerLink;
	}

	@Override
	public GHTTPSLanguagePack clone() throws CloneNotSupportedException {
		GHTTPSLanguagePack copy = new GHTTPSLanguagePack();
		copy.setLanguage(language);
		copy.setEnabled(enabled);
		copy.setClientTitle(clientTitle);
		copy.setDisclaimerDescription(disclaimerDescription);
		copy.setDisclaimerHeading(disclaimerHeading);
		copy.setDisclaimerLink(disclaimerLink);
		copy.setDisplayDisclaimer(displayDisclaimer);
		return copy;
	}
	
	/**
	 * A disabled pack passes without any check. Otherwise the title is required. When the
	 * disclaimer is shown, the description must be non-empty and at most 2000 characters, and its
	 * link tags must match the link. A link that is not an http or https URL must also name an
	 * existing file under the web client custom folder that passes the disclaimer extension and
	 * directory policies.
	 */
	public void validateSettings(Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		if (!enabled) {
			return;
		}
		
		// Localised language name, placed into most error messages so the user sees which language
		// failed.
		String langLabel = getBundleString("lang." + language.getCode(), locale);

		// Client title
		if (StringUtilities.isEmpty(clientTitle)) {
			messages.add(new Message(MessageFormat.format(getBundleString("error.lang.valueRequired", locale), getBundleString("label.lang.clientTitle", locale), langLabel)));
			throw new ValidationException(messages);
		}

		// Disclaimer description
		if (displayDisclaimer) {
			if (StringUtilities.isEmpty(disclaimerDescription)) {
				messages.add(new Message(MessageFormat.format(getBundleString("error.lang.valueRequired", locale), getBundleString("label.lang.disclaimerDesc", locale), langLabel)));
				throw new ValidationException(messages);
			}

			// Disclaimer description max length is 2000 chars
			if (disclaimerDescription.length() > 2000) {
				// The length error names the field through a per-language label key such as
				// label.lang.disclaimerDesc.<code>, not through the shared label plus langLabel.
				String template = getBundleString("error.lang.descLength", locale);
				String label = "label.lang.disclaimerDesc." + language.getCode();
				String error = MessageFormat.format(template, getBundleString(label, locale));
				messages.add(new Message(error));
				throw new ValidationException(messages);
			}

			// Runs after the length check and before the link check, so a tag mismatch is reported
			// ahead of any problem with the link target.
			validateDisclaimerSettings(langLabel, locale);

			// Disclaimer link
			if (!StringUtilities.isEmpty(disclaimerLink)) {
				if (!disclaimerLink.startsWith("http://") && !disclaimerLink.startsWith("https://")) {
					File custOpenFile = new File(GHTTPSSettings.WEB_CLIENT_CUSTOM_FOLDER, disclaimerLink);

					if (!custOpenFile.exists() || !custOpenFile.isFile()) {
						messages.add(new Message(MessageFormat.format(getBundleString("error.invalidDisclaimerFile", locale), langLabel, custOpenFile)));
						throw new ValidationException(messages);
					}

					// Extension and directory are checked separately, so each failure gets its own
					// message; the extension message lists the allowed extensions of the
					// DISCLAIMER policy.
					if (!FileExtensionPolicyAPI.validateExtension(FileExtensionPolicy.DISCLAIMER, custOpenFile.getAbsolutePath())) {
						String template = getBundleString("error.disclaimerExt", locale);
						String error = MessageFormat.format(template, FileExtensionPolicy.DISCLAIMER.getFileTypeExtension().getAllowedExtensions());
						messages.add(new Message(error));
						throw new ValidationException(messages);
					}

					if (!FileExtensionPolicyAPI.validateDirectory(FileExtensionPolicy.DISCLAIMER, custOpenFile.getAbsolutePath())) {
						messages.add(new Message(getBundleString("error.disclaimerDir", locale)));
						throw new ValidationException(messages);
					}
				}
			}
		}
	}


	/**
	 * Without a link, no tag may appear. With a link, both tags must appear at least once and
	 * equally often, and each opening tag must have a closing tag somewhere after it.
	 */
	private void validateDisclaimerSettings(String langLabel, Locale locale) throws ValidationException {
		List<Message> messages = new ArrayList<Message>();
		String start = "<link>";
		String end = "</link>";
		int countStart = StringUtilities.countSubstrings(disclaimerDescription, start, false);
		int countEnd = StringUtilities.countSubstrings(disclaimerDescription, end, false);

		if (StringUtilities.isEmpty(disclaimerLink)) {
			// without a link, the description must not contain any <link> or </link> tags
			if (countStart > 0 || countEnd > 0) {
				messages.add(new Message(MessageFormat.format(getBundleString("error.disclaimerHasLink", locale), langLabel)));
				throw new ValidationException(messages);
			}
		} else {
			// possible pairs but incorrect order:
			// </link>aaa<link> - for the 1st case: end index < start index
			// aaa</link>bbb<link>ccc - for the 2nd case: start index < end index
			// have to verify the order using indexOf
			if (countStart >= 1 && countStart == countEnd) {
				// Example: for "Read the <link>terms</link>" the search from index 5 finds the
				// opening tag at 9 and the closing tag at 20, so it passes. For "</link>x<link>"
				// the opening tag at 8 has no closing tag after it, so indexEnd is -1 and 8 > -1
				// raises the error.
				int indexStart = -1;
				while ((indexStart = disclaimerDescription.indexOf(start, indexStart + start.length())) != -1) {
					int indexEnd = disclaimerDescription.indexOf(end, indexStart + start.length()); 
					if (indexStart > indexEnd) {
						messages.add(new Message(MessageFormat.format(getBundleString("error.disclaimerLink", locale), langLabel)));
						throw new ValidationException(messages);
					}							
				}

			} else {
				// this covers: multiple closing links, multiple open links, missing either start or end
				// or both start and end
				// throw exception in all these cases
				messages.add(new Message(MessageFormat.format(getBundleString("error.disclaimerLink", locale), langLabel)));
				throw new ValidationException(messages);
			}
		}
	}

	/**
	 * Returns the disclaimer after replacing <tt>&lt;link&gt;</tt> and <tt>&lt;/link&gt;</tt> with:
	 * &lt;a href="disclaimerLink" target="_blank"&gt; and &lt;/a&gt;<br />
	 * If there is no disclaimer link available for the corresponding language
	 * then the disclaimer description is returned unchanged.
	 * The result is generated once and cached.
	 * @return The disclaimer processed as described above.
	 */
	public String getGeneratedDisclaimer() {
		// The value built on the first call stays in generatedDisclaimer and is returned on every
		// later call; setter changes made afterwards do not alter it.
		if (!generated) {
			// if not generated then generate it
			generated = true;
			// A disabled pack, or one with no disclaimer shown, leaves the result null.
			if (enabled && displayDisclaimer) {
				// if there is a link to be displayed, replace the
				// <link> </link> tags with anchor tags 
				if (StringUtilities.isEmpty(disclaimerLink)) {
					generatedDisclaimer = disclaimerDescription;
				} else {
					// WebClientSettings turns the stored URL or custom-folder file name into the
					// href. String.replace substitutes every exact, case-sensitive occurrence, so
					// "<link>terms</link>" becomes an anchor with target _blank around "terms".
					String theLink = WebClientSettings.getInstance().getCustomLinkFromFileOrURL(disclaimerLink);					
					generatedDisclaimer = disclaimerDescription.replace("<link>", "<a href=\"" + theLink + "\" target=\"_blank\">");
					generatedDisclaimer = generatedDisclaimer.replace("</link>", "</a>");			
				}
			}
		}
		
		return generatedDisclaimer;
	}
	
	/**
	 * The bundle is looked up on every call; ResourceBundle.getBundle caches loaded bundles, and
	 * getString throws MissingResourceException for an unknown key.
	 */
	private static String getBundleString(String key, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.wcbrands.WebClientBrandMessages", locale);
		return bundle.getString(key);
	}

	public Languages getLanguage() {
		return language;
	}

	public void setLanguage(Languages language) {
		this.language = language;
	}
	
	/**
	 * Locale of this pack's language, which can differ from the locale passed to validateSettings
	 * for building messages.
	 */
	public Locale getLocale()
	{
		return language.getLocale();
	}
}
