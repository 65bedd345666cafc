package com.evtenia.ga.ui.admin.form;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.util.ResourceBundle;

/**
 * An abstract class that can be used as a base class for Forms that will be used to
 * Configure information using a model and a single form page.
 */
public abstract class AbstractConfigureForm implements SaveHandler {

	/**
	 * Was the add action executed? If not, the edit action will have been executed.
	 */
	protected boolean addMode = false;
	/**
	 * Contains the String that can be used by the save handler when performing the update redirect
	 */
	private String navigateTo = null;
	/**
	 * Have any change been made to the form?
	 */
	private boolean changesMade = false;
	/**
	 * The bundle string to use for this page
	 */
	private String bundleString = null;
	
	/**
	 * This is the constructor for the class.
	 * 
	 * @param addMode	Indicates if the add or edit action was executed.
	 * @param bundleString	The bundle string to use for this page
	 */
	public AbstractConfigureForm(boolean addMode, String bundleString) {
		// addMode decides only which heading getPageHeading returns; saving itself is the same in
		// both modes.
		this.addMode = addMode;
		this.bundleString = bundleString;
	}
	
	/**
	 * Getter for the addMode variable.
	 * 
	 * @return	boolean
	 */
	public boolean isAddMode() {
		return this.addMode;
	}
	
	/**
	 * Check if changes have been made to the form. 
	 * 
	 * @return boolean
	 */
	@Override
	public final boolean isChangesMade() {
		return this.changesMade;
	}
	
	/**
	 * Call this method when a change has been made to the form.
	 */
	@Override
	public final void changesMade() {
		// The flag is only ever set to true; nothing in this class resets it after a save.
		this.changesMade = true;
	}

    /**
     * This sets the string that the save handler will use as the navigation
     * location once a successful save has been completed.
     * 
     * @param navigateTo
     */
	@Override
	public final void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	/**
	 * This retrieve the string that the save handler will use as the navigation
	 * location once a successful save has been completed.
	 * 
	 * @return the navigation location, or null if not set
	 */
	@Override
	public final String getNavigateTo() {
		return navigateTo;
	}

	/**
	 * This method is used to save the form. This will be called by the UI
	 * thread, and will return the naviagation string value.
	 * 
	 * @return String of navigation, or null if not successful.
	 */
	public final String save() {
		// performSave runs exactly once per call; a false result returns null so the caller stays
		// on the page, and neither navigateTo nor getSuccessNavigation is consulted.
		if (performSave()) {
			// An explicit navigateTo set by the calling code takes priority; the subclass default
			// from getSuccessNavigation applies only when it is null or empty.
			if (StringUtilities.isEmpty(navigateTo)) {
				return getSuccessNavigation();
			} else {
				// The stored navigateTo is passed through SaveHandlerUtilities.getReturnPath
				// rather than returned as is, unlike the success navigation.
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			}
		}
		return null;
	}

	/**
	 * This returns the correct page heading, depending on whether addMode has been set or not.
	 * @return the add or edit heading
	 */
	public final String getPageHeading() {
		// addMode is fixed by the constructor and has no setter here, so the heading choice cannot
		// change during the life of the form.
		if (addMode) {
			return getAddHeading();
		} else {
			return getEditHeading();
		}
	}

	/**
	 * Retrieve the edit heading
	 * @return the edit heading
	 */
	protected abstract String getEditHeading();

	/**
	 * Retrieve the add heading
	 * @return the add heading
	 */
	protected abstract String getAddHeading();

	/**
	 * Perform the save operation. A boolean value is returned - true if
	 * successful.
	 * 
	 * @return true if successful
	 */
	protected abstract boolean performSave();

	/**
	 * This method is used to save the form. This will be called by the UI
	 * thread, and will handle the callback code needed to perform any redirects
	 * or updates depending on the outcome.
	 * 
	 */
	@Override
	public final String saveRedirect() {
		// Unlike save, this variant never returns a navigation string; the outcome reaches the
		// client only through the "continueNav" callback parameter.
		boolean saved = performSave();
		
		if (saved) {
			// Add message, then do redirect
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			// Update the form
			UIUtilities.update(getUIFormID());
		}
		
		// Add the boolean to the call back
		UIUtilities.addCallbackParam("continueNav", saved);
		
		// Always null, so the request stays on the current view and any redirect is left to the
		// client side reading "continueNav".
		return null;
	}
	
	/**
	 * This method must return the String for the UI Form ID that needs to be
	 * updated when the save has been unsuccessful.
	 * 
	 * @return the UI form ID
	 */
	protected abstract String getUIFormID();

	/**
	 * This method must return the String to navigate to when the save operation
	 * has been successful. This is only used when navigateTo has not been set
	 * by the calling code.
	 * 
	 * @return the success navigation
	 */
	protected abstract String getSuccessNavigation();

	/**
	 * Get the String for a specific bundle key from the bundle specified by bundleString
	 * 
	 * @param key
	 * @return the bundle value
	 */
	protected String getBundleString(String key) {
		// The bundle is resolved on every call using the current language, so a language change
		// takes effect without rebuilding the form; a missing key makes ResourceBundle throw
		// MissingResourceException rather than return null.
		return ResourceBundle.getBundle(this.bundleString, AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
