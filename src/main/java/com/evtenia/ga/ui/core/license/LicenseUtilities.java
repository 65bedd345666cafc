/*
 * Turns licensed features into localized display text and builds the customer-portal link used for
 * online license activation. getName and getDescription each switch on the feature type to choose
 * a message key, then read it through getBundleString, which loads the ProductLicenseMessages
 * bundle for the given locale. getName also appends the licensed quantity and its localized unit
 * term when the feature carries a quantity. The activation helpers derive this server's origin
 * from the incoming request, have ProductLicenseAPI produce a request bundle, and either return
 * the portal URL or redirect the response to it.
 */
package com.evtenia.ga.ui.core.license;

import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.license.gen2.CustomerPortalServerConfiguration;
import com.evtenia.license.gen2.Feature;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * All members are static and the class keeps no state, so calls need no particular order.
 */
public class LicenseUtilities 
{
	/**
	 * Returns the localized feature name, or an empty string when the feature type matches no
	 * case; a null feature type makes the enum switch throw NullPointerException.
	 */
	public static String getName(Feature f, Locale loc)
	{
		String name = "";
		// Stays empty for types without a quantity term, so a quantity of 5 on such a feature
		// renders as the name followed by " (5 )".
		String sQuantityType = "";
		switch(f.getFeatureType())
		{
		// Only cases for countable features, such as FTP_TASK or the agent tiers, also load a
		// quantityTerm key that names the unit printed after the number.
		case ADVANCED_WORKFLOWS:
			name = getBundleString("feature.advancedworkflows.name", loc);
			break;
		case BASE_TASKS:
			name = getBundleString("feature.basetasks.name", loc);
			break;
		case DATABASE_TASKS:
			name = getBundleString("feature.databasetasks.name", loc);
			break;
		case DATA_TRANSLATION_TASKS:
			name = getBundleString("feature.datatranslationtasks.name", loc);
			break;
		case FTP_TASK:
			name = getBundleString("feature.ftptask.name", loc);
			sQuantityType = getBundleString("feature.ftptask.quantityTerm", loc);
			break;
		case SECURE_FTP_TASKS:
			name = getBundleString("feature.secureftptasks.name", loc);
			sQuantityType = getBundleString("feature.secureftptasks.quantityTerm", loc);
			break;
		case OPEN_PGP_TASKS:
			name = getBundleString("feature.openpgptasks.name", loc);
			break;
		case COMPRESSION_TASKS:
			name = getBundleString("feature.compressiontasks.name", loc);
			break;
		case HTTP_TASKS:
			name = getBundleString("feature.httpstasks.name", loc);
			sQuantityType = getBundleString("feature.httpstasks.quantityTerm", loc);
			break;
		case MQ_TASKS:
			name = getBundleString("feature.mqtasks.name", loc);
			break;
		case ICAP_TASK:
			name = getBundleString("feature.icaptasks.name", loc);
			break;
		case GOFAST_TASKS:
			name = getBundleString("feature.gofasttasks.name", loc);
			break;
		case FILECATALYST_TASK:
			name = getBundleString("feature.filecatalystTasks.name", loc);
			break;
		case SNMP_TASKS:
			name = getBundleString("feature.snmptasks.name", loc);
			break;
		case SMS_TASKS:
			name = getBundleString("feature.smstasks.name", loc);
			break;
		case SFTP_SERVICE:
			name = getBundleString("feature.sftp.name", loc);
			break;
		case FTP_SERVICE:
			name = getBundleString("feature.ftp.name", loc);
			break;
		case FTPS_SERVICE:
			name = getBundleString("feature.ftps.name", loc);
			break;
		case GOFAST_SERVICE:
			name = getBundleString("feature.gofastservice.name", loc);
			break;
		case AGENTS_SERVICE:
			name = getBundleString("feature.agentsservice.name", loc);
			break;
		case BASIC_AGENTS:
			name = getBundleString("feature.basicagents.name", loc);
			sQuantityType = getBundleString("feature.basicagents.quantityTerm", loc);
			break;
		case STANDARD_AGENTS:
			name = getBundleString("feature.standardagents.name", loc);
			sQuantityType = getBundleString("feature.standardagents.quantityTerm", loc);
			break;
		case ADVANCED_AGENTS:
			name = getBundleString("feature.advancedagents.name", loc);
			sQuantityType = getBundleString("feature.advancedagents.quantityTerm", loc);
			break;
		case AS2_SEND:
			name = getBundleString("feature.as2send.name", loc);
			sQuantityType = getBundleString("feature.as2send.quantityTerm", loc);
			break;
		case AS2_RECEIVE:
			name = getBundleString("feature.as2receive.name", loc);
			sQuantityType = getBundleString("feature.as2receive.quantityTerm", loc);
			break;
		case AS3_PARTNER:
			name = getBundleString("feature.as3partner.name", loc);
			sQuantityType = getBundleString("feature.as3partner.quantityTerm", loc);
			break;
		case AS4_PARTNER:
			name = getBundleString("feature.as4partner.name", loc);
			sQuantityType = getBundleString("feature.as4partner.quantityTerm", loc);
			break;
		case PESIT_CLIENT:
			name = getBundleString("feature.pesitclient.name", loc);
			sQuantityType = getBundleString("feature.pesitclient.quantityTerm", loc);
			break;
		case EDI_X12:
			name = getBundleString("feature.edix12.name", loc);
			sQuantityType = getBundleString("feature.edix12.quantityTerm", loc);
			break;
		case EDIFACT:
			name = getBundleString("feature.edifact.name", loc);
			sQuantityType = getBundleString("feature.edifact.quantityTerm", loc);
			break;
		case SECURE_FOLDERS:
			name = getBundleString("feature.securefolder.name", loc);
			break;
		case SECURE_MAIL:
			name = getBundleString("feature.securemail.name", loc);
			sQuantityType = getBundleString("feature.securemail.quantityTerm", loc);
			break;
		case GODRIVE:
			name = getBundleString("feature.godrive.name", loc);
			sQuantityType = getBundleString("feature.godrive.quantityTerm", loc);
			break;
		case ADVANCED_REPORTING:
			name = getBundleString("feature.reporting.name", loc);
			break;
		case CLUSTERING:
			name = getBundleString("feature.clustering.name", loc);
			sQuantityType = getBundleString("feature.clustering.quantityTerm", loc);
			break;
		case LIMITED_DR:
			name = getBundleString("feature.limiteddr.name", loc);
			break;
		case DOMAINS:
			name = getBundleString("feature.domains.name", loc);
			sQuantityType = getBundleString("feature.domains.quantityTerm", loc);
			break;
		case SECURE_FORMS:
			name = getBundleString("feature.secureforms.name", loc);
			sQuantityType = getBundleString("feature.secureforms.quantityTerm", loc);
			break;
		// PESIT_SERVICE reads its name from the pesitservice prefix but its unit term from the
		// pesitpartner prefix, so both keys must exist in the bundle.
		case PESIT_SERVICE:
			name = getBundleString("feature.pesitservice.name", loc);
			sQuantityType = getBundleString("feature.pesitpartner.quantityTerm", loc);
			break;
		}
		
		// A null quantity leaves the bare name; any non-null value, including zero, adds a
		// parenthesised suffix.
		if(f.getQuantity() != null)
		{
			String sQty=null;
			// -1 is the marker for no limit and prints the fixed English word unlimited, which is
			// not read from the bundle.
			if(f.getQuantity().intValue() == -1)
				sQty = "unlimited";
			else
				sQty = Integer.toString(f.getQuantity().intValue());
			// Example: quantity 3 and unit term T give the name plus " (3 T)"; quantity -1 gives
			// the name plus " (unlimited T)".
			name = name + " (" + sQty + " " + sQuantityType + ")";
		}
		return name;
	}
	
