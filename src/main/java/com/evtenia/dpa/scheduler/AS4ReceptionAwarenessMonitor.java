package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.as4.AS4ReceptionAwarenessAPI;
import com.evtenia.ga.data.db.as4.messagechannel.PotentialReceiptMatchResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every minute looks for AS4 user messages that were sent with reception awareness and got no
 * receipt within the grace period: each is reported as missing its receipt and no longer waited
 * for.
 */
public class AS4ReceptionAwarenessMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AS4ReceptionAwarenessMonitor.class);

	/**
	 * How long a receipt may take, in minutes.
	 */
	private static final int GRACE_PERIOD_MINUTES = 60;

	public void run()
	{
		// Only the cluster master checks, so each missing receipt is reported once and not once
		// per node.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			// These are the messages still waiting for a receipt after GRACE_PERIOD_MINUTES.
			List<PotentialReceiptMatchResult> expired = AS4ReceptionAwarenessAPI.getExpiringMessages(GRACE_PERIOD_MINUTES);
			if (expired.isEmpty())
				return;

			List<String> ids = new ArrayList<String>(expired.size());
			for (PotentialReceiptMatchResult message : expired)
			{
				LOGGER.warn(MessageFormat.format(SchedulerMessages.getSystemString("warn.as4ReceiptMissing"),
					message.getMessageId(), String.valueOf(GRACE_PERIOD_MINUTES)));
				ids.add(message.getMessageId());
			}
			// The IDs are removed in one call, after every message has been logged, and are no
			// longer waited for.
			AS4ReceptionAwarenessAPI.deleteMessages(ids);
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
