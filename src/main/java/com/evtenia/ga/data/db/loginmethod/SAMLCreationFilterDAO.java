/*
 * Static entry points for a login method's SAML creation filters that forward to
 * SAMLCreationFilterDAOImpl. Saving replaces all of the method's filter rows with the given list.
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.saml.SAMLCreationFilterSettings;
import com.evtenia.ga.core.saml.SAMLCreationFilterVO;

import java.sql.Connection;
import java.util.List;

public class SAMLCreationFilterDAO {
    public static SAMLCreationFilterSettings getSAMLFilters(Connection connection,int methodId)throws DAOException {
        return SAMLCreationFilterDAOImpl.getSAMLFilters(connection,methodId);
    }

    public static void saveFilters(Connection connection,int methodId,List<SAMLCreationFilterVO> filters)
            throws DAOException {
        // The delete and the inserts run in list order on the caller's connection, with no commit
        // or rollback here.
        SAMLCreationFilterDAOImpl.deleteAllFilters(connection,methodId);
        for(SAMLCreationFilterVO vo:filters)
            SAMLCreationFilterDAOImpl.insert(connection,methodId,vo);
    }

}