	/**
	 * Returns the localized description for the feature type, or an empty string when no case
	 * matches.
	 */
	public static String getDescription(Feature f, Locale loc)
	{
		String desc = "";
		switch(f.getFeatureType())
		{
		// Keys use the same feature prefixes as getName with a .desc suffix, so renaming a prefix
		// means changing both switches and the message bundle together.
		case ADVANCED_WORKFLOWS:
			desc = getBundleString("feature.advancedworkflows.desc", loc);
			break;
		case BASE_TASKS:
			desc = getBundleString("feature.basetasks.desc", loc);
			break;
		case DATABASE_TASKS:
			desc = getBundleString("feature.databasetasks.desc", loc);
			break;
		case DATA_TRANSLATION_TASKS:
			desc = getBundleString("feature.datatranslationtasks.desc", loc);
			break;
		case FTP_TASK:
			desc = getBundleString("feature.ftptask.desc", loc);
			break;
		case SECURE_FTP_TASKS:
			desc = getBundleString("feature.secureftptasks.desc", loc);
			break;
		case OPEN_PGP_TASKS:
			desc = getBundleString("feature.openpgptasks.desc", loc);
			break;
		case COMPRESSION_TASKS:
			desc = getBundleString("feature.compressiontasks.desc", loc);
			break;
		case HTTP_TASKS:
			desc = getBundleString("feature.httpstasks.desc", loc);
			break;
		case MQ_TASKS:
			desc = getBundleString("feature.mqtasks.desc", loc);
			break;
		case ICAP_TASK:
			desc = getBundleString("feature.icaptasks.desc", loc);
			break;
		case GOFAST_TASKS:
			desc = getBundleString("feature.gofasttasks.desc", loc);
			break;
		case FILECATALYST_TASK:
			desc = getBundleString("feature.filecatalystTasks.desc", loc);
			break;
		case SNMP_TASKS:
			desc = getBundleString("feature.snmptasks.desc", loc);
			break;
		case SMS_TASKS:
			desc = getBundleString("feature.smstasks.desc", loc);
			break;
		case SFTP_SERVICE:
			desc = getBundleString("feature.sftp.desc", loc);
			break;
		case FTP_SERVICE:
			desc = getBundleString("feature.ftp.desc", loc);
			break;
		case FTPS_SERVICE:
			desc = getBundleString("feature.ftps.desc", loc);
			break;
		case GOFAST_SERVICE:
			desc = getBundleString("feature.gofastservice.desc", loc);
			break;
		case AGENTS_SERVICE:
			desc = getBundleString("feature.agentsservice.desc", loc);
			break;
		case BASIC_AGENTS:
			desc = getBundleString("feature.basicagents.desc", loc);
			break;
		case STANDARD_AGENTS:
			desc = getBundleString("feature.standardagents.desc", loc);
			break;
		case ADVANCED_AGENTS:
			desc = getBundleString("feature.advancedagents.desc", loc);
			break;
		case AS2_SEND:
			desc = getBundleString("feature.as2send.desc", loc);
			break;
		case AS2_RECEIVE:
			desc = getBundleString("feature.as2receive.desc", loc);
			break;
		case AS3_PARTNER:
			desc = getBundleString("feature.as3partner.desc", loc);
			break;
		case AS4_PARTNER:
			desc = getBundleString("feature.as4partner.desc", loc);
			break;
		case PESIT_CLIENT:
			desc = getBundleString("feature.pesitclient.desc", loc);
			break;
		case EDI_X12:
			desc = getBundleString("feature.edix12.desc", loc);
			break;
		case EDIFACT:
			desc = getBundleString("feature.edifact.desc", loc);
			break;
		case SECURE_FOLDERS:
			desc = getBundleString("feature.securefolder.desc", loc);
			break;
		case SECURE_MAIL:
			desc = getBundleString("feature.securemail.desc", loc);
			break;
		case GODRIVE:
			desc = getBundleString("feature.godrive.desc", loc);
			break;
		case ADVANCED_REPORTING:
			desc = getBundleString("feature.reporting.desc", loc);
			break;
		case CLUSTERING:
			desc = getBundleString("feature.clustering.desc", loc);
			break;
		case LIMITED_DR:
			desc = getBundleString("feature.limiteddr.desc", loc);
			break;
		case DOMAINS:
			desc = getBundleString("feature.domains.desc", loc);
			break;
		case SECURE_FORMS:
			desc = getBundleString("feature.secureforms.desc", loc);
			break;
		case PESIT_SERVICE:
			desc = getBundleString("feature.pesitservice.desc", loc);
			break;
		}
		// No quantity suffix is added here, unlike getName.
		return desc;
	}	
	
