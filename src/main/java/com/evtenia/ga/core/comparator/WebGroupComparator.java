/*
 * Compares a changed web group against its original and collects the differences as
 * DifferenceResult entries for display. compare walks the fields in a fixed order and passes each
 * pair to the inherited checkField under a resource key. Coded values are first turned into
 * localized text through getBundleString, so both sides are compared as readable labels. The home
 * directory trees are handled by compareFileSystems, which sorts both trees in place, encodes each
 * one to XML and compares the two strings. The list that compare returns is the inherited
 * compareResults.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.codec.VirtualFileVOCodec;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.ga.data.db.addressbook.AddressBookVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

/**
 * A class to compare differences between 2 web group settings.
 */
public class WebGroupComparator extends GenericComparator {
	/**
	 * webGroup1 holds the changed group and webGroup2 the original, and every check passes the
	 * changed value first.
	 */
	WebGroupVO webGroup1 = null;
	WebGroupVO webGroup2 = null;
	
	/**
	 * Creates a new WebGroupComparator instance.
	 * @param changed the changed web group
	 * @param original the original web group
	*/
	public WebGroupComparator(WebGroupVO changed, WebGroupVO original) {
		webGroup1 = changed;
		webGroup2 = original;
	}
	
	/**
	 * The implementation of compare method.
	 * @return A List of <code>DifferenceResult</code> containing differences between two 
	 * web groups.
	 */
	@Override
	public List<DifferenceResult> compare() throws EncodingException{
		List<String> permissionsList1,permissionsList2;

		// compare name
		checkField("label.name", webGroup1.getName(), webGroup2.getName());

		// compare domain
		checkField("label.domain", webGroup1.getDomain().getName(), webGroup2.getDomain().getName());

		// compare description
		checkField("label.description", webGroup1.getDescription(), webGroup2.getDescription());

		// compare protocols
		permissionsList1 = ServicePermission.decode(webGroup1.getServicePermissions());
		// Each decoded permission code becomes the bundle key "label.permission." plus the code,
		// so the protocol comparison works on translated names rather than raw codes.
		permissionsList2 = ServicePermission.decode(webGroup2.getServicePermissions());

		// convert the list again.
		List<String> list1 = new ArrayList<String>(permissionsList1.size());
		List<String> list2 = new ArrayList<String>(permissionsList2.size());

		for(String permission:permissionsList1){
			list1.add(getBundleString("label.permission." + permission));
		}

		for(String permission:permissionsList2){
			list2.add(getBundleString("label.permission." + permission));
		}

		// sort the list
		Collections.sort(list1);
		// Sorting the translated names means the same permissions in a different order give
		// identical CSV strings, so no difference is reported for order alone.
		Collections.sort(list2);
		
		checkField("label.protocols", CollectionsUtilities.listToCSV(list1, true),
				CollectionsUtilities.listToCSV(list2, true));

		// compare godrivePermission
		checkField("label.gdPermission", webGroup1.getGoDrivePermission(), webGroup2.getGoDrivePermission());
		// Codes are matched without regard to case. A code other than F or L leaves the empty
		// string, so two unrecognised codes compare as equal.
		String accessType1 ="";
		String accessType2 ="";

		// compare goDriveAccessType
		if(webGroup1.getGoDriveAccessTypeCode().equalsIgnoreCase("F")){
			accessType1 = getBundleString("label.full");
		}
		else if(webGroup1.getGoDriveAccessTypeCode().equalsIgnoreCase("L")){
			accessType1 = getBundleString("label.limited");
		}

		if(webGroup2.getGoDriveAccessTypeCode().equalsIgnoreCase("F")){
			accessType2 = getBundleString("label.full");
		}
		else if(webGroup2.getGoDriveAccessTypeCode().equalsIgnoreCase("L")){
			accessType2 = getBundleString("label.limited");
		}

		checkField("label.gdAccessType", accessType1, accessType2);

		// compare goDriveDiskQuotaOption
		String quotaLimit1 = "";
		String quotaLimit2 = "";

		// As with access type, only Y and N are translated, and any other code stays empty.
		if(webGroup1.getGoDriveDiskQuotaOptionCode().equalsIgnoreCase("Y")){
			quotaLimit1 = getBundleString("label.yes");
		}
		else if (webGroup1.getGoDriveDiskQuotaOptionCode().equalsIgnoreCase("N")){
			quotaLimit1 = getBundleString("label.no");
		}

		if(webGroup2.getGoDriveDiskQuotaOptionCode().equalsIgnoreCase("Y")){
			quotaLimit2 = getBundleString("label.yes");
		}
		else if (webGroup2.getGoDriveDiskQuotaOptionCode().equalsIgnoreCase("N")){
			quotaLimit2 = getBundleString("label.no");
		}

		checkField("label.gdLimitDisk", quotaLimit1, quotaLimit2);

		// compare goDriveDiskSpace
		String unit1 = "";
		String unit2 = "";

		// The unit label is appended straight after the number. For example, 500 with unit code
		// "m" becomes "500" plus the megabytes label, while an unrecognised unit leaves just
		// "500".
		String space1 = String.valueOf(webGroup1.getGoDriveDiskSpace());
		String space2 = String.valueOf(webGroup2.getGoDriveDiskSpace());

		// get the actual unit
		if(webGroup1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("K")){
			space1 += getBundleString("label.kilobytes");
    	}
    	else if (webGroup1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("M")){
    		space1 += getBundleString("label.megabytes");
    	}
    	else if (webGroup1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("G")){
    		space1 += getBundleString("label.gigabytes");
    	}
    	else if (webGroup1.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("T")){
    		space1 += getBundleString("label.terabytes");
    	}

		if(webGroup2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("K")){
			space2 += getBundleString("label.kilobytes");
    	}
    	else if (webGroup2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("M")){
    		space2 += getBundleString("label.megabytes");
    	}
    	else if (webGroup2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("G")){
    		space2 += getBundleString("label.gigabytes");
    	}
    	else if (webGroup2.getGoDriveDiskSpaceUnitCode().equalsIgnoreCase("T")){
    		space2 += getBundleString("label.terabytes");
    	}

		checkField("label.gdDiskLimit", space1, space2);

		// compare link permission
		checkField("label.godriveLinks", webGroup1.getGoDriveLinkPermission(), webGroup2.getGoDriveLinkPermission());

		// compare secure folders
		checkField("label.secureFolders", webGroup1.getSecureFolderPermission(), webGroup2.getSecureFolderPermission());

		// compare secure forms
		checkField("label.secureForms", webGroup1.getSecureFormPermission(), webGroup2.getSecureFormPermission());

		// compare send secure mail
		boolean secureMail1 = false;
		boolean secureMail2 = false;

		// Only whether at least one secure mail permission is present is compared. Counts of 1 and
		// 3 both map to true, so that change is not reported.
		if(webGroup1.getSecureMailPermissions() >= 1){
			secureMail1 = true;
		}

		if(webGroup2.getSecureMailPermissions() >= 1){
			secureMail2 = true;
		}

		checkField("label.sendSecureMail", secureMail1, secureMail2);

		// compare invites
		checkField("label.sendInvites", webGroup1.getInviteUserPermission(), webGroup2.getInviteUserPermission());

		// compare change password
		checkField("label.changePassPermission", webGroup1.getChangePasswordPermission(), 
				webGroup2.getChangePasswordPermission());

		//compare view activity
		checkField("label.viewActivity", webGroup1.getViewActivityPermission(), webGroup2.getViewActivityPermission());

		// compare members
		if (StringUtilities.isEmpty(webGroup1.getLdapGroupDN())) {
			// Members are compared only when the changed group has no LDAP group DN, and the
			// original's DN is not checked. User names are joined in the order getUsers returns
			// them.
			String[] users1,users2;
			List<String> userlist1 = new ArrayList<String>(webGroup1.getUsers().size());
			List<String> userlist2 = new ArrayList<String>(webGroup2.getUsers().size());

			for (WebUserVO user : webGroup1.getUsers()) {
				userlist1.add(user.getName());
			}
			for (WebUserVO user : webGroup2.getUsers()) {
				userlist2.add(user.getName());
			}

			users1 = userlist1.toArray(new String[userlist1.size()]);
			users2 = userlist2.toArray(new String[userlist2.size()]);

			checkField("label.members", StringUtilities.stringArrayToCSV(users1),
					StringUtilities.stringArrayToCSV(users2));
		}

		// compare filesystems
		if (compareFileSystems()) {
			// A file system change is reported as one fixed remark rather than old and new values,
			// because the trees are compared as whole encodings. result and compareResults are
			// inherited fields.
			result = new DifferenceResult(getBundleString("label.virtualFileSystem"), getBundleString("remark.virtualFileSystem"));
			compareResults.add(result);
		}

		// compare forms
		List<String> forms1 = new ArrayList<String>(webGroup1.getForms().size());
		List<String> forms2 = new ArrayList<String>(webGroup2.getForms().size());
		for (SecureFormVO form : webGroup1.getForms()) {
			forms1.add(form.getName());
		}
		for (SecureFormVO form : webGroup2.getForms()) {
			forms2.add(form.getName());
		}
		checkField("label.form", CollectionsUtilities.listToCSV(forms1, true),
				CollectionsUtilities.listToCSV(forms2, true));

		//compare restrictToSharedAddressBook
		checkField("label.restrictToSharedAddressBooks", webGroup1.isRestrictToSharedAddressBook(), 
				webGroup2.isRestrictToSharedAddressBook());

		//compare personalAddressBook
		checkField("label.personalAddressBook", webGroup1.isAllowPersonalAddressBook(),
				webGroup2.isAllowPersonalAddressBook());

		//compare address books
		List<String> abs1 = new ArrayList<String>(webGroup1.getAddressBooks().size());
		List<String> abs2 = new ArrayList<String>(webGroup2.getAddressBooks().size());
		for (AddressBookVO addressbook : webGroup1.getAddressBooks()) {
			abs1.add(addressbook.getName());
		}
		for (AddressBookVO addressbook : webGroup2.getAddressBooks()) {
			abs2.add(addressbook.getName());
		}
		checkField("label.addressbooks", CollectionsUtilities.listToCSV(abs1, true),
				CollectionsUtilities.listToCSV(abs2, true));

		// This holds every entry added by checkField plus the file system remark, if there is one.
		return compareResults;
	}

