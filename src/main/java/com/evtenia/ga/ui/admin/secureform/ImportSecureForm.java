/*
 * Backs the admin page that imports secure forms, either one XML file or a ZIP holding several,
 * taken from an uploaded file or from a path on the server. The constructor keeps only the
 * selected domains that are enabled and where the user may create secure forms, and preselects the
 * first of them as the target. importForm checks the input and reads the bytes. It hands each
 * file's bytes to executeImportSecureFormAction, which configures an ImportSecureFormFileAction
 * from the page flags and target domain, validates it and then executes it. Results and errors
 * reach the page as UI messages; the outcome "secureFormsManager" navigates on, and null stays on
 * the page.
 */
package com.evtenia.ga.ui.admin.secureform;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.action.ImportSecureFormFileAction;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.resources.ImportResourceForm;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.core.zip.ZipUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.util.ResourcePathUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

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

public class ImportSecureForm implements Serializable
{
	private static final long serialVersionUID = -976809973852190596L; 
	private static Logger LOGGER = LoggerFactory.getLogger(ImportResourceForm.class);
	/**
	 * "zip" selects ZIP import; any other value is treated as a single XML import.
	 */
	private String importType = null;
	/**
	 * "pc" means the upload in pcFile is used; any other value means serverFile holds a path on
	 * the server.
	 */
	protected String source = "pc";
	protected UploadedFile pcFile = null;
	protected String serverFile = null;
	private boolean replaceTargetSecureForm = false;
	private boolean ignoreWebUsers = false;
	private boolean ignoreWebGroups = false;
	/**
	 * Id of the domain the import goes into; stays 0 if no domain survives the constructor's
	 * filter.
	 */
	private int targetDomain = 0;
	private List<DomainVO> domains = null;
	
