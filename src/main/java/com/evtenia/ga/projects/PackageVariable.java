/*
 * Exposes a secure mail package record as simple string, number and list values, each getter
 * reading the wrapped package when called. Password fields read as empty or "false" unless the
 * protection level is PASSWORD, and attachments are wrapped as project files rooted in the package
 * folder.
 */
package com.evtenia.ga.projects;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.commons.file.FileInterface;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.DPAConstants;
import com.evtenia.dpa.dao.PackageFileVO;
import com.evtenia.dpa.dao.PackageRecipientVO;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.dpa.util.FileList;
import com.evtenia.ga.core.filesystem.SecureMailProjectFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class PackageVariable
{
	/**
	 * Shared by every instance to print the expiry as date and time with milliseconds in the
	 * default locale.
	 */
	private static final SimpleDateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", DPAConstants.DEFAULT_LOCALE);
	private PackageVO packageVO = null;

	public PackageVariable(PackageVO packageVO)
	{
		this.packageVO = packageVO;
	}
	
	public String getId()
	{
		return packageVO.getId();
	}
	
	public String getMessage()
	{		
		// Decodes HTML4 entities in the stored message, so "&amp;" reads as "&".
		return StringEscapeUtils.unescapeHtml4(packageVO.getMessage());
	}

	public String getSubject()
	{
		return packageVO.getSubject();
	}

	public int getAttachmentCount()
	{		
		return packageVO.getFileCount();
	}
	
	public String getFromAddress()
	{
		return packageVO.getFromAddress();
	}
	
	/**
	 * Joins recipient addresses with bare commas, so two recipients give "first,second" with no
	 * space; a null recipient list gives an empty string.
	 */
	public String getToAddresses()
	{
		List<PackageRecipientVO> recipients = packageVO.getRecipients();
		StringBuilder sb = new StringBuilder();
		
		if(recipients != null)
		{
			boolean more = false;
			
			for(PackageRecipientVO r: recipients)
			{
				if(more) sb.append(',');
				sb.append(r.getEmailAddress());
				
				more = true;
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Same recipients as a list, empty rather than null when the package has none.
	 */
	public List<String> getToAddressList()
	{
		List<PackageRecipientVO> recipients = packageVO.getRecipients();
		List<String> to = new ArrayList<String>();
		
		if(recipients != null)
		{
			for(PackageRecipientVO r: recipients)
			{
				to.add(r.getEmailAddress());
			}
		}
		
		return to;
	}
	
	/**
	 * Wraps each package file name as a project file inside the package folder, which is also set
	 * as its base directory; a package without files yields an empty list.
	 */
	public FileList<FileInterface> getAttachmentList() throws FileSystemException
	{
		FileList<FileInterface> files = new FileList<FileInterface>();
		
		if(packageVO.getFiles() != null)
		{
			ServiceFile packageFolder = packageVO.getPackageFolder();
			
			for(PackageFileVO pF: packageVO.getFiles())
			{
				BaseFile bF = new SecureMailProjectFile(packageFolder, pF.getFileName(), packageVO);
				bF.setBaseDir(packageFolder);
				
				files.add(bF);
			}
		}
		
		return files;
	}
	
	public String getProtectionLevel()
	{
		return packageVO.getProtectionLevelCode();
	}
	
	public String getPasswordGeneration()
	{
		if(packageVO.getProtectionLevel() != ProtectionLevel.PASSWORD) return "";
		
		return packageVO.getPasswordGenerationCode();
	}
	
	/**
	 * Returns "false" for packages not protected by password, otherwise the code of the password
	 * notification option.
	 */
	public String getSendPassword()
	{
		if(packageVO.getProtectionLevel() != ProtectionLevel.PASSWORD) return String.valueOf(false);
		
		return packageVO.getPasswordNotificationOption().getCode();
	}
	
	public int getMaxDownloads()
	{
		return packageVO.getMaxDownloads();
	}
	
	public int getExpiresAfterDays()
	{
		return packageVO.getExpiresAfterDays();
	}
	
	public String getExpiresOn()
	{
		// Empty string when no expiry date is set.
		return packageVO.getExpiresOn() == null ? "" : timestampFormatter.format(packageVO.getExpiresOn());
	}
	
	public String getReplyAllowed()
	{
		return String.valueOf(packageVO.isReplyAllowed());
	}
}
