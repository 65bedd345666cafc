/*
 * Backs the export of a project folder to a zip file. The constructor proposes the folder
 * directory's name plus ".zip" and checks whether the folder has subfolders. The page then toggles
 * what to include, and export hands the settings to a ProjectExporter together with the HTTP
 * session and the current user. The agent console is attached only in agent mode, and errors the
 * exporter collects are shown as page messages.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.projects.ProjectExporter;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportProjectsForm implements Serializable
{
	private static final long serialVersionUID=-6500591049240471420L;
	private static final Logger LOGGER=LoggerFactory.getLogger(ExportProjectsForm.class);
	private String zippedName=null;
	private boolean exportDescription=false,exportVariables=false,exportSubFolders=false;
	private CategoryVO folder=null;
	private boolean hasSubFolders=false;

	public ExportProjectsForm(CategoryVO folder)
	{
		this.folder=folder;
		// For a folder whose directory is named "reports", the proposed name is "reports.zip".
		this.zippedName=ProjectUIUtilities.getCategoryDirectory(folder).getName()+".zip";
		try {
			// If the children lookup fails, the error is logged and hasSubFolders stays false.
			this.hasSubFolders=CategoryAPI.getChildren(folder).size()>0;
		} catch(DAOException e) {
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	public String getZippedName()
	{
		return zippedName;
	}
	
	public void setZippedName(String zippedName)
	{
		this.zippedName=zippedName;
	}
	
	public boolean isExportDescription()
	{
		return exportDescription;
	}
	
	public void setExportDescription(boolean exportDescription)
	{
		this.exportDescription=exportDescription;
	}
	
	public boolean isExportVariables()
	{
		return exportVariables;
	}
	
	public void setExportVariables(boolean exportVariables)
	{
		this.exportVariables=exportVariables;
	}
	
	public boolean isExportSubFolders()
	{
		return exportSubFolders;
	}

	public void setExportSubFolders(boolean exportSubFolders)
	{
		this.exportSubFolders=exportSubFolders;
	}
	
	/**
	 * Named getHasSubFolders, so expression language exposes it as the property hasSubFolders.
	 */
	public boolean getHasSubFolders()
	{
		return hasSubFolders;
	}

	public void export()
	{
		// A name that StringUtilities judges empty stops the export with a localized error before
		// any exporter is created.
		if (StringUtilities.isEmpty(zippedName))
		{
			UIUtilities.addError(getBundleString("error.nameRequired"));
			return;
		}

		ProjectExporter exporter=new ProjectExporter();
		// The agent console is attached only in agent mode; otherwise the exporter is left without
		// one.
		if (AdminClientUIUtilities.isAgentMode()) 
			exporter.setAgentConsole(AdminClientUIUtilities.getAgentConsole());
		exporter.setExportName(zippedName);
		exporter.setCurrentCategory(folder);
		exporter.setExportDescription(exportDescription);
		exporter.setExportVariables(exportVariables);
		exporter.setExportSubFolders(exportSubFolders);
		exporter.setSession(UIUtilities.getSession());
		exporter.setCurrentUser(AdminClientUIUtilities.getCurrentUserVO());
		exporter.exportFolder();
		// Export failures are not thrown here; they are read back from the exporter and added as
		// page messages.
		if (exporter.hasError()) UIUtilities.addMessages(exporter.getErrors());
	}
	
	private static String getBundleString(String key)
	{
		ResourceBundle rb=ResourceBundle.getBundle("com.evtenia.ga.ui.admin.projects.ExportProject",AdminClientUIUtilities.getCurrentLanguage());
		return rb.getString(key);
	}
}
