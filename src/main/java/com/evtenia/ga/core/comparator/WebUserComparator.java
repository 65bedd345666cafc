/*
 * Builds a list of labelled differences between two web user records for display or logging.
 * compare walks the settings of the first user and the second user in a fixed order. Each raw
 * setting is first turned into readable text from this class's resource bundle, then handed to the
 * inherited checkField. Some rows appear only when the first user's own setting makes them
 * relevant. Separate helper methods each build a one-entry list for a single administrative
 * action, such as a password reset or an SSH key being added or removed.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.CustomString;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.codec.VirtualFileVOCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.projects.tasks.as.SignatureAlgorithmFormat;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.util.UIFormatter;
import com.evtenia.security.ssl.UserSANDNValidationType;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Pairs two WebUserVO snapshots and reports their differences through the inherited compareResults
 * list and result field, with labels drawn from this class's own resource bundle.
 */
public class WebUserComparator extends GenericComparator{

	/**
	 * The first user, whose settings decide which dependent rows (login method name, password
	 * expiry days, fingerprints, time ranges) are compared at all; webUser2 is the user it is
	 * compared against.
	 */
	private WebUserVO webUser1;
	private WebUserVO webUser2;

	/**
	 * Leaves both users null, so only the methods that never read them (resetCredintials,
	 * removeTOTPSecret, removeSecureMailLicense, the SSH key methods, webUserApproved,
	 * webUserDisabled) can be used on an instance built this way; compare would fail on the first
	 * getter.
	 */
	public WebUserComparator(){
		this.webUser1=null;
		this.webUser2=null;
	}

	/**
	 * Both users must be non-null before compare is called, and their domain, groups, forms,
	 * address books, home directory and authentication type codes must be non-null too, since
	 * compare dereferences them without checks.
	 */
	public WebUserComparator(WebUserVO webUser1, WebUserVO webUser2){

		this.webUser1=webUser1;
		this.webUser2=webUser2;
	}

