package com.evtenia.ga.report.securityaudit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.ghttps.servlets.AuthType;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * With RADIUS as the default web user login, an SFTP user without multi-factor authentication who
 * logs in through another, non-RADIUS method fails the check.
 */
class AuditWebUserMFASFTPCheckTest {

	@Test
	void userOnOtherLoginMethodFailsWhenRadiusIsDefault() throws Exception {
		WebUserVO user = new WebUserVO();
		user.setName("jsmith");
		user.setServicePermissions(8);
		user.setGsftpAuthType(AuthType.PASSWORD.getCode());
		user.setLoginMethod(5);
		SecurityAuditData data = new SecurityAuditData() {
			@Override
			public boolean isSftpLicensed() {
				return true;
			}

			@Override
			protected List<WebUserVO> getNonMultiFactorWebUsers() {
				return Collections.singletonList(user);
			}

			@Override
			protected List<Integer> getRadiusLoginMethodIds() {
				return Collections.singletonList(3);
			}

			@Override
			protected boolean isDefaultWebUserLoginRadius() {
				return true;
			}
		};
		AuditWebUserMFASFTPCheck check = new AuditWebUserMFASFTPCheck();
		check.init();
		check.execute(null, data);
		assertEquals(SecurityAuditStatus.FAILED, check.getAuditCheck().getStatus());
	}
}
