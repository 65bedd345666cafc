/*
 * Compares an old and a new key vault by name, description and set of assigned domains, collecting
 * results in the inherited compareResults list. Domains are reduced to their names and joined into
 * one comma-separated string per side, so any change in membership is reported as a single domains
 * field. Both the constructor and every checkField call here take the old value first and the new
 * value second.
 */
package com.evtenia.ga.core.comparator;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.kms.KeyVaultVO;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class KeyVaultComparator extends GenericComparator {
    private KeyVaultVO oldKeyVault = null;
    private KeyVaultVO newKeyVault = null;

    public KeyVaultComparator(final KeyVaultVO oldKeyVaultVO, final KeyVaultVO newKeyVaultVO) {
        this.oldKeyVault = oldKeyVaultVO;
        this.newKeyVault = newKeyVaultVO;
    }

    @Override
    public List<DifferenceResult> compare() {
        // Compare key vault name
        checkField("label.name", oldKeyVault.getName(), newKeyVault.getName());

        // Compare key vault description
        checkField("label.description", oldKeyVault.getDescription(), newKeyVault.getDescription());

        // Capacity is the domain count, or 1 when the list is null; a null list leaves the name
        // list empty, so it compares like a vault with no domains.
        final List<String> newKeyVaultDomains = new ArrayList<String>(newKeyVault.getDomains() != null ? newKeyVault.getDomains().size() : 1);
        final List<String> oldKeyVaultDomains = new ArrayList<String>(oldKeyVault.getDomains() != null ? oldKeyVault.getDomains().size() : 1);
        if (newKeyVault.getDomains() != null) {
            for (DomainVO vo : newKeyVault.getDomains()) newKeyVaultDomains.add(vo.getName());
        }
        if (oldKeyVault.getDomains() != null) {
            for (DomainVO vo : oldKeyVault.getDomains()) oldKeyVaultDomains.add(vo.getName());
        }
        checkField("label.domains", CollectionsUtilities.listToCSV(oldKeyVaultDomains, true), CollectionsUtilities.listToCSV(newKeyVaultDomains, true));
        return compareResults;
    }

    @Override
    public String getBundleString(String aKey) {
        // Labels use the system log locale, not a locale passed in by the caller.
        return ResourceBundle.getBundle("com.evtenia.ga.core.comparator.KeyVaultComparator", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(aKey);
    }
}
