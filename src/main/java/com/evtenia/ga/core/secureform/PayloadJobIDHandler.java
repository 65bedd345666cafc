/*
 * Records an assigned job id on one payload: first on the held PayloadVO, then in storage through
 * SecureFormAPI.updatePayload.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.project.JobIDSetListener;
import com.evtenia.ga.data.db.secureform.PayloadVO;

public class PayloadJobIDHandler implements JobIDSetListener
{
	private PayloadVO payload = null;
	
	public PayloadJobIDHandler (PayloadVO payload)
	{
		this.payload = payload;
	}

	@Override
	public void jobIdSet (long jobId)
	{
		payload.setJobId (jobId);
		
		try
		{
			SecureFormAPI.updatePayload (payload.getPayloadId (), jobId);
		}
		catch (DAOException e)
		{
			// Store failures are printed and not rethrown, so the PayloadVO keeps the new id
			// either way.
			e.printStackTrace ();
		}
	}
}
