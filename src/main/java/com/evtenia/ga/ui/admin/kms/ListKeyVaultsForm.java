package com.evtenia.ga.ui.admin.kms;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.kms.KeyVaultDetailResponse;
import com.evtenia.ga.core.kms.KeyVaultListResponse;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.kms.cert.ListCertificatesForm;
import com.evtenia.ga.ui.admin.kms.pgp.ListPGPKeysForm;
import com.evtenia.ga.ui.admin.kms.ssh.ListSSHKeysForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backs the key vault list page: the row selected by click and the actions for it, plus per-row
 * render rules.
 */
public class ListKeyVaultsForm
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ListKeyVaultsForm.class);
    
    private KeyVaultDataModel keyVaults = null;
    private KeyVaultUI selectedKeyVault = null;
    private boolean initalized = false;
    
    public ListKeyVaultsForm() {}
    
    /**
     * Only sets a flag; nothing in this class reads initalized.
     */
    public void preRender()
    {
        if (!initalized)
        {
            initalized = true;
        }
    }
    
    public KeyVaultDataModel getKeyVaults()
    {
        // Loaded lazily for the selected domains and cached until refresh clears it.
        if (keyVaults == null)
        {
            KeyVaultListResponse keyVaults = KeyVaultAPI.getKeyVaults(AdminClientUIUtilities.getSelectedDomains());
            
            List<KeyVaultUI> list = new ArrayList<KeyVaultUI>(keyVaults.getKeyVaults().size());
            for (KeyVaultVO vo : keyVaults.getKeyVaults())
            {
                // Each row is paired with its statistics by vault ID.
                list.add(new KeyVaultUI(vo, keyVaults.getStatistics(vo.getId())));
            }
            
            this.keyVaults = new KeyVaultDataModel(list);
        }
        
        return keyVaults;
    }
    
    public String addKeyVault()
    {
        return "configureKeyVault";
    }
    
    /**
     * Reloads the vault and hands the edit form a copy, so the cached vault keeps the old values
     * that the save logs the changes against.
     */
    public String editKeyVault()
    {
        try
        {
            KeyVaultVO keyVault = new KeyVaultVO();
            PropertyUtils.copyProperties(keyVault, KeyVaultAPI.getKeyVault(selectedKeyVault.getId()));
            
            ConfigureKeyVaultForm form = new ConfigureKeyVaultForm(keyVault);
            // Passed to the next page as a request attribute under the name that page's form uses.
            UIUtilities.getRequest().setAttribute("configureKeyVaultForm", form);
            
            return "configureKeyVault";
        }
        catch (NoDataFoundException e)
        {
            UIUtilities.addError(e.getMessage());
        }
        catch (DAOException | ReflectiveOperationException e)
        {
            // Unlike viewKeyVault, only logs here and adds no error message.
            LOGGER.error(e.getMessage(), e);
        }
        
        return null;
    }
    
    public String viewKeyVault()
    {
        try
        {
            KeyVaultDetailResponse keyVaultWithStats = KeyVaultAPI.getKeyVaultWithStats(selectedKeyVault.getId());
            
            ViewKeyVaultForm form = new ViewKeyVaultForm(keyVaultWithStats.getKeyVault(), keyVaultWithStats.getStats());
            UIUtilities.getRequest().setAttribute("viewKeyVaultForm", form);
            
            return "viewKeyVault";
        }
        catch (NoDataFoundException e)
        {
            UIUtilities.addError(e.getMessage());
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            AdminClientActions.handleUnexpectedError();
        }
        
        return null;
    }
    
    /**
     * Deletes only a USER vault with delete permission that is no domain's default and holds no
     * certificates, SSH keys or PGP keys.
     */
    public void deleteKeyVault()
    {
        if (!isDeleteKeyVaultAllowed(selectedKeyVault))
        {
            UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
            return;
        }

        try
        {
            // Check this is not the default keyvault for any domains
            List<DomainVO> domains = DomainAPI.getDomains(selectedKeyVault.getId());
            // A vault that is still some domain's default is never deleted; the error lists those
            // domains' names.
            if (domains.size() > 0)
            {
                // show error with domain names
                List<String> list = new ArrayList<String>(domains.size());
                for (DomainVO vo : domains)
                {
                    list.add(vo.getName());
                }
                
                UIUtilities.addError(MessageFormat.format(getBundleString("error.defaultVault"), 
                        selectedKeyVault.getName(), 
                        CollectionsUtilities.listToCSV(list, true)));
            }
            else if (selectedKeyVault.getCertificateCount() > 0 || 
                    selectedKeyVault.getPgpKeyCount() > 0 || 
                    selectedKeyVault.getSshKeyCount() > 0)
            {
                UIUtilities.addError(MessageFormat.format(getBundleString("error.delete"), selectedKeyVault.getName()));
            }
            else
            {
                KeyVaultAPI.deleteKeyVault(AdminClientUIUtilities.getAdminUserSession(), selectedKeyVault.getKeyVault());

                // Clears the cached list and the selection so the next render reloads without the
                // deleted vault.
                refresh();
            }
        }
        catch (DAOException e)
        {
            LOGGER.error(e.getMessage(), e);
            AdminClientActions.handleUnexpectedError();
        }
    }
    
    public String showChanges()
    {
        KeyVaultChangeHistoryForm form = new KeyVaultChangeHistoryForm(selectedKeyVault.getKeyVault());
        UIUtilities.getRequest().setAttribute("keyVaultChangeHistoryForm", form);
        
        // The form is built before refresh because refresh clears selectedKeyVault.
        this.refresh();

        return form.getNavigationRule();
    }
    
    public void refresh()
    {
        keyVaults = null;
        selectedKeyVault = null;
    }
    
    /**
     * Remembers the clicked row; the action methods all use selectedKeyVault and fail if nothing
     * was clicked.
     */
    public void rowClicked(ActionEvent event)
    {
        selectedKeyVault = (KeyVaultUI)TableUtilities.getSelectedRowObject(event);
    }
    
    /**
     * Drawn only when both the view, edit, delete group and the certificates, SSH keys, PGP keys
     * group have an allowed action.
     */
    public boolean isSeparatorRendered(KeyVaultUI ui)
    {
        if (ui != null)
        {
            return (isViewKeyVaultAllowed(ui) || isEditKeyVaultAllowed(ui) || isDeleteKeyVaultAllowed(ui)) && 
                    (isManageCertificatesAllowed(ui) || isManageSSHKeysAllowed(ui) || isManagePGPKeysAllowed(ui));
        }
        
        return false;
    }
    
    public KeyVaultUI getSelectedKeyVault()
    {
        return selectedKeyVault;
    }
    
    public String manageCertificates()
    {
        ListCertificatesForm form = new ListCertificatesForm(selectedKeyVault.getKeyVault());
        UIUtilities.getRequest().setAttribute("listCertificatesForm", form);
        
        return "kmsListCertificates";
    }
    
    public String manageSSHKeys()
    {
        ListSSHKeysForm form = new ListSSHKeysForm(selectedKeyVault.getKeyVault());
        UIUtilities.getRequest().setAttribute("listKMSSSHKeysForm", form);
        
        return "listKMSSSHKeys";
    }
    
    public String managePGPKeys()
    {
        ListPGPKeysForm form = new ListPGPKeysForm(selectedKeyVault.getKeyVault());
        UIUtilities.getRequest().setAttribute("listKMSPGPKeysForm", form);
        
        return "listKMSPGPKeys";
    }
    
    private static String getBundleString(String key)
    {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.kms.ListKeyVaults", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
    
    /**
     * Rules for render more actions:
     *      at least one of the view, edit, delete, manage certificates,
     *      manage ssh keys or manage pgp keys actions is allowed
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render more actions for this item
     */
    public boolean isMoreActionsRendered(KeyVaultUI ui)
    {
        if (ui != null)
        {
            return isViewKeyVaultAllowed(ui) || isEditKeyVaultAllowed(ui) || isDeleteKeyVaultAllowed(ui) ||
                    isManageCertificatesAllowed(ui) || isManageSSHKeysAllowed(ui) || isManagePGPKeysAllowed(ui);
        }
        
        return false;
    }
    
    /**
     * Rules for render add key vault button:
     *      action allowed
     * 
     * @return true if the user may create key vaults
     */
    public boolean isAddKeyVaultAllowed()
    {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.KEYVAULTS_CREATE);
    }
    
    /**
     * Rules for view key vault action:
     *      action allowed
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isViewKeyVaultAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            return AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_VIEW, ui.getKeyVault());
        }
        return false;
    }
    
    /**
     * Rules for edit key vault action:
     *      action allowed and keyvault not SYSTEM
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isEditKeyVaultAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            return ui.isEditAllowed() && 
                    (AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_EDIT, ui.getKeyVault()));
        }
        return false;
    }
    
    /**
     * Rules for delete key vault action:
     *      action allowed and keyvault type USER
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isDeleteKeyVaultAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            return (ui.getType().equals(KeyVaultType.USER)) && 
                    (AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_DELETE, ui.getKeyVault()));
        }
        return false;
    }
    
    /**
     * Rules for change history:
     *      view key vault allowed
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isChangeHistoryAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            return isViewKeyVaultAllowed(ui);
        }
        return false;
    }
    
    /**
     * Rules for manage certificates:
     *      for SYSTEM - action allowed
     *      for other vaults - user has a domain of the vault and action allowed
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isManageCertificatesAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            if (ui.getType().equals(KeyVaultType.SYSTEM))
            {
                // SYSTEM vaults need only the system-wide MANAGESYSTEM action, not the per-vault
                // check.
                return AdminClientUIUtilities.doesUserHaveAction(IAMAction.KEYVAULTS_MANAGESYSTEM);
            }
            return ui.isManageAllowed() && 
                    AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS, ui.getKeyVault());
        }
        return false;
    }
    
    /**
     * Rules for manage ssh keys:
     *      for SYSTEM - action allowed
     *      for other vaults - user has a domain of the vault and action allowed
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isManageSSHKeysAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            if (ui.getType().equals(KeyVaultType.SYSTEM))
            {
                return AdminClientUIUtilities.doesUserHaveAction(IAMAction.KEYVAULTS_MANAGESYSTEM);
            }
            return ui.isManageAllowed() && 
                    AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS, ui.getKeyVault());
        }
        return false;
    }
    
    /**
     * Rules for manage pgp keys:
     *      non system vaults - user has a domain of the vault and action allowed
     * 
     * @param ui specific keyvault table item
     * @return true or false depending if we should render the action
     */
    public boolean isManagePGPKeysAllowed(KeyVaultUI ui)
    {
        if (ui != null)
        {
            // SYSTEM vaults never offer PGP key management, whatever the user's actions.
            return !ui.getType().equals(KeyVaultType.SYSTEM) && ui.isManageAllowed() &&
                    (AdminClientUIUtilities.doesUserHaveKeyVaultsAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS, ui.getKeyVault()));
        }
        return false;
    }
}
