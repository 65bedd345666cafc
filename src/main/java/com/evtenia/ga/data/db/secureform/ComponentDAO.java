package com.evtenia.ga.data.db.secureform;

import com.evtenia.dpa.dao.DAOException;

import java.sql.Connection;
import java.util.List;

/**
 * Static facade over ComponentDAOImpl; every call runs on the caller's connection, so commit and
 * rollback belong to the caller.
 */
public class ComponentDAO {

    /**
     * Constructor
     */
    public ComponentDAO() {
        super();
    }

    /**
     * Salva in una lista di componenti solamente layout, settings, opzioni e parametri.
     * 
     * @param conn
     * @param pComponents
     * @throws DAOException
     */
    public static void updateComponents(Connection conn, List<ComponentVO> pComponents) throws DAOException {
        // Only layout, settings, options and parameters are rewritten; the dpa_sf_comp row and its
        // comp_type stay as they are.
        ComponentDAOImpl.updateComponentLayouts(conn, pComponents);

        // Each child set is replaced by delete-then-insert, so rows for keys no longer present
        // disappear; the delete must come first or old rows would sit beside the new ones.
        ComponentDAOImpl.deleteSettings(conn, pComponents);
        ComponentDAOImpl.insertSettings(conn, pComponents);

        ComponentDAOImpl.deleteOptions(conn, pComponents);
        ComponentDAOImpl.insertOptions(conn, pComponents);

        ComponentDAOImpl.deleteParameters(conn, pComponents);
        ComponentDAOImpl.insertParameters(conn, pComponents);
    }

    /**
     * Inserisce la lista di componenti indicata sul db.
     * 
     * @param conn
     * @param pComponents
     * @throws DAOException
     */
    public static void insertComponents(Connection conn, List<ComponentVO> pComponents) throws DAOException {
        // The component rows go in before layouts, settings, options and parameters, which all
        // reference comp_id.
        ComponentDAOImpl.insertComponents(conn, pComponents);
        ComponentDAOImpl.insertComponentLayouts(conn, pComponents);
        ComponentDAOImpl.insertSettings(conn, pComponents);
        ComponentDAOImpl.insertOptions(conn, pComponents);
        ComponentDAOImpl.insertParameters(conn, pComponents);
    }

    /**
     * Elimina i componenti con i codici indicati dalla tabella DPA_SF_COMP.
     * 
     * @param conn
     * @param pCompIds
     * @throws DAOException
     */
    public static void deleteComponents(Connection conn, List<String> pCompIds) throws DAOException {
        ComponentDAOImpl.deleteComponents(conn, pCompIds);
    }

    /**
     * Restituisce una lista di componenti a partire da pSFId
     * 
     * @param conn
     * @param pSFId
     * @throws DAOException
     */
    public static List<ComponentVO> getComponentVOs(Connection conn, int pSFId) throws DAOException {
        return ComponentDAOImpl.getComponentVOs(conn, pSFId);
    }

    /**
     * Cancella la struttura del form rimuoendo tutti i componenti
     * 
     * @param conn
     * @param pSFId
     * @throws DAOException
     */
    public static void deleteFormComponents(Connection conn, int pSFId) throws DAOException {
        // Deletes every dpa_sf_comp row whose comp_id is laid out on form pSFId, chosen through
        // dpa_sf_comp_layout.
        ComponentDAOImpl.deleteFormComponents(conn, pSFId);
    }

}
