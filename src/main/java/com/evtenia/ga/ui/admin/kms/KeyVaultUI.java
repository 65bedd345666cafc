/*
 * Wraps a KeyVaultVO and its KeyVaultStatisticsVO for display in admin tables and on the view
 * page, passing the current language to UIWrapperVO. The manage permission is worked out once in
 * the constructor. Creation and modification times are formatted on first request and then cached.
 */
package com.evtenia.ga.ui.admin.kms;

import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultStatisticsVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;

import java.util.List;

public class KeyVaultUI extends UIWrapperVO
{
    private static final long serialVersionUID = 6768658996950019290L;

    private KeyVaultVO vault = null;
    private KeyVaultStatisticsVO stats = null;
    
    private String createdOn = null;
    private String modifiedOn = null;
    /**
     * Fixed at construction; a change in the session's domains later does not update it.
     */
    private boolean allowManage = false;

    public KeyVaultUI(KeyVaultVO vault, KeyVaultStatisticsVO stats)
    {
        super(AdminClientUIUtilities.getCurrentLanguage());
        this.vault = vault;
        this.stats = stats;

        loadManageAllowed();
    }
    
    /**
     * SYSTEM vaults are always manageable. Other vaults are manageable only when the admin has
     * selected domains and one of the session's available domains matches one of the vault's
     * domains. For example, with available domains D1 and D2 and a vault in D2, the scan stops at
     * D2 and sets the flag.
     */
    @SuppressWarnings("unchecked")
    private void loadManageAllowed()
    {
        if (vault.getType().equals(KeyVaultType.SYSTEM))
        {
            allowManage = true;
        }
        else
        {
            if (!AdminClientUIUtilities.getSelectedDomains().isEmpty())
            {
                List<DomainVO> userDomains = (List<DomainVO>)UIUtilities.getSession().getAttribute(SessionAttributes.AVAILABLE_DOMAINS.getAttributeKey());
                for (DomainVO vo : userDomains)
                {
                    for (DomainVO vaultDomain : vault.getDomains())
                    {
                        if (vo.getId() == vaultDomain.getId())
                        {
                            allowManage = true;
                            return;
                        }
                    }
                }
            }
        }
    }

    public String getId()
    {
        return vault.getId();
    }
    
    public String getName()
    {
        return vault.getName();
    }
    
    public String getDescription()
    {
        return vault.getDescription();
    }
    
    public KeyVaultType getType()
    {
        return vault.getType();
    }
    
    public String getCreatedBy()
    {
        return vault.getCreatedBy();
    }
    
    /**
     * Formats once and caches the result; if formatTimestamp returns null, it is called again on
     * the next request.
     */
    public String getCreatedOn()
    {
        if (createdOn == null)
        {
            createdOn = formatTimestamp(vault.getCreatedOn());
        }
        return createdOn;
    }
    
    public String getModifiedBy()
    {
        return vault.getModifiedBy();
    }
    
    public String getModifiedOn()
    {
        if (modifiedOn == null)
        {
            modifiedOn = formatTimestamp(vault.getModifiedOn());
        }
        return modifiedOn;
    }
    
    public List<DomainVO> getDomains()
    {
        return vault.getDomains();
    }
    
    public int getCertificateCount()
    {
        return stats.getCertificateCount();
    }
    
    public int getSshKeyCount()
    {
        return stats.getSshKeyCount();
    }
    
    public int getPgpKeyCount()
    {
        return stats.getPgpKeyCount();
    }
    
    /**
     * Always the opposite of isSystemKeyVault(): only non-SYSTEM vaults can be edited.
     */
    public boolean isEditAllowed()
    {
        return (vault.getType() != KeyVaultType.SYSTEM);
    }
    
    public boolean isManageAllowed()
    {
        return allowManage;
    }
    
    public KeyVaultVO getKeyVault()
    {
        return vault;
    }
    
    public boolean isSystemKeyVault()
    {
        return (vault.getType() == KeyVaultType.SYSTEM);
    }
}