	public ImportSecureForm(String importType) 
	{
		this.importType = importType;
		this.source = "pc";
		
		domains = AdminClientUIUtilities.getSelectedDomains();
		// Removing through the iterator lets the list shrink while it is walked. For example,
		// selected domains A (disabled) and B (enabled, user allowed) leave only B, whose id
		// becomes targetDomain.
		Iterator<DomainVO> domainIter = domains.iterator();
		while (domainIter.hasNext()) 
		{
			DomainVO dom = domainIter.next();
			if (!dom.isEnabled() || 
			   !AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.SECUREFORMS_CREATE, dom)) 
				domainIter.remove();
		}
		if (domains.size() > 0) this.targetDomain = domains.get(0).getId();
	}
	
    public String getImportType() { return importType; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public UploadedFile getPcFile() { return pcFile; }
    public void setPcFile(UploadedFile pcFile) { this.pcFile = pcFile; }
    public String getServerFile() { return serverFile; }
    public void setServerFile(String serverFile) { this.serverFile = serverFile; }
    public boolean isReplaceTargetSecureForm() { return replaceTargetSecureForm; }
    public void setReplaceTargetSecureForm(boolean replaceTargetSecureForm) { this.replaceTargetSecureForm = replaceTargetSecureForm; }
    public String getSelectedDomainIds() { return AdminClientUIUtilities.getSelectedDomainsCSV(); }
    public int getTargetDomain() { return targetDomain; }
    public void setTargetDomain(int targetDomain) { this.targetDomain = targetDomain; }
    public List<DomainVO> getDomains() { return domains; }
    public void setDomains(List<DomainVO> domains) { this.domains = domains; }
    /**
     * The domain chooser is only needed when more than one domain remains.
     */
    public boolean isDomainsRendered() { return domains.size() > 1 ? true : false; }
    public boolean isImportZIP() { return "zip".equals(importType); }
    public boolean isSourcePc() { return "pc".equals(source); }
	public boolean isIgnoreWebUsers() { return ignoreWebUsers; }
	public void setIgnoreWebUsers(boolean ignoreWebUsers) { this.ignoreWebUsers = ignoreWebUsers; }
	public boolean isIgnoreWebGroups() { return ignoreWebGroups; }
	public void setIgnoreWebGroups(boolean ignoreWebGroups) { this.ignoreWebGroups = ignoreWebGroups; }

	public String importForm()
	{
		try
		{
			// The empty-input checks come first: an upload of size 0 or an empty server path adds
			// the "required" error and stays on the page.
			if (isSourcePc())
			{
				if (pcFile.getSize() == 0)
				{
					UIUtilities.addError(getBundleString("error.inputFile.required"));
					return null;
				}
			}
			else
			{
				if (StringUtilities.isEmpty(serverFile))
	            {
					UIUtilities.addError(getBundleString("error.inputFile.required"));
	                return null;
	            }
			}
			
			// Server paths are also checked by ResourcePathUtilities, and a rejected path is
			// reported with the path filled into the message.
			if (!isSourcePc() && !ResourcePathUtilities.validateFilePath("serverFile", serverFile))
            {
				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
                                                         AdminClientUIUtilities.getCurrentLanguage()), serverFile));
                return null;
            }
			
			if (isImportZIP())
			{
				// The ZIP is first copied to a temp file because ZipUtilities.extract takes a
				// File, and each file in the extracted directory is then imported separately.
				File inputFile =  File.createTempFile("gasecureforms", ".zip");
				byte [] bytes = null;
				String str = null;
				InputStream in = null;
				if (isSourcePc())
					in = pcFile.getInputstream();
				else
					in = FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(), 
							serverFile).getInputStream();
				FileUtilities.saveBytesToFile(in, inputFile);
				File out = ZipUtilities.extract(inputFile);
				File[] files = out.listFiles();
				// Each file is imported on its own, and any non-null result message is shown. A
				// file that fails validation only adds its errors and the loop goes on. An
				// exception from execute ends the loop in the outer catch. The ZIP path returns
				// "secureFormsManager" even when some files only added errors.
				for(int i = 0; i < files.length; i++)
				{
					bytes = IOUtils.toByteArray(new FileInputStream(files[i]));
					str = executeImportSecureFormAction(bytes);
					if (str != null) UIUtilities.addInfo(str);
				}
			}
			else
			{
				byte [] bytes = null;
				if (isSourcePc())
					bytes = pcFile.getContents();
				else
					bytes = IOUtils.toByteArray(FileSystemUtilities.resolveLocalFile(AdminClientUIUtilities.getSelectedDomainIds(),
							serverFile).getInputStream());

				try
				{
					// A null result means validation has already added its errors, so the method
					// stays on the page without logging a success.
					String str = executeImportSecureFormAction(bytes);
					if (str == null) return null;
					else
					{
						String logMessage = MessageFormat.format(getBundleString("info.logXmlImport"), AdminClientUIUtilities.getCurrentUser());
						LOGGER.info(logMessage);
						UIUtilities.addInfo(str);
					}
				}
				catch(Throwable th)
				{
					// Errors from the single-file import are logged with the current user and
					// shown with the decode message, unlike the outer catch, which uses the
					// file-issue message.
					String str = MessageFormat.format(getBundleString("error.logXmlImport"), 
														AdminClientUIUtilities.getCurrentUser(), th.getMessage());
					LOGGER.error(str);
					LOGGER.error(th.getMessage(), th);
					UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportDecode"), th.getMessage()));
					return null;
                }
			}
			return "secureFormsManager";
		}
		catch(Throwable th)
		{
			// Catches failures from reading the server file and from copying, extracting or
			// importing the ZIP. It logs them with the user and reports them as a file issue.
			String str = MessageFormat.format(getBundleString("error.logXmlImport"), AdminClientUIUtilities.getCurrentUser(), th.getMessage());
            LOGGER.error(str);
            LOGGER.error(th.getMessage(), th);
            UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportFileIssue"), th.getMessage()));
			return null;
		}
	}
	
    /**
     * Returns the action's result message, or null when validation fails; exceptions from execute
     * are passed up to importForm.
     */
    private String executeImportSecureFormAction(byte[]bytes) throws Throwable
    {
        ImportSecureFormFileAction action;
        String resultMessage = "";

        action = new ImportSecureFormFileAction();
        action.setFile(bytes);
        action.setReplaceSecureForm(replaceTargetSecureForm);
        action.setIgnoreWebUsers(ignoreWebUsers);
        action.setIgnoreWebGroups(ignoreWebGroups);
        // The domain is looked up by the numeric targetDomain id, and the action receives the
        // domain's name.
        action.setDomainElement(DomainAPI.getDomain(targetDomain).getName());
        try
        {
            // validate must succeed before execute runs, because any validation failure leaves the
            // method before the execute line.
            action.validate(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());
        }
        catch (CommandValidationException cve)
        {
            List<Message> messageList;

            // Only a ValidationException cause is turned into one page error per message. Any
            // other cause is rethrown unchanged to importForm, since the catch below does not
            // catch what this block throws.
            if (cve.getCause() instanceof ValidationException) 
            {
            	ValidationException ve = (ValidationException) cve.getCause();
                messageList = ve.getMessages();
                for(Message msg : messageList) 
                    UIUtilities.addError(msg.getSummary());
                
    			return null;
            }
            throw cve;
        }
        catch (Throwable th)
        {
            // Any other exception during validation shows its message and also returns null.
            UIUtilities.addError(th.getMessage());
            return null;
        }

        resultMessage = action.execute(AdminClientUIUtilities.getCurrentPrincipal(), AdminClientUIUtilities.getAdminUserSession());
        return resultMessage;
    }
    
    public String getPageHeading()
    {
        if (isImportZIP()) return getBundleString("pageHeading.ZIP");
        else return getBundleString("pageHeading.XML");
    }
    
    public String getHelpTopicId()
    {
        if (isImportZIP()) return "'secureForm_zip'";
        else return "'secureForm_xml'";
    }
    
    /**
     * Reads keys from the ImportSecureForm bundle for the current admin language; a missing key
     * makes ResourceBundle throw MissingResourceException.
     */
    public static String getBundleString(String key)
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.secureform.ImportSecureForm",
            AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
