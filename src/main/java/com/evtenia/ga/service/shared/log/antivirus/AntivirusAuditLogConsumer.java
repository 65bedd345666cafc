/*
 * Persists antivirus audit records on the consumer thread by handing each drained batch to the
 * antivirus audit log persistence service.
 */
package com.evtenia.ga.service.shared.log.antivirus;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.service.ServiceFactory;
import com.evtenia.ga.service.log.antivirus.AntivirusAuditLogVO;
import com.evtenia.ga.service.shared.log.AbstractFireAndDrainConsumerRequest;
import com.evtenia.ga.service.shared.log.AbstractFireAndDrainEventRequestConsumer;

import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * The antivirus audit log consumer that pulls events off the queue
 * and performs processing upon those events.
 */
public class AntivirusAuditLogConsumer extends AbstractFireAndDrainEventRequestConsumer<AntivirusAuditLogVO> {
	
	public AntivirusAuditLogConsumer(BlockingQueue<AbstractFireAndDrainConsumerRequest> queue) {
		super(queue);
	}

	@Override
	public void processEvents(List<AntivirusAuditLogVO> processing) throws DAOException {
		// The whole batch goes to one insert call. A DAOException reaches run, which logs it and
		// discards that batch.
		ServiceFactory.getAntivirusAuditLogPersistenceService().insert(processing);
	}
	
}
