/*
 * Change-history table for one certificate entry. The one-argument constructor hands the
 * certificate's id and the CERTIFICATES component type to the shared history table, and keeps the
 * certificate for the page. getNavigationRule names the page outcome.
 */
package com.evtenia.ga.ui.admin.kms.cert;

import com.evtenia.dpa.j2ee.forms.BaseNavigationForm;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;
import com.evtenia.ga.ui.admin.comparator.ChangeHistoryDataTableForm;

public class CertificateKeyChangeHistoryForm extends ChangeHistoryDataTableForm
		implements BaseNavigationForm {

	private static final long serialVersionUID = 5190558432395568453L;
	
	private CertificateKeyVO certificateKeyVO = null;

	/**
	 * Leaves the certificate null until setSshKey is called.
	 */
	public CertificateKeyChangeHistoryForm() {
		super();
	}

	public CertificateKeyChangeHistoryForm(CertificateKeyVO pmCertVO) {
		super(pmCertVO.getId(), ComponentType.CERTIFICATES);
		this.certificateKeyVO = pmCertVO;
	}

	/**
	 * Exposes the certificate under the sshKey property name.
	 */
	public CertificateKeyVO getSshKey() {
		return certificateKeyVO;
	}

	public void setSshKey(CertificateKeyVO pmCertificateKeyVO) {
		this.certificateKeyVO = pmCertificateKeyVO;
	}

	@Override
	public String getNavigationRule() {
		return "certificateKeyChangeHistory";
	}

}
