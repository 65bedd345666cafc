/*
 * Backs a modal dialog that creates or edits a shareable link to a GoDrive file or folder. The
 * creation constructor builds the role options, fills a new LinkVO with settings from
 * GoDriveSettings, inserts it right away and wraps it in a LinkUI. The edit constructor takes an
 * existing LinkUI and rebinds its assigned role to one of the locally built role objects. Editing
 * runs enterEditMode, then applySettings or cancelSettings, because enterEditMode takes the
 * snapshot that cancelSettings restores. getDescription builds a localized summary from the
 * password, expiry days and role, and reuses the last summary while validation errors stand.
 */
package com.evtenia.ga.ui.wc.godrive.includes;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.security.PasswordGenerator;
import com.evtenia.dpa.security.WebUserPasswordPolicy;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveRoleCache;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.ProtectionLevel;
import com.evtenia.ga.core.links.LinkSettings;
import com.evtenia.ga.core.links.LinkType;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.godrive.GoDriveItemUI;
import com.evtenia.ga.ui.core.links.LinkUI;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.joda.time.DateTime;
import org.primefaces.event.CloseEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 ************************************************************************************************
 * Link Modal form
 *
 ************************************************************************************************
 */

public class CreateLinkModalForm {
	
	private Logger LOGGER = LoggerFactory.getLogger(CreateLinkModalForm.class);
	/**
	 * Base name of the resource bundle read by getBundleString and also passed to each LinkUI
	 * built here.
	 */
	private static String BUNDLE = "com.evtenia.ga.webclient.godrive.includes.CreateLinkModal";
	
	private GoDriveItemUI selectedItem = null;
	private LinkUI linkUI = null;
	private String closeEvent = null;
	
	private boolean editMode = false;
	
	private List<GoDriveRoleVO> assignedRoleOptions = null;
	
	/**
	 * Snapshot fields: enterEditMode fills the settings, days and enabled flag, and cancelSettings
	 * puts them back; the creation time is set only on the creation path and is the base for every
	 * expiry date.
	 */
	private LinkSettings originalSettings = null;
	private DateTime originalCreationTime = null;
	private String originalExpiresAfterDays = null;
	private boolean originalExpiresAfterEnabled = false;
	
	// settings taken from the GoDrive configuration
	private boolean passwordRequired = false;
	private boolean passwordRendered = true;
	/**
	 * The 1 to 999 defaults are replaced only when the configuration enforces a range and supplies
	 * a tighter bound.
	 */
	private boolean expireAfterEnforcedRange = false;
	private int enforcedRangeMin = 1;
	private int enforcedRangeMax = 999;
	private boolean expireAfterEnabled = false;
	private String currentDescription = null;
	/**
	 * Set by validateSettings; while true, getDescription returns the cached text instead of
	 * rebuilding it.
	 */
	private boolean hasErrors = false;
	
	/**
	 * Held as text and parsed with Integer.parseInt or Integer.valueOf, so a non-numeric value
	 * throws NumberFormatException in constructLinkSettings, getDescription or applySettings.
	 */
	public String expiresAfterDays = null;
	
	/**
	 * Only the creation constructor sets this; the close callback clears it.
	 */
	public boolean growlRendered = false;	// true ==> growl will be rendered
	
	/**
	 * Constructor for Creating a link
	 * 
	 * @param selectedItem
	 */
	public CreateLinkModalForm(GoDriveItemUI selectedItem, String closeEvent) {
		this.selectedItem = selectedItem;
		this.closeEvent = closeEvent;
		
		growlRendered = true;
		
		// Order matters: constructLinkSettings reads assignedRoleOptions.get(0), so the options
		// must exist before the link is built.
		constructAssignedRoleOptions();
		constructLinkUI();
	}
	
	/**
	 * Constructor for editing an existing link
	 * 
	 * @param linkUI
	 * @param selectedItem
	 */
	public CreateLinkModalForm(LinkUI linkUI, GoDriveItemUI selectedItem, String closeEvent) {
		this.selectedItem = selectedItem;
		this.linkUI = linkUI;
		this.closeEvent = closeEvent;
		// The edit path reads only the password-required flag, so passwordRendered stays true, the
		// range keeps its 1 to 999 defaults and expiresAfterDays stays null.
		this.passwordRequired = GoDriveSettings.getInstance().isLinkPasswordProtectedOnly();
		
		constructAssignedRoleOptions();
		// After this, the role in the link settings is the same object as the matching entry in
		// assignedRoleOptions.
		updateAssignedRole();
	}
	
