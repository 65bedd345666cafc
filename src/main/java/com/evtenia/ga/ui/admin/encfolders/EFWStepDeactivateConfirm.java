package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

/**
 * No form data is collected here. The only processing necessary is the
 * deactivation of the encrypted folder.
 * 
 */
public class EFWStepDeactivateConfirm implements WizardStep {

	private static final String NAV_RULE = "efwStepDeactivateConfirm";

	private DeactivateEncryptedFolderForm form = null;

	public EFWStepDeactivateConfirm(DeactivateEncryptedFolderForm form) {
		this.form = form;
	}

	@Override
	public void init() {	
	}

	@Override
	public void validate() throws WizardException {	
	}

	@Override
	public void process() throws WizardException {
		form.deactivate();
	}

	@Override
	public void reset() {
	}

	@Override
	public String getNavigationRule() {
		return NAV_RULE;
	}

	@Override
	public String getLastStepNavigationRule() {
		return null;
	}
}
