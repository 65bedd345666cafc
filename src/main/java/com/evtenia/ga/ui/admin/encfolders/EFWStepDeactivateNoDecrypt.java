package com.evtenia.ga.ui.admin.encfolders;

import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

/**
 * This step does not manage form data. It simply requests that the form
 * move ahead and reset back to the manage encrypted folders page.
 * 
 */
public class EFWStepDeactivateNoDecrypt implements WizardStep {

	public static String NAV_RULE = "efwStepDeactivateNoDecrypt";

	private DeactivateEncryptedFolderForm form = null;

	public EFWStepDeactivateNoDecrypt(DeactivateEncryptedFolderForm form) {
		this.form = form;
	}

	@Override
	public void init() {
	}

	@Override
	public void validate() throws WizardException {
		// No validations in this step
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
		return "encryptedFolderManager";
	}
}
