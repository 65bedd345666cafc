/*
 * Removes every draft payload of one form: it loads the form's DRAFT payloads and, for each,
 * deletes its options, variables and files before the payload row itself, all on the caller's
 * connection.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.data.db.secureform.PayloadDAO;
import com.evtenia.ga.data.db.secureform.PayloadVO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class SecureFormWorker
{
	public static void deletePayloadDrafts(Connection conn_p, int formId_p) throws DAOException
	{
		List<PayloadVO> list = new ArrayList<PayloadVO>();
		list = PayloadDAO.getPayloads(conn_p, formId_p, PayloadStatus.DRAFT);
		for (PayloadVO pvo : list)
		{
			PayloadDAO.deletePayloadOptions(conn_p, pvo.getPayloadId());
			PayloadDAO.deletePayloadVariables(conn_p, pvo.getPayloadId());
			PayloadDAO.deletePayloadFiles(conn_p, pvo.getPayloadId());
			// An exception from any delete propagates and ends the loop part way through.
			PayloadDAO.deletePayload(conn_p, pvo.getPayloadId());
		}
	}
}