	// compares the filesytem.
	private boolean compareFileSystems() throws EncodingException {
		// Returns true when the two home directory trees encode to different XML. Both home
		// directories and their top-level children lists must be non-null.
		VirtualFileVO f1, f2;
		f1 = webGroup1.getHomeDirectory();
		f2 = webGroup2.getHomeDirectory();
		// The alias is cleared on the changed group's own home directory object, which keeps it
		// out of that side's encoding. The caller's object stays changed after this.
		f1.setAlias(null);
		// Both trees are sorted in place so that child order cannot change the encoded text.
		sortChildren(f1.getChildren());
		sortChildren(f2.getChildren());
		byte[] bytes1 = null;
		byte[] bytes2 = null;
		VirtualFileVOCodec codec = null;
		XMLBeanEncoder encoder = null;
		Writer writer1 = new StringWriter();
		Writer writer2 = new StringWriter();
		boolean retVal = true;

		codec = new VirtualFileVOCodec(f1);
		// A new codec and encoder are built for each tree, and both use the default bean
		// configuration.
		encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
		encoder.encode(codec, writer1);
		String tmp1 = writer1.toString();

		codec = new VirtualFileVOCodec(f2);
		encoder = new XMLBeanEncoder(BeanConfig.getDefaultConfig());
		encoder.encode(codec, writer2);
		String tmp2 = writer2.toString();

		// The strings are compared exactly, so any difference in any encoded property of any node
		// counts as a change.
		retVal = !tmp1.equals(tmp2);

		// Only StringWriters are closed here, and the result has already been computed, so an
		// IOException is ignored without affecting it.
		try {
			writer1.close();
			writer2.close();
		}
		catch (IOException ex) {
			// do nothing.
		}

		return retVal;
	}

	/**
	 * Sorts each level by VirtualFileVO's natural ordering, then recurses into each node's
	 * non-null children. A null list is skipped below the top level, but the list passed in must
	 * not be null.
	 */
	private void sortChildren(List<VirtualFileVO> list) {
		Collections.sort(list);
		for (VirtualFileVO vo : list) {
			if (vo.getChildren() != null) {
				sortChildren(vo.getChildren());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.core.comparator.GenericComparator#getBundleString(java.lang.String)
	 */
	@Override
	public String getBundleString(String key) {
		// The bundle is looked up on every call using the system log locale, so labels follow
		// system settings. A missing key makes getString throw MissingResourceException.
		ResourceBundle rb=ResourceBundle.getBundle(
				"com.evtenia.ga.core.comparator.WebGroupComparator",
				DPASettings.getCurrentSettings().getSystemLogLocale());
		
		return rb.getString(key);
	}
}