	/**
	 * Compares every setting in a fixed order and returns the inherited compareResults list. The
	 * list is not cleared first, so rows appended here (such as the file system and IP filter
	 * entries) are added after anything already on it. Raw codes are mapped to bundle text before
	 * comparison, so two codes that map to the same label count as equal.
	 */
	@Override
	public List<DifferenceResult> compare() throws DAOException,EncodingException {

		// The domain row compares only the domain names, so two different domain objects with the
		// same name are not reported.
		checkField("label.enabled", webUser1.isEnabled(), webUser2.isEnabled());
		checkField("label.domain", webUser1.getDomain().getName(), webUser2.getDomain().getName());
		checkField("label.firstName", webUser1.getFirstName(), webUser2.getFirstName());
		checkField("label.lastName", webUser1.getLastName(), webUser2.getLastName());
		checkField("label.description", webUser1.getDescription(), webUser2.getDescription());
		checkField("label.organization", webUser1.getOrganization(), webUser2.getOrganization());
		checkField("label.email", webUser1.getEmail(), webUser2.getEmail());
		checkField("label.phone", webUser1.getPhone(), webUser2.getPhone());
		// Mobile phone is compared as one string that joins the SMS country name and the number.
		this.compareMobilePhone();


		// A login method of 0 is treated as the default login. For example, user1 with method 2
		// and user2 with 0 give false against true on the default-login row.
		boolean loginMethod=true;
		boolean loginMethod2=true;
		if(webUser1.getLoginMethod() != 0)
			loginMethod = false;
		if(webUser2.getLoginMethod() != 0)
			loginMethod2 = false;

		checkField("label.defaultLogin", loginMethod, loginMethod2);
		// The method name row appears only when the first user is not on the default login. If the
		// second user is on the default login, its side stays empty, so the row shows the first
		// user's method name against "".
		if(loginMethod==false){

			String loginMeth1 = WebUserCreationUtilities.getLoginMethodName(webUser1);
			String loginMeth2 = "";
			if(loginMethod2 ==false)
				loginMeth2 = WebUserCreationUtilities.getLoginMethodName(webUser2);
			checkField("label.loginMethod", loginMeth1, loginMeth2);
		}

		checkField("label.allowPasswordChange", webUser1.getChangePasswordPermission(), webUser2.getChangePasswordPermission());
		// Password-change and expiry rows apply only when the first user logs in internally; the
		// second user's values are read but never used to decide this.
		if(webUser1.isInternalLoginMethod()){
			checkField("label.forcePassChange", webUser1.isForcePasswordChange(), webUser2.isForcePasswordChange());
			String expInterval1="";
			String expInterval2="";
			// The expiry interval maps -1 to default, 0 to never and any other value (including
			// other negatives) to "after". For example, 30 gives the "after" label.
			if(webUser1.getPasswordExpirationInterval() ==-1)
				expInterval1 = getBundleString("label.default");
			else{
				if(webUser1.getPasswordExpirationInterval() == 0)
					expInterval1 = getBundleString("label.never");
				else
					expInterval1 = getBundleString("label.after");
			}
			if(webUser2.getPasswordExpirationInterval() ==-1)
				expInterval2 = getBundleString("label.default");
			else{
				if(webUser2.getPasswordExpirationInterval() == 0)
					expInterval2 = getBundleString("label.never");
				else
					expInterval2 = getBundleString("label.after");
			}
			checkField("label.passExpirationInterval", expInterval1, expInterval2);
			// The days row appears only when the first user has a positive interval. If the second
			// user's interval is 30 as well, the numbers are compared directly; if it is 0 or -1,
			// "30" is compared against "" so the row shows that the day count went away.
			if(webUser1.getPasswordExpirationInterval() >0){
				if(webUser2.getPasswordExpirationInterval() >0)
					checkField("label.passExpirationDays", webUser1.getPasswordExpirationInterval(), webUser2.getPasswordExpirationInterval());
				else
					checkField("label.passExpirationDays", String.valueOf(webUser1.getPasswordExpirationInterval()), "");

			}
		}

		// Certificate key location and vault are turned into bundle text first. A null or unknown
		// location gives "", and an empty vault name gives the default-vault label.
		checkField("label.certlocation", getCertificateKeyLocationString(webUser1.getCertificateKeyLocation()), getCertificateKeyLocationString(webUser2.getCertificateKeyLocation()));
		checkField("label.certkeyvault", getCertificateKeyVaultString(webUser1.getCertificateKeyLocation(), webUser1.getCertificateKeyVaultName()), getCertificateKeyVaultString(webUser2.getCertificateKeyLocation(), webUser2.getCertificateKeyVaultName()));

		checkField("label.authenticationHTTPS", getAuthenticationTypeString(webUser1.getGhttpsAuthType()), getAuthenticationTypeString(webUser2.getGhttpsAuthType()));
		// For each protocol, the fingerprint and SAN/DN rows are compared only when the first
		// user's type for that protocol is not "P" (checked without regard to case). A change to
		// only the second user's type still shows up in the type row above.
		if(!webUser1.getGhttpsAuthType().equalsIgnoreCase("P")){
			checkField("label.https.sha1", webUser1.getHttpsFingerprint(), webUser2.getHttpsFingerprint());			
			// The SAN/DN validation code is one int shared by all protocols. The protocol name
			// picks which validation types are listed, and their labels are joined into CSV text
			// for comparison.
			List<String> codes1 = this.getSelectedSanDnValidations("https", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("https", webUser2.getUserSanDnValidationCode());
			checkField("label.https.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));
		}

		checkField("label.https.twoFactor", getTwoFactorAuthTypeString(webUser1.getGhttpsTwoFactorAuthTypeCode()), getTwoFactorAuthTypeString(webUser2.getGhttpsTwoFactorAuthTypeCode()));

		checkField("label.authenticationAS2", getAuthenticationTypeString(webUser1.getGas2AuthType()), getAuthenticationTypeString(webUser2.getGas2AuthType()));
		if(!webUser1.getGas2AuthType().equalsIgnoreCase("P")){
			checkField("label.as2.sha1", webUser1.getAs2Fingerprint(), webUser2.getAs2Fingerprint());
			List<String> codes1 = this.getSelectedSanDnValidations("as2", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("as2", webUser2.getUserSanDnValidationCode());
			checkField("label.as2.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));			
		}

		checkField("label.authenticationAS4", getAuthenticationTypeString(webUser1.getGas4AuthType()), getAuthenticationTypeString(webUser2.getGas4AuthType()));		
		if(!webUser1.getGas4AuthType().equalsIgnoreCase("P")){
			checkField("label.as4.sha1", webUser1.getAs4Fingerprint(), webUser2.getAs4Fingerprint());
			List<String> codes1 = this.getSelectedSanDnValidations("as4", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("as4", webUser2.getUserSanDnValidationCode());
			checkField("label.as4.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));
		}

		checkField("label.authenticationFTPES", getAuthenticationTypeString(webUser1.getGftpesAuthType()), getAuthenticationTypeString(webUser2.getGftpesAuthType()));
		if(!webUser1.getGftpesAuthType().equalsIgnoreCase("P")){
			checkField("label.ftpes.sha1", webUser1.getFtpesFingerprint(), webUser2.getFtpesFingerprint());
			List<String> codes1 = this.getSelectedSanDnValidations("ftpes", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("ftpes", webUser2.getUserSanDnValidationCode());
			checkField("label.ftpes.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));			
		}

		checkField("label.authenticationFTPS", getAuthenticationTypeString(webUser1.getGftpsAuthType()), getAuthenticationTypeString(webUser2.getGftpsAuthType()));
		if(!webUser1.getGftpsAuthType().equalsIgnoreCase("P")){
			checkField("label.ftps.sha1", webUser1.getFtpsFingerprint(), webUser2.getFtpsFingerprint());
			List<String> codes1 = this.getSelectedSanDnValidations("ftps", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("ftps", webUser2.getUserSanDnValidationCode());
			checkField("label.ftps.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));
		}

		// SFTP uses its own mapping that has public-key options, and it has no fingerprint or
		// SAN/DN rows.
		checkField("label.authenticationSFTP", getAuthenticationTypeSFTPSTring(webUser1.getGsftpAuthType()), getAuthenticationTypeSFTPSTring(webUser2.getGsftpAuthType()));
		checkField("label.authenticationGoFast", getAuthenticationTypeString(webUser1.getGoFastAuthType()), getAuthenticationTypeString(webUser2.getGoFastAuthType()));
		
		if(!webUser1.getGoFastAuthType().equalsIgnoreCase("P")){
			checkField("label.gofast.sha1", webUser1.getGoFastFingerprint(), webUser2.getGoFastFingerprint());
			List<String> codes1 = this.getSelectedSanDnValidations("gofast", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("gofast", webUser2.getUserSanDnValidationCode());
			checkField("label.gofast.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));
		}
		
		checkField("label.authenticationPesit", getAuthenticationTypeString(webUser1.getPesitAuthType()), getAuthenticationTypeString(webUser2.getPesitAuthType()));
		
		if(!webUser1.getPesitAuthType().equalsIgnoreCase("P")){
			checkField("label.pesit.sha1", webUser1.getPesitFingerprint(), webUser2.getPesitFingerprint());
			List<String> codes1 = this.getSelectedSanDnValidations("pesit", webUser1.getUserSanDnValidationCode());
			List<String> codes2 = this.getSelectedSanDnValidations("pesit", webUser2.getUserSanDnValidationCode());
			checkField("label.pesit.sanDn", CollectionsUtilities.listToCSV(codes1, true), CollectionsUtilities.listToCSV(codes2, true));
		}
		
		// Group membership is compared as CSV text of group names, so a group object that changed
		// but kept its name is not reported.
		List<String> list1 = new ArrayList<String>(webUser1.getGroups().size());
		List<String> list2 = new ArrayList<String>(webUser2.getGroups().size());
		for(WebGroupVO group: webUser1.getGroups())
			list1.add(group.getName());
		for(WebGroupVO group: webUser2.getGroups())
			list2.add(group.getName());

		checkField("label.groups", CollectionsUtilities.listToCSV(list1, true), CollectionsUtilities.listToCSV(list2, true));

		// Service permissions are decoded into codes, and each code is turned into a bundle label
		// "label.permission.<code>". The labels are sorted before joining, so the stored order of
		// permissions does not matter; a code with no bundle entry makes getBundleString throw.
		list1 = ServicePermission.decode(webUser1.getServicePermissions());
		list2 = ServicePermission.decode(webUser2.getServicePermissions());

		List<String> labels1 = new ArrayList<String>(list1.size());
		List<String> labels2 = new ArrayList<String>(list2.size());
		for(String perm: list1)
			labels1.add(this.getBundleString("label.permission." + perm));
		for(String perm: list2)
			labels2.add(this.getBundleString("label.permission." + perm));

		Collections.sort(labels1);
		Collections.sort(labels2);

		checkField("label.permissions", CollectionsUtilities.listToCSV(labels1, true), CollectionsUtilities.listToCSV(labels2, true));

		checkField("label.godrive", webUser1.getGoDrivePermission(), webUser2.getGoDrivePermission());

		String godriveAccessType1="";
		String godriveAccessType2="";

		// Any access type other than FULLACCESS, including an unknown one, is shown as limited. A
		// null access type would fail on equals.
		if(webUser1.getGoDriveAccessType().equals(GoDriveAccessType.FULLACCESS))
			godriveAccessType1 = this.getBundleString("label.fullAccess");
		else
			godriveAccessType1 = this.getBundleString("label.limited");

		if(webUser2.getGoDriveAccessType().equals(GoDriveAccessType.FULLACCESS))
			godriveAccessType2 = this.getBundleString("label.fullAccess");
		else
			godriveAccessType2 = this.getBundleString("label.limited");

		checkField("label.godriveAccess", godriveAccessType1, godriveAccessType2);
		checkField("label.godriveSpaceLimited", webUser1.isUserGoDriveDiskSpaceLimited(), webUser2.isUserGoDriveDiskSpaceLimited());

		// The disk quota is shown as the number followed by a localized unit for K, M, G or T,
		// matched without regard to case. For example, 500 with "m" becomes "500 " plus the
		// megabytes label. Any other unit code leaves the bare number.
		String diskSize1 = String.valueOf(webUser1.getUserGoDriveDiskSpace());
		String diskSize2 = String.valueOf(webUser2.getUserGoDriveDiskSpace());

		if(webUser1.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("K"))
			diskSize1 += " " + this.getBundleString("label.kilobytes");
		else if(webUser1.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("M"))
			diskSize1 += " " + this.getBundleString("label.megabytes");
		else if(webUser1.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("G"))
			diskSize1 += " " + this.getBundleString("label.gigabytes");
		else if(webUser1.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("T"))
			diskSize1 += " " + this.getBundleString("label.terabytes");

		if(webUser2.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("K"))
			diskSize2 += " " + this.getBundleString("label.kilobytes");
		else if(webUser2.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("M"))
			diskSize2 += " " + this.getBundleString("label.megabytes");
		else if(webUser2.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("G"))
			diskSize2 += " " + this.getBundleString("label.gigabytes");
		else if(webUser2.getUserGoDriveDiskSpaceUnitCode().equalsIgnoreCase("T"))
			diskSize2 += " " + this.getBundleString("label.terabytes");

		checkField("label.godriveLimitAmount", diskSize1, diskSize2);
		checkField("label.godriveLinks", webUser1.getGoDriveLinkPermission(), webUser2.getGoDriveLinkPermission());
		checkField("label.secureFolders", webUser1.getSecureFolderPermission(), webUser2.getSecureFolderPermission());
		checkField("label.secureForms", webUser1.getSecureFormPermission(), webUser2.getSecureFormPermission());

		// Secure mail permission is shown as true only when the stored value is exactly 1; every
		// other value shows as false.
		boolean secureMail1 = false;
		boolean secureMail2 = false;

		if(webUser1.getSecureMailPermissions() == 1) secureMail1 = true;
		if(webUser2.getSecureMailPermissions() == 1) secureMail2 = true;

		checkField("label.sendSecureMail", secureMail1, secureMail2);
		checkField("label.sendInvitations", webUser1.getInviteUserPermission(), webUser2.getInviteUserPermission());
		checkField("label.viewActivity", webUser1.getViewActivityPermission(), webUser2.getViewActivityPermission());


		// A session limit of -1 is shown as empty, so -1 against 5 is compared as "" against "5".
		String session1 = String.valueOf(webUser1.getMaxSessions());
		String session2 = String.valueOf(webUser2.getMaxSessions());
		if(session1.equals("-1")) session1="";
		if(session2.equals("-1")) session2="";
		checkField("label.maxSessions", session1, session2);

		// The two home directory trees are compared as a whole. A single fixed remark is added
		// when they differ, without listing which files changed.
		if(compareFileSystems()){
			result = new DifferenceResult(getBundleString("label.virtualFileSystem"), getBundleString("remark.virtualFileSystem"));
			compareResults.add(result);
		}

		// Secure forms are compared by name only, as CSV text.
		list1 = new ArrayList<String>(webUser1.getForms().size());
		list2 = new ArrayList<String>(webUser2.getForms().size());
		for(SecureFormVO secureForm: webUser1.getForms())
			list1.add(secureForm.getName());
		for(SecureFormVO secureForm: webUser2.getForms())
			list2.add(secureForm.getName());

		checkField("label.form", CollectionsUtilities.listToCSV(list1, true), CollectionsUtilities.listToCSV(list2, true));

		checkField("label.ipFilter", webUser1.isIpFilterEnabled(), webUser2.isIpFilterEnabled());

		// IP filter type "D" maps to deny and "A" to allow, without regard to case; any other code
		// leaves the text empty.
		String type1="";
		String type2="";
		if(webUser1.getIpFilterType().equalsIgnoreCase("D"))
			type1 = getBundleString("label.ipDeny");
		else if(webUser1.getIpFilterType().equalsIgnoreCase("A"))
			type1 = getBundleString("label.ipAllow");

		if(webUser2.getIpFilterType().equalsIgnoreCase("D"))
			type2 = getBundleString("label.ipDeny");
		else if(webUser2.getIpFilterType().equalsIgnoreCase("A"))
			type2 = getBundleString("label.ipAllow");

		checkField("label.filterType", type1, type2);

		// IP filter entries add at most one generic difference row. It is added when exactly one
		// list is null, when the sizes differ, or when any pair at the same position has different
		// values. Two null lists add nothing.
		List<CustomString> lista1 = webUser1.getIpFilterEntries();
		List<CustomString> lista2 = webUser2.getIpFilterEntries();

		if(lista1!=null && lista2!=null){
			if(lista1.size() != lista2.size()){
				result = new DifferenceResult(getBundleString("label.filterEntries"), getBundleString("remark.ipFilterEntries"));
				compareResults.add(result);
			}
			else{
				boolean found = false;
				// Both iterators advance in step and the loop stops at the first mismatch, so one
				// row is added even if several entries differ. The lists have equal sizes here, so
				// neither runs out before the other.
				for(Iterator<CustomString> i = lista1.iterator(),j = lista2.iterator() ; i.hasNext() && j.hasNext() && found == false;){
					CustomString ms1 = i.next();
					CustomString ms2 = j.next();
					if(!ms1.getValue().equals(ms2.getValue())){
						found = true;
						result = new DifferenceResult(getBundleString("label.filterEntries"), getBundleString("remark.ipFilterEntries"));
						compareResults.add(result);
					}
				}
			}
		}
		else{
			if(lista1==null && lista2!=null){
				result = new DifferenceResult(getBundleString("label.filterEntries"), getBundleString("remark.ipFilterEntries"));
				compareResults.add(result);
			}
			else{
				if(lista1!=null && lista2 ==null){
					result = new DifferenceResult(getBundleString("label.filterEntries"), getBundleString("remark.ipFilterEntries"));
					compareResults.add(result);
				}
			}
		}
		// A missing expiry date becomes "". Dates are formatted with the general locale, while
		// labels use the system log locale in getBundleString.
		String date1="";
		String date2="";
		if(webUser2.getAccountExpiresOn()!=null)
			date2 = UIFormatter.formatTimestampToDate(DPASettings.getCurrentSettings().getLocale(), webUser2.getAccountExpiresOn());
		if(webUser1.getAccountExpiresOn()!=null)
			date1 = UIFormatter.formatTimestampToDate(DPASettings.getCurrentSettings().getLocale(), webUser1.getAccountExpiresOn());
		checkField("label.expiresOn", date1, date2);

		// A limit time of 0 means no limit; any other value, not only 1, gives the "only allow
		// between" label.
		String val3 = "";
		String val4 = "";	
		if(webUser1.getLimitTime() == 0)
			val3 = getBundleString("label.noLimit");
		else
			val3 = getBundleString("label.onlyAllowBetween");

		if(webUser2.getLimitTime() == 0)
			val4 = getBundleString("label.noLimit");
		else
			val4 = getBundleString("label.onlyAllowBetween");

		// The boolean result of checkField is kept and decides below whether the second user's
		// time range is filled in.
		boolean check = checkField("label.limitTimeOfDay", val3, val4);
		// The time range row appears only when the first user's limit is exactly 1. The first side
		// is built as "start <to> end", for example "08:00 to 17:00" once the bundle word is
		// filled in.
		if(webUser1.getLimitTime() == 1){
			String start1 = webUser1.getDisplayLimitTimeStart();
			String val5 = start1+ " " + getBundleString("text.to") +" ";
			start1 = val5 + webUser1.getDisplayLimitTimeEnd();
			String start2 = "";
			// The second user's range is built only when checkField returned false for the limit
			// row; otherwise it is compared as "", so the first user's range is shown against
			// nothing.
			if(check == false){
				start2 = webUser2.getDisplayLimitTimeStart();
				val5 = start2+ " " + getBundleString("text.to") +" ";
				start2 = val5 + webUser2.getDisplayLimitTimeEnd();
			}
			checkField("label.timeOnlyAllowBetween", start1, start2);
		}

		String val1 = "";
		String val2 = "";	
		// Day-of-week limits use the same 0 means no limit rule. The day list row is compared only
		// when the first user's value is exactly 1, and unlike the time range it always uses both
		// users' day lists.
		if(webUser1.getLimitDays() == 0)
			val1 = getBundleString("label.noLimit");
		else
			val1 = getBundleString("label.onlyAllowOn");

		if(webUser2.getLimitDays() == 0)
			val2 = getBundleString("label.noLimit");
		else
			val2 = getBundleString("label.onlyAllowOn");

		checkField("label.limiteDayOfWeek", val1, val2);
		if(webUser1.getLimitDays() == 1){
			checkField("label.weekOnlyAllowBetween", webUser1.getDisplayLimitDaysOfWeek(), webUser2.getDisplayLimitDaysOfWeek());					
		}

		val1 = "";
		val2 = "";	
		// Inactive days map -1 to default, 0 to never and positive values to "disable after". Any
		// other negative value leaves the text empty.
		if(webUser1.getInactiveDays() == -1)
			val1 = getBundleString("label.default");
		else if(webUser1.getInactiveDays() == 0)
			val1 = getBundleString("label.never");
		else if(webUser1.getInactiveDays() > 0 )
			val1 = getBundleString("label.disableAfter");

		if(webUser2.getInactiveDays() == -1)
			val2 = getBundleString("label.default");
		else if(webUser2.getInactiveDays() == 0)
			val2 = getBundleString("label.never");
		else if(webUser2.getInactiveDays() > 0)
			val2 = getBundleString("label.disableAfter");

		// As with the time limit, the boolean from checkField chooses the form of the day row.
		// When it is false, both day counts are compared; otherwise the first user's count, for
		// example "90", is compared against "".
		check = checkField("label.dissableAccount", val1, val2);
		if(webUser1.getInactiveDays() > 0){
			if(check == false)
				checkField("label.inactiveDays", webUser1.getInactiveDays(), webUser2.getInactiveDays());
			else
				checkField("label.inactiveDays", String.valueOf(webUser1.getInactiveDays()), "");

		}

		checkField("label.as2Id", webUser1.getAs2Id(), webUser2.getAs2Id());

		checkField("label.as2signkeylocation", getAS2SignatureKeyLocationString(webUser1.getAs2SignatureKeyLocation()), getAS2SignatureKeyLocationString(webUser2.getAs2SignatureKeyLocation()));
		checkField("label.as2signkeyvault", getAS2SignatureKeyVaultString(webUser1.getAs2SignatureKeyLocation(), webUser1.getAs2SignatureKeyVaultName()), getAS2SignatureKeyVaultString(webUser2.getAs2SignatureKeyLocation(), webUser2.getAs2SignatureKeyVaultName()));
		checkField("label.as2signkeyname", webUser1.getAs2SignatureKeyName(), webUser2.getAs2SignatureKeyName());
		checkField("label.as2Certificate", webUser1.getAs2SignatureAlias(), webUser2.getAs2SignatureAlias());

		// Upload folder: null means default, an empty string means the home directory, and
		// anything else is shown as the path itself.
		String val7 = "";
		String val8 = "";
		if(webUser1.getAs2UploadDir() == null)
			val7 = getBundleString("label.default");
		else if(webUser1.getAs2UploadDir().equals(""))
			val7 = getBundleString("label.homeDir");
		else
			val7 = webUser1.getAs2UploadDir();

		if(webUser2.getAs2UploadDir() == null)
			val8 = getBundleString("label.default");
		else if(webUser2.getAs2UploadDir().equals(""))
			val8 = getBundleString("label.homeDir");
		else
			val8 = webUser2.getAs2UploadDir();

		checkField("label.as2UploadFolder", val7, val8);

		val1 = "";
		val2 = "";	
		// Each stored when-file-exists code is matched against the WhenFileExists codes; a code
		// that matches none of the five leaves the text empty.
		if(webUser1.getAs2WhenFileExist() == WhenFileExists.NOTSPECIFIED.getCode())
			val1 = getBundleString("label.default");
		else if(webUser1.getAs2WhenFileExist() == WhenFileExists.RENAME.getCode())
			val1 = getBundleString("label.rename");
		else if(webUser1.getAs2WhenFileExist() == WhenFileExists.OVERWRITE.getCode())
			val1 = getBundleString("label.overwrite");
		else if(webUser1.getAs2WhenFileExist() == WhenFileExists.APPEND.getCode())
			val1 = getBundleString("label.append");
		else if(webUser1.getAs2WhenFileExist() == WhenFileExists.ERROR.getCode())
			val1 = getBundleString("label.error");

		if(webUser2.getAs2WhenFileExist() == WhenFileExists.NOTSPECIFIED.getCode())
			val2 = getBundleString("label.default");
		else if(webUser2.getAs2WhenFileExist() == WhenFileExists.RENAME.getCode())
			val2 = getBundleString("label.rename");
		else if(webUser2.getAs2WhenFileExist() == WhenFileExists.OVERWRITE.getCode())
			val2 = getBundleString("label.overwrite");
		else if(webUser2.getAs2WhenFileExist() == WhenFileExists.APPEND.getCode())
			val2 = getBundleString("label.append");
		else if(webUser2.getAs2WhenFileExist() == WhenFileExists.ERROR.getCode())
			val2 = getBundleString("label.error");

		checkField("label.as2FileExists", val1, val2);

		// The three AS2 "require" flags share one mapping. An empty or null value gives the
		// default label, "1" gives true, and any other non-empty value (such as "0") keeps the
		// preset false label.
		val1=getBundleString("label.false");
		val2=getBundleString("label.false");

		if(!StringUtilities.isEmpty(webUser1.getAs2RequireEncryption())){
			if(webUser1.getAs2RequireEncryption().equalsIgnoreCase("1"))
				val1=getBundleString("label.true");
		}

		else
			val1=getBundleString("label.default");

		if(!StringUtilities.isEmpty(webUser2.getAs2RequireEncryption())){
			if(webUser2.getAs2RequireEncryption().equalsIgnoreCase("1"))
				val2=getBundleString("label.true");}
		else
			val2=getBundleString("label.default");

		checkField("label.as2RequireEncryption", val1, val2);

		val1=getBundleString("label.false");
		val2=getBundleString("label.false");

		if(!StringUtilities.isEmpty(webUser1.getAs2RequireSignature())){
			if(webUser1.getAs2RequireSignature().equalsIgnoreCase("1"))
				val1=getBundleString("label.true");
		}

		else
			val1=getBundleString("label.default");

		if(!StringUtilities.isEmpty(webUser2.getAs2RequireSignature())){
			if(webUser2.getAs2RequireSignature().equalsIgnoreCase("1"))
				val2=getBundleString("label.true");}
		else
			val2=getBundleString("label.default");

		checkField("label.as2RequireSignature", val1, val2);

		val1=getBundleString("label.false");
		val2=getBundleString("label.false");

		if(!StringUtilities.isEmpty(webUser1.getAs2RequireAuthentication())){
			if(webUser1.getAs2RequireAuthentication().equalsIgnoreCase("1"))
				val1=getBundleString("label.true");
		}

		else
			val1=getBundleString("label.default");

		if(!StringUtilities.isEmpty(webUser2.getAs2RequireAuthentication())){
			if(webUser2.getAs2RequireAuthentication().equalsIgnoreCase("1"))
				val2=getBundleString("label.true");}
		else
			val2=getBundleString("label.default");

		checkField("label.as2RequireAuthentication", val1, val2);

		// MDN approval: null or "" gives default, "0" gives manual and "1" gives automatic. Any
		// other value leaves the text empty.
		val1 = "";
		val2 = "";	
		if(webUser1.getAs2MdnApprovalAutomatic() != null) {
			if(webUser1.getAs2MdnApprovalAutomatic().equalsIgnoreCase(""))
				val1 = getBundleString("label.default");
			else if(webUser1.getAs2MdnApprovalAutomatic().equalsIgnoreCase("0"))
				val1 = getBundleString("label.manual");
			else if(webUser1.getAs2MdnApprovalAutomatic().equalsIgnoreCase("1"))
				val1 = getBundleString("label.automatic");
		}
		else
			val1 = getBundleString("label.default");

		if(webUser2.getAs2MdnApprovalAutomatic() != null) {
			if(webUser2.getAs2MdnApprovalAutomatic().equalsIgnoreCase(""))
				val2 = getBundleString("label.default");
			else if(webUser2.getAs2MdnApprovalAutomatic().equalsIgnoreCase("0"))
				val2 = getBundleString("label.manual");
			else if(webUser2.getAs2MdnApprovalAutomatic().equalsIgnoreCase("1"))
				val2 = getBundleString("label.automatic");
		}
		else
			val2 = getBundleString("label.default");

		checkField("label.as2MDNApproval", val1, val2);

		checkField("label.as2MDNSignatureAlgorithmFormat", this.getMDNSignatureAlgorithmFormatString(webUser1.getAs2MDNSignatureAlgorithmFormatCode()), this.getMDNSignatureAlgorithmFormatString(webUser2.getAs2MDNSignatureAlgorithmFormatCode()));

		// Decryption key: a null location means the AS2 default certificate, with the key location
		// row left null and the vault row set to the raw vault name. A non-null location switches
		// to "other".
		String decryptionCert1 = getBundleString("option.as2Default");
		String decryptionCert2 = getBundleString("option.as2Default");
		
		String decryptionKeyLocation1 = null;
		String decryptionKeyLocation2 = null;
		
		String decryptionKeyVault1 = webUser1.getAs2DecryptionKeyVaultName();
		String decryptionKeyVault2 = webUser2.getAs2DecryptionKeyVaultName();

		// A vault location with no vault name shows the default-vault label. A file location keeps
		// the raw vault name, which may be null, and a location that is neither vault nor file
		// keeps a null location row.
		if(webUser1.getAs2DecryptionKeyLocation() != null) {
			decryptionCert1 = getBundleString("option.as2Other");
			if(KeyLocation.KEY_VAULT.equals(webUser1.getAs2DecryptionKeyLocation())) {
				decryptionKeyLocation1 = getBundleString("option.as2Certlocation.vault");
				if(webUser1.getAs2DecryptionKeyVaultName() == null) {
					decryptionKeyVault1 = getBundleString("option.as2Certlocation.defaultVault");
				}
			}
			else if(KeyLocation.FILE.equals(webUser1.getAs2DecryptionKeyLocation())) {
				decryptionKeyLocation1 = getBundleString("option.as2CertLocation.file");

			}
		}
		if(webUser2.getAs2DecryptionKeyLocation() != null) {
			decryptionCert2 = getBundleString("option.as2Other");
			if(KeyLocation.KEY_VAULT.equals(webUser2.getAs2DecryptionKeyLocation())) {
				decryptionKeyLocation2 = getBundleString("option.as2Certlocation.vault");
				if(webUser2.getAs2DecryptionKeyVaultName() == null) {
					decryptionKeyVault2 = getBundleString("option.as2Certlocation.defaultVault");
				}
			}
			else if(KeyLocation.FILE.equals(webUser2.getAs2DecryptionKeyLocation())) {
				decryptionKeyLocation2 = getBundleString("option.as2CertLocation.file");

			}
		}
		// The three derived values are compared together with the key name and alias. The password
		// is passed to the four-argument checkField with the "remark.passwordChanged" key.
		checkField("label.as2MessageDecryptionCertificate", decryptionCert1, decryptionCert2);
		checkField("label.as2MessageDecryptionKeyLocation", decryptionKeyLocation1, decryptionKeyLocation2);
		checkField("label.as2MessageDecryptionKeyVault", decryptionKeyVault1, decryptionKeyVault2);
		checkField("label.as2MessageDecryptionKeyName", webUser1.getAs2DecryptionKeyName(), webUser2.getAs2DecryptionKeyName());
		checkField("label.as2MessageDecryptionAlias", webUser1.getAs2DecryptionCertificateAlias(), webUser2.getAs2DecryptionCertificateAlias());
		checkField("label.as2MessageDecryptionKeyPassword", webUser1.getAs2DecryptionKeyPassword(), webUser2.getAs2DecryptionKeyPassword(), "remark.passwordChanged");

		// The MDN signature key is mapped by the same rules as the decryption key above, using the
		// MDN signature getters.
		String signatureCert1 = getBundleString("option.as2Default");
		String signatureCert2 = getBundleString("option.as2Default");
		
		String signatureKeyLocation1 = null;
		String signatureKeyLocation2 = null;
		
		String signatureKeyVault1 = webUser1.getAs2MdnSignatureKeyVaultName();
		String signatureKeyVault2 = webUser2.getAs2MdnSignatureKeyVaultName();
		
		if(webUser1.getAs2MdnSignatureKeyLocation() != null) {
			signatureCert1 = getBundleString("option.as2Other");
			if(KeyLocation.KEY_VAULT.equals(webUser1.getAs2MdnSignatureKeyLocation())) {
				signatureKeyLocation1 = getBundleString("option.as2Certlocation.vault");
				if(webUser1.getAs2MdnSignatureKeyVaultName() == null) {
					signatureKeyVault1 = getBundleString("option.as2Certlocation.defaultVault");
				}
			}
			else if(KeyLocation.FILE.equals(webUser1.getAs2MdnSignatureKeyLocation())) {
				signatureKeyLocation1 = getBundleString("option.as2CertLocation.file");

			}
		}
		if(webUser2.getAs2MdnSignatureKeyLocation() != null) {
			signatureCert2 = getBundleString("option.as2Other");
			if(KeyLocation.KEY_VAULT.equals(webUser2.getAs2MdnSignatureKeyLocation())) {
				signatureKeyLocation2 = getBundleString("option.as2Certlocation.vault");
				if(webUser2.getAs2MdnSignatureKeyVaultName() == null) {
					signatureKeyVault2 = getBundleString("option.as2Certlocation.defaultVault");
				}
			}
			else if(KeyLocation.FILE.equals(webUser2.getAs2MdnSignatureKeyLocation())) {
				signatureKeyLocation2 = getBundleString("option.as2CertLocation.file");

			}
		}
		checkField("label.as2MdnSignatureCertificate", signatureCert1, signatureCert2);
		checkField("label.as2MdnSignatureKeyLocation", signatureKeyLocation1, signatureKeyLocation2);
		checkField("label.as2MdnSignatureKeyVault", signatureKeyVault1, signatureKeyVault2);
		checkField("label.as2MdnSignatureKeyName", webUser1.getAs2MdnSignatureKeyName(), webUser2.getAs2MdnSignatureKeyName());
		checkField("label.as2MdnSignatureAlias", webUser1.getAs2MdnSignatureCertificateAlias(), webUser2.getAs2MdnSignatureCertificateAlias());
		checkField("label.as2MdnSignatureKeyPassword", webUser1.getAs2MdnSignatureKeyPassword(), webUser2.getAs2MdnSignatureKeyPassword(), "remark.passwordChanged");


		checkField("label.restrictToSharedAddressBooks", webUser1.isRestrictToSharedAddressBook(), webUser2.isRestrictToSharedAddressBook());
		checkField("label.personalAddressBook", webUser1.isAllowPersonalAddressBook(), webUser2.isAllowPersonalAddressBook());

		// Address books are compared by name only, as CSV text, just like groups and forms.
		list1 = new ArrayList<String>(webUser1.getAddressBooks().size());
		list2 = new ArrayList<String>(webUser2.getAddressBooks().size());
		for(AddressBookVO addressBookV0: webUser1.getAddressBooks())
			list1.add(addressBookV0.getName());
		for(AddressBookVO addressBookV0: webUser2.getAddressBooks())
			list2.add(addressBookV0.getName());

		checkField("label.addressbooks", CollectionsUtilities.listToCSV(list1, true), CollectionsUtilities.listToCSV(list2, true));

		checkField("label.as4PartnerId", webUser1.getAs4PartnerId(), webUser2.getAs4PartnerId());
		
		checkField("label.authenticationAlias", webUser1.getAuthenticationAlias(), webUser2.getAuthenticationAlias());
		
		// This is the same list object held in the inherited field, so later helper calls that
		// reassign compareResults do not affect a list already returned.
		return compareResults;
	}

	// Compares both home directory trees by their sorted XML encoding
	private boolean compareFileSystems() throws EncodingException{

		// Both home directories must be non-null and have a non-null children list at the top
		// level. Deeper levels with null children are skipped by sortChildren.
		VirtualFileVO root1 = webUser1.getHomeDirectory();
		VirtualFileVO root2 = webUser2.getHomeDirectory();

		// Children are sorted recursively in natural order before encoding, so two trees that hold
		// the same entries in a different order give the same XML.
		sortChildren(root1.getChildren());
		sortChildren(root2.getChildren());

		Writer writer1=null;
		Writer writer2=null;

		boolean ret=false;

		// Each tree is encoded to an in-memory string with a fresh encoder built from the default
		// bean config. The method returns true when the two XML strings differ and false when they
		// are equal.
		writer1 = new StringWriter();
		writer2 = new StringWriter();

		VirtualFileVOCodec vcodec1 = new VirtualFileVOCodec(root1);
		XMLBeanEncoder encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
		encoder.encode(vcodec1, writer1);
		String xml1=writer1.toString();

		VirtualFileVOCodec vcodec2 = new VirtualFileVOCodec(root2);
		encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
		encoder.encode(vcodec2, writer2);
		String xml2=writer2.toString();

		ret=!xml1.equals(xml2);
		// StringWriter holds no outside resource, so an IOException from closing is ignored and
		// does not change the result.
		try{
			writer1.close();
			writer2.close();}
		catch(IOException e){}
		return ret;
	}

	/**
	 * Sorts each level with Collections.sort, which needs VirtualFileVO to be Comparable. It then
	 * recurses into every child that has a non-null children list.
	 */
	private void sortChildren(List<VirtualFileVO> listFiles) {

		Collections.sort(listFiles);
		for(VirtualFileVO file: listFiles){
			if(file.getChildren() !=null)
				sortChildren(file.getChildren());
		}
	}

	/**
	 * FILE and KEY_VAULT map to their option labels; null or any other location gives "".
	 */
	private String getCertificateKeyLocationString(KeyLocation location){
		String certificateKeyLocation="";
		if(location==KeyLocation.FILE)
			certificateKeyLocation=getBundleString("option.certlocation.file");
		if(location==KeyLocation.KEY_VAULT)
			certificateKeyLocation=getBundleString("option.certlocation.vault");

		return certificateKeyLocation;
	}

	/**
	 * Returns the vault name as given, or the default-vault label when it is null or empty. The
	 * location argument does not affect the result.
	 */
	private String getCertificateKeyVaultString(KeyLocation location, String vaultName){
		String certificateKeyVault = vaultName;

		if(StringUtilities.isEmpty(vaultName))
			certificateKeyVault = getBundleString("label.certkeyvault.default");

		return certificateKeyVault;
	}

	/**
	 * "P", "C" and "E" map to password, certificate and either, without regard to case. Every
	 * other code, including "", falls through to "both"; a null code would fail on
	 * equalsIgnoreCase.
	 */
	private String getAuthenticationTypeString(String authenticationTypeString){
		String result = "";

		if(authenticationTypeString.equalsIgnoreCase("P"))
			result=getBundleString("label.password");
		else if(authenticationTypeString.equalsIgnoreCase("C"))
			result=getBundleString("label.certificate");
		else if(authenticationTypeString.equalsIgnoreCase("E"))
			result=getBundleString("label.either");
		else
			result=getBundleString("label.both");

		return result;
	}

	/**
	 * The SFTP variant uses "K" for public key and "bothKey" as the fallback, following the same
	 * fall-through rule as getAuthenticationTypeString.
	 */
	private String getAuthenticationTypeSFTPSTring(String authenticationTypeString){

		String result = "";

		if(authenticationTypeString.equalsIgnoreCase("P"))
			result=getBundleString("label.password");
		else if(authenticationTypeString.equalsIgnoreCase("K"))
			result=getBundleString("label.publicKey");
		else if(authenticationTypeString.equalsIgnoreCase("E"))
			result=getBundleString("label.either");
		else
			result=getBundleString("label.bothKey");

		return result;
	}    

	/**
	 * An empty or null code gives "". Otherwise the code is matched without regard to case against
	 * the RADIUS, TOTP and GOTP codes, and a code that matches none of them also gives "".
	 */
	private String getTwoFactorAuthTypeString(String twoFactorTypeCode){

		String result = "";
		if(StringUtilities.isEmpty(twoFactorTypeCode) == false) {

			if(twoFactorTypeCode.equalsIgnoreCase(TwoFactorAuthType.RADIUS.getCode()))
				result=getBundleString("label.https.twoFactorRadius");
			else if (twoFactorTypeCode.equalsIgnoreCase(TwoFactorAuthType.TOTP.getCode()))
				result=getBundleString("label.https.twoFactorTOTP");
			else if (twoFactorTypeCode.equalsIgnoreCase(TwoFactorAuthType.GOTP.getCode()))
				result=getBundleString("label.https.twoFactorGOTP");
		}
		return result;
	}
	/**
	 * Empty or null gives the default label. Codes matching rfc3851 or rfc5751 give their labels,
	 * and any other code gives "".
	 */
	private String getMDNSignatureAlgorithmFormatString(String as2MDNSignatureAlgoritmFormatCode){

		String result = "";
		if(StringUtilities.isEmpty(as2MDNSignatureAlgoritmFormatCode))
			result = getBundleString("label.default");
		else {
			if(as2MDNSignatureAlgoritmFormatCode.equalsIgnoreCase(SignatureAlgorithmFormat.rfc3851.getCode()))
				result=getBundleString("label.rfc3851");
			else if (as2MDNSignatureAlgoritmFormatCode.equalsIgnoreCase(SignatureAlgorithmFormat.rfc5751.getCode()))
				result=getBundleString("label.rfc5751");
		}
		return result;
	}

	/**
	 * The AS2 signature key location is mapped like the certificate location, but with its own
	 * option labels.
	 */
	private String getAS2SignatureKeyLocationString(KeyLocation location){
		String as2SignatureKeyLocation="";
		if(location==KeyLocation.FILE)
			as2SignatureKeyLocation=getBundleString("option.as2signkeylocation.file");
		if(location==KeyLocation.KEY_VAULT)
			as2SignatureKeyLocation=getBundleString("option.as2signkeylocation.vault");

		return as2SignatureKeyLocation;
	}

	/**
	 * Returns the vault name, or the AS2 default-vault label when it is null or empty. The
	 * location is not consulted.
	 */
	private String getAS2SignatureKeyVaultString(KeyLocation location, String vaultName){
		String as2SignatureKeyVault = vaultName;

		if(StringUtilities.isEmpty(vaultName))
			as2SignatureKeyVault = getBundleString("label.as2signkeyvault.default");

		return as2SignatureKeyVault;
	}

	/**
	 * Loads, on every call, the bundle named after this class's fully qualified name for the
	 * system log locale. A missing key makes ResourceBundle.getString throw
	 * MissingResourceException instead of returning a fallback.
	 */
	@Override
	public String getBundleString(String key) {

		StringBuilder sb = new StringBuilder();

		sb.append("com.evtenia.ga.core.comparator.WebUserComparator");

		ResourceBundle bundle = ResourceBundle.getBundle(sb.toString(), DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}

	/**
	 * Replaces compareResults with a new one-entry list that reports a password reset, so any
	 * earlier entries on the old list are no longer referenced by this instance. The stored users
	 * are not read.
	 */
	public List<DifferenceResult> resetCredintials() {

		compareResults = new ArrayList<DifferenceResult>(1);
		result = new DifferenceResult(getBundleString("label.password"), getBundleString("remark.passwordReset"));
		compareResults.add(result);

		return compareResults;
	}

	/**
	 * Same pattern as resetCredintials: a new one-entry list reporting that the TOTP secret was
	 * removed.
	 */
	public List<DifferenceResult> removeTOTPSecret() {
		compareResults = new ArrayList<DifferenceResult>(1);
		result = new DifferenceResult(getBundleString("label.https.twoFactorTOTPSecret"), getBundleString("remark.twoFactorTOTPSecretRemoved"));		
		compareResults.add(result);

		return compareResults;
	}

	/**
	 * A new one-entry list reporting that the secure mail license was removed.
	 */
	public List<DifferenceResult> removeSecureMailLicense(){
		compareResults = new ArrayList<DifferenceResult>(1);
		result = new DifferenceResult(getBundleString("label.license"), getBundleString("remark.secureMailLicenseRemoved"));		
		compareResults.add(result);

		return compareResults;
	}

	/**
	 * The file name fills the first placeholder of the bundle pattern through MessageFormat; the
	 * result replaces compareResults with a single SSH key entry.
	 */
	public List<DifferenceResult> addSSHKey(String fileName) {
		compareResults = new ArrayList<DifferenceResult>(1);
		String msg = MessageFormat.format(getBundleString("remark.sshKeyAdded"),fileName);
		result = new DifferenceResult(getBundleString("label.sshKey"), msg);		
		compareResults.add(result);
		return compareResults;
	}

	/**
	 * Mirrors addSSHKey with the "removed" pattern, again replacing the list with one entry.
	 */
	public List<DifferenceResult> removeSSHKey(String fileName) {

		compareResults = new ArrayList<DifferenceResult>(1);
		String msg = MessageFormat.format(getBundleString("remark.sshKeyRemoved"), fileName);
		result = new DifferenceResult(getBundleString("label.sshKey"), msg);		
		compareResults.add(result);
		return compareResults;

	}

	/**
	 * The operator name fills the placeholder of the approval remark, and the list is replaced
	 * with that single entry.
	 */
	public List<DifferenceResult> webUserApproved(String opName){

		compareResults = new ArrayList<DifferenceResult>(1);
		String msg = MessageFormat.format(getBundleString("remark.webUserApproved"), opName);
		result = new DifferenceResult(getBundleString("label.webUserApproved"), msg);
		compareResults.add(result);

		return compareResults;
	}

	/**
	 * Passes fixed values false and true for the enabled row without reading either user. Unlike
	 * the helpers above, it does not reset compareResults, so whatever is already on the list is
	 * kept.
	 */
	public List<DifferenceResult> webUserDisabled(){
		checkField("label.enabled", false,  true);

		return compareResults;
	}

	/**
	 * Returns the result of checkField for the mobile row; compare ignores it.
	 */
	private boolean compareMobilePhone() {
		return checkField("label.mobile.phone", getMobilePhoneWithCountryCode(webUser1), getMobilePhoneWithCountryCode(webUser2));
	}

	/**
	 * Joins the country name and number with a space, treating null as "", then trims. For
	 * example, a null country with "5551234" gives "5551234", and both null give "".
	 */
	private String getMobilePhoneWithCountryCode(WebUserVO webUser) {
		StringBuilder sb = new StringBuilder();
		sb.append(getNullAsEmptyString(webUser.getSmsCountryName()));
		sb.append(" ");
		sb.append(getNullAsEmptyString(webUser.getMobilePhone()));
		return sb.toString().trim();
	}

	/**
	 * Keeps, in enum declaration order, each validation type whose protocol equals the given name
	 * exactly and that UserSANDNValidationType.check accepts for the code. Each kept type becomes
	 * its system label.
	 */
	private List<String> getSelectedSanDnValidations(String protocol, int sanDnValidationCode) {

		List<String> validations = new ArrayList<String>();

		for(UserSANDNValidationType t: UserSANDNValidationType.values())
			if(t.getProtocol().equals(protocol) && UserSANDNValidationType.check(sanDnValidationCode, t))
				validations.add(CommonAdminMessages.getSystemString(t.getLabel()));

		return validations;
	}

	/**
	 * Maps null to "" so that string building does not insert the text "null".
	 */
	private String getNullAsEmptyString(String string) {
		if(string == null) {
			return "";
		}
		return string;
	}
}
