/*
 * Holds the state of the online catalog page: a lazily fetched catalog table, a lazily fetched
 * list of software already in the local library, and the row last clicked. download adds the
 * selected entry and then calls refresh, which clears both caches so the next getter call fetches
 * them again. isLoaded compares a catalog entry with the local list, and done returns navigation
 * to the form that opened this one.
 */
package com.evtenia.ga.ui.admin.software;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.software.OnlineSoftware;
import com.evtenia.ga.core.software.OnlineSoftwareCatalog;
import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.data.db.software.SoftwareVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Form to manage the retrieval of available software from the online library catalog from
 * 	within the admin client
 */
public class LibraryCatalogForm {
	private static final Logger	LOGGER	= LoggerFactory.getLogger(LibraryCatalogForm.class);

	public static final String	FORM_ID	=	"libraryCatalogForm";
	public static final String	PAGE_ID	=	"softwareLibraryCatalog";
	
	private LibraryCatalogDataModel			model	=	null;
	/**
	 * Cache of the local library, filled on first use by getLoadedSoftware and cleared by refresh.
	 */
	private List<SoftwareVO>						loadedSoftware	=	null;
	private OnlineSoftware						selectedSoftware	=	null;
	private ReturnFormInterface			returnForm	=	null;
	
	public LibraryCatalogForm(ReturnFormInterface returnForm){
		this.returnForm	=	returnForm;
	}
	
	/**
	 * Returns null so the page stays open and redisplays. An IOException shows its own message,
	 * while any other exception goes to the generic unexpected-error handler.
	 */
	public String download(){
		try{
			SoftwareAPI.add(AdminClientUIUtilities.getAdminUserSession(),selectedSoftware);
			
			UIUtilities.addInfo(getBundle().getString("info.downloaded"));
			refresh();
		}catch(IOException e){
			UIUtilities.addError(e.getMessage());
		}catch(Exception e){
			LOGGER.error("Error retrieving software library");
			AdminClientActions.handleUnexpectedError();
		}
		return null;
	}
	
	public String done(){
		return returnForm.getNavigationReturnOutcome();
	}
	
	/**
	 * Only catalog entries supported by the running product version are listed. If fetching fails,
	 * model stays null, so the next call tries again.
	 */
	public LibraryCatalogDataModel getModel(){
		if(model==null){
			try{
				OnlineSoftwareCatalog	catalog	=	SoftwareAPI.getLibraryCatalog();
				
				model	=	new LibraryCatalogDataModel(catalog.getLatestSupportedSoftware(ProductInformation.PRODUCT_VERSION));
			}catch(Exception e){
				LOGGER.error("Error retrieving software library");
				AdminClientActions.handleUnexpectedError();
			}
		}
		return model;
	}
	
	public boolean isSelectedSoftareLoaded(){
		if(selectedSoftware!=null){
			return isLoaded(selectedSoftware);
		}
		return false;
	}
	
	/**
	 * An entry counts as loaded only when product type, operating system type, package type and
	 * version all match one local item. When the local list could not be fetched, the result is
	 * false.
	 */
	public boolean isLoaded(OnlineSoftware software){
		boolean	loaded	=	false;
		List<SoftwareVO>	list	=	getLoadedSoftware();
		
		if(loadedSoftware!=null){
			for(SoftwareVO vo: list){
				if(vo.getProductType()==software.getProductType() && vo.getOperatingSystemType()==software.getOperatingSystemType() &&
					 vo.getPackageType()==software.getPackageType() && vo.getVersion().compareTo(software.getVersion())==0){
					loaded	=	true;
					break;
				}
			}
		}
		return loaded;
	}
	
	public String getFormattedFileSize(OnlineSoftware software){
		return FileSizeFormatter.format(SystemInfo.getAdminInterfaceLocale(),software.getFilesize(),false,true);
	}
	
	public void softwareClicked(ActionEvent event){
		selectedSoftware	=	(OnlineSoftware)TableUtilities.getSelectedRowObject(event);
	}

	public OnlineSoftware getSelectedSoftware() {
		return selectedSoftware;
	}
	
	/**
	 * Returns null so the same page redisplays with freshly fetched data.
	 */
	public String refresh(){
		model	=	null;
		loadedSoftware	=	null;
		return null;
	}
	
	private List<SoftwareVO> getLoadedSoftware(){
		if(loadedSoftware==null){
			try{
				loadedSoftware	=	SoftwareAPI.getSoftware();
			}catch(DAOException e){
				LOGGER.error("Error retrieving loaded software",e);
				AdminClientActions.handleUnexpectedError();
			}
		}
		return loadedSoftware;
	}
	
	private static ResourceBundle	getBundle(){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.software.LibraryCatalog",AdminClientUIUtilities.getCurrentLanguage());
	}

}
