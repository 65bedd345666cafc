/*
 * Backs a form that imports web groups from an XML file, either uploaded from the user's machine
 * or named by a path on the server. The constructor narrows the selected domains to the enabled
 * ones where the user may create web user groups, and picks the first as the default target.
 * importWebGroups reads the file as UTF-8 text, strips a leading byte order mark, and decodes it
 * into a WebGroupVOListCodec. It then passes the codec and options to an ImportWebGroupAction,
 * validates it and executes it. Each failure is added as a UI error and makes the method return
 * null; only a successful run returns "listWebGroups".
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.commandcenter.action.ImportWebGroupAction;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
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

public class ImportWebGroupsXmlForm implements Serializable{

	private static final long serialVersionUID = 2945319693332663768L;
	
	/**
	 * A UTF-8 byte order mark decodes to this single character at the start of the text, so
	 * importWebGroups removes exactly one character when the data starts with it.
	 */
	public static final String UTF8_BOM = "\uFEFF";
	
	private static Logger LOGGER = LoggerFactory.getLogger(ImportWebGroupsXmlForm.class);

	/**
	 * "pc" means the uploaded pcFile is read; any other value means serverFile is resolved on the
	 * server.
	 */
	protected String source			= "pc";
	protected UploadedFile pcFile = null;
	protected String serverFile		= null;
	private WebGroupVOListCodec webGroupList = null;
	private boolean ignoreWebUsers = false;
	private boolean ignoreSecureForms = false;
	/**
	 * Id of the domain the groups are imported into; it stays 0 when no domain survives the
	 * constructor's filtering.
	 */
	private int targetDomain = 0;
	private List<DomainVO> domains = null;

	public ImportWebGroupsXmlForm() {
		super();
		source		 		= "pc";
		webGroupList = null;
		ignoreWebUsers = false;
		ignoreSecureForms = false;
		
		domains = AdminClientUIUtilities.getSelectedDomains();
		// Iterator.remove filters the list in place while walking it; removing through the list
		// inside a for-each loop would throw ConcurrentModificationException. The list returned by
		// getSelectedDomains is itself changed.
		Iterator<DomainVO> iter = domains.iterator();
		while(iter.hasNext()){
			DomainVO domain = iter.next();
			if(domain.isEnabled() && 
					AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.WEBUSERGROUPS_CREATE, domain))
				continue;
			iter.remove();
		}
		
		// Guards the get(0) call, which would throw on an empty list.
		if(domains.size() > 0)
			targetDomain = domains.get(0).getId();
	}
	
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
	
	public UploadedFile getPcFile() {
		return pcFile;
	}
	
	public void setPcFile(UploadedFile pcFile) {
		this.pcFile = pcFile;
	}

	public String getServerFile() {
		return serverFile;
	}

	public void setServerFile(String serverFile) {
		this.serverFile = serverFile;
	}

	public void setWebGroups(WebGroupVOListCodec webGroupList) {
		this.webGroupList = webGroupList;
	}
	
	public WebGroupVOListCodec getWebGroups() {
		return webGroupList;
	}

	public boolean isIgnoreWebUsers() {
		return ignoreWebUsers;
	}

	public void setIgnoreWebUsers(boolean ignoreWebUsers) {
		this.ignoreWebUsers = ignoreWebUsers;
	}

	public boolean isIgnoreSecureForms() {
		return ignoreSecureForms;
	}

	public void setIgnoreSecureForms(boolean ignoreSecureForms) {
		this.ignoreSecureForms = ignoreSecureForms;
	}
	
	public int getTargetDomain() {
		return targetDomain;
	}

	public void setTargetDomain(int targetDomain) {
		this.targetDomain = targetDomain;
	}

	public List<DomainVO> getDomains() {
		return domains;
	}

	public void setDomains(List<DomainVO> domains) {
		this.domains = domains;
	}

	/**
	 * Counts all selected domains, not the filtered list, so the selector shows whenever more than
	 * one domain is selected, even if only one passed the permission check.
	 */
	public boolean isDomainsRendered(){
		return AdminClientUIUtilities.getSelectedDomains().size() > 1;
	}
	
	public String getSelectedDomainIds(){
		return AdminClientUIUtilities.getSelectedDomainsCSV();
	}
	
	public String importWebGroups() {
		String xmlImportData = null;
        
	   	try {
    		// Load import file
    		if (source.equals("pc"))
    		{
	    		// An empty upload is treated the same as no file chosen.
	    		if (pcFile.getSize() == 0)
	    		{
	    			UIUtilities.addError(getBundleString("error.inputFile.required"));
	    			return null;
	    		}
                
    			xmlImportData = IOUtils.toString(pcFile.getInputstream(), "UTF-8");
    		}
    		else
    		{
    			if (StringUtilities.isEmpty(serverFile))
    			{
    				UIUtilities.addError(getBundleString("error.inputFile.required"));
        			return null;
    			}

    			// The path is checked before it is resolved and opened, so a rejected path is
    			// never read.
    			if (!ResourcePathUtilities.validateFilePath("serverFile",serverFile))
    			{
    				UIUtilities.addError(MessageFormat.format(CommonMessages.getUIString("error.resourceDir",
    						AdminClientUIUtilities.getCurrentLanguage()),serverFile));
    				return null;
    			}
    			
    			xmlImportData = IOUtils.toString(FileSystemUtilities.resolveLocalFile(
    					AdminClientUIUtilities.getSelectedDomainIds(), serverFile).getInputStream(), "UTF-8");
    		}
    	}
    	catch(Throwable th) {
        	// A read failure is logged and reported, but xmlImportData stays null, so the decode
        	// and import steps are skipped and the method ends at the final return null.
        	String errorMessage = MessageFormat.format(getBundleString("error.logXmlImport"),
        			AdminClientUIUtilities.getCurrentUser(), th.getMessage());

    		LOGGER.error(errorMessage);
    		LOGGER.error(th.getMessage(), th);
    		UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportFileIssue"), th.getMessage()));
        }
	   	
	   	if (xmlImportData != null) { 
 	   		XMLBeanDecoder decoder = null;
 	   		WebGroupVOListCodec codec;
	   		
	   		try {
		   		// Remove UTF8 BOM in case it exists
		   		if (xmlImportData.startsWith(UTF8_BOM)) {
		   			xmlImportData = xmlImportData.substring(1);
		   		}
		   		decoder = new XMLBeanDecoder();
		   		decoder.setConfig(BeanConfig.getDefaultConfig());
		   		// The cast throws ClassCastException if the XML decodes to another type, which the
		   		// catch below reports as a decode error.
		   		codec = (WebGroupVOListCodec)decoder.decode(xmlImportData);
		   	}
	   		catch(Throwable th) {
	        	String errorMessage = MessageFormat.format(getBundleString("error.logXmlImport"),
	        			AdminClientUIUtilities.getCurrentUser(), th.getMessage());
	
	    		LOGGER.error(errorMessage);
	    		LOGGER.error(th.getMessage(), th);
                UIUtilities.addError(MessageFormat.format(getBundleString("error.xmlImportDecode"), th.getMessage()));
	    		return null;
	        }
	   		
    		ImportWebGroupAction action = new ImportWebGroupAction();
    		action.setWebGroupList(codec);
    		action.setIgnoreWebUsers(ignoreWebUsers);
    		action.setIgnoreSecureForms(ignoreSecureForms);
    		// The action takes the domain's name, looked up from the chosen id.
    		action.setDomainElement(DomainAPI.getDomain(targetDomain).getName());
    		
    		try {
    			// Validation must pass before execute runs; its failure message is shown to the
    			// user but not logged.
    			action.validate(AdminClientUIUtilities.getCurrentPrincipal(), 
    					AdminClientUIUtilities.getAdminUserSession());
    		}
    		catch(Throwable th) {
        		UIUtilities.addError(th.getMessage());
    			return null;
    		}
    		
    		try {
    			String resultMessage = action.execute(AdminClientUIUtilities.getCurrentPrincipal(), 
    					AdminClientUIUtilities.getAdminUserSession());
    			// The log records who ran the import, while the user sees the message returned by
    			// the action.
    			String infoMessage = MessageFormat.format(getBundleString("info.logXmlImport"),
    					AdminClientUIUtilities.getCurrentUser());
    			LOGGER.info(infoMessage);
    			UIUtilities.addInfo(resultMessage);
    			return "listWebGroups";
    		}
    		catch(Throwable th) {
    			LOGGER.error(th.getMessage(), th);
        		UIUtilities.addError(th.getMessage());
    			return null;
    		}
        }
	   	
	   	// Reached only when loading failed, with the error already added in the first catch block.
	   	return null;
	}

	/**
	 * Loads the bundle for the current user's language on each call; getString throws
	 * MissingResourceException if the key is absent.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.groups.WebGroup",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
