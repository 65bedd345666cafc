/*
 * Gathers the values an embedded upload applet needs and exposes them as strings for a page to
 * render. The constructor does all the work in one pass. It encrypts the current session id, fixes
 * the applet version, and copies the connection, upload size, upload restriction, ASCII pattern
 * and file extension filter settings from the current GHTTPS settings. Free text is escaped for
 * JavaScript along the way. The setters only overwrite these values, and nothing recomputes them.
 */
package com.evtenia.ga.ui.wc.enhancedinterface;

import com.evtenia.commons.FileExtensionFilter;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.Encryptor;
import com.evtenia.commons.crypto.StandardEncryptionEngine;
import com.evtenia.ga.core.services.ghttps.GHTTPSSettings;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

public class WebClientEnhancedInterfaceForm implements Serializable
{
	private static final long serialVersionUID = 4178819152697006343L;

	/**
	 * Holds the session id after it has been encrypted and encoded by generateEncryptedSessionId;
	 * it stays null if encryption throws.
	 */
	private String encryptedSessionId = null;
    
	private String appletVersion = null;

	private String maxAppletConnections = null;
	
	private String maxUploadSize = null;
	
	private String restrictUploadsToInbound = null;
	
    private String asciiFilePatterns = null;
    
    private String fileExtensionsSetting = null;
    
    private String allowFilesWithNoExtension = null;
    
    private String allowFilesWithExtension = null;
    
    private String uploadFilterType = null;
    
    private String caseSensitive = null;

    private String siteUrl = null;
	
	public WebClientEnhancedInterfaceForm()
	{
		HttpSession session = UIUtilities.getSession(false);

		// Only CryptoException is caught here. It is printed and construction continues, leaving
		// encryptedSessionId null while every other field is still filled.
		try
		{
			this.encryptedSessionId = this.generateEncryptedSessionId(session.getId());
		}
		catch(CryptoException e)
		{
			e.printStackTrace();
		}
		
		// A fixed version string, not read from the settings.
		this.appletVersion = "521";
                
		GHTTPSSettings settings = GHTTPSSettings.getCurrentSettings();
		
		// Numbers and flags are turned into text with String.valueOf, so a limit of 10 becomes
		// "10" and a flag becomes "true" or "false".
		this.maxAppletConnections = String.valueOf(settings.getMaxAppletConnections());
		this.maxUploadSize = String.valueOf(settings.getMaxUploadFileSize());
		this.restrictUploadsToInbound = String.valueOf(settings.isRestrictUploadsToInbound());
		// Pattern and extension settings are free text, so they are passed through
		// escapeJavaScript. The numeric and boolean values built with String.valueOf cannot
		// contain quote characters and need no escaping.
		this.asciiFilePatterns = StringUtilities.escapeJavaScript(settings.getAsciiFilePatternsSetting());
		this.fileExtensionsSetting = StringUtilities.escapeJavaScript(settings.getFileExtensionsSetting());

		// The filter is used through its FileExtensionFilter type. A settings object holding any
		// other filter type would make this cast throw ClassCastException.
		FileExtensionFilter ext = (FileExtensionFilter)settings.getGhttpsFileExtensionFilter();
		
		this.allowFilesWithNoExtension = String.valueOf(ext.isAllowFilesWithNoExtension());
		this.allowFilesWithExtension = String.valueOf(ext.isAllowFilesWithExtension());
		this.uploadFilterType = StringUtilities.escapeJavaScript(ext.getExtensionFilterType());
		this.caseSensitive = String.valueOf(ext.isCaseSensitive());
		
		// Empty by default. It is replaced by the current user's domain site URL only when the
		// settings ask the applet to use the site URL.
		this.siteUrl = "";
		
		if(settings.isUseSiteUrlForApplet())
		this.siteUrl = WebClientUIUtilities.getCurrentUser().getDomain().getSiteUrl();
	}	
	
	/**
	 * Builds a new AES engine in CBC mode with PKCS5 padding from the two 16-byte arrays on every
	 * call. It then encrypts the session id text and returns the ciphertext in the form produced
	 * by Encryptor.encode.
	 */
	private String generateEncryptedSessionId(String sessionId) throws CryptoException 
    {
		Encryptor enc = new Encryptor(new StandardEncryptionEngine(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, 
                                                                                                                                        new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, 
                                                                                                                                        "AES", "AES/CBC/PKCS5Padding"));
		
        return enc.encode(enc.encryptFromString(sessionId));
	}

	public String getEncryptedSessionId()
	{
		return encryptedSessionId;
	}

	public void setEncryptedSessionId(String encryptedSessionId)
	{
		this.encryptedSessionId = encryptedSessionId;
	}

	public String getAppletVersion()
	{
		return appletVersion;
	}

	public void setAppletVersion(String appletVersion)
	{
		this.appletVersion = appletVersion;
	}

	public String getMaxAppletConnections()
	{
		return maxAppletConnections;
	}

	public void setMaxAppletConnections(String maxAppletConnections)
	{
		this.maxAppletConnections = maxAppletConnections;
	}

	public String getMaxUploadSize()
	{
		return maxUploadSize;
	}

	public void setMaxUploadSize(String maxUploadSize)
	{
		this.maxUploadSize = maxUploadSize;
	}

	public String getRestrictUploadsToInbound()
	{
		return restrictUploadsToInbound;
	}

	public void setRestrictUploadsToInbound(String restrictUploadsToInbound)
	{
		this.restrictUploadsToInbound = restrictUploadsToInbound;
	}

	public String getAsciiFilePatterns()
	{
		return asciiFilePatterns;
	}

	public void setAsciiFilePatterns(String asciiFilePatterns)
	{
		this.asciiFilePatterns = asciiFilePatterns;
	}

	public String getFileExtensionsSetting()
	{
		return fileExtensionsSetting;
	}

	public void setFileExtensionsSetting(String fileExtensionsSetting)
	{
		this.fileExtensionsSetting = fileExtensionsSetting;
	}

	public String getAllowFilesWithNoExtension()
	{
		return allowFilesWithNoExtension;
	}

	public void setAllowFilesWithNoExtension(String allowFilesWithNoExtension)
	{
		this.allowFilesWithNoExtension = allowFilesWithNoExtension;
	}

	public String getAllowFilesWithExtension()
	{
		return allowFilesWithExtension;
	}

	public void setAllowFilesWithExtension(String allowFilesWithExtension)
	{
		this.allowFilesWithExtension = allowFilesWithExtension;
	}

	public String getUploadFilterType()
	{
		return uploadFilterType;
	}

	public void setUploadFilterType(String uploadFilterType)
	{
		this.uploadFilterType = uploadFilterType;
	}

	public String getCaseSensitive()
	{
		return caseSensitive;
	}

	public void setCaseSensitive(String caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}

	public String getSiteUrl()
	{
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl)
	{
		this.siteUrl = siteUrl;
	}
}
