/*
 * Holds a KeyVaultUI built from a vault and its statistics for the view page, so its manage
 * permission is worked out when the form is built.
 */
package com.evtenia.ga.ui.admin.kms;

import com.evtenia.ga.data.db.kms.KeyVaultStatisticsVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

public class ViewKeyVaultForm
{
    private KeyVaultUI keyVault = null;
    
    public ViewKeyVaultForm(KeyVaultVO vault, KeyVaultStatisticsVO stats)
    {
        this.keyVault = new KeyVaultUI(vault, stats);
    }
    
    public KeyVaultUI getKeyVault()
    {
        return keyVault;
    }
}
