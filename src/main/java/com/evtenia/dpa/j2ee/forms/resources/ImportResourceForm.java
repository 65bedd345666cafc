/*
 * Backs an import page that loads resource definitions from one XML file or from a ZIP of XML
 * files, taken either from a browser upload or from a path on the server. The constructor fixes
 * the import kind and preselects the first enabled domain; the page then fills source, file and
 * options through the setters before importResource runs. importResource checks the input, gathers
 * the bytes and hands each file to executeImportResourceFileAction, which validates and runs an
 * ImportResourceFileAction against the chosen domain. Messages reach the page through UIUtilities,
 * and success or cancel returns the outcome supplied by the return form.
 */
package com.evtenia.dpa.j2ee.forms.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ImportResourceFileAction;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportResourceForm implements Serializable
{
	private static final long serialVersionUID = 8897815060285850701L;
	private static Logger LOGGER = LoggerFactory.getLogger(ImportResourceForm.class);
	/**
	 * Only the value "zip" selects the archive path; any other value is handled as a single XML
	 * import.
	 */
	private String importType = null;
	/**
	 * "pc" means an uploaded file in pcFile; any other value means a server-side path in
	 * serverFile.
	 */
	protected String source = "pc";
	protected UploadedFile pcFile = null;
	protected String serverFile = null;
	private boolean replaceTargetResource = false;
	/**
	 * Id of the domain the resources are imported into; stays 0 when no enabled domain was found.
	 */
	private int targetDomain = 0;
	private List<DomainVO> domains = null;
	private ReturnFormInterface returnForm = null;
	
	/**
	 * Removes disabled entries from the list returned by getSelectedDomains, so the domain picker
	 * and the default target offer only enabled domains.
	 */
	public ImportResourceForm(String importType,ReturnFormInterface returnForm)
	{
		this.importType = importType;
		this.source = "pc";
		domains = AdminClientUIUtilities.getSelectedDomains();
		this.returnForm=returnForm;

		//only enabled domains please
		Iterator<DomainVO> iterator = domains.iterator();
		while(iterator.hasNext()){
			if(!iterator.next().isEnabled())
				iterator.remove();
		}
		if(domains.size()>0)
			targetDomain = domains.get(0).getId();
	}
	
	public String getImportType()
	{
		return this.importType;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public UploadedFile getPcFile()
	{
		return pcFile;
	}

	public void setPcFile(UploadedFile pcFile)
	{
		this.pcFile = pcFile;
	}

	public String getServerFile()
	{
		return serverFile;
	}

	public void setServerFile(String serverFile)
	{
		this.serverFile = serverFile;
	}

	public boolean isReplaceTargetResource()
	{
		return replaceTargetResource;
	}

	public void setReplaceTargetResource(boolean replaceTargetResource)
	{
		this.replaceTargetResource = replaceTargetResource;
	}

	public String getSelectedDomainIds()
	{
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}

	public int getTargetDomain()
	{
		return targetDomain;
	}

	public void setTargetDomain(int targetDomain)
	{
		this.targetDomain = targetDomain;
	}

	public List<DomainVO> getDomains()
	{
		return domains;
	}

	public void setDomains(List<DomainVO> domains)
	{
		this.domains = domains;
	}

	/**
	 * The picker shows only when there is a real choice, that is two or more enabled domains.
	 */
	public boolean isDomainsRendered()
	{
		return domains.size() > 1;
	}

	public boolean isImportZIP()
	{
		return "zip".equals(this.importType);
	}

	public boolean isSourcePc()
	{
		return "pc".equals(source);
	}
	
	/**
	 * Returns the return form's navigation outcome on success, or null to stay on the page after
	 * an error message is added. Any failure not caught by the inner XML handler is logged with
	 * the current user and reported with the file-issue message.
	 */
	public String importResource()
	{
		try
		{
			if(this.isSourcePc())
			{
				// An upload of zero bytes counts as no file.
				if (pcFile.getSize() == 0)
				{
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}
			}
			else
			{
				if(StringUtilities.isEmpty(this.serverFile))
				{
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}
			}
			
			// A server path is checked by ResourcePathUtilities before any file is opened; a
			// rejected path is reported with the resourceDir message.
			if(!isSourcePc()){
				if(!ResourcePathUtilities.validateFilePath("serverFile",serverFile))
				{
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()),serverFile));
					return null;
				}
			}
			
			if (!isImportZIP())
			{
				// ////////////////////////////////////////////////////////////////////////////
				// If this is an XML import just read the XML in and execute the
				// action.
				// ////////////////////////////////////////////////////////////////////////////
				byte[] fileBytes = null;
				if(isSourcePc())
				{
					fileBytes = pcFile.getContents();
				}
				else
				{
					// The server file is resolved against the selected domain ids, not against the
					// target domain.
					fileBytes = IOUtils.toByteArray(FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(),serverFile).getInputStream());
				}
				
				String result = null;
				try
				{
					result = executeImportResourceFileAction(fileBytes);
					
					// A null result means validation failed and its error is already on the page,
					// so the user stays there.
					if (result == null)
					{
						return null;
					}
					
					String logMessage = MessageFormat.format(getBundleString("info.logXmlImport"), AdminClientUIUtilities.getCurrentUser());
					LOGGER.info(logMessage);
					UIUtilities.addInfo(result);
					
					return returnForm.getNavigationReturnOutcome();
				}
				catch (Throwable e)
				{
					String logMessage = MessageFormat.format(getBundleString("error.logXmlImport"), 
																AdminClientUIUtilities.getCurrentUser(),
																e.getMessage());
					LOGGER.error(logMessage);
					LOGGER.error(e.getMessage(), e);
					UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportDecode"), e.getMessage()));

					return null;
				}
			}
			else
			{
				// ////////////////////////////////////////////////////////////////////////////
				// Unzip the contents and loop through each XML executing import
				// resource files.
				// ////////////////////////////////////////////////////////////////////////////
				File zipFile = File.createTempFile("garesources", ".zip");
				InputStream in = null;
				if (isSourcePc())
				{
					in = this.pcFile.getInputstream();
				}
				else
				{
					in = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(),serverFile).getInputStream();
				}
				
				FileUtilities.saveBytesToFile(in, zipFile);
				
				File outputDir = ZipUtilities.extract(zipFile);

				String result = null;
				// An entry rejected in validation adds its own error and the loop moves on; an
				// exception from execution ends the loop in the outer handler.
				for (File xmlFile : outputDir.listFiles())
				{
					result = executeImportResourceFileAction(IOUtils.toByteArray(new FileInputStream(xmlFile)));
					if (result != null)
					{
						UIUtilities.addInfo(result);
					}
				}
			}
		}
		catch (Throwable e)
		{
			String logMessage = MessageFormat.format(getBundleString("error.logXmlImport"), 
														AdminClientUIUtilities.getCurrentUser(),
														e.getMessage());
			LOGGER.error(logMessage);
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportFileIssue"), e.getMessage()));
			return null;
		}

		return returnForm.getNavigationReturnOutcome();
	}
	
	public String cancel()
	{
		return returnForm.getNavigationReturnOutcome();
	}
	
	/**
	 * Returns the action's result text, or null after adding an error when validation throws;
	 * exceptions from execute propagate to the caller. Validation warnings are shown but do not
	 * stop execution.
	 */
	private String executeImportResourceFileAction(byte[] fileBytes) throws Throwable
	{
		String result = "";
		ImportResourceFileAction action = new ImportResourceFileAction();

		action.setFile(fileBytes);
		action.setReplaceResource(isReplaceTargetResource());
		// The action takes the domain by name, so the id chosen on the page is looked up first.
		action.setDomainElement(DomainAPI.getDomain(this.targetDomain).getName());
		action.setConcatWarnings(false);

		try
		{
			action.validate(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());
			if (action.getWarningMessage() != null)
			{
				UIUtilities.addWarning(action.getWarningMessage());
			}
		}
		catch (CommandValidationException e)
		{
			UIUtilities.addError(e.getMessage());
			return null;
		}
		catch (Throwable e)
		{
			UIUtilities.addError(e.getMessage());
			return null;
		}

		result = action.execute(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());

		return result;
	}
	
	public String getPageHeading()
	{
		if (isImportZIP())
		{
			return getBundleString("pageHeading.ZIP");
		}
		else
		{
			return getBundleString("pageHeading.XML");
		}
	}
	
	public String getHelpTopicId()
	{
		if (isImportZIP())
		{
			// The single quotes are part of the returned value.
			return "'resManagement_ImportZip'";
		}
		else
		{
			return "'resManagement_Import'";
		}
	}
	
	/**
	 * Looks up the key in the ImportResource bundle for the admin's current language; it is
	 * static, so no form instance is needed.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.ImportResource", 
										AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
