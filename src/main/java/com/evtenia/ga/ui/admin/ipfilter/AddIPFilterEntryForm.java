/*
 * Backs a form for adding an IP filter entry from a definition and a label. Both save paths run
 * saveIPFilter, which sends the definition, the label and the admin session to IPFilterAPI and
 * turns each failure into page messages. On success, save goes to the navigateTo return path or to
 * the manage page. saveRedirect instead stays on the add view and signals the client through a
 * callback parameter.
 */
package com.evtenia.ga.ui.admin.ipfilter;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.ipfilter.IPFilterAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

public class AddIPFilterEntryForm implements SaveHandler
{
    private String label = null;
    private String definition = null;
    
    /**
     * When non-empty, save returns the return path built from this value instead of the manage
     * page outcome.
     */
    private String navigateTo = null;
    private boolean changesMade = false;
    
    public String getDefinition()
    {
        return definition;
    }

    public void setDefinition(String definition)
    {
        this.definition = definition;
    }
    
    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    /**
     * Returns true only when the API reports entries added; every failure path adds a UI message
     * except the Throwable catch, which returns false silently.
     */
    public boolean saveIPFilter()
    {
        try
        {
            // The returned count fills the {0} slot of info.insertSuccessful, so 3 new entries are
            // reported with the number 3.
            int count = IPFilterAPI.saveIPFilter(definition, AdminClientUIUtilities.getAdminUserSession(),label);
            // No entry added is treated as not saved, with no message added.
            if(count<=0) return false;
            UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.insertSuccessful"),count));
            return true;
        }
        catch(ValidationException ve)
        {
            UIUtilities.addMessages(ve.getMessages());
        }
        catch(DataIntegrityException e)
        {
            // The message names the definition as the user submitted it.
            UIUtilities.addError(MessageFormat.format(getBundle().getString("error.dataIntegrity"),definition));
        }
        catch(DAOException e)
        {
            UIUtilities.addError(e);
            e.printStackTrace();
        }
        catch(Throwable t)
        {
            return false;
        }
        return false;
    }
    
    public String save()
    {
        boolean saved = saveIPFilter();
        if(saved) 
        {
            // A null or empty navigateTo falls through to the manage page branch.
            if(!StringUtilities.isEmpty(navigateTo))
            {
                return SaveHandlerUtilities.getReturnPath(navigateTo);
            }
            else
            {
                // Only a manage form already stored in the request under this name is refreshed;
                // none is created here.
                ManageIPFilterForm manageIPFilterForm = (ManageIPFilterForm) UIUtilities
                    .getRequest().getAttribute("manageIPFilterForm");
                if (manageIPFilterForm != null)
                {
                    manageIPFilterForm.refresh();
                }
                // Keeps the success message in the flash so it outlives the navigation to the
                // manage page.
                FacesContext.getCurrentInstance().getExternalContext().getFlash().setKeepMessages(true);
                return "manageIPFilter";
            }
        }
        else return null;
    }
    
    /**
     * The bundle is looked up again on each call in the admin user's current language, and
     * getString throws MissingResourceException for an absent key.
     */
    private ResourceBundle getBundle()
    {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.ipfilter.IPFilterMessages",
                    AdminClientUIUtilities.getCurrentLanguage());
        return bundle;
    }
    
    public boolean isChangesMade()
    {
        return changesMade;
    }

    /**
     * Only ever sets the flag; no method of this class clears it.
     */
    public void changesMade()
    {
        this.changesMade = true;
    }

    public void setNavigateTo(String navigateTo)
    {
        this.navigateTo = navigateTo;
    }

    public String getNavigateTo()
    {
        return navigateTo;
    }

    /**
     * On success it copies messages to the session, sets the callback parameter continueNav to
     * true and returns addIPFilterEntry. On failure it re-renders addIPFilterEntryForm so its
     * messages show, and returns null to stay on the view.
     */
    public String saveRedirect()
    {
        boolean saved = saveIPFilter();
        if(saved)
        {
            SaveHandlerUtilities.addMessagesToSession();
            UIUtilities.addCallbackParam("continueNav",saved);
            
            return "addIPFilterEntry";
        }
        else
        {
            UIUtilities.update("addIPFilterEntryForm");
            return null;
        }
    }
}
