/*
 * Deletes one domain through the domain API within the user's session and reports the result as a
 * localized page message. A true result marks the response successful, shows the success text with
 * the domain name and removes the session's cached category tree. A false result shows the
 * audit-log error and leaves the response unmarked. A DAO failure is logged and passed to the
 * unexpected-error handler.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

public class DeleteDomainAction extends AbstractAdminClientDomainAction {

	private DomainVO domain = null;
	
	public DeleteDomainAction(DomainVO domain) {
		this.domain = domain;
	}
	
	@Override
	protected AdminClientResponse execute() {
		try {
			if (DomainAPI.deleteDomain(domain, userSession)) {
				response.setSuccessful(true);
				String info = MessageFormat.format(getBundleString("info.deleteSuccessful", AdminClientUIUtilities.getCurrentLanguage()), domain.getName());
				
				UIUtilities.getSession().removeAttribute("categoryTree");
				
				UIUtilities.addInfo(info);
			} else {
				UIUtilities.addError(getBundleString("error.domainAuditLogs", AdminClientUIUtilities.getCurrentLanguage()));
			}
		} catch(DAOException e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
		}
		return response;
	}

}
