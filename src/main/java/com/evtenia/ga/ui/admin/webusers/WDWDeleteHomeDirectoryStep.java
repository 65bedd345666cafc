/*
 * A web user deletion wizard step that deletes the home directories of users picked on its page.
 * createStep adds the step only when at least one user's login directory lies under the web docs
 * directory of its domain. init collects those users as the page's defaults. The page then fills
 * selectedUsers, and process deletes each chosen user's home directory.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.file.BaseFile;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.filesystem.SMBNetworkFile;
import com.evtenia.dpa.services.filesystem.ServiceVirtualFile;
import com.evtenia.ga.core.filesystem.FileSystemUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WDWDeleteHomeDirectoryStep extends WebUserDeletionWizardStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(WDWDeleteHomeDirectoryStep.class);
	private List<WebUserVO> defaultHomeUsers = null;
	private WebUserVO[] selectedUsers = null;

	public WDWDeleteHomeDirectoryStep(List<WebUserVO> webUsers) {
		super(webUsers);
	}

	@Override
	public void init() {
		defaultHomeUsers = new ArrayList<WebUserVO>();
		// A user whose domain or directory lookup throws is silently left out of the defaults.
		for (WebUserVO vo : webUsers) {
			try {
				String docs = vo.getDomain().getWebDocsDirectory().getPath();
				// This is a plain string prefix test. With a docs path of "/data/web" and a login
				// directory of "/data/web/alice", the user is included.
				if (vo.getLoginDirectory().getPath().startsWith(docs))
					defaultHomeUsers.add(vo);

			} catch (Exception e) {

			}
		}
	}

	@Override
	public void process() throws WizardException {
		try {
			// Iterates selectedUsers, not webUsers, so the page must set the selection before
			// process runs.
			for (WebUserVO vo : selectedUsers) {

				BaseFile home = vo.getFileSystem().getHomeDirectory();
				if (home instanceof ServiceVirtualFile)
					home = ((ServiceVirtualFile) home).getWrappedFile();
				if (home.isSMBNetworkFile()) {

					// SMB homes are resolved from their resource URL, using the current admin
					// principal. Other homes are resolved from their path. Both are resolved
					// within the user's domain id.
					home = FileSystemUtilities.resolveLocalOrNetworkFile(vo.getDomain().getId(),
							((SMBNetworkFile) home).getResourceUrl(), AdminClientUIUtilities.getCurrentPrincipal());
				} else {
					home = FileSystemUtilities.resolveLocalOrNetworkFile(vo.getDomain().getId(), home.getPath());
				}
				FileSystemUtilities.delete(home, false);
			}
		} catch (Exception e) {
			// The first failure stops the loop, and homes already deleted stay deleted. completed
			// is not set, because the throw skips it.
			throw new WizardException(e.getMessage(), e);
		}
		this.completed = true;
	}

	public static void createStep(List<WebUserVO> webUsers, List<WizardStep> steps) {
		boolean valid = false;
		for (WebUserVO vo : webUsers) {
			try {
				String docs = vo.getDomain().getWebDocsDirectory().getPath();
				if (vo.getLoginDirectory().getPath().startsWith(docs)) {
					valid = true;
					break;
				}
			} catch (Exception e) {
				// A user whose check throws is logged and counts as not matching.
				LOGGER.error(e.getMessage(), e);
			}
		}
		if (valid)
			steps.add(new WDWDeleteHomeDirectoryStep(webUsers));
	}

	@Override
	public String getUrl() {
		return "/security/webusers/WDWDeleteHomeDirectoryStep.xhtml";
	}

	@Override
	public String getDescription() {
		return this.getBundleString("step.homeDirectory.description");
	}

	@Override
	public String getDisplayName() {
		return this.getBundleString("step.homeDirectory.name");
	}

	public WebUserVO[] getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(WebUserVO[] selectedUsers) {
		this.selectedUsers = selectedUsers;
	}

	public List<WebUserVO> getDefaultHomeUsers() {
		return defaultHomeUsers;
	}
}
