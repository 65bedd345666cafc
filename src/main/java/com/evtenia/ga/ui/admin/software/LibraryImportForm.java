package com.evtenia.ga.ui.admin.software;

import com.evtenia.ga.core.software.SoftwareAPI;
import com.evtenia.ga.core.upload.UploadDiskItem;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gfaces.component.fileupload.DefaultUploadedFile;

import java.util.ResourceBundle;

import org.primefaces.model.UploadedFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing form for importing a software package uploaded from the user's machine.
 */
public class LibraryImportForm {
	private static final Logger	LOGGER	= LoggerFactory.getLogger(LibraryImportForm.class);

	private UploadedFile	pcFile	=	null;
	
	public LibraryImportForm(){
	}
	
	/**
	 * A zero-byte upload is rejected. The casts assume the upload comes from the disk-backed file
	 * upload component; any failure is shown as an error and the page stays put. On success it
	 * returns to the library page.
	 */
	public String importPackage(){
		try{
			if(pcFile==null || pcFile.getSize()<1){
				UIUtilities.addError(getBundle().getString("error.inputFile.required"));
				return null;
			}
			
			DefaultUploadedFile	file	=	(DefaultUploadedFile)pcFile;
			UploadDiskItem	item	=	(UploadDiskItem)file.getFileItem();
			
			SoftwareAPI.add(AdminClientUIUtilities.getAdminUserSession(),item.getFile());
			
			UIUtilities.addInfo(getBundle().getString("info.imported"));

			return LibraryForm.PAGE_ID;
		}catch(Throwable t){
			UIUtilities.addError(t.getMessage());
		}
		return null;
	}
	
	public String cancel(){
		return LibraryForm.PAGE_ID;
	}
	
	public UploadedFile getPcFile() {
		return pcFile;
	}
	public void setPcFile(UploadedFile pcFile) {
		this.pcFile = pcFile;
	}
	
	private static ResourceBundle getBundle(){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.software.LibraryImport",AdminClientUIUtilities.getCurrentLanguage());
	}
	
	
}
