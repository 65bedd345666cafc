/*
 * Backs the page that builds an agent installer bundle for one library software package. The
 * constructor fills an AgentInstallerSettings with defaults: one read-only root folder chosen by
 * operating system, every task handler allowed, two TLS pick lists and one blank CRL row. The page
 * then edits the settings, folders, pick lists and CRL rows through the accessors and action
 * methods. generate runs validate, copies the pick-list sources and the CRL URLs into the settings
 * as delimited strings, asks SoftwareAPI for a zip and stores it in the session as a download
 * request. Row-click handlers record a selected folder or CRL row, which the matching delete
 * methods then remove.
 */
package com.evtenia.ga.ui.admin.software;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.ZipDownloadRequest;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.TLSUtilities;
import com.evtenia.ga.agent.AgentUtilities;
import com.evtenia.ga.core.agent.AgentMessages;
import com.evtenia.ga.core.software.AgentFolderSetting;
import com.evtenia.ga.core.software.AgentInstallerSettings;
import com.evtenia.ga.core.software.OperatingSystemType;
import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.data.db.software.SoftwareVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.globalsettings.security.CRLRow;
import com.evtenia.ga.ui.core.UIUtilities;

import ipworkszip.Zip;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.event.ActionEvent;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigureAgentInstallerForm {
	private static final Logger	LOGGER	=	LoggerFactory.getLogger(ConfigureAgentInstallerForm.class);
	
	private SoftwareVO									software	=	null;
	private AgentInstallerSettings			settings	=	null;
	/**
	 * Set by folderEntryClicked and read by deleteFolderEntry, so a row must be clicked before a
	 * delete acts on it.
	 */
	private AgentFolderSetting					selectedFolder	=	null;
	/**
	 * The source side of each pick list holds the values to disable; generate reads only that
	 * side.
	 */
	private DualListModel<String>				disabledProtocolsPickList	=	null;
	private DualListModel<String>				disabledCiphersPickList	=	null;
	
	private List<CRLRow>	crlRows	=	null;
	private CRLRow	selectedCRLRow	=	null;
	
	public ConfigureAgentInstallerForm(SoftwareVO software){
		this.software	=	software;
		
		setDefaults();
	}
	
	private void setDefaults(){
		settings	=	new AgentInstallerSettings();
		
		settings.setFolders(new ArrayList<AgentFolderSetting>());
		
		settings.setShutdownPort(8015);
		settings.setPort(8009);
		settings.setMaxJobRuntime(20);
		settings.setMaxMonitorRuntime(20);
		
		AgentFolderSetting folder	=	new AgentFolderSetting();
		
		folder.setReadOnly(true);
		
		// OS400 gets alias "ifs" on "/", both Windows variants get "root" on "C:\", and every
		// other type gets "root" on "/".
		if(software.getOperatingSystemType()==OperatingSystemType.OS400){
			folder.setAlias("ifs");
			folder.setPath("/");
		}else if(software.getOperatingSystemType()==OperatingSystemType.WINDOWS_32 || software.getOperatingSystemType()==OperatingSystemType.WINDOWS_64){
			folder.setAlias("root");
			folder.setPath("C:\\");
		}else{
			folder.setAlias("root");
			folder.setPath("/");
		}
		settings.addFolder(folder);
		
		//Enable all of the task handlers by default
		settings.setRestrictUsage(false);
		settings.setAllowDatabaseTasks(true);
		settings.setAllowEmailTasks(true);
		settings.setAllowExcelTasks(true);
		settings.setAllowExecNativeTasks(true);
		settings.setAllowFileCatalystTasks(true);
		settings.setAllowFtpTasks(true);
		settings.setAllowFtpsTasks(true);
		settings.setAllowGoFastTasks(true);
		settings.setAllowPgpTasks(true);
		settings.setAllowSSHTasks(true);
		settings.setAllowWSTasks(true);
		settings.setAllowZipTasks(true);
		settings.setAllowAmazonS3FileSyntax(true);
		settings.setAllowAzureFileSyntax(true);
		settings.setAllowNetworkShareFileSyntax(true);
		settings.setAllowWebDAVFileSyntax(true);
		
		// Every supported value starts on the target side with an empty source, so nothing is
		// disabled until the user moves values across.
		disabledCiphersPickList	=	generatePickList(CipherUtilities.getSupportedCiphers());
		disabledProtocolsPickList	=	generatePickList(TLSUtilities.getSupportedProtocols());
				
		crlRows	=	new ArrayList<>();
		
		// Starts the table with one blank row to fill in; deleteCRLRow never lets the count drop
		// below one.
		addCRLRow();
	}
	
	/**
	 * The HashSet drops duplicates and the sort orders the rest, so input {"b","a","b"} gives
	 * target [a, b] and an empty source.
	 */
	private DualListModel<String> generatePickList(String[] availableValues){
		Set<String>	sourcePool	=	new HashSet<>();
		
		for(String availableValue: availableValues){
			sourcePool.add(availableValue);
		}
		
		List<String>	toPicklist	=	new ArrayList<>(sourcePool);
		
		Collections.sort(toPicklist);
		
		List<String>	fromPicklist	=	new ArrayList<>();
		
		return new DualListModel<>(fromPicklist,toPicklist);
	}
	
	public void generate(){
		// On failure the errors are already queued by validate and no bundle is built.
		if(validate()){
			settings.setDisabledTLSProtocols(convertToCommaSeparatedList(disabledProtocolsPickList.getSource()));
			settings.setDisabledTLSCipherSuites(convertToCommaSeparatedList(disabledCiphersPickList.getSource()));
			settings.setCertificateRevocationURLs(convertToPipeSeparatedList(crlRows));
			
			try{
				Zip zip	=	SoftwareAPI.generateInstallerBundle(software, settings);
				String	filename	=	software.getFilename();
				// Only the last extension is stripped: "installer.tar.gz" yields
				// "installer.tar.zip". A name whose only dot is at index 0 is kept whole, because
				// pos must be above zero.
				int	pos	=	filename.lastIndexOf(".");
				
				if(pos>0){
					filename	=	filename.substring(0,pos);
				}
				ZipDownloadRequest	request	=	new ZipDownloadRequest(zip,filename + ".zip",null);
				
				// The request is stored in the session before JSFUtilities.sendFile runs. Any
				// Throwable from generation or sending is logged and shown as an error instead of
				// a download.
				UIUtilities.getRequest().getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(),request);
				JSFUtilities.sendFile();
			}catch(Throwable t){
				LOGGER.error(t.getMessage(),t);
				UIUtilities.addError(t.getMessage());
			}
		}
	}
	
	/**
	 * A comma is added only once result already holds text, so ["TLSv1","TLSv1.1"] gives
	 * "TLSv1,TLSv1.1" and an empty input gives "".
	 */
	public String convertToCommaSeparatedList(Iterable<String> values){
		String	result	=	"";
		
		for(String value: values){
			if(StringUtilities.isNotEmpty(result)){
				result	+=	",";
			}
			result	+=	value;
		}
		
		return result;
	}
	
	/**
	 * Same joining rule as the comma form, using each row's URL; empty URLs add nothing and add no
	 * separator before the next value.
	 */
	public String convertToPipeSeparatedList(List<CRLRow> values){
		String	result	=	"";
		
		for(CRLRow value: values){
			if(StringUtilities.isNotEmpty(result)){
				result	+=	"|";
			}
			result	+=	value.getURL();
		}
		
		return result;
	}
	
	/**
	 * Checks every rule instead of stopping at the first failure, so the user sees all errors at
	 * once.
	 */
	public boolean validate(){
		boolean	ok	=	true;
		
		if(StringUtilities.isEmpty(settings.getHost())){
			ok	=	false;
			UIUtilities.addError(getBundleString("error.hostRequired"));
		}
		// The agent name is optional and is checked only when it has text.
		if(!StringUtilities.isEmpty(settings.getAgentName())){
			if(!AgentUtilities.isValidName(settings.getAgentName())){
				ok	=	false;
				UIUtilities.addError(MessageFormat.format(AgentMessages.getUIString("error.agentNameInvalid",AdminClientUIUtilities.getCurrentLanguage()),settings.getAgentName()));
			}
		}
		
		// A folder missing both its alias and its path adds two errors.
		for(AgentFolderSetting folder: settings.getFolders()){
			if(StringUtilities.isEmpty(folder.getAlias())){
				ok	=	false;
				UIUtilities.addError(getBundleString("error.aliasRequired"));
			}
			if(StringUtilities.isEmpty(folder.getPath())){
				ok	=	false;
				UIUtilities.addError(getBundleString("error.pathRequired"));
			}
		}
		
		// Without server or email CRL checking, the interval and URLs go unchecked, so blank rows
		// can reach generate.
		if(isAnyCRLCheckEnabled()){
			//Less than 0 or greater than Integer.MAX_VALUE is not allowed
			int	refreshInterval	=	settings.getCrlRefreshInterval();
			
			if(refreshInterval < 0 || refreshInterval > Integer.MAX_VALUE){
				UIUtilities.addError(getBundleString("error.refreshInterval.range"));
				ok	=	false;
			}
			
			if(crlRows.isEmpty()){
				UIUtilities.addError(getBundleString("error.urls.oneRequired"));
				ok	=	false;
			}else{
				for(CRLRow crl: crlRows){
					String	url	=	crl.getURL();
					if(!isValidURL(url)){
						UIUtilities.addError(MessageFormat.format(getBundleString("error.url.invalidURL"),url));
						ok	=	false;
					}
				}
			}
		}
		
		return ok;
	}
	
	/**
	 * Walks up from the clicked component to the nearest UIData and takes that table's current
	 * row. If there is no such ancestor, or the row is not a folder, the selection is left
	 * unchanged.
	 */
	public void folderEntryClicked(ActionEvent event){
		UIComponent component	=	event.getComponent();
    
		while(component!=null && !(component instanceof UIData)){
			component	=	component.getParent();
		}
		
		if(component!=null && component instanceof UIData){
			UIData	dataTable	=	(UIData)component;
			
			Object	row	=	dataTable.getRowData();
			
			if(row instanceof AgentFolderSetting){
				selectedFolder	=	(AgentFolderSetting)row;
			}
		}
	}
	
	/**
	 * Every allow flag becomes the inverse of restrictUsage: turning the restriction on clears all
	 * of them, and turning it off sets all of them again.
	 */
	public void restrictUsageChanged(){
		settings.setAllowDatabaseTasks(!settings.isRestrictUsage());
		settings.setAllowEmailTasks(!settings.isRestrictUsage());
		settings.setAllowExcelTasks(!settings.isRestrictUsage());
		settings.setAllowExecNativeTasks(!settings.isRestrictUsage());
		settings.setAllowFileCatalystTasks(!settings.isRestrictUsage());
		settings.setAllowFtpTasks(!settings.isRestrictUsage());
		settings.setAllowFtpsTasks(!settings.isRestrictUsage());
		settings.setAllowGoFastTasks(!settings.isRestrictUsage());
		settings.setAllowPgpTasks(!settings.isRestrictUsage());
		settings.setAllowSSHTasks(!settings.isRestrictUsage());
		settings.setAllowWSTasks(!settings.isRestrictUsage());
		settings.setAllowZipTasks(!settings.isRestrictUsage());
		settings.setAllowAmazonS3FileSyntax(!settings.isRestrictUsage());
		settings.setAllowAzureFileSyntax(!settings.isRestrictUsage());
		settings.setAllowNetworkShareFileSyntax(!settings.isRestrictUsage());
		settings.setAllowWebDAVFileSyntax(!settings.isRestrictUsage());
	}
	
	public boolean isAnyCRLCheckEnabled(){
		return settings.isX509ServerCRLCheckingEnabled() || settings.isX509EmailCRLCheckingEnabled();
	}
	
	private boolean isValidURL(String value){
    if(!(value.startsWith("http://") || value.startsWith("https://")) || StringUtilities.isEmpty(value.substring(value.indexOf("://")+"://".length()))){
      return false;
    }
    return true;
  }

	
	public void deleteFolderEntry(){
		settings.deleteFolderEntry(selectedFolder);
	}
	
	public SoftwareVO getSoftware() {
		return software;
	}
	public void setSoftware(SoftwareVO software) {
		this.software = software;
	}
	
	public DualListModel<String> getDisabledCiphersPickList() {
		return disabledCiphersPickList;
	}

	public void setDisabledCiphersPickList(DualListModel<String> disabledCiphersPickList) {
		this.disabledCiphersPickList = disabledCiphersPickList;
	}

	public DualListModel<String> getDisabledProtocolsPickList() {
		return disabledProtocolsPickList;
	}

	public void setDisabledProtocolsPickList(DualListModel<String> disabledProtocolsPickList) {
		this.disabledProtocolsPickList = disabledProtocolsPickList;
	}
	public List<CRLRow> getCRLRows(){
		return crlRows;
	}
	
	public void addCRLRow(){
		crlRows.add(new CRLRow(""));
	}
	
	public void crlRowClicked(ActionEvent event){
		selectedCRLRow	=	(CRLRow)TableUtilities.getSelectedRowObject(event);
	}
	
	/**
	 * Refuses to remove the last row and shows the one-required error instead.
	 */
	public void deleteCRLRow(){
		if(crlRows.size()==1){
			UIUtilities.addError(getBundleString("error.urls.oneRequired"),true);
			return;
		}
		crlRows.remove(selectedCRLRow);
	}
	
	/**
	 * The bundle is looked up in the current admin language on every call, so messages follow a
	 * language change.
	 */
	private static String getBundleString(String key){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.software.ConfigureAgentInstaller",AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
	public AgentInstallerSettings getSettings() {
		return settings;
	}

}
