package com.evtenia.ga.agent.transfer;

/**
 * This class listens for request to add a transfer requests.
 */
public interface AddAgentTransferRequestListener {

	/**
	 * Adds the specified transfer request.
	 * @param request Transfer request.
	 */
	public void addTransferRequest(AbstractTransferRequest request);
}
