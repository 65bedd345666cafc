/*
 * Placeholder action that does nothing when executed: both validation steps accept any input, and
 * execute only calls the empty internalValidate.
 */
package com.evtenia.ga.core.sla.action;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.sla.runtime.ServiceLevelAgreementRunnable;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;

public class NoAction extends Action {

	private static final long serialVersionUID = 3743940480454146303L;

	public static final String TAG_NAME = "none";

	public NoAction(ActionComponent parent, int sequence) {
		super(parent, sequence);
	}

	public void execute(ServiceLevelAgreementRunnable sla)
			throws ExecutionException {
		// Keeps the same resolve-then-act order as the other actions, although both steps are
		// empty here.
		internalValidate(sla);
	}

	@Override
	public void validate(ServiceLevelAgreementVO vo, UserSession user)
			throws ValidationException {
	}

	@Override
	public void internalValidate(ServiceLevelAgreementRunnable sla)
			throws ExecutionException {
	}

	public String getTagName() {
		return TAG_NAME;
	}
}
