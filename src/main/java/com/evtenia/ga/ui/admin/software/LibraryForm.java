/*
 * Drives the software library page: lists the stored software, records the clicked row, and
 * deletes it or opens pages for the online catalog, agent upgrade and installer configuration.
 * Each sub-page form is built here, stored as a request attribute under the name its page expects,
 * and its outcome returned. The catalog and upgrade forms get this form as their return target,
 * whose outcome is this page's id.
 */
package com.evtenia.ga.ui.admin.software;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.data.db.software.SoftwareVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.agent.AgentUpgradeForm;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryForm implements ReturnFormInterface{
	private static final Logger	LOGGER	= LoggerFactory.getLogger(LibraryForm.class);

	public static final String	PAGE_ID	=	"softwareLibrary";
	
	private boolean	libraryStorageDefined	=	false;
	private LibrarySoftwareDataModel	model	=	null;
	private SoftwareVO								selectedSoftware	=	null;
	
	public LibraryForm(){
		// Read once, so a library directory set later is seen only by a new instance.
		libraryStorageDefined	=	!StringUtilities.isEmpty(SettingsAPI.getLibrarySettings().getLibraryDirectorySetting());
	}
	
	public String onlineSoftwareLibrary(){
		LibraryCatalogForm	form	=	new LibraryCatalogForm(this);

		UIUtilities.getRequest().setAttribute(LibraryCatalogForm.FORM_ID, form);

		return LibraryCatalogForm.PAGE_ID;
	}

	public String applyAgentUpgrade(){
		AgentUpgradeForm	form	=	new AgentUpgradeForm(this);

		UIUtilities.getRequest().setAttribute("agentUpgradeForm", form);

		return "agentUpgrade";
	}
	
	public boolean isLibraryStorageDefined(){
		return libraryStorageDefined;
	}
	
	/**
	 * Sorted by SoftwareVO's natural order. On failure model stays null and the next call retries.
	 */
	public LibrarySoftwareDataModel getModel(){
		if(model==null){
			try{
				List<SoftwareVO>	software	=	SoftwareAPI.getSoftware();
				
				Collections.sort(software);

				model	=	new LibrarySoftwareDataModel(software);
			}catch(Exception e){
				UIUtilities.addError("Error loading software library");
				LOGGER.error("Error loading software libary",e);
			}
		}
		return model;
	}

	public void softwareClicked(ActionEvent event){
		selectedSoftware	=	(SoftwareVO)TableUtilities.getSelectedRowObject(event);
	}
	
	public SoftwareVO getSelectedSoftware(){
		return selectedSoftware;
	}
	
	public String getFormattedFileSize(SoftwareVO software){
		return FileSizeFormatter.format(SystemInfo.getAdminInterfaceLocale(),software.getFilesize(),false,true);
	}
	
	/**
	 * Clearing model makes the next getModel call reload the list without the deleted item; on
	 * failure the list is kept and the message shown.
	 */
	public String deleteSoftware(){
		try{
			SoftwareAPI.delete(selectedSoftware);
			
			UIUtilities.addInfo(getBundle().getString("info.deleted"));
			model	=	null;
		}catch(Exception e){
			UIUtilities.addError(e.getMessage());
		}
		return null;
	}
	
	/**
	 * The new form receives the selected software before the selection is cleared, so returning to
	 * this page shows no row selected.
	 */
	public String configureInstaller(){
		ConfigureAgentInstallerForm	form	=	new ConfigureAgentInstallerForm(selectedSoftware);
		
		UIUtilities.getRequest().setAttribute("configureAgentInstallerForm", form);
		
		selectedSoftware	=	null;
		
		return "configureAgentInstaller";
	}

	private static ResourceBundle getBundle(){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.software.Library",AdminClientUIUtilities.getCurrentLanguage());
	}

	@Override
	public String getNavigationReturnOutcome() {
		return PAGE_ID;
	}

	/**
	 * Nothing is cached here that a returning sub-page needs refreshed.
	 */
	@Override
	public void refreshForm() {
	}
}
