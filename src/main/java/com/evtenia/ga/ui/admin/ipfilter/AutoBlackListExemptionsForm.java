/*
 * Backs the list of auto-blacklist exemptions, which are IP filter entries of type EXEMPTION. The
 * table reads a data model built lazily from the user's exemption preferences. A single selection
 * comes from rowClicked or the setter, and a multiple selection comes from setSelectedExemptions.
 * The delete actions pass those selections with the admin session to IPFilterAPI, post a localized
 * info message, and then call refreshExemptions to clear both selections and rewind the table.
 * Edit and view place a new form for the selected entry in the request and return that view's
 * outcome. Any Throwable from a delete is shown on the page and logged.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.IPFilterType;
import com.evtenia.dpa.dao.IPFilterVO;
import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.ipfilter.IPFilterAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoBlackListExemptionsForm implements BaseNavigationForm, Serializable
{
    private static final long serialVersionUID = 6747993791581169619L;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AutoBlackListExemptionsForm.class);
    
    /**
     * Built once by getDataModel and kept for the life of this form; the delete actions do not
     * rebuild it.
     */
    private IPFilterDataModel dataModel = null;
    /**
     * The entry used by deleteFilter, editFilter and viewFilter.
     */
    private IPFilterVO selectedExemption = null;
    /**
     * The checked rows used by deleteFilters; its length is the expected count in the result
     * message.
     */
    private IPFilterVO[] selectedExemptions = null;
    private DataTable exemptionDataTable = null;
    
    public void rowClicked(ActionEvent event)
    {
        this.selectedExemption=(IPFilterVO) TableUtilities.getSelectedRowObject(event);
    }
    
    public String deleteFilter()
    {
        try
        {
            int rowsDeleted = IPFilterAPI.deleteIPFilterEntry(selectedExemption, AdminClientUIUtilities.getAdminUserSession());
            // A positive count names the entry's label when it has one and uses a generic message
            // otherwise. A count of 0 reports 0 against an expected 1 through info.rowsDeleted.
            if(rowsDeleted>0)
            {
                String msg = null;
                if(!StringUtilities.isEmpty(selectedExemption.getLabel()))
                {
                    msg = MessageFormat.format(getBundleString("info.rowDeleted.withlabel"), selectedExemption.getLabel());
                }
                else
                {
                    msg = getBundleString("info.rowDeleted.withoutlabel");
                }
                UIUtilities.addInfo(msg);
            }
            else
            {
                UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rowsDeleted"), rowsDeleted, 1));    
            }
            
            // Reached only when the API call returns; after an exception the selection is left
            // unchanged.
            refreshExemptions();
        }
        catch(Throwable t)
        {
            UIUtilities.addError(t);
            LOGGER.error("Error deleting AutoBlackList Exemption", t);
        }
        return null;
    }
    
    public String deleteAllFilters()
    {
        try
        {
            int rowsDeleted = IPFilterAPI.deleteAllIPFilterEntries(IPFilterType.EXEMPTION, AdminClientUIUtilities.getAdminUserSession());
            // The same count fills both placeholders, so 4 removed exemptions format as 4 and 4.
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.allRowsDeleted"), rowsDeleted, rowsDeleted));
            
            refreshExemptions();
        }
        catch(Throwable t)
        {
            UIUtilities.addError(t);
            LOGGER.error("Error deleting all AutoBlackList Exemptions", t);
        }
        return null;
    }
    
    public String deleteFilters()
    {
        try
        {
            int rowsDeleted = IPFilterAPI.deleteIPFilterEntries(selectedExemptions, AdminClientUIUtilities.getAdminUserSession());
            // {0} is the number removed and {1} the number selected, so 2 removed out of 3 checked
            // rows formats as 2 and 3.
            UIUtilities.addInfo(MessageFormat.format(getBundleString("info.rowsDeleted"), rowsDeleted, selectedExemptions.length));
            
            refreshExemptions();
        }
        catch(Throwable t)
        {
            UIUtilities.addError(t);
            LOGGER.error("Error deleting AutoBlackList Exemptions", t);
        }
        return null;
    }
    
    public String editFilter()
    {
        // The edit form reaches the next view as a request attribute, and the outcome comes from
        // that form's own navigation rule.
        ConfigureAutoBlackListExemptionForm exemptForm = new ConfigureAutoBlackListExemptionForm(selectedExemption);
        UIUtilities.getRequest().setAttribute("configureAutoBlackListExemptionForm", exemptForm);
        return exemptForm.getNavigationRule();
    }
    
    public String viewFilter()
    {
        // The view form receives this list form as well as the selected entry.
        ViewIPFilterEntryForm viewForm = new ViewIPFilterEntryForm(selectedExemption, this);
        UIUtilities.getRequest().setAttribute("viewIPFilterEntryForm",viewForm);
        return "viewIPFilterEntry";
    }
    
    /**
     * Clears both selections and moves paging back to the first row; the data model itself is
     * kept.
     */
    private String refreshExemptions()
    {
        selectedExemption=null;
        selectedExemptions=null;
        // The table is null until the page binds it, so paging is reset only after binding.
        if(exemptionDataTable != null)
        {
            exemptionDataTable.setFirst(0);
        }
        return null;
    }

    public IPFilterDataModel getDataModel()
    {
        if(dataModel==null)
        {
            // Preferences are read once here, so later preference changes do not reach a model
            // that already exists.
            dataModel = new IPFilterDataModel(AdminClientUIUtilities.getUserPreferences().getAutoBlackListExemptionsPreferences(),IPFilterType.EXEMPTION);   
        }
        return dataModel;
    }
    
    public String getPageSizes()
    {
        // Unlike the data model, the allowed page sizes are read from preferences on every call.
        return AdminClientUIUtilities.getUserPreferences().getAutoBlackListExemptionsPreferences().getAllowedPageSizesCommaSeparated();
    }

    public int getCurrentPageSize()
    {
        return AdminClientUIUtilities.getUserPreferences().getAutoBlackListExemptionsPreferences().getPageSizeElement();
    }
    
    public IPFilterVO getSelectedExemption()
    {
        return selectedExemption;
    }

    public void setSelectedExemption(IPFilterVO selectedExemption)
    {
        this.selectedExemption = selectedExemption;
    }

    public IPFilterVO[] getSelectedExemptions()
    {
        return selectedExemptions;
    }

    public void setSelectedExemptions(IPFilterVO[] selectedExemptions)
    {
        this.selectedExemptions = selectedExemptions;
    }

    public DataTable getDataTable()
    {
        return exemptionDataTable;
    }
    
    public void setDataTable(final DataTable dataTable)
    {
        this.exemptionDataTable=dataTable;
    }

    public String getNavigationRule()
    {
        // Outcome that leads back to this exemptions list.
        return "autoBlackListExemptions";
    }
    
    //Statics
    private static String getBundleString(String key)
    {
        // The bundle is loaded again for each key in the current admin language. An absent key
        // throws MissingResourceException, which the delete methods catch as a Throwable.
        return getBundle().getString(key);
    }
    
    private static ResourceBundle getBundle()
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.ipfilter.AutoBlackListExemptionMessages", AdminClientUIUtilities.getCurrentLanguage());    
    }
}
