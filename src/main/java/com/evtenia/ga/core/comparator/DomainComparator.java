/*
 * Compares a new and an old domain, together with optional lists of their users, groups and key
 * vaults, passing label keys with new and old values to checkField and returning the inherited
 * compareResults list. Scalar settings are compared first, and some of them only when the new
 * domain enables them. Status is turned into localized text, and membership lists into
 * comma-separated name strings, before comparison. Labels come from a bundle named after this
 * class, in the system log locale of the current DPA settings.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.domain.DomainFolderVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

public class DomainComparator extends GenericComparator {
	private DomainVO newDomain = null;

	private DomainVO oldDomain = null;

	private List<UserVO> newDomainUsers = null;

	private List<UserVO> oldDomainUsers = null;

	private List<GroupVO> newDomainGroups = null;

	private List<GroupVO> oldDomainGroups = null;

	private List<KeyVaultVO> newDomainVaults = null;

	private List<KeyVaultVO> oldDomainVaults = null;

	/**
	 * Arguments are the new domain with its users, groups and vaults, then the old domain with its
	 * own; both domains must be non-null, while a null list skips that comparison.
	 */
	public DomainComparator(
			DomainVO newDomain, 
			List<UserVO> newDomainUsers, 
			List<GroupVO> newDomainGroups, List<KeyVaultVO> newDomainVaults, DomainVO oldDomain,
			List<UserVO> oldDomainUsers,
			List<GroupVO> oldDomainGroups, List<KeyVaultVO> oldDomainVaults) {
		super();

		this.newDomain = newDomain;
		this.newDomainUsers = newDomainUsers;
		this.newDomainGroups = newDomainGroups;
		this.newDomainVaults = newDomainVaults;
		
		this.oldDomain = oldDomain;
		this.oldDomainUsers = oldDomainUsers;
		this.oldDomainGroups = oldDomainGroups;
		this.oldDomainVaults = oldDomainVaults;
	}

	@Override
	public List<DifferenceResult> compare() {
		checkField("label.name", newDomain.getName(), oldDomain.getName());
		checkField("label.description", newDomain.getDescription(), oldDomain
				.getDescription());
		checkField("label.projects", newDomain.getProjectsDirectorySetting(),
				oldDomain.getProjectsDirectorySetting());
		checkField("label.workspace", newDomain.getWorkspaceDirectorySetting(),
				oldDomain.getWorkspaceDirectorySetting());
		checkField("label.webdocs", newDomain.getWebDocsSetting(), oldDomain
				.getWebDocsSetting());
		checkField("label.expireWebDocsFiles", newDomain.isExpireWebDocsFiles(), oldDomain.isExpireWebDocsFiles());
		// The expiry day count is compared only while the new domain has expiry switched on, so a
		// day change on a domain that is turning expiry off is not checked.
		if (newDomain.isExpireWebDocsFiles()) {
			checkField("label.expireWebDocsFilesAfterDays", newDomain.getExpireWebDocsFilesAfterDays(), oldDomain.getExpireWebDocsFilesAfterDays());
		}
		checkField("label.allowNativeCmd", newDomain
				.isAllowExecuteNativeCommand(), oldDomain
				.isAllowExecuteNativeCommand());
		
		checkField("label.siteUrl", newDomain.getSiteUrl(), oldDomain
                .getSiteUrl());
		checkField("label.allowFileBasedKeys", newDomain.isFileBasedKeysAllowed(), oldDomain.isFileBasedKeysAllowed());
		
		// Status becomes localized active or inactive text, so both sides are compared as display
		// strings rather than booleans.
		String newStatusString;
		if (newDomain.isEnabled()) {
		    newStatusString = this.getBundleString("label.status.active");
		} else {
		    newStatusString = this.getBundleString("label.status.inactive");
		}
		
		String oldStatusString;
		if (oldDomain.isEnabled()) {
		    oldStatusString = this.getBundleString("label.status.active");
		} else {
		    oldStatusString = this.getBundleString("label.status.inactive");
		}
				
		checkField("label.status", newStatusString, oldStatusString);
		checkField("label.restrictFolders", newDomain.isRestrictFolders(), oldDomain.isRestrictFolders());
		// Folder paths are compared only when the new domain restricts folders; paths keep the
		// order returned by getFolders, and both domains' folder lists must be non-null.
		if (newDomain.isRestrictFolders()) {
			List<String> paths = new ArrayList<String>(newDomain.getFolders().size());
			for (DomainFolderVO folder : newDomain.getFolders()) {
				paths.add(folder.getPath());
			}
			List<String> oldPaths = new ArrayList<String>(oldDomain.getFolders().size());
			for (DomainFolderVO folder : oldDomain.getFolders()) {
				oldPaths.add(folder.getPath());
			}
			checkField("label.allowedFolders", CollectionsUtilities.listToCSV(paths, true),
			        CollectionsUtilities.listToCSV(oldPaths, true));
		}
		
		// Users are compared only when both lists are given; if either is null, nothing is checked
		// for users.
		if ((newDomainUsers != null) && (oldDomainUsers != null)) {
			List<String> newNames = new ArrayList<String>(newDomainUsers.size());
			for (UserVO user : newDomainUsers) {
				newNames.add(user.getName());
			}			
			List<String> oldNames = new ArrayList<String>(oldDomainUsers.size());
			for (UserVO user : oldDomainUsers) {
				oldNames.add(user.getName());
			}
			// Sorting makes the comparison independent of order: new [bob, amy] and old [amy, bob]
			// both become [amy, bob] and give identical CSV strings.
			Collections.sort(newNames);
			Collections.sort(oldNames);
            checkField("label.users", CollectionsUtilities.listToCSV(newNames, true),
                    CollectionsUtilities.listToCSV(oldNames, true));
		}
		
		// Groups follow the same pattern as users: both lists are required, and the names are
		// sorted before conversion.
		if ((newDomainGroups != null) && (oldDomainGroups != null)) {
			List<String> newNames = new ArrayList<String>(newDomainGroups.size());
			for (GroupVO group : newDomainGroups) {
				newNames.add(group.getName());
			}			
			List<String> oldNames = new ArrayList<String>(oldDomainGroups.size());
			for (GroupVO group : oldDomainGroups) {
				oldNames.add(group.getName());
			}
			Collections.sort(newNames);
			Collections.sort(oldNames);
            checkField("label.groups", CollectionsUtilities.listToCSV(newNames, true),
                    CollectionsUtilities.listToCSV(oldNames, true));
		}

		// Vaults repeat the same null check and name sorting.
		if ((newDomainVaults != null) && (oldDomainVaults != null)) {
			List<String> newNames = new ArrayList<String>(newDomainVaults.size());
			for (KeyVaultVO vault: newDomainVaults) {
				newNames.add(vault.getName());
			}			
			List<String> oldNames = new ArrayList<String>(oldDomainVaults.size());
			for (KeyVaultVO vault : oldDomainVaults) {
				oldNames.add(vault.getName());
			}
			Collections.sort(newNames);
			Collections.sort(oldNames);
            checkField("label.vaults", CollectionsUtilities.listToCSV(newNames, true),
                    CollectionsUtilities.listToCSV(oldNames, true));
		}

		return compareResults;
	}

	/**
	 * Returns a bundle string obtained from the resources
	 * associated to this class
	 * 
	 * @return String
	 */
	@Override
	public String getBundleString(String key) {
		// A missing key, such as either status label used in compare, makes getString throw
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(
				DomainComparator.class.getName(), DPASettings.getCurrentSettings().getSystemLogLocale());

		return bundle.getString(key);
	}

}
