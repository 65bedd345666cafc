/*
 * Backs the change-history page for one SSH key. The constructor passes the key id and the
 * SSH_KEYS component type to the base table form, keeps the key object for the page, and
 * getNavigationRule sends navigation to "sshKeyChangeHistory".
 */
package com.evtenia.ga.ui.admin.kms.ssh;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.ssh.SSHKeyVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class SSHKeyChangeHistoryForm extends ChangeHistoryDataTableForm
		implements BaseNavigationForm {

	private static final long serialVersionUID = 5288260934339763682L;

	private SSHKeyVO sshKeyVO = null;

	/**
	 * default constructor
	 */
	public SSHKeyChangeHistoryForm() {
		super();
	}

	/**
	 * Creates the change history form for the given key.
	 * 
	 * @param sshKeyVO
	 */
	public SSHKeyChangeHistoryForm(SSHKeyVO sshKeyVO) {
		// Reads the key id immediately, so this constructor needs a non-null sshKeyVO.
		super(sshKeyVO.getKeyId(), ComponentType.SSH_KEYS);
		this.sshKeyVO = sshKeyVO;
	}

	public SSHKeyVO getSshKey() {
		return sshKeyVO;
	}

	public void setSshKey(SSHKeyVO sshKeyVO) {
		this.sshKeyVO = sshKeyVO;
	}

	@Override
	public String getNavigationRule() {
		return "sshKeyChangeHistory";
	}
}
