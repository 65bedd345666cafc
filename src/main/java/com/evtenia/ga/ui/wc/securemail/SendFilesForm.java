package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ResourceBundle;

/**
 * Form instance used for Send Files views
 * 
 */
public class SendFilesForm extends RequestFilesForm
{
	private static final long serialVersionUID = -5985103871862919930L;
	// Form properties
	public static final String VIEW_NAME = "sendFiles";
	public static final String FORM_NAME = "sendFilesForm";

	public SendFilesForm ()
	{
		super();
	}

	public SendFilesForm (PackageRecipientVO rec, PackageVO pkg)
	{
		super(rec, pkg);
		// Runs after the superclass constructor so any "attachToPackage" left in the session is
		// dropped before sending files.
		resetPackageAttributes();
	}
	/**
	 * @see com.evtenia.ga.ui.wc.securemail.RequestFilesForm#getViewLocationAfterSend()
	 */
	@Override
	protected String getViewLocationAfterSend ()
	{
		// Both a completed send and a cancel return to the inbox, unlike the parent form.
		return "inbox";
	}

	@Override
	public String cancel ()
	{
		return "inbox";
	}

	public String getLocation ()
	{
		return VIEW_NAME;
	}
	/**
	 * Resets some Package attributes in preparation for a Send Files operation
	 */
	private void resetPackageAttributes ()
	{
		UIUtilities.getSession().removeAttribute("attachToPackage");
	}

	public String getPageHeading ()
	{
		return getBundleString("heading.page");
	}
	/**
	 * Returns a String representation for the given key from the
	 * Send Files bundle.
	 * @param key The bundle key
	 * @return The bundle String for the given key
	 */
	private static String getBundleString (String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.webclient.securemail.SendFiles", WebClientUIUtilities.getBrowserLocale()).getString(key);
	}
}
