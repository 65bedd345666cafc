/*
 * Backs the trigger import page: a user picks an XML file, either uploaded from their computer or
 * named on the server, plus a target domain and whether existing triggers are replaced.
 * importTrigger reads the file as UTF-8, drops a leading byte order mark and decodes the text into
 * a trigger list. It then hands the list to an ImportTriggerAction, which is validated and then
 * executed for the current principal and session. The constructor builds the domain choices once
 * from the selected domains.
 */
package com.evtenia.ga.ui.admin.triggers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.commandcenter.action.ImportTriggerAction;
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportTriggerForm implements Serializable
{

	private static Logger LOGGER = LoggerFactory.getLogger(ImportTriggerForm.class);
	
	private static final long serialVersionUID = -7244313426027087383L;
	
	/**
	 * A single U+FEFF character. Java's UTF-8 decoding keeps it at the start of the text, so
	 * importTrigger removes it before the XML decoder sees it.
	 */
	public static final String UTF8_BOM = "\uFEFF";
	
	/**
	 * Either "pc" or "server"; importTrigger treats any value other than "pc" as a server path.
	 */
	protected String source = "pc";
	
	protected UploadedFile pcFile = null;

	protected String serverFile = null;
	private boolean replaceTargetTriggers = false;
	/**
	 * Id of the domain that receives the triggers; it stays 0 when no selected domain passes the
	 * constructor's filter.
	 */
	private int targetDomain = 0;
	
	private List<DomainVO> domains = null;
	
	public ImportTriggerForm()
	{
		// initialize the list of domains to target according to the
		// selected domains in the web browser
		// initialize the domains
		domains = AdminClientUIUtilities.getSelectedDomains();
		// An explicit iterator is used so entries can be removed while the list is walked.
		Iterator<DomainVO> iterator = domains.iterator();
		while (iterator.hasNext())
		{
			// remove all domains that are:
			// 1) not enabled
			// 2) the user does not have CREATE TRIGGER action within domain
			DomainVO current = iterator.next();
			if (!current.isEnabled() || !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.TRIGGERS_CREATE, current))
				iterator.remove();
		}
		// The first remaining domain becomes the default target; with an empty list targetDomain
		// stays 0.
		if (domains.size() > 0)
			targetDomain = domains.get(0).getId();
	}

	/**
	 * Returns "listTriggers" on success, or null to stay on the page with a message. Reading and
	 * decoding share one try, so any failure there shows error.triggerImport with the cause.
	 * Importing runs in a second try whose errors show only their own message.
	 */
	public String importTrigger()
	{
		TriggerVOListCodec triggers = null;
		try
		{
			String xml = null;
			if (source.equals("pc"))
			{
				// An upload of zero bytes counts as no file.
				if (pcFile.getSize() == 0)
				{
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}
				
				xml = IOUtils.toString(pcFile.getInputstream(), "UTF-8");
			}
			else
			{
				if (StringUtilities.isEmpty(serverFile))
				{
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}
				
				// The server path is checked before it is resolved against the selected domain
				// ids.
				if (!ResourcePathUtilities.validateFilePath("serverFile", serverFile))
				{					
					UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir", AdminClientUIUtilities.getCurrentLanguage()), serverFile));
					return null;					
				}
				
				xml = IOUtils.toString(FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), serverFile).getInputStream(), "UTF-8");
			}		
			if (xml != null)
			{
				// Strip a leading UTF-8 byte order mark before decoding
				if (xml.startsWith(UTF8_BOM))
					xml = xml.substring(1);
				
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				triggers = (TriggerVOListCodec) decoder.decode(xml);
			}
		}
		catch (Throwable err)
		{
			LOGGER.error(err.getMessage(), err);
			UIUtilities.addError(MessageFormat.format(getBundleString("error.triggerImport"), err.getMessage()));
			return null;
		}

		try
		{
			// triggers is null here only when xml was null, and then the method ends with no
			// message.
			if (triggers == null)
				return null;
			
			ImportTriggerAction action = new ImportTriggerAction();
			action.setTriggers(triggers);
			action.setReplaceTrigger(replaceTargetTriggers);
			// The action takes the domain name, looked up from the chosen id.
			action.setDomainElement(DomainAPI.getDomain(targetDomain).getName());
			// validate runs before execute, so a rejected request throws into the catch below and
			// nothing is imported.
			action.validate(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());

			// The text returned by execute is shown to the user as an info message.
			UIUtilities.addInfo(action.execute(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession()));
			
			//Log trigger import
			String message = MessageFormat.format(getBundleString("info.logTriggerImport"), AdminClientUIUtilities.getCurrentUser());
			LOGGER.info(message);
		
			return "listTriggers";
		}
		catch (Throwable err)
		{
			UIUtilities.addError(err.getMessage());
			return null;
		}
	}

	/**
	 * @return the replaceTargetTriggers
	 */
	public boolean isReplaceTargetTriggers()
	{
		return replaceTargetTriggers;
	}

	/**
	 * @param replaceTargetTriggers the replaceTargetTriggers to set
	 */
	public void setReplaceTargetTriggers(boolean replaceTargetTriggers)
	{
		this.replaceTargetTriggers = replaceTargetTriggers;
	}

	/**
	 * @return the pcFile
	 */
	public UploadedFile getPcFile()
	{
		return pcFile;
	}

	/**
	 * @param pcFile the pcFile to set
	 */
	public void setPcFile(UploadedFile pcFile)
	{
		this.pcFile = pcFile;
	}

	/**
	 * @return the source
	 */
	public String getSource()
	{
		return source;
	}

	/**
	 * @param source the source to set
	 */
	public void setSource(String source)
	{
		this.source = source;
	}

	/**
	 * @return the serverFile
	 */
	public String getServerFile()
	{
		return serverFile;
	}

	/**
	 * @param serverFile the serverFile to set
	 */
	public void setServerFile(String serverFile)
	{
		this.serverFile = serverFile;
	}

	/**
	 * @return the targetDomain
	 */
	public int getTargetDomain()
	{
		return targetDomain;
	}

	/**
	 * @param targetDomain the targetDomain to set
	 */
	public void setTargetDomain(int targetDomain)
	{
		this.targetDomain = targetDomain;
	}

	/**
	 * @return the domains
	 */
	public List<DomainVO> getDomains()
	{
		return domains;
	}

	/**
	 * @param domains the domains to set
	 */
	public void setDomains(List<DomainVO> domains)
	{
		this.domains = domains;
	}

	/**
	 * The domain picker is shown only when there is more than one choice; with a single domain,
	 * the constructor's default is used.
	 */
	public boolean isDomainsRendered()
	{
		return domains.size() > 1;
	}
	
	public boolean isSourceServer()
	{
		return "server".equals(source);
	}
	
	public boolean isSourcePc()
	{
		return "pc".equals(source);
	}

	/** Retrieves CSV string containing selected domain IDs in the GUI.
	 *  @return CSV string
	 */
	public String getSelectedDomainIds()
	{
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}

	/**
	 * The replace option is shown only to users who have the edit-trigger action.
	 */
	public boolean isReplaceTargetTriggerRendered()
	{
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERS_EDIT);
	}

	/**
	 * Looks up a message in the Trigger bundle for the current UI language; a missing key throws
	 * MissingResourceException.
	 */
	public static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.triggers.Trigger", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
