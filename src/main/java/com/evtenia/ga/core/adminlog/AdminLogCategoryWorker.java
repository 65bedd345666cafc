/*
 * Records admin-log entries for actions on a project category, taking the acting admin's name, id
 * and active admin session from the UserSession. The CategoryVO supplies the logged id and name,
 * and its domain object supplies the domain id. marshallObject returns null, so no snapshot is
 * attached.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.category.CategoryVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogCategoryWorker extends AbstractAdminLogWorker {

    private CategoryVO categoryVO = null;

    public AdminLogCategoryWorker(AdminActionType actionType, CategoryVO categoryVO, UserSession session) {

        this.actionType = actionType;

        this.adminUser = session.getUserName();
        this.adminUserId = session.getUserId();

        this.categoryVO = categoryVO;

        this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
    }

    @Override
    public ComponentType getComponentType() {
        return ComponentType.PROJECT_CATEGORIES;
    }

    @Override
    public int getComponentId() {
        return this.categoryVO.getId();
    }

    @Override
    public String getComponentName() {
        return this.categoryVO.getName();
    }

    @Override
    protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {

        return null;
    }

    @Override
    protected int getDomainId() {
        // Depends on the category having a domain attached. A null domain makes this call throw a
        // NullPointerException.
        return this.categoryVO.getDomain().getId();
    }
}
