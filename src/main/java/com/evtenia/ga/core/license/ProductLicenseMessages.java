/*
 * Builds the localized text a user sends when asking for a license. Message strings come from a
 * resource bundle named after this class, in the system-log locale of the current settings.
 */
package com.evtenia.ga.core.license;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.util.SystemInfo;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductLicenseMessages {
	private static Logger LOGGER = LoggerFactory
			.getLogger(ProductLicenseMessages.class);

	/**
	 * Gets the request license string.
	 *
	 * @return the request license string
	 */
	public static String getRequestLicenseString() {
		// Lays out the contact instructions and a blank line. It then writes one label-and-value
		// line each for product name, version, OS name, OS version, processor count and processor
		// group, each ending in a newline.
		StringBuffer sb = new StringBuffer();

		// The three contact values fill the {0}, {1} and {2} placeholders of the instructions
		// pattern, in that order.
		sb.append(MessageFormat.format(
				getBundleString("text.messageInstructions"), "Example Vendor",
				"sales@vendor.example", "+1 (555) 010-0000"));
		sb.append("\n");
		sb.append("\n"); 

		sb.append(getBundleString("label.productName")); 
		sb.append("GoAnywhere");
		sb.append("\n");

		sb.append(getBundleString("label.productVersion")); 
		sb.append(ProductInformation.PRODUCT_VERSION);
		sb.append("\n");

		sb.append(getBundleString("label.osName")); 
		sb.append(SystemInfo.OS_NAME);
		sb.append("\n");

		sb.append(getBundleString("label.osVersion")); 
		sb.append(SystemInfo.OS_VERSION);
		sb.append("\n");

		sb.append(getBundleString("label.numProcessors")); 
		sb.append(Runtime.getRuntime().availableProcessors());
		sb.append("\n");

		sb.append(getBundleString("label.processorGroup")); 
		String processorGroup = SystemInfo.getProcessorGroup();
		// A null processor group leaves the value empty but still writes the label and the
		// newline, so the layout keeps the same number of lines.
		if (processorGroup != null) {
			sb.append(processorGroup);
		}
		sb.append("\n");		

		return sb.toString();
	}

	/**
	 * Gets the bundle string.
	 *
	 * @param key
	 *            the key
	 * @return the bundle string
	 */
	public static String getBundleString(String key) {
		// MissingResourceException from a missing bundle or key is not caught here. The locale is
		// read on every call, so a settings change applies to the next lookup.
		return ResourceBundle.getBundle(ProductLicenseMessages.class.getName(), DPASettings.getCurrentSettings().getSystemLogLocale()).getString(
				key);
	}
}
