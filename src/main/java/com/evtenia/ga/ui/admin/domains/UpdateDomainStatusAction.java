/*
 * Enables or disables one domain through the domain API and reports the result as a localized
 * message. The API returns a list of keys. An empty list means success: the response is marked
 * successful and the activate or deactivate text is shown with the domain name. Otherwise an error
 * names the domain and the uses listed.
 */
package com.evtenia.ga.ui.admin.domains;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.List;

public class UpdateDomainStatusAction extends AbstractAdminClientDomainAction {

	private DomainVO domain = null;
	private boolean enabled = false;
	
	public UpdateDomainStatusAction(DomainVO domain, boolean enabled) {
		this.domain = domain;
		this.enabled = enabled;
	}
	
	@Override
	protected AdminClientResponse execute() {
		try {
			List<String> usedBY = DomainAPI.updateStatus(domain, enabled, userSession);
			
			if (usedBY.size() == 0) {
				response.setSuccessful(true);
				
				String info = "";
				if (enabled) {
					info = getBundleString("info.activateSuccessful", AdminClientUIUtilities.getCurrentLanguage());
				} else {
					info = getBundleString("info.deactivateSuccessful", AdminClientUIUtilities.getCurrentLanguage());
				}
				
				UIUtilities.addInfo(MessageFormat.format(info, domain.getName()));
			} else {
				StringBuilder sb = new StringBuilder();
				
				// Each key is looked up as text.<key> and the texts are joined with commas. For
				// example, keys [x, y] give the texts of text.x and text.y as "X, Y", which
				// becomes the second format argument.
				for (int i=0; i<usedBY.size(); i++) {
					sb.append(getBundleString("text." + usedBY.get(i), AdminClientUIUtilities.getCurrentLanguage()));
					if (i < usedBY.size() - 1) {
						sb.append(", ");
					}
				}
				
				String err = MessageFormat.format(getBundleString("error.domainUsed", AdminClientUIUtilities.getCurrentLanguage()), domain.getName(), sb.toString());
				
				UIUtilities.addError(err);
			}
		} catch (DAOException e) {
			// A DAO failure is only logged, with no page message, and the response is returned
			// without being marked successful.
			LOGGER.error(e.getMessage(), e);
		}
		
		return response;
	}

}
