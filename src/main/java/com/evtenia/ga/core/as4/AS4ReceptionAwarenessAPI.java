/*
 * Static entry points for reception-awareness bookkeeping of AS4 user messages: logging, finding,
 * marking as transmitted, listing expiring and deleting them, and resolving channel names. Every
 * call goes to AS4ReceptionAwarenessController. This class adds only the single-id wrapper for
 * deletes and the conversion of a grace period into a timestamp cutoff.
 */
package com.evtenia.ga.core.as4;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.as4.out.AS4ReceptionAwarenessVO;
import com.evtenia.ga.data.db.as4.messagechannel.ChannelType;
import com.evtenia.ga.data.db.as4.messagechannel.PotentialReceiptMatchResult;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

public class AS4ReceptionAwarenessAPI {
	
	public static void logUserMessage(AS4ReceptionAwarenessVO userMessageVO) throws DAOException {
		AS4ReceptionAwarenessController.logUserMessage(userMessageVO);
	}

	/**
	 * Wraps one id in a list so single and batch deletes share one controller path.
	 */
	public static void deleteMessage(String messageId) throws DAOException {
		deleteMessages(Arrays.asList(messageId));
	}

	public static void deleteMessages(List<String> messageIds) throws DAOException {
		AS4ReceptionAwarenessController.deleteMessages(messageIds);
	}

	public static List<PotentialReceiptMatchResult> getExpiringMessages(int gracePeriodMinutes) throws DAOException {
		// The cutoff is now minus the grace period in milliseconds; with 5 minutes it falls 300000
		// ms before the current time. The 60000L literal keeps the product in long arithmetic, so
		// large minute counts do not overflow int.
		long limit = System.currentTimeMillis() - 60000L * gracePeriodMinutes;
		return AS4ReceptionAwarenessController.getExpiringMessages(new Timestamp(limit));
	}

	public static PotentialReceiptMatchResult findMatchingMessage(String messageId) throws DAOException {
		return AS4ReceptionAwarenessController.findMatchingMessage(messageId);
	}
	
	public static void markAsTransmitted(String messageId) throws DAOException {
		AS4ReceptionAwarenessController.markAsTransmitted(messageId);
	}
	
	public static String getMessageChannelName(int id, ChannelType type) throws DAOException {
		return AS4ReceptionAwarenessController.getMessageChannelName(id, type);
	}
}