	/**
	 * Construct and store a new Link VO
	 */
	private void constructLinkUI() {
		// The new link is typed GODRIVE, references the item id as a string and records the
		// current user as creator.
		LinkVO link = new LinkVO();
		link.setType(LinkType.GODRIVE);
		link.setReferenceId(String.valueOf(selectedItem.getItemId()));
		link.setCreatedById(WebClientUIUtilities.getCurrentUser().getId());
		link.setCreatedBy(WebClientUIUtilities.getCurrentUser().getName());
		// Settings are filled before the insert, so the stored link carries the generated
		// password, expiry and role.
		constructLinkSettings(link);
		
		try {
			// If the insert throws DAOException, linkUI stays null and only an error message and a
			// log entry result.
			GoDriveAPI.insertLink(WebClientUIUtilities.getWebUserSession(), link, selectedItem.getVo());
			linkUI = new LinkUI(link, WebClientUIUtilities.getCurrentUser().getId(), WebClientUIUtilities.getCurrentUser().getDomain().getSiteUrl(), BUNDLE);
		} catch (DAOException e) {
			// display error
			UIUtilities.addError(getBundleString("error.createFailed"), true);
			
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void constructLinkSettings(LinkVO linkVO) {
		LinkSettings settings = new LinkSettings();
		
		// Each flag is copied from the GoDriveSettings singleton every time a link is built.
		this.passwordRendered = GoDriveSettings.getInstance().isLinkPasswordProtectedAllowed();
		this.passwordRequired = GoDriveSettings.getInstance().isLinkPasswordProtectedOnly();
		this.expireAfterEnforcedRange = GoDriveSettings.getInstance().isEnforceLinkExpirationRange();
		this.expiresAfterDays = GoDriveSettings.getInstance().getDefaultLinkExpiration();
		
		// An enforced range always turns expiry on, even when no default expiration is configured.
		if (this.expireAfterEnforcedRange) {
			this.expireAfterEnabled = true;
		}
		
		// For example, a configured minimum of 0 keeps the minimum at 1, and a configured maximum
		// of 1000 keeps the maximum at 999.
		if (this.expireAfterEnforcedRange && GoDriveSettings.getInstance().getLinkExpirationMin() > 0) {
			this.enforcedRangeMin = GoDriveSettings.getInstance().getLinkExpirationMin();
		}
		if (this.expireAfterEnforcedRange && GoDriveSettings.getInstance().getLinkExpirationMax() < 999) {
			this.enforcedRangeMax = GoDriveSettings.getInstance().getLinkExpirationMax();
		}
		
		// A password is pre-generated only when passwords are allowed and the default protection
		// level's code matches PASSWORD.
		if (passwordRendered && GoDriveSettings.getInstance().getDefaultLinkProtectionLevel().equals(ProtectionLevel.PASSWORD.getCode())) {
			settings.setPassword(generatePassword());
		}
		
		// Expiry is counted from this moment; applySettings adds days to the same base, so later
		// edits still count from creation.
		originalCreationTime = new DateTime(System.currentTimeMillis());
		
		// With a default of "7", expireAfter becomes creation time plus 7 days and expiry is
		// enabled; with an empty value, "0" or "-3", no date is set and the field shows "1", while
		// the enabled flag stays as the enforced range left it.
		if (!StringUtilities.isEmpty(this.expiresAfterDays) && Integer.parseInt(this.expiresAfterDays) > 0) {
			settings.setExpireAfter(new DateTime(originalCreationTime).plusDays(Integer.parseInt(this.expiresAfterDays)));
			this.expireAfterEnabled = true;
		} else {
			// default to 1 day
			this.expiresAfterDays = "1";
		}
		
		// default to the viewer role
		settings.setAssignedRole(this.assignedRoleOptions.get(0));
		
		linkVO.setExpandedSettings(settings);
	}
	
	/**
	 * Finds the option whose id equals the link's current role id and stores that option in the
	 * settings; with no match the settings are left unchanged.
	 */
	public void updateAssignedRole() {
		for (GoDriveRoleVO r : assignedRoleOptions) {
			if (r.getId() == this.linkUI.getAssignedRole().getId()) {
				linkUI.getLinkVO().getExpandedSettings().setAssignedRole(r);
			}
		}
	}
	
	/**
	 * Return header text for dialog
	 * 
	 * @return
	 */
	public String getHeaderText() {
		StringBuilder sb = new StringBuilder();
		if (selectedItem.isFile()) {
			sb.append(getBundleString("text.linkToFile"));
		} else {
			sb.append(getBundleString("text.linkToFolder"));
		}
		sb.append(" ");
		sb.append("'");
		// Long names are cut by StringUtilities.shorten to 25, and the result is wrapped in single
		// quotes after the file or folder label.
		sb.append(StringUtilities.shorten(selectedItem.getName(), 25));
		sb.append("'");
		
		return sb.toString();
	}
	
	/**
	 * Depending on file or folder, password, expiration, and assigned role, return appropriate
	 * informational description
	 * 
	 * @return
	 */
	public String getDescription() {
		// While validation has failed, the last description is shown unchanged.
		if (hasErrors) {
			return currentDescription;
		}
		
		String password = linkUI.getPassword();
		boolean file = selectedItem.isFile();
		boolean hasPassword = !StringUtilities.isEmpty(password);
		boolean hasExpiry = false;
		boolean hasExpiryMultiple = false;
		// Days count only when expiry is enabled: "1" selects the .single keys and "5" the plural
		// ones, while "0" or a disabled expiry counts as no expiry.
		if (expireAfterEnabled && !StringUtilities.isEmpty(expiresAfterDays)) {
			hasExpiry = (Integer.valueOf(expiresAfterDays) > 0);
			hasExpiryMultiple = (Integer.valueOf(expiresAfterDays) > 1);
		}
		
		// role 104 is the viewer role
		boolean isViewer = linkUI.getAssignedRole().getId() == GoDriveRoleCache.VIEWER_ROLE_ID;
		
		String bundleKey = null;
		
		// Files use one set of templates whatever the role; folders pick viewer or contributor
		// templates. The password fills {0} and the days {1}, or the days fill {0} when there is
		// no password.
		if (file) {
			if (hasPassword && hasExpiry) {
				if (hasExpiryMultiple) {
					bundleKey = "description.file.password.expires";
				} else {
					bundleKey = "description.file.password.expires.single";
				}
				this.currentDescription = MessageFormat.format(getBundleString(bundleKey), password, expiresAfterDays);
			} else if (hasPassword && !hasExpiry) {
				this.currentDescription = MessageFormat.format(getBundleString("description.file.password"), password);
			} else if (!hasPassword && hasExpiry) {
				if (hasExpiryMultiple) {
					bundleKey = "description.file.expires";
				} else {
					bundleKey = "description.file.expires.single";
				}
				this.currentDescription = MessageFormat.format(getBundleString(bundleKey), expiresAfterDays);
			} else {
				this.currentDescription = getBundleString("description.file");
			}
		} else {
			if (isViewer) {
				if (hasPassword && hasExpiry) {
					if (hasExpiryMultiple) {
						bundleKey = "description.folder.viewer.password.expires";
					} else {
						bundleKey = "description.folder.viewer.password.expires.single";
					}
					this.currentDescription = MessageFormat.format(getBundleString(bundleKey), password, expiresAfterDays);
				} else if (hasPassword && !hasExpiry) {
					this.currentDescription = MessageFormat.format(getBundleString("description.folder.viewer.password"), password);
				} else if (!hasPassword && hasExpiry) {
					if (hasExpiryMultiple) {
						bundleKey = "description.folder.viewer.expires";
					} else {
						bundleKey = "description.folder.viewer.expires.single";
					}
					this.currentDescription = MessageFormat.format(getBundleString(bundleKey), expiresAfterDays);
				} else {
					this.currentDescription = getBundleString("description.folder.viewer");
				}
			} else {
				if (hasPassword && hasExpiry) {
					if (hasExpiryMultiple) {
						bundleKey = "description.folder.contributor.password.expires";
					} else {
						bundleKey = "description.folder.contributor.password.expires.single";
					}
					this.currentDescription = MessageFormat.format(getBundleString(bundleKey), password, expiresAfterDays);
				} else if (hasPassword && !hasExpiry) {
					this.currentDescription = MessageFormat.format(getBundleString("description.folder.contributor.password"), password);
				} else if (!hasPassword && hasExpiry) {
					if (hasExpiryMultiple) {
						bundleKey = "description.folder.contributor.expires";
					} else {
						bundleKey = "description.folder.contributor.expires.single";
					}
					this.currentDescription = MessageFormat.format(getBundleString(bundleKey), expiresAfterDays);
				} else {
					this.currentDescription = getBundleString("description.folder.contributor");
				}
			}
		}
		
		// The returned text is also cached for reuse while hasErrors is true.
		return this.currentDescription;
	}
	
	/**
	 * PrimeFaces callback when a Growl is closed
	 * 
	 * @param event
	 */
	public void close(CloseEvent event) {
		// Only hides the growl; the link and its settings are untouched.
		growlRendered = false;
	}
	
	public GoDriveItemUI getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(GoDriveItemUI selectedItem) {
		this.selectedItem = selectedItem;
	}

	public LinkUI getLinkUI() {
		return linkUI;
	}

	public void setLinkUI(LinkUI linkUI) {
		this.linkUI = linkUI;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	public void enterEditMode() {
		// store copy of original settings
		originalSettings = linkUI.getLinkVO().getExpandedSettings().clone();
		originalExpiresAfterDays = expiresAfterDays;
		originalExpiresAfterEnabled = expireAfterEnabled;
		
		editMode = true;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	public boolean isPasswordRendered() {
		return passwordRendered;
	}

	public void setPasswordRendered(boolean passwordRendered) {
		this.passwordRendered = passwordRendered;
	}

	public boolean isExpireAfterEnforcedRange() {
		return expireAfterEnforcedRange;
	}

	public void setExpireAfterEnforcedRange(boolean expireAfterEnforcedRange) {
		this.expireAfterEnforcedRange = expireAfterEnforcedRange;
	}

	public int getEnforcedRangeMin() {
		return enforcedRangeMin;
	}

	public void setEnforcedRangeMin(int enforcedRangeMin) {
		this.enforcedRangeMin = enforcedRangeMin;
	}

	public int getEnforcedRangeMax() {
		return enforcedRangeMax;
	}

	public void setEnforcedRangeMax(int enforcedRangeMax) {
		this.enforcedRangeMax = enforcedRangeMax;
	}
	
	private void constructAssignedRoleOptions() {
		// The viewer role is always at index 0, which constructLinkSettings relies on as the
		// default; the contributor role is added only for folders, so a file has one option and a
		// folder has two.
		assignedRoleOptions = new ArrayList<GoDriveRoleVO>(2);
		// viewer role
		GoDriveRoleVO role = new GoDriveRoleVO();
		role.setId(GoDriveRoleCache.VIEWER_ROLE_ID);
		// The name comes from GoDriveRoleCache and the description from this form's bundle.
		role.setName(GoDriveRoleCache.getInstance().getRole(GoDriveRoleCache.VIEWER_ROLE_ID).getName());
		role.setDescription(getBundleString("text.viewerRole.description"));
		assignedRoleOptions.add(role);
		
		// contributor role, folders only
		if (!selectedItem.isFile()) {
			role = new GoDriveRoleVO();
			role.setId(GoDriveRoleCache.CONTRIBUTOR_ROLE_ID);
			role.setName(GoDriveRoleCache.getInstance().getRole(GoDriveRoleCache.CONTRIBUTOR_ROLE_ID).getName());
			role.setDescription(getBundleString("text.contributorRole.description"));
			assignedRoleOptions.add(role);
		}
	}

	public List<GoDriveRoleVO> getAssignedRoleOptions() {
		return assignedRoleOptions;
	}

	public void setAssignedRoleOptions(List<GoDriveRoleVO> assignedRoleOptions) {
		this.assignedRoleOptions = assignedRoleOptions;
	}
	
	/**
	 * Generate a new password for link access
	 * 
	 * @return
	 */
	private String generatePassword() {
        WebUserPasswordPolicy policy = new WebUserPasswordPolicy();
        // The policy asks for at least 10 characters, with at least one lowercase letter and four
        // digits, no required uppercase, no special characters, and none of the prohibited
        // characters listed below.
        policy.setMinimumLength(10);
        policy.setMinimumUpperCaseLetters(0);
        policy.setMinimumLowerCaseLetters(1);
        policy.setAllowableSpecialCharacters(null);			// no specials, too hard for humans to decipher/type
        policy.setProhibitedCharacters("0Ool1");
        policy.setMinimumDigits(4);
        
		return PasswordGenerator.generatePassword(policy);
	}
	
	/**
	 * Callback to generate a password and reset in UI
	 */
	public void generateLinkPassword() {
		// Replaces the password shown in the form; it is stored only when applySettings calls
		// updateLink.
		this.linkUI.setPassword(generatePassword());
	}
	
	/**
	 * Validate input settings
	 * 
	 * @return
	 */
	public boolean validateSettings() {
		// The only check is that a password is present when one is required; a failure adds an
		// error and sets hasErrors, which freezes the description.
		if (this.passwordRequired) {
			// cannot be blank
			if (StringUtilities.isEmpty(this.linkUI.getPassword())) {
				UIUtilities.addError(getBundleString("error.password"), true);
				hasErrors = true;
				return false;
			}
		}
		
		hasErrors = false;
		
		return true;
	}
	
	/**
	 * Apply new settings
	 */
	public void applySettings() {
	    try {
	    	if (!validateSettings()) {
	    		return;
	    	}
	    	
	    	// For example, with a creation time on Monday at 10:00 and days "3", the link expires
	    	// Thursday at 10:00; turning expiry off clears the date.
	    	if (expireAfterEnabled) {
	    		DateTime expireAfterDateTime = new DateTime(originalCreationTime).plusDays(Integer.valueOf(expiresAfterDays));
	    		linkUI.getLinkVO().getExpandedSettings().setExpireAfter(expireAfterDateTime);
	    	} else {
	    		linkUI.getLinkVO().getExpandedSettings().setExpireAfter(null);
	    	}
	    	
			// editMode is cleared only after a successful update, so on a DAOException the dialog
			// stays in edit mode with an error shown.
			GoDriveAPI.updateLink(this.linkUI.getLinkVO());
		
			editMode = false;
		} catch (DAOException e) {
			// display error
			UIUtilities.addError(getBundleString("error.updateFailed"), true);
			
	        LOGGER.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Cancel link settings
	 * 
	 */
	public void cancelSettings() {
		// Needs enterEditMode to have run first; otherwise originalSettings is still null and that
		// null is written into the link.
		linkUI.getLinkVO().setExpandedSettings(originalSettings);
		expiresAfterDays = originalExpiresAfterDays;
		expireAfterEnabled = originalExpiresAfterEnabled;
		editMode = false;
	}
	
	/**
	 * Delete link
	 * 
	 */
	public void deleteLink() {
		// A link without a uuid is skipped; a DAOException is only logged, with no message to the
		// user.
		if (!StringUtilities.isEmpty(this.linkUI.getUuid())) {
		    try {
				GoDriveAPI.deleteLink(WebClientUIUtilities.getWebUserSession(), this.linkUI.getLinkVO(), this.selectedItem.getVo());
			} catch (DAOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
	}
	
	public String getCloseEvent() {
		return closeEvent;
	}

	public void setCloseEvent(String closeEvent) {
		this.closeEvent = closeEvent;
	}
	
	public boolean isExpireAfterEnabled() {
		return expireAfterEnabled;
	}

	public void setExpireAfterEnabled(boolean expireAfterEnabled) {
		this.expireAfterEnabled = expireAfterEnabled;
	}

	public String getExpiresAfterDays() {
		return expiresAfterDays;
	}

	public void setExpiresAfterDays(String expiresAfterDays) {
		this.expiresAfterDays = expiresAfterDays;
	}

	public boolean isGrowlRendered() {
		return growlRendered;
	}

	public void setGrowlRendered(boolean growlRendered) {
		this.growlRendered = growlRendered;
	}

	/**
	 * Get the named string from the resource bundle
	 * 
	 * @param key
	 * @return
	 */
	public static String getBundleString(String key) {
        // The bundle is looked up on every call for the browser locale, and a missing key throws
        // MissingResourceException.
        return ResourceBundle.getBundle(BUNDLE, WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
