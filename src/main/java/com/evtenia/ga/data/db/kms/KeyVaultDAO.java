package com.evtenia.ga.data.db.kms;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.kms.KeyVaultType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for KeyVault related DB Operations.
 *
 * @see KeyVaultVO KeyVaultDAOImpl KeyVaultAssociationDAOImpl
 */
public class KeyVaultDAO {

    public KeyVaultDAO() {
    }


    /**
     * Inserts a new Key Vault
     */
    public static void insertKeyVault(Connection conn, KeyVaultVO vo) throws DAOException {
        //Add the key vault
        KeyVaultDAOImpl.insertKeyVault(conn, vo);

        // Add associated domains for the new key vault
        if (vo.getDomains()!=null) {
            for (DomainVO domainVO: vo.getDomains()) {
                KeyVaultAssociationDAOImpl.insertVaultDomainAssociation(conn, vo.getId(), domainVO.getId());
            }
        }
    }



    /**
     * Updates an existing Key Vault
     */
    public static void updateKeyVault(Connection conn, KeyVaultVO vo) throws DAOException {
        //Update the key vault
        KeyVaultDAOImpl.updateKeyVault(conn, vo);

        // Rebuild the associated domains for the key vault
        // Remove all current associations
        KeyVaultAssociationDAOImpl.deleteVaultDomainAssociations(conn, vo.getId());
        // Add new associations
        if (vo.getDomains()!=null) {
            for (DomainVO domainVO: vo.getDomains()) {
                KeyVaultAssociationDAOImpl.insertVaultDomainAssociation(conn, vo.getId(), domainVO.getId());
            }
        }
    }


    /**
     * Returns all system Key Vaults plus those associated with any of the given domains
     */
    public static List<KeyVaultVO> getKeyVaults(Connection conn, List<DomainVO> domains) throws DAOException {
        // System vaults are always returned; the domain lookup only adds vaults linked to the
        // given domains.
        List<String> vaultIds=null;
        // The association query cannot take an empty id list, so an empty domain list skips it and
        // passes no extra ids instead.
        if (!domains.isEmpty()){
            List<Integer> domainIds=new ArrayList<Integer>(domains.size());
            for(DomainVO domainVO: domains){
                domainIds.add(domainVO.getId());
            }
            vaultIds=KeyVaultAssociationDAOImpl.getKeyVaultIdsForDomains(conn, domainIds);
        }
        else {
            vaultIds=new ArrayList<String>(0);
        }

        // Fills in each vault's domains with one extra query per vault, plus one domain lookup per
        // linked domain.
        List<KeyVaultVO>vaults=KeyVaultDAOImpl.getKeyVaults(conn, KeyVaultType.SYSTEM, vaultIds);
        for(KeyVaultVO vo: vaults) {
            vo.setDomains(getAssociatedDomains(conn, vo));
        }
        return vaults;
    }



    /**
     * Returns the vault ids that a domain belongs to
     */
    public static List<String> getKeyVaultIds(Connection conn, int domainId) throws DAOException {
        return KeyVaultAssociationDAOImpl.getKeyVaultIdsForDomain(conn, domainId);
    }



    /**
     * Returns all Key Vaults of type
     */
    public static List<KeyVaultVO> getKeyVaults(Connection conn, KeyVaultType... keyVaultType) throws DAOException {
        // With no types given, every vault is returned regardless of type.
        List<KeyVaultVO>vaults= KeyVaultDAOImpl.getKeyVaults(conn, keyVaultType);
        for (KeyVaultVO vo: vaults) {
            vo.setDomains(getAssociatedDomains(conn, vo));
        }
        return vaults;
    }


    /**
     * Deletes a KeyVault
     */
    public static void deleteKeyVault(Connection conn, String keyVaultId) throws DAOException {
        //Remove associations to domains
        KeyVaultAssociationDAOImpl.deleteVaultDomainAssociations(conn, keyVaultId);
        //Remove the KeyVault
        KeyVaultDAOImpl.deleteKeyVault(conn, keyVaultId);
    }
    


    /**
     * Associates a domain to a KeyVault
     */
    public static void insertVaultDomainAssociation(Connection conn, int domainId, String vaultId) throws DAOException {
        // The argument order is domain then vault, while the implementation takes vault then
        // domain.
        KeyVaultAssociationDAOImpl.insertVaultDomainAssociation(conn, vaultId, domainId);
    }



    /**
     * Deletes a domain to KeyVault association
     */
    public static void deleteDomainVaultAssociations(Connection conn, int domainId) throws DAOException {
        KeyVaultAssociationDAOImpl.deleteDomainVaultAssociations(conn, domainId);
    }



    /**
     * Returns the domains associated with a Key Vault
     */
    private static List<DomainVO> getAssociatedDomains(Connection conn, KeyVaultVO vo) throws DAOException {
        List<Integer>domainIds=KeyVaultAssociationDAOImpl.getDomainIdsForKeyVault(conn, vo.getId());
        // The capacity is only an initial size hint; the list grows for any number of domains.
        List<DomainVO>domains=new ArrayList<DomainVO>(5);
        for(Integer domainId: domainIds){
            // Domains are looked up through DomainWorker by id, not read from this table.
            domains.add(DomainWorker.getDomain(domainId.intValue()));
        }
        return domains;
    }
}
