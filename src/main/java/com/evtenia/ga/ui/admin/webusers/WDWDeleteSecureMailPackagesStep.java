/*
 * A wizard step that deletes the secure mail packages of every user being removed. createStep adds
 * it only when some user has at least one package in one of five statuses. process stops at the
 * first user whose deletion returns an error message.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.Message;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.PackageDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WDWDeleteSecureMailPackagesStep extends WebUserDeletionWizardStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(WDWDeleteSecureMailPackagesStep.class);

	public WDWDeleteSecureMailPackagesStep(List<WebUserVO> webUsers) {
		super(webUsers);
	}

	@Override
	public void init() {

	}

	@Override
	public void process() throws WizardException {
		try {
			for (WebUserVO webUser : this.webUsers) {

				Message error = PackageUtilities.deleteWebUsersPackages(webUser.getName());
				// A non-null Message means that user's deletion failed. Users processed before it
				// keep their packages deleted, and completed stays false.
				if (error != null) {
					throw new WizardException(error.getSummary());
				}
			}
			this.completed = true;
		} catch (DAOException ex) {
			throw new WizardException(ex.getMessage(), ex);
		}

	}

	/**
	 * Counts the user's packages in the listed statuses. A DAO failure is logged and counts as 0,
	 * so that user alone will not make the step appear.
	 */
	private static int getActivePackageCount(WebUserVO webUser) {
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
		PackageDAO dao = factory.getPackageDAO();
		try {

			PackageStatus[] statuses = new PackageStatus[] { PackageStatus.ACTIVE, PackageStatus.INACTIVE,
					PackageStatus.DRAFT, PackageStatus.DENIED, PackageStatus.REVOKED };

			return dao.getPackagesCount(webUser.getName(), statuses, null);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return 0;

	}

	@Override
	public String getUrl() {
		return "/security/webusers/WDWDeleteSecureMailPackagesStep.xhtml";
	}

	public static void createStep(List<WebUserVO> webUsers, List<WizardStep> steps) {
		boolean valid = false;
		for (WebUserVO webUser : webUsers) {
			// Stops at the first user with a package; a single match is enough to add the step for
			// the whole list.
			if (getActivePackageCount(webUser) > 0) {
				valid = true;
				break;
			}
		}
		if (valid)
			steps.add(new WDWDeleteSecureMailPackagesStep(webUsers));
	}

	@Override
	public String getDescription() {
		return this.getBundleString("step.secureMail.description");
	}

	@Override
	public String getDisplayName() {
		return this.getBundleString("step.secureMail.name");
	}
}
