/*
 * Backs the admin page for editing secure mail settings, working on a clone of the shared
 * SecureMailSettings instance until the admin saves it. Getters lazily build the option lists for
 * the page's drop-downs, and the address-rule methods reorder, add and remove rules in the list
 * the settings supply. The ignored-attachment methods go through the modal fetched from
 * SecureMailAPI: validation opens an input stream, and adding an attachment then consumes it. save
 * runs validate, which also writes the Outlook size choice back and trims rule patterns, then
 * saves ignored files, then the settings, then refreshes the settings cache.
 */
package com.evtenia.ga.ui.admin.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSystemException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.AddressRuleVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.filesystem.LocalFile;
import com.evtenia.dpa.j2ee.BaseFileDownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.securemail.SecureMailSettings;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PasswordGeneration;
import com.evtenia.dpa.packages.PasswordNotificationOptions;
import com.evtenia.dpa.packages.ProtectionLevel;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModal;
import com.evtenia.ga.ui.core.securemail.IgnoredPackageFileModalItem;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.primefaces.component.tabview.TabView;
import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureMailSettingsForm implements Serializable, SaveHandler
{
	private static final long serialVersionUID=-7563481473309355042L;
	private static Logger LOGGER=LoggerFactory.getLogger(SecureMailSettingsForm.class);

	/**
	 * Compared with the TabView's active index, so it must match the position of the
	 * ignored-attachments tab in the page.
	 */
	private final int IGNORED_ATTACHMENTS_TAB_INDEX=5;

	/**
	 * Clone taken in the constructor; edits stay on this copy until save calls settings.save.
	 */
	private SecureMailSettings settings=null;
	private List<SelectItem> availableProtectionLevels=null;
	private List<SelectItem> availablePasswordGenerations=null;

	private List<SelectItem> availableMaxFileSizeOptions=null;
	/**
	 * True only while option 1 ("larger than") is selected; setSelectedMaxFileSizeOption keeps
	 * this in step.
	 */
	private boolean enableMaxFileSizeLargerThan=false;
	/**
	 * Size shown in the "larger than" field; only written to the settings when option 1 is
	 * selected.
	 */
	private int maxFileSize=0;
	/**
	 * One of 0, 1 or -1, matching the values in getAvailableMaxFileSizeOptions.
	 */
	private int selectedMaxFileSizeOption=0;

	private List<SelectItem> availableAllowedPasswordNotificationOptions=null;
	private List<SelectItem> availablePasswordNotificationOptions=null;
	private List<AddressRuleVO> rules=null;
	private AddressRuleVO selectedRule=null;
	private List<SelectItem> addressPermissions=null;
	/**
	 * Set by changesMade() and addIgnoredAttachment, cleared only after a successful save.
	 */
	private boolean changesMade=false;
	/**
	 * Outcome requested by the save-before-leave flow; when set, a successful save returns its
	 * path instead of this page.
	 */
	private String navigateTo=null;

	private List<SelectItem> availableProtectionLevelsRequestFiles=null;

	private IgnoredPackageFileModal ignoredPackageModal=null;
	private IgnoredPackageFileModalItem selectedIgnoredAttachment=null;

	//add ignored attachment form
	private String source="pc";
	private UploadedFile pcFile=null;
	/**
	 * Opened by validateIgnoredAttachmentFile and handed to SecureMailAPI by addIgnoredAttachment,
	 * so validation must run first.
	 */
	private InputStream ignoredAttachmentInputStream=null;
	private String serverFilePath=null;
	/**
	 * Resolved server file; set during validation and read again in addIgnoredAttachment for its
	 * name and size.
	 */
	private LocalFile localFile=null;

	private TabView tabView=null;

	
	public SecureMailSettingsForm()
	{
		try
		{
			settings=(SecureMailSettings)SecureMailSettings.getInstance().clone();
			// Maps the stored size onto the drop-down: a positive value, say 25, selects option 1
			// with 25 in the field; 0 or -1 becomes the selected option itself and the field falls
			// back to 1.
			maxFileSize=settings.getOutlookMaxFileSize();
			if(maxFileSize>0)
			{
				selectedMaxFileSizeOption=1;
				enableMaxFileSizeLargerThan=true;
			}
			else
			{
				selectedMaxFileSizeOption=maxFileSize;
				enableMaxFileSizeLargerThan=false;
				maxFileSize=1;	
			}
			// The form edits this list in place, and save hands the same list back to the
			// settings.
			rules=settings.getAddressRules();
			refreshIgnoredAttachments();
		}
		catch(CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
	}
	
	public SecureMailSettings getSettings() 
	{
		return settings;
	}
	
	public List<SelectItem> getAvailableProtectionLevels()
	{
		if(availableProtectionLevels==null)
		{
			// Built once per form instance, so the labels keep the language that was current on
			// first call.
			availableProtectionLevels=new ArrayList<SelectItem>(3);
			availableProtectionLevels.add(new SelectItem(
					ProtectionLevel.URL.getCode(),
					SecureMailMessages.getString(
							ProtectionLevel.URL.getLabel(),
							AdminClientUIUtilities.getCurrentLanguage())));
			availableProtectionLevels.add(new SelectItem(
					ProtectionLevel.PASSWORD.getCode(),
					SecureMailMessages.getString(
							ProtectionLevel.PASSWORD.getLabel(),
							AdminClientUIUtilities.getCurrentLanguage())));
			availableProtectionLevels.add(new SelectItem(
					ProtectionLevel.CERTIFIED_DELIVERY.getCode(),
					SecureMailMessages.getString(
							ProtectionLevel.CERTIFIED_DELIVERY.getLabel(),
							AdminClientUIUtilities.getCurrentLanguage())));
		}
		return availableProtectionLevels;
	}

	public List<SelectItem> getAvailableProtectionLevelsRequestFiles()
	{
		if(availableProtectionLevelsRequestFiles==null)
		{
			// Same list as getAvailableProtectionLevels but without PASSWORD, so request-files
			// cannot use it.
			availableProtectionLevelsRequestFiles=new ArrayList<SelectItem>(2);
			availableProtectionLevelsRequestFiles.add(new SelectItem(
					ProtectionLevel.URL.getCode(),
					SecureMailMessages.getString(
							ProtectionLevel.URL.getLabel(),
							AdminClientUIUtilities.getCurrentLanguage())));
			
			availableProtectionLevelsRequestFiles.add(new SelectItem(
					ProtectionLevel.CERTIFIED_DELIVERY.getCode(),
					SecureMailMessages.getString(
							ProtectionLevel.CERTIFIED_DELIVERY.getLabel(),
							AdminClientUIUtilities.getCurrentLanguage())));
		}
		return availableProtectionLevelsRequestFiles;
	}

	public List<SelectItem> getAvailablePasswordGenerations()
	{
		if(availablePasswordGenerations==null)
		{
			availablePasswordGenerations=new ArrayList<SelectItem>(2);
			availablePasswordGenerations.add(new SelectItem(
					PasswordGeneration.SYSTEM.getCode(),
					getBundleString("option.passwordGeneration.system")));
			availablePasswordGenerations.add(new SelectItem(
					PasswordGeneration.MANUAL.getCode(),
					getBundleString("option.passwordGeneration.manual")));
		}
		return availablePasswordGenerations;
	}

	public List<SelectItem> getAvailableAllowedPasswordNotificationOptions()
	{
		if(availableAllowedPasswordNotificationOptions==null)
		{
			availableAllowedPasswordNotificationOptions=
				new ArrayList<SelectItem>(2);
			availableAllowedPasswordNotificationOptions.add(new SelectItem(
					PasswordNotificationOptions.EMAIL.getCode(),
					getBundleString("option.passwordNotificationOption.email")));
			availableAllowedPasswordNotificationOptions.add(new SelectItem(
					PasswordNotificationOptions.SMS.getCode(),
					getBundleString("option.passwordNotificationOption.sms")));
		}
		return availableAllowedPasswordNotificationOptions;
	}
	
	/**
	 * Unlike the allowed-options list, this one adds NONE, since a default may be to send no
	 * notification.
	 */
	public List<SelectItem> getAvailablePasswordNotificationOptions()
	{
		if(availablePasswordNotificationOptions==null)
		{
			availablePasswordNotificationOptions=
				new ArrayList<SelectItem>(2);
			availablePasswordNotificationOptions.add(new SelectItem(
					PasswordNotificationOptions.EMAIL.getCode(),
					getBundleString("option.passwordNotificationOption.email")));
			availablePasswordNotificationOptions.add(new SelectItem(
					PasswordNotificationOptions.SMS.getCode(),
					getBundleString("option.passwordNotificationOption.sms")));
			availablePasswordNotificationOptions.add(new SelectItem(
					PasswordNotificationOptions.NONE.getCode(),
					getBundleString("option.passwordNotificationOption.none")));
		}
		return availablePasswordNotificationOptions;
	}
	
	public List<SelectItem> getAvailableMaxFileSizeOptions()
	{
		if(availableMaxFileSizeOptions==null)
		{
			availableMaxFileSizeOptions=new ArrayList<SelectItem>(3);
			// Values are the codes stored in the settings: 0 selects all files, -1 never, and 1
			// uses the size in maxFileSize.
			availableMaxFileSizeOptions.add(new SelectItem(0,
				getBundleString("option.maxFileSize.all")));
			availableMaxFileSizeOptions.add(new SelectItem(1,
				getBundleString("option.maxFileSize.largerThan")));
			availableMaxFileSizeOptions.add(new SelectItem(-1,
				getBundleString("option.maxFileSize.never")));

		}
		return availableMaxFileSizeOptions;
	}

	public int getSelectedMaxFileSizeOption() 
	{
		return selectedMaxFileSizeOption;
	}

	/**
	 * Also flips enableMaxFileSizeLargerThan so the size field is only enabled for option 1.
	 */
	public void setSelectedMaxFileSizeOption(int selectedMaxFileSizeOption) 
	{
		this.selectedMaxFileSizeOption = selectedMaxFileSizeOption;
		if(this.selectedMaxFileSizeOption==1)
			enableMaxFileSizeLargerThan=true;
		else
			enableMaxFileSizeLargerThan=false;
	}
	
	public void setMaxFileSize(int maxFileSize)
	{
		this.maxFileSize=maxFileSize;
	}
	
	public int getMaxFileSize()
	{
		return this.maxFileSize;
	}

	public boolean isEnableMaxFileSizeLargerThan() 
	{
		return enableMaxFileSizeLargerThan;
	}

	public void setEnableMaxFileSizeLargerThan(
		boolean enableMaxFileSizeLargerThan)
	{
		this.enableMaxFileSizeLargerThan = enableMaxFileSizeLargerThan;
	}
	
	
	/**
	 * New rules start as DENY with empty patterns, which validate rejects until both patterns are
	 * filled.
	 */
	public void addRule()
	{
		AddressRuleVO vo=new AddressRuleVO();
		vo.setPermission(AddressRuleVO.AddressRulePermission.DENY.getCode());
		// Inserts just before the last rule so the last rule stays last; with an empty list the
		// index is -1 and add throws IndexOutOfBoundsException.
		rules.add(rules.size()-1, vo);
	}
	
	public List<AddressRuleVO> getRules() 
	{
		return this.rules;
	}
	
	public String getRuleCount()
	{
		return String.valueOf(rules.size());
	}
	
	/**
	 * Returns null to stay on the page after a validation or DAO failure, leaving changesMade as
	 * it was.
	 */
	public String save()
	{
		if(!validate())
			return null;
		
		settings.setAddressRules(rules);
		try 
		{
			// Ignored files are saved first, and their boolean result is passed to settings.save
			// along with the admin session.
			boolean saveIgnoredPackageFiles=
				SecureMailAPI.saveIgnoredPackageFiles(
						AdminClientUIUtilities.getCurrentPrincipal(),
						ignoredPackageModal);
			settings.save(saveIgnoredPackageFiles,
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(getBundleString("info.settingsUpdated"));
			// Done after the save succeeds, so other workers reload the stored settings.
			SystemWorkerDispatcher.refreshCache(CacheType.SECURE_MAIL_SETTINGS);
			// Replaces the modal with a fresh one from SecureMailAPI after the save.
			refreshIgnoredAttachments();
		}
		catch(DAOException e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
			return null;
		}
		changesMade=false;
		
		if(!StringUtilities.isEmpty(navigateTo))
			return SaveHandlerUtilities.getReturnPath(navigateTo);

		return "secureMailSettings";
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, so the admin sees only one error
	 * at a time; passing also writes the Outlook size and trimmed rule patterns into the settings.
	 */
	public boolean validate()
	{
		String defaultProtectionLevel=settings.getDefaultProtectionLevel();
		List<String>enabledProtectionLevels=settings.getEnabledProtectionLevels();
		if(!enabledProtectionLevels.contains(defaultProtectionLevel))
		{
			UIUtilities.addError(
					getBundleString("error.defaultProtectionLevelNotEnabled"));
			return false;
		}
		
		String defaultPasswordGeneration=settings.getDefaultPasswordGeneration();
		List<String>enabledPasswordGenerations=
			settings.getEnabledPasswordGenerations();
		if(!enabledPasswordGenerations.contains(defaultPasswordGeneration))
		{
			UIUtilities.addError(
				getBundleString("error.defaultPasswordGenerationNotEnabled"));
			return false;
		}

		// Range checks apply only when enforcement is on. Example: min 1, max 30 and default "45"
		// fails the range; default "abc" fails parsing; an empty default skips the check.
		if(settings.isEnforceExpirationRange())
		{
			int min=settings.getPackageExpirationMin();
			int max=settings.getPackageExpirationMax();
			if(min>max)
			{
				UIUtilities.addError(
					getBundleString("error.invalidPackageExpirationRange"));
				return false;
			}
			
			if(!StringUtilities.isEmpty(settings.getDefaultPackageExpiration()))
			{
				try
				{
					int val=Integer.parseInt(settings.getDefaultPackageExpiration());
					if(val<min || val>max)
					{
						UIUtilities.addError(
							getBundleString("error.invalidPackageExpirationDefault"));
						return false;
					}
				}
				catch(NumberFormatException e)
				{
					UIUtilities.addError(
						getBundleString("error.invalidPackageExpirationDefaultNumber"));
					return false;					
				}
			}			
		}

		if(settings.isEnforceDownloadRange())
		{
			int min=settings.getMaxDownloadsMin();
			int max=settings.getMaxDownloadsMax();
			if(min>max)
			{
				UIUtilities.addError(
					getBundleString("error.invalidMaxDownloadsRange"));
				return false;
			}
			
			if(!StringUtilities.isEmpty(settings.getDefaultMaxDownloads()))
			{
				try
				{
					int val=Integer.parseInt(settings.getDefaultMaxDownloads());
					if(val<min || val>max)
					{
						UIUtilities.addError(
							getBundleString("error.invalidMaxDownloadsDefault"));
						return false;
					}
				}
				catch(NumberFormatException e)
				{
					UIUtilities.addError(getBundleString("error.invalidMaxDownloadsDefaultNumber"));
					return false;					
				}
			}			
		}

		// Loaded before reading the default notification option and the allowed flags below.
		settings.loadPasswordNotificationOptions();
		PasswordNotificationOptions pwdNotOptions=
			PasswordNotificationOptions.parse(settings.getDefaultPasswordNotificationOption());
		// NONE needs no channel; EMAIL or SMS as default requires that channel to be allowed, and
		// both cases report the same error key.
		if(pwdNotOptions!=PasswordNotificationOptions.NONE)
		{
			if((pwdNotOptions==PasswordNotificationOptions.EMAIL 
					&& !settings.isPasswordNotificationsAllowedEmail())
				||
				(pwdNotOptions==PasswordNotificationOptions.SMS
					&& !settings.isPasswordNotificationsAllowedSMS()))
			{
				UIUtilities.addError(
					getBundleString("error.passwordNotificationEmailEnabled"));
				return false;
			}
		}
		if(settings.isPasswordNotificationsAllowedSMS())
		{
			// When SMS is allowed, the message format must contain the literal ${password}
			// placeholder.
			if(settings.getSmsTextMessageFormat().indexOf("${password}")==-1)
			{
				UIUtilities.addError(getBundleString(
						"error.passwordNotificationSMSTextMessageVariableRequired"));
				return false;
			}
		}

		String defaultRequestFilesProtectionLevel=
			settings.getDefaultRequestFilesProtectionLevel();
		List<String>enabledRequestFilesProtectionLevels=
			settings.getEnabledProtectionLevelsRequestFiles();
		if(!enabledRequestFilesProtectionLevels.contains(defaultRequestFilesProtectionLevel))
		{
			UIUtilities.addError(
				getBundleString("error.defaultRequestFilesProtectionLevelNotEnabled"));
			return false;
		}

		if(settings.isEnforceExpirationRangeRequestFiles())
		{
			int min=settings.getRequestFilesExpirationMin();
			int max=settings.getRequestFilesExpirationMax();
			if(min>max)
			{
				UIUtilities.addError(
					getBundleString("error.invalidRequestFilesExpirationRange"));
				return false;
			}
			if(!StringUtilities.isEmpty(settings.getDefaultRequestFilesExpiration()))
			{
				try
				{
					int val=Integer.parseInt(settings.getDefaultRequestFilesExpiration());
					if(val<min || val>max)
					{
						UIUtilities.addError(
							getBundleString("error.invalidRequestFilesExpirationDefault"));
						return false;
					}
				}
				catch(NumberFormatException e)
				{
					UIUtilities.addError(
						getBundleString("error.invalidRequestFilesExpirationDefaultNumber"));
					return false;					
				}
			}			
		}
		
		// Reverse of the constructor mapping: option 1 stores the typed size, options 0 and -1
		// store themselves.
		if(selectedMaxFileSizeOption==1)
			settings.setOutlookMaxFileSize(maxFileSize);
		else
			settings.setOutlookMaxFileSize(selectedMaxFileSizeOption);
		

		//check for valid rules
		Set<String> seenRules = new HashSet<>();
		for(AddressRuleVO rule: rules)
		{
			String fromPattern=rule.getFromPattern();
			String toPattern=rule.getToPattern();
			if(StringUtilities.isEmpty(fromPattern))
			{
				UIUtilities.addError(MessageFormat.format(
					getBundleString("error.emailRequired"), "From"));
				return false;
			}
			
			if(StringUtilities.isEmpty(toPattern))
			{
				UIUtilities.addError(MessageFormat.format(
					getBundleString("error.emailRequired"), "To"));
				return false;
			}

			// Trimming is written back to the rule objects before the duplicate check, and it
			// stays even if a later rule fails.
			rule.setToPattern(toPattern.trim());
			rule.setFromPattern(fromPattern.trim());

			if(!seenRules.add(rule.getFromPattern().toLowerCase()+".."+rule.getToPattern().toLowerCase()))
			{
				UIUtilities.addError(MessageFormat.format(
					getBundleString("error.duplicateEmailPatterns"), 
					rule.getFromPattern(),
					rule.getToPattern()));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * indexOf gives -1 when no rule is selected and 0 for the first rule; both leave the list
	 * unchanged.
	 */
	public void moveUp()
	{
		int index=rules.indexOf(selectedRule);
		if(index<=0)
			return;
		rules.remove(index);
		rules.add(index-1, selectedRule);
	}

	public void moveDown()
	{
		int index=rules.indexOf(selectedRule);
		// Returns for no selection and for the last rule; e.g. with 4 rules, index 3 cannot move
		// down.
		if(index<0 || index>=rules.size()-1)
			return;
		rules.remove(index);
		rules.add(index+1, selectedRule);
	}

	public void addressRowClicked(ActionEvent event)
	{
		selectedRule=(AddressRuleVO)TableUtilities.getSelectedRowObject(event);
	}

	public void deleteRule()
	{
		// Removes by equality; a null or unknown selection leaves the list unchanged.
		rules.remove(selectedRule);
	}

	public List<SelectItem> getAddressPermissions()
	{
		if(addressPermissions==null)
		{
			addressPermissions=new ArrayList<>();
			SelectItem selectItem;
			// One item per permission constant in declaration order; labels are used as given,
			// without the bundle lookup the other lists use.
			for(AddressRuleVO.AddressRulePermission permission:AddressRuleVO.AddressRulePermission.values())
			{
				selectItem=new SelectItem(permission.getCode(), permission.getLabel());
				addressPermissions.add(selectItem);
			}
		}
		return addressPermissions;
	}
	
	/**
	 * Replaces the modal, dropping any attachment added here but not yet saved.
	 */
	private void refreshIgnoredAttachments()
	{
		this.ignoredPackageModal=SecureMailAPI.getIgnoredPackageFileModal();
	}

	public void addIgnoredAttachment()
	{
		try
		{
			// Validation opens ignoredAttachmentInputStream and, for server files, sets localFile;
			// the insert below reads both.
			if(!validateIgnoredAttachmentFile())
				return;
			
			if(source.equals("pc"))
			{
				this.ignoredPackageModal.addIgnoredAttachment(
					SecureMailAPI.insertLocalIgnoredPackageFile(this.ignoredPackageModal,
						ignoredAttachmentInputStream, 
						pcFile.getFileName(), 
						pcFile.getSize()));
			}
			else
			{
				this.ignoredPackageModal.addIgnoredAttachment(
					SecureMailAPI.insertLocalIgnoredPackageFile(this.ignoredPackageModal,
						ignoredAttachmentInputStream, 
						localFile.getName(), 
						localFile.getSize()));
			} 
			// Marks the form dirty so leaving the page without saving can be detected.
			changesMade=true;
		}
		catch(DAOException | FileSystemException e)
		{
			UIUtilities.addError(e.getMessage(),true);
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	public boolean validateIgnoredAttachmentFile()
	{
		try
		{
			if(source.equals("pc"))
			{
				// An upload is rejected only when it has both no file name and zero size.
				if(StringUtilities.isEmpty(pcFile.getFileName()) && pcFile.getSize()==0)
				{
					UIUtilities.addError(getBundleString("error.inputFile.required"),
						true);
					return false;
				}

				// Opened here so addIgnoredAttachment can pass the stream straight to
				// SecureMailAPI.
				ignoredAttachmentInputStream=
					new BufferedInputStream(pcFile.getInputstream());
			}
			else
			{
				if(!ResourcePathUtilities.validateFilePath("serverFile", this.serverFilePath))
				{
					UIUtilities.addError(MessageFormat.format(
						CommonMessages.getUIString("error.resourceDir", 
								AdminClientUIUtilities.getCurrentLanguage()), this.serverFilePath), true);
					return false;
				}

				// The path is resolved against the admin's currently selected domains.
				localFile=FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), 
						serverFilePath);
				// Server files larger than 10485750 bytes are refused before any stream is opened.
				if(localFile.getSize()>10485750L)
				{
					UIUtilities.addError(MessageFormat.format(
						getBundleString("error.fileToLarge"), localFile.getName()), true);
					return false;
				}
				ignoredAttachmentInputStream = localFile.getInputStream();				
			}
			return true;
		}
		catch(Throwable t)
		{
			LOGGER.error(t.getMessage(),t);
			UIUtilities.addError(t);
			return false;
		}
	}
	
	public void ignoredAttachmentClicked(ActionEvent event)
	{
		UIComponent c=event.getComponent();
		// Walks up from the clicked component to the nearest enclosing table to read the row it
		// belongs to.
		while(c!=null && !(c instanceof UIData))
			c=c.getParent();
		
		if(c!=null && c instanceof UIData)
		{
			UIData data=(UIData)c;
			Object obj=data.getRowData();
			// Rows of any other type leave the previous selection in place.
			if(obj instanceof IgnoredPackageFileModalItem)
				selectedIgnoredAttachment=(IgnoredPackageFileModalItem)obj;
		}
	}

	public void deleteIgnoredAttachment()
	{
		// Does nothing when no attachment has been selected.
		if(selectedIgnoredAttachment!=null)
			ignoredPackageModal.removeIgnoredAttachment(selectedIgnoredAttachment);
	}

	/**
	 * Requires a selected attachment; only IOException is caught and shown.
	 */
	public void downloadIgnoredAttachment()
	{
		try
		{
			BaseFileDownloadRequest request =
				new BaseFileDownloadRequest(selectedIgnoredAttachment.getFile(), 
						selectedIgnoredAttachment.getVo().getName(),
						null, null, null, false);
			
			// The request is stored in the session under the DOWNLOAD_REQUEST key before
			// JSFUtilities.sendFile is called.
			UIUtilities.getSession().setAttribute(
				SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
			JSFUtilities.sendFile();
		}
		catch(IOException e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e.getMessage());
		}
	}
	
	/**
	 * Resets the add dialog to uploads from the admin's machine with no server path.
	 */
	public void prepareForIgnoredAttachmentDialog()
	{
		UIUtilities.resetInputs("addIgnoredAttachmentForm");
		this.source="pc";
		this.serverFilePath=null;
	}
	
	public String getSource()
	{
		return source;
	}
	
	public void setSource(String source)
	{
		this.source=source;
	}
	
	/**
	 * Deletes temp files of unsaved attachments before leaving for the home outcome.
	 */
	public String cancel()
	{
		this.cleanUpTempFiles();
		return "home";
	}
	
	public void cleanUpTempFiles()
	{
		File file;
		// Covers only the items the modal reports as temporary; a failed delete is ignored and the
		// loop goes on.
		for(IgnoredPackageFileModalItem item:ignoredPackageModal.getTempIgnoredAttachments())
		{
			file=new File(item.getTempLocation());
			try
			{
				file.delete();
			}
			catch(Exception e){}
		}
	}

	public UploadedFile getPcFile()
	{
		return pcFile;
	}

	public void setPcFile(UploadedFile pcFile)
	{
		this.pcFile=pcFile;
	}

	public String getServerFilePath()
	{
		return serverFilePath;
	}

	public void setServerFilePath(String serverFilePath)
	{
		this.serverFilePath=serverFilePath;
	}

	/**
	 * Returns the selected domains as a comma-separated string.
	 */
	public String getSelectedDomainIds()
	{
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}

	public IgnoredPackageFileModal getIgnoredPackageModal()
	{
		return ignoredPackageModal;
	}
	 
	public TabView getTabView() 
	{
		return tabView;
	}

	public void setTabView(TabView tabView) 
	{
		this.tabView = tabView;
	}

	public boolean isCurrentTabIgnoredAttachments()
	{
		// Requires setTabView to have bound the TabView first.
		return this.tabView.getActiveIndex()==IGNORED_ATTACHMENTS_TAB_INDEX;
	}

	@Override
	public boolean isChangesMade()
	{
		return changesMade;
	}
	
	@Override
	public void changesMade()
	{
		changesMade=true;
	}
	
	@Override
	public void setNavigateTo(String navigateTo)
	{
		this.navigateTo=navigateTo;
	}
	
	@Override
	public String getNavigateTo()
	{
		return this.navigateTo;
	}
	
	/**
	 * Always returns this page's outcome; the "continueNav" callback flag tells the client whether
	 * the save worked.
	 */
	@Override
	public String saveRedirect()
	{
		// save returns null on any failure, so a non-null outcome means saved.
		boolean saved=this.save()!=null;
		if(saved)
			SaveHandlerUtilities.addMessagesToSession();
		else
			UIUtilities.update("secureMailSettingsMainForm");

		UIUtilities.addCallbackParam("continueNav", saved);
		return "secureMailSettings";
	}

	/**
	 * Loads the bundle for the current language on each call; a missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.securemail.SecureMailSettings", 
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
