package com.evtenia.ga.core.index.worker;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.index.GlobalLogIndexManager;
import com.evtenia.ga.data.db.auditlog.AuditLogIndexStatus;
import com.evtenia.ga.data.db.auditlog.AuditRecordID;
import com.evtenia.ga.data.db.auditlog.IndexLogVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.SourceData;

import java.sql.Connection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for per-source indexing workers. Subclasses fetch unindexed rows in pages of up to
 * BATCH_SIZE, map each row to SourceData and record the resulting index status.
 */
public abstract class SourceWorker {
 
	private static final Logger LOGGER = LoggerFactory.getLogger(SourceWorker.class);
	
	public static final int BATCH_SIZE = 1000;
	
	private GlobalLogIndexManager manager = null;

	public SourceWorker(GlobalLogIndexManager manager) {
		this.manager = manager;
	}
	
	/**
	 * Retourne la liste des logs non-indexés
	 * 
	 * @param connection
	 * @return List
	 * @throws DAOException
	 */
	public abstract List<IndexLogVO> retrieveData(Connection connection, int first, int batch_size) throws DAOException;
	
	/**
	 * Mise à jour du status des logs non-indexés
	 * 
	 * @param connection
	 * @param collection
	 * @param indexStatus
	 * @throws DAOException
	 */
	public abstract void commit(Connection connection, List<AuditRecordID> collection, AuditLogIndexStatus indexStatus) throws DAOException;
	
	/**
	 * Retourne l'identifiant du Worker
	 * 
	 * @return String
	 */
	public abstract String getWorkerId();
	
	/**
	 * Retourne le nombre de logs non-indexés pour ce source de données
	 * 
	 * @param connection
	 * @return int
	 * @throws DAOException
	 */
	public abstract int getUnindexedCount(Connection connection) throws DAOException;
	
	/**
	 * Traitement élémentaire du worker
	 * 
	 * @param collection
	 * @return int
	 * @throws DAOException
	 */
	public int execute(List<IndexLogVO> collection) throws DAOException {
		// Counts only rows successfully handed to the manager, so rows skipped after a mapping
		// error are not included.
		int count = 0;
		
		//Vérifier qu'il n'y a pas d'interruption à ce niveau
		if(Thread.currentThread().isInterrupted()) {
			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug("Source Worker Interrupted: "+getWorkerId());
			}
			return count;
		}

		// The interrupt flag is checked again before each row, so a stop request ends the batch
		// part way through. Rows already added stay added, but no flush follows.
		for(IndexLogVO currentRow : collection) {
			if(Thread.currentThread().isInterrupted()) {
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Source Worker Interrupted: "+getWorkerId());
				}
				return count;
			}

			try {
				SourceData sourceData = currentRowToSourceData(currentRow);
				
				this.manager.add(this, sourceData);
				
				count++;
				
			} catch(DAOException e) {
				LOGGER.error(e.getMessage(), e);
				continue;
			}
		}

		// When nothing was added, return without flushing the manager.
		if(count == 0) {
			if(LOGGER.isDebugEnabled() && count > 0) {
				LOGGER.debug("Finished indexing "+count+" '"+getWorkerId()+"' audit log records.");
			}
			return count;
		}
 
		// Flush only when not interrupted. After an interrupt, the records added so far are left
		// with the manager unflushed.
		if(!Thread.currentThread().isInterrupted()) {
			this.manager.flush();
		}
		
		return count;
	}	
	
	/**
	 * Mappe l'objet courant vers un objet SourceData
	 * 
	 * @param rs
	 * @return SourceData
	 * @throws DAOException
	 */
	protected abstract SourceData currentRowToSourceData(IndexLogVO rs) throws DAOException;
}
