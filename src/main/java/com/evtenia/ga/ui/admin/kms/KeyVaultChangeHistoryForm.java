/*
 * Sets up the change-history table for a single key vault. The vault's id and the KEY_VAULT
 * component type go to ChangeHistoryDataTableForm, which loads the entries. The vault object is
 * kept for the page, and getNavigationRule gives the outcome that opens the page.
 */
package com.evtenia.ga.ui.admin.kms;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class KeyVaultChangeHistoryForm extends ChangeHistoryDataTableForm implements BaseNavigationForm
{
    private static final long serialVersionUID = -8261913737546524320L;
    private KeyVaultVO keyVaultVO = null;
    
    /**
     * Leaves the vault null and passes no id or component type to the superclass.
     */
    public KeyVaultChangeHistoryForm() {}
    
    public KeyVaultChangeHistoryForm(KeyVaultVO keyVaultVO)
    {
        super(keyVaultVO.getId(), ComponentType.KEY_VAULT);
        this.keyVaultVO = keyVaultVO;
    }

    public KeyVaultVO getKeyVault()
    {
        return keyVaultVO;
    }

    public void setKeyVault(KeyVaultVO keyVaultVO)
    {
        this.keyVaultVO = keyVaultVO;
    }

    @Override
    public String getNavigationRule()
    {
        return "keyVaultChangeHistory";
    }
}
