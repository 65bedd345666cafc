/*
 * Backs the web group list page: it shows the groups of the domains held by AbstractDomainSelector
 * and acts on a single clicked group (selectedGroup) or on a checkbox selection (selectedGroups).
 * Most actions load the group's details through WebGroupDAO, put a new form into the request and
 * return the navigation outcome of the next page; resetSelections() clears both selections once
 * work is handed off. Deleting sets groupDataModel to null, so the next read of the table model
 * reloads the list. The is...Allowed methods check the admin's IAM rights for each group and
 * decide which actions the page offers.
 */
package com.evtenia.ga.ui.admin.webusers.groups;

import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.webusers.PromoteWebGroupForm;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.security.LoginMethods;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.domains.AbstractDomainSelector;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListWebGroupsForm extends AbstractDomainSelector implements Serializable
{

    private static final long serialVersionUID = -1781524026025539604L;
    private static Logger LOGGER = LoggerFactory.getLogger(ListWebGroupsForm.class);

    /**
     * null means the list must be read again; getWebUserGroupDataModel() loads it on demand.
     */
    private WebUserGroupDataModel groupDataModel = null;
    /**
     * Checkbox selection used by the bulk actions.
     */
    private WebGroupVO[] selectedGroups = null;
    /**
     * Row the admin last acted on, set by groupClicked().
     */
    private WebGroupVO selectedGroup = null;

    /**
     * Reads the groups of the domains held by the domain selector.
     */
    private void loadGroups()
    {
        WebGroupDAO dao = DAOFactory.getInstance(
                DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
        try
        {
            List groups = dao.getGroups(domains, false);
            groupDataModel = new WebUserGroupDataModel(groups);
        }
        catch (DAOException e)
        {
            // An empty model lets the table render with no rows while the error is shown.
            groupDataModel = new WebUserGroupDataModel(new ArrayList<WebGroupVO>());
            UIUtilities.addError(e);
        }
    }

    /**
     * Loads full details for the view page; a null return keeps the list page shown with the
     * error.
     */
    public String viewGroup()
    {
        WebGroupDAO dao = DAOFactory.getInstance(
                DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
        try
        {
            WebGroupVO group = dao.getDetails(selectedGroup, true, true);
            WebGroupForm form = new WebGroupForm();
            form.setGroup(group);

            UIUtilities.getRequest().setAttribute("webGroupForm", form);
            resetSelections();
            return "viewWebGroup";
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * The change history form supplies its own navigation outcome.
     */
    public String showChanges()
    {
        WebGroupChangeHistoryForm form = new WebGroupChangeHistoryForm(
                selectedGroup);
        UIUtilities.getRequest().setAttribute(
                "webGroupChangeHistoryForm", form);
        
        resetSelections();
        return form.getNavigationRule();
    }

    /**
     * Same as viewGroup() but with the four-argument detail load and the configure page as target.
     */
    public String editGroup()
    {
        WebGroupDAO dao = DAOFactory.getInstance(
                DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
        try
        {
            WebGroupVO group = dao.getDetails(selectedGroup, true, false, true);
            WebGroupForm form = new WebGroupForm();
            form.setGroup(group);

            UIUtilities.getRequest().setAttribute("webGroupForm", form);
            resetSelections();
            return "configureWebGroup";
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }
    }

    /**
     * When the enhanced LDAP web user support is on, the admin first picks an LDAP method and
     * group on the selection page; otherwise the configure page opens directly with an empty group
     * in the chosen domain.
     */
    public String addWebGroup()
    {
        // Runs before selectedDomain is read below.
        prepareSelectedDomain();
        if (LoginMethods.getCache().isEnhancedWebUserLDAPSupported())
        {
            AddWebGroupSelectionForm form = new AddWebGroupSelectionForm();
            DomainVO domain = DomainAPI.getDomain(selectedDomain);
            form.setDomain(domain);

            UIUtilities.getRequest().setAttribute("addWebGroupSelectionForm", form);

            return "addWebGroupSelection";
        }
        else
        {
            WebGroupForm form = new WebGroupForm();
            DomainVO domain = DomainAPI.getDomain(selectedDomain);
            form.setDomain(domain);

            UIUtilities.getRequest().setAttribute("webGroupForm", form);
            resetSelections();
            return "configureWebGroup";
        }
    }

    public String deleteGroup()
    {
        // Rights are checked before anything is deleted.
        if (!isDeleteGroupAllowed(selectedGroup))
        {
            UIUtilities.addError(CommonAdminMessages.getUIString(
                    "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return null;
        }

        try
        {
            // The count returned by the delete call fills the placeholder of the success message.
            int count = deleteGroup(selectedGroup, selectedGroup.getName());
            UIUtilities.addInfo(MessageFormat.format(getBundleString(
                    "info.groupDeleted"), count));
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
            return null;
        }

        // Dropping the model makes the list reload without the deleted group.
        groupDataModel = null;
        resetSelections();
        return "listWebGroups";
    }

    /**
     * Rights are checked for the whole selection before any group is deleted. Each delete then
     * runs on its own: a failure is logged and shown, and the loop goes on. The summary message
     * gets the summed delete counts and the number selected, for example 2 and 3 when two counts
     * of 1 came back and one delete failed.
     */
    public String deleteGroups()
    {
        if (selectedGroups == null || selectedGroups.length < 1)
        {
            UIUtilities.addError(getBundleString("error.noGroupsSelected"));
        }
        else
        {
            if (!AdminClientUIUtilities.doesUserHaveWebGroupAction(IAMAction.WEBUSERGROUPS_DELETE,
                    selectedGroups))
            {
                UIUtilities.addError(CommonAdminMessages.getUIString(
                        "error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
                return null;
            }

            int count = 0;
            for (WebGroupVO gvo : selectedGroups)
            {
                try
                {
                    count += deleteGroup(gvo, gvo.getName());
                }
                catch (DAOException e)
                {
                    LOGGER.error(e.getMessage(), e);
                    UIUtilities.addError(e);
                }
            }
            UIUtilities.addInfo(MessageFormat.format(getBundleString(
                    "info.groupsDeleted"), count, selectedGroups.length));
        }
        groupDataModel = null;
        resetSelections();

        // A null outcome keeps the list page, which reloads because the model was dropped.
        return null;
    }
    
    /**
     * Deletes through WebGroupAPI with the current admin session and returns the count it reports.
     */
    private int deleteGroup(WebGroupVO group, String groupName)
            throws DAOException
    {
        return WebGroupAPI.delete(AdminClientUIUtilities.getAdminUserSession(), group);
    }

    public String exportGroup()
    {
        try
        {
            RDBMSDAOFactory df = RDBMSDAOFactory.getInstance();
            // The selected group is replaced by its fully loaded copy before export.
            selectedGroup = df.getWebGroupDAO().getDetails(selectedGroup, true, false);
            List<WebGroupVO> groups = new ArrayList<WebGroupVO>(1);
            groups.add(selectedGroup);

            return export(groups);
        }
        catch (DAOException e)
        {
            UIUtilities.addError(getBundleString("error.exportFailed"));
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Every selected group is loaded in full first. The first load failure stops the whole export
     * and nothing is sent.
     */
    public String exportGroups()
    {
        if (selectedGroups == null || selectedGroups.length < 1)
        {
            UIUtilities.addError(getBundleString("error.noGroupsSelected"));
        }
        else
        {
            int count = 0;
            List<WebGroupVO> groups = new ArrayList<WebGroupVO>();
            RDBMSDAOFactory df = null;

            for (WebGroupVO group : selectedGroups)
            {
                try
                {
                    df = RDBMSDAOFactory.getInstance();
                    WebGroupVO g = df.getWebGroupDAO().getDetails(group, true, false);
                    groups.add(g);
                    count++;
                }
                catch (DAOException e)
                {
                    UIUtilities.addError(getBundleString("error.exportFailed"));
                    LOGGER.error(e.getMessage(), e);
                    return null;
                }
            }

            // count equals the number of groups loaded, so any non-empty selection that loaded
            // fully is exported.
            if (count > 0)
                return export(groups);
        }
        return null;
    }
    
    /**
     * Wraps each group in a codec, encodes the list as tidy XML and sends it as a UTF-8 download
     * named export-web-groups.xml.
     */
    private String export(List<WebGroupVO> groups)
    {
        try
        {
            WebGroupVOListCodec glc = new WebGroupVOListCodec();
            for (WebGroupVO group : groups)
            {
                WebGroupVOCodec gc = new WebGroupVOCodec(group);
                glc.add(gc);
            }

            StringWriter w = new StringWriter();
            BeanConfig config = BeanConfig.getDefaultConfig();
            config.setTidyOutput(true);

            XMLBeanEncoder enc = new XMLBeanEncoder(config);
            enc.encode(glc, w);

            JSFUtilities.sendBytes(w.toString().getBytes("UTF-8"), "export-web-groups.xml");
        }
        catch (Throwable e)
        {
            LOGGER.error(e.getMessage(), e);
        }

        // Returns null so the list page stays in place after the download.
        return null;
    }

    /**
     * A single group goes through the same promote path as a one-element selection.
     */
    public String promoteGroup()
    {
        List<WebGroupVO> groups = new ArrayList<WebGroupVO>(1);
        groups.add(selectedGroup);

        return promote(groups);
    }

    public String promoteGroups()
    {
        if (selectedGroups == null || selectedGroups.length < 1)
        {
            UIUtilities.addError(getBundleString("error.noGroupsSelected"));
        }
        else
        {
            int count = 0;
            List<WebGroupVO> groups = new ArrayList<WebGroupVO>();

            for (WebGroupVO group : selectedGroups)
            {
                groups.add(group);
                count++;
            }

            if (count > 0)
                return promote(groups);
        }
        return null;
    }

    /**
     * The promote page reads its form from the request attribute set here.
     */
    private String promote(List<WebGroupVO> groups)
    {
        PromoteWebGroupForm promoteForm = new PromoteWebGroupForm(groups);
        UIUtilities.getRequest().setAttribute("promoteWebGroupForm", promoteForm);
        resetSelections();
        return "promoteWebGroup";
    }

    public void groupClicked(ActionEvent event)
    {
        // The row object of the clicked table row becomes the target of the single-group actions.
        selectedGroup = (WebGroupVO) TableUtilities.getSelectedRowObject(event);
    }

    public WebUserGroupDataModel getWebUserGroupDataModel()
    {
        if (groupDataModel == null)
            loadGroups();

        return groupDataModel;
    }

    public WebGroupVO getSelectedGroup()
    {
        return selectedGroup;
    }

    public void setSelectedGroup(WebGroupVO selectedGroup)
    {
        this.selectedGroup = selectedGroup;
    }

    public WebGroupVO[] getSelectedGroups()
    {
        return selectedGroups;
    }

    public void setSelectedGroups(WebGroupVO[] selectedGroups)
    {
        this.selectedGroups = selectedGroups;
    }

    private void resetSelections()
    {
        selectedGroup = null;
        selectedGroups = null;
    }

    /**
     * Moves the selected group into selectedDomain, the target domain, and opens it unsaved on the
     * configure page. A login method ID of -1 marks a group that is not LDAP, and that flag is
     * passed as the second argument of the detail load. Forms and address books belong to a
     * domain, so they are cleared with a warning. Non-LDAP groups also get a warning that their
     * members are not carried over.
     */
    @Override
    public String switchDomains()
    {
        WebGroupDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebGroupDAO();
        try 
        {
            boolean ldapGroup = (selectedGroup.getLoginMethodID() != -1);
            WebGroupVO group = dao.getDetails(selectedGroup, ldapGroup, false, true);
            DomainVO newDomain = DomainAPI.getDomain(selectedDomain);
            group.setDomain(newDomain);
            
            // forms in one domain are not related to those in another domain
            if (group.getForms().size() > 0)
            {
                UIUtilities.addWarn(getBundleString("warn.formsRemoved"));
                group.getForms().clear();
            }
            
            WebGroupForm form = new WebGroupForm();
            // Marks the form as changed so the move still has to be saved.
            form.changesMade();
            form.setGroup(group);
            
            UIUtilities.getRequest().setAttribute("webGroupForm", form);
            
            resetSelections();
            
            // members of a non-LDAP group are not carried over to the new domain
            if (group.getLoginMethodID() == -1)
                UIUtilities.addWarn(getBundleString("warn.usersRemoved"));
            
            // address books are specific to a domain
            if (group.getAddressBooks().size() > 0)
            {
                UIUtilities.addWarn(getBundleString("warn.booksRemoved"));
                group.getAddressBooks().clear();
            }
            
            return "configureWebGroup";
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            UIUtilities.addError(e);
        }
        
        return null;
    }
    
    /**
     * With no group clicked there is no domain to switch from.
     */
    @Override
    protected DomainVO getSelectedObjectDomain()
    {
        if (selectedGroup != null)
            return selectedGroup.getDomain();
        
        return null;
    }
    
    @Override
    protected String performAddAction()
    {
        return addWebGroup();
    }
    
    /**
     * No copy action exists for web groups; the null outcome keeps the page.
     */
    @Override
    protected String performCopyAction()
    {
        return null;
    }
    
    @Override
    protected IAMAction getAddAction()
    {
        return IAMAction.WEBUSERGROUPS_CREATE;
    }
    
    /**
     * Add offers a plain button when exactly one domain allows adding and a domain choice when
     * more than one does; import needs at least one.
     */
    public boolean isAddGroupSingleDomainAllowed()
    {
        return (isAddAllowed() && getDomainsForAdd().size() == 1);
    }
    
    public boolean isAddGroupMultiDomainAllowed()
    {
        return (isAddAllowed() && getDomainsForAdd().size() > 1);
    }
    
    public boolean isImportGroupAllowed()
    {
        return (isAddAllowed() && getDomainsForAdd().size() > 0);
    }
    
    /**
     * The single-group checks below all return false for a null group and otherwise ask the IAM
     * rights for the matching action.
     */
    public boolean isEditGroupAllowed(WebGroupVO group)
    {
        if (group != null)
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_EDIT, group);
        
        return false;
    }
    
    public boolean isViewGroupAllowed(WebGroupVO group)
    {
        if (group != null)
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_VIEW, group);
        
        return false;
    }
    
    /**
     * Change history uses the view right; it has no right of its own.
     */
    public boolean isChangeHistoryAllowed(WebGroupVO group)
    {
        if (group != null)
            return isViewGroupAllowed(group);
        
        return false;
    }
    
    public boolean isDeleteGroupAllowed(WebGroupVO group)
    {
        if (group != null)
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_DELETE, group);
        
        return false;
    }
    
    /**
     * Switching also needs at least one other domain the group could move to.
     */
    public boolean isSwitchDomainAllowed(WebGroupVO group)
    {
        if (group != null)
        {
            return (AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_EDIT, group)
                    && getDomainsForSwitch(group.getDomain()).size() > 0); 
        }

        return false;
    }
    
    public boolean isPromoteGroupAllowed(WebGroupVO group)
    {
        if (group != null)
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_PROMOTE, group);
        
        return false;
    }
    
    public boolean isExportGroupAllowed(WebGroupVO group)
    {
        if (group != null)
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_EXPORT, group);
        
        return false;
    }
    
    /**
     * The bulk checks test the whole selection at once and return false when nothing is selected.
     */
    public boolean isDeleteGroupsAllowed()
    {
        if (selectedGroups != null && selectedGroups.length > 0)
        {
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_DELETE, selectedGroups);
        }
        
        return false;
    }
    
    public boolean isPromoteGroupsAllowed()
    {
        if (selectedGroups != null && selectedGroups.length > 0)
        {
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_PROMOTE, selectedGroups);
        }
        
        return false;
    }
    
    public boolean isExportGroupsAllowed()
    {
        if (selectedGroups != null && selectedGroups.length > 0)
        {
            return AdminClientUIUtilities.doesUserHaveWebGroupAction(
                    IAMAction.WEBUSERGROUPS_EXPORT, selectedGroups);
        }
        
        return false;
    }
    
    /**
     * A row's checkbox is disabled only when none of the bulk actions (promote, delete, export) is
     * allowed for that group.
     */
    public boolean isCheckboxDisabled(WebGroupVO group)
    {
        if (group != null)
        {
            return (!isPromoteGroupAllowed(group) 
                    && !isDeleteGroupAllowed(group)
                    && !isExportGroupAllowed(group));
        }
        
        return false;
    }
    
    /**
     * The actions menu is shown when at least one single-group action is allowed.
     */
    public boolean isMoreActionsRendered(WebGroupVO group)
    {
        if (group != null)
        {
            return (isViewGroupAllowed(group)
                    || isChangeHistoryAllowed(group)
                    || isEditGroupAllowed(group)
                    || isDeleteGroupAllowed(group)
                    || isSwitchDomainAllowed(group)
                    || isPromoteGroupAllowed(group)
                    || isExportGroupAllowed(group));
        }
        
        return false;
    }
    
    /**
     * Messages come from the WebGroup bundle in the admin's current language.
     */
    public static String getBundleString(String key)
    {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.evtenia.ga.ui.admin.webusers.groups.WebGroup", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }
}
