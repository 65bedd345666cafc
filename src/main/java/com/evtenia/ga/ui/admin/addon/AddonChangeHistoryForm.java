/*
 * Backs the change history page of one addon, where the user can view or restore a logged version.
 * Viewing finds the log entry by id and decompresses its stored definition. It compiles that
 * definition with the addon compiler for the current language and addon type, then opens the
 * result read-only. Restoring hands the entry to a restore form placed on the request. Both paths
 * drop the cached log list afterwards. Button visibility depends on the addon's marketplace flag,
 * its type and restore permission.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogUtilities;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddonChangeHistoryForm extends ChangeHistoryDataTableForm implements ReturnFormInterface, BaseNavigationForm {
	private static final long serialVersionUID = -5722247580703155030L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AddonChangeHistoryForm.class);
	private AddonBE addonBE = null;

    /**
     * The no-arg constructor leaves the addon null, so setAddon must run before view, restore or
     * the show checks, all of which dereference it.
     */
    public AddonChangeHistoryForm() {
    }
    
    public AddonChangeHistoryForm(AddonBE addon){
    	super(addon.getId(), ComponentType.ADDON, addon.getName());
    	addonBE = addon;
    }

    public String viewProject(long id) {
        try {
        	AdminLogUI adminLog = null;
            for(AdminLogUI log : logs){
            	if(log.getId() == id){
            		adminLog = log;
            		break;
            	}
            }
            // This must run before the next line, because constructProject sets selectedLog and
            // the next line reads it.
            AddonProject addon = constructProject(id);
            if (addon != null) {
                ProjectUIUtilities.startProjectViewing(addon, this.selectedLog.getVo().getComponentId(), adminLog, null, true);
                // Restore is allowed only when the viewed entry is not the first in the list and
                // the user has permission; otherwise the flag is set to false so an earlier true
                // does not linger in the session.
                if (id != this.logs.get(0).getId() && restorePermission) {
                   UIUtilities.getSession().setAttribute(SessionAttributes.ALLOW_RESTORE.getAttributeKey(), true);
                }else {
                    UIUtilities.getSession().setAttribute(SessionAttributes.ALLOW_RESTORE.getAttributeKey(), false);
                }
                
                UIUtilities.getSession().setAttribute(SessionAttributes.ORIGINAL_PROJECT_NAME.getAttributeKey(), originalComponentName);
                logs = null;
                return "viewAddon";
            }

            return null;
        } catch (Throwable e) {
           // Any failure becomes a UI error, and the null outcome keeps JSF on the current view.
           UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * If no entry matches the id, selectedLog keeps its previous value. When decompression fails,
     * an error is posted and null is returned.
     */
    private AddonProject constructProject(long id) {
    
    	for(AdminLogUI log : logs){
        	if(log.getId() == id){
        		this.selectedLog = log;
        		break;
        	}
        }
    	
        String bytes;
        try {
            bytes = AdminLogUtilities.uncompressObject(this.selectedLog.getComponentDefinition());
            AddonProject project = (AddonProject)CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(), addonBE.getType()).compile(bytes,null);
           
            return project;
        } catch (AdminLogException e) {
        	String message = MessageFormat.format(getBundleString("error.failedOpenFile"),this.selectedLog.getName()); 
        	UIUtilities.addError(message);
			LOGGER.error(message, e.getCause());
            return null;
        } 
    }
    
    public String restore(long id){
    	AdminLogUI adminLog = null;
        for(AdminLogUI log : logs){
        	if(log.getId() == id){
        		adminLog = log;
        		break;
        	}
        }
        // The cached list is dropped before the result is checked, even when no entry matched and
        // null is returned.
        logs = null;
        
        if (adminLog != null) {
        	CloudConnectorRestoreForm restoreForm = new CloudConnectorRestoreForm(addonBE, adminLog, this);
            UIUtilities.getRequest().setAttribute("cloudConnectorRestoreForm", restoreForm);
            return "restoreCloudConnector";
       }
       return null;
    }
    
    public String getNavigationReturnOutcome() {
        return "addonChangeHistory";
    }
    
    public void refreshForm(){
    	loadLogs();
    }

    public AddonBE getAddon() {
        return addonBE;
    }

    public void setAddon(AddonBE value) {
    	addonBE = value;
    }
    
    public boolean showView(AdminLogUI item) {
    	return !addonBE.isMarketplace() && item.isRestoreAvailable();
    }
    
    public boolean showRestore(AdminLogUI item) {
        // Restore is also excluded for X12 and EDIFACT addons and for the entry holding the
        // current version id.
        return addonBE.getType() != AddonType.X12 && addonBE.getType() != AddonType.EDIFACT && item.isRestoreAvailable() && item.getId() != getCurrentVersionId() && isRestorePermission();
    }

	@Override
	public boolean isShowSpacers() {
		return true;
	}

	@Override
	public String getLabelMargin() {
		return "83px";
	}

	@Override
	public String getTableMargin() {
		return "80px";
	}

	@Override
	public String getNavigationRule() {
		return getNavigationReturnOutcome();
	}
    
}
