/*
 * Records admin-log entries for actions on certificate keys, which are identified by a string UUID
 * rather than an int id. The constructor passes the action, the acting admin and a caller-supplied
 * UUID to the key-worker superclass, then looks up the active admin session. The CertificateKeyVO
 * supplies the name, and getComponentUuid returns its id rather than that constructor UUID.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.kms.cert.CertificateKeyVO;

public class AdminLogCertificateKeyWorker extends AbstractAdminLogKeyWorker {

    CertificateKeyVO certificateKeyVO = null;

    public AdminLogCertificateKeyWorker(AdminActionType actionType, CertificateKeyVO certificateKeyVO, String componentUuid, UserSession session) {
        super(actionType, session.getUserName(), session.getUserId(), componentUuid);

        this.certificateKeyVO = certificateKeyVO;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.CERTIFICATES;
    }

    @Override
    public String getComponentUuid() {
        return this.certificateKeyVO.getId();
    }

    @Override
    public String getComponentName() {
        return this.certificateKeyVO.getName();
    }

    @Override
    public String getOverrideMessage() {
        return getFormattedOverrideMessage(getComponentType(), getComponentName());
    }
}
