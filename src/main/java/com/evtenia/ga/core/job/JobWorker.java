/*
 * Thin static wrappers that insert a queued job or an active job through the matching DAO. They
 * use a connection the caller supplies, so opening and closing it stay with the caller.
 */
package com.evtenia.ga.core.job;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.job.ActiveJobDAO;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.data.db.job.QueuedJobDAO;
import com.evtenia.ga.data.db.job.QueuedJobVO;

import java.sql.Connection;

public class JobWorker {

    public static void insertQueuedJob(Connection connection, QueuedJobVO queuedJobVO) throws DAOException {
        QueuedJobDAO.insert(connection, queuedJobVO);
    }

    public static void insertActiveJob(Connection connection, ActiveJobVO jobVO) throws DAOException {
        ActiveJobDAO.insert(connection, jobVO);
    }
}
