/*
 * Compose form for request-files packages: it passes PackageType.REQUEST_FILES to ComposeForm and
 * answers its questions from the request-files settings for default protection level, certified
 * delivery and expiration range. Password protection is never offered.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.email.PackageType;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.packages.ProtectionLevel;

import java.util.List;

/**
 * Provides access to the request files functionality.
 */
public class ComposeRequestFilesForm extends ComposeForm
{
	private static final long serialVersionUID = -8688246157176773208L;
	
	/**
	 * Default constructor.
	 */
	public ComposeRequestFilesForm()  
	{
		super(PackageType.REQUEST_FILES);
	}
	
    public String getLocation()
    {
		return "requestFile";
	}
    
	@Override
	protected String getDefaultProtectionLevel() 
	{
		return getSettings().getDefaultRequestFilesProtectionLevel();
	}
	
	public boolean isCertifiedDeliveryAllowed() 
	{
		return getSettings().isRequestFilesCertifiedDeliveryAllowed();
	}
	
	public boolean isPasswordProtectedAllowed() 
	{
		return false;
	}
	
	/**
	 * True only when exactly one protection level is enabled and its code matches certified
	 * delivery, ignoring case; an empty list gives false.
	 */
	public boolean isCertifiedDeliveryOnly() 
	{
		List<String> enabledProtectionLevels = getSettings().getEnabledProtectionLevelsRequestFiles();
		if (enabledProtectionLevels.size() == 1 && enabledProtectionLevels.get(0).equalsIgnoreCase(ProtectionLevel.CERTIFIED_DELIVERY.getCode()))
			return true;		
		return false;
	}
	
	protected String getMailSentMessage()
	{
		return SecureMailMessages.getLocalizedFacesString( "info.requestSent" );
	}
	
	/**
	 * The return value says whether the range is enforced, not whether it passed; when it is
	 * enforced, any range errors are appended to errorMessages.
	 */
	protected boolean validateEnforceExpirationRange(List<Message> errorMessages) 
	{
		SecureMailSettings settings = SecureMailSettings.getInstance();
		if (settings.isEnforceExpirationRangeRequestFiles()) {
			validateExpirationRange(errorMessages, settings.getRequestFilesExpirationMin(), settings.getRequestFilesExpirationMax());
			return true;
		}
		else
			return false;
	}
}