	/**
	 * Sends a redirect to the portal activation URL; any exception from building the URL or from
	 * sendRedirect, such as an IllegalStateException on an already committed response, propagates
	 * to the caller.
	 */
	public static void requestOnlineActivation(HttpServletRequest req, HttpServletResponse r) throws Exception
	{
		r.sendRedirect(getRequestOnlineActivationURL(req, r));
	}
	
	public static String getRequestOnlineActivationURL(HttpServletRequest req, HttpServletResponse r) throws Exception
	{
		CustomerPortalServerConfiguration config = CustomerPortalServerConfiguration.getInstance();
		String requestBundle = ProductLicenseAPI.getOnlineActivationRequest(req.getScheme()+"://"+req.getServerName()+":"+req.getServerPort(), "/admin/License.xhtml"); 
		// The result has the form of the portal base URL, then /lic/request?bundle=, then the
		// request bundle exactly as ProductLicenseAPI returned it.
		return config.getBaseURL() + "/lic/request" +"?" + "bundle" + "=" + requestBundle;		
	}
	
	/**
	 * Loads ProductLicenseMessages for the locale, falling back through parent locales to the base
	 * bundle as ResourceBundle does, and returns the key's text; a missing key throws
	 * MissingResourceException rather than returning an empty string.
	 */
	public static String getBundleString(String key, Locale loc)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.core.license.ProductLicenseMessages", loc).getString(key);	
	}
}
