/*
 * Lists the invitations that are still pending and lets an admin delete one or several of them
 * from a JSF page. getInvitations builds the table model on first use through loadInvitations,
 * which keeps only tokens created within the self-registration grace period. Each delete path
 * removes the token and any package recipient tied to it, posts a message and reloads the model.
 * rowClicked records the single row that deleteInvitation acts on, while the table's
 * multi-selection feeds deleteInvitations; refresh reloads and clears both selections.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.packages.PackageUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingInvitationsForm implements Serializable {

	private static final long serialVersionUID = 8356902528238846443L;
	private static Logger LOGGER = LoggerFactory
			.getLogger(PendingInvitationsForm.class);

	/**
	 * Table model shown on the page; null until the first read, then replaced on every reload.
	 */
	private PendingInvitationDataModel invitations = null;
	private RegistrationTokenVO selectedInvitation = null;
	private RegistrationTokenVO[] selectedInvitations = null;

	public PendingInvitationsForm() {
	}

	/**
	 * Deletes the row last recorded by rowClicked: the token goes first, then the linked package
	 * recipient if there is one. A DAOException skips the success message and the reload, so the
	 * table keeps showing the row.
	 */
	public void deleteInvitation() {
		DAOFactory factory = DAOFactory
				.getInstance(DAOFactory.FactoryType.RDBMS);
		RegistrationTokenDAO regTokenDAO = factory.getRegistrationTokenDAO();

		try {
			regTokenDAO.delete(selectedInvitation.getToken());
			if (selectedInvitation.getRecipientId() != null) {
				PackageUtilities.deletePackageRecipient(selectedInvitation
						.getRecipientId());
			}
			UIUtilities.addInfo(getBundleString("info.invitationDeleted"));
			loadInvitations();
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
	}

	/**
	 * Deletes each selected invitation, recipient before token, and counts each one removed. A
	 * DAOException stops the loop, but the summary and reload still run, so a failure on the third
	 * of five formats the message with 2 and 5.
	 */
	public void deleteInvitations() {
		if (selectedInvitations == null || selectedInvitations.length < 1) {
			UIUtilities.addError(getBundleString("error.noInvitationsSelected"));
			return;
		}
		int numberDeleted = 0;
		DAOFactory factory = DAOFactory
				.getInstance(DAOFactory.FactoryType.RDBMS);
		RegistrationTokenDAO regTokenDAO = factory.getRegistrationTokenDAO();

		try {
			for (RegistrationTokenVO invitation : selectedInvitations) {
				if (invitation.getRecipientId() != null) {
					PackageUtilities.deletePackageRecipient(invitation
							.getRecipientId());
				}
				regTokenDAO.delete(invitation.getToken());
				numberDeleted++;
			}
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		UIUtilities.addInfo(MessageFormat.format(
				getBundleString("info.invitationsDeleted"), numberDeleted,
				selectedInvitations.length));
		loadInvitations();
	}

	/**
	 * Rebuilds the model from tokens created after now minus the grace period. If the query fails,
	 * the model is still replaced, using the empty list created here.
	 */
	private void loadInvitations() {
		List<RegistrationTokenVO> invites = new ArrayList<RegistrationTokenVO>();
		DAOFactory factory = DAOFactory
				.getInstance(DAOFactory.FactoryType.RDBMS);
		RegistrationTokenDAO regTokenDAO = factory.getRegistrationTokenDAO();

		SelfRegistrationSettings settings = SelfRegistrationSettings
				.getInstance();
		int validationGrace = settings.getRegistrationEmailVerificationGracePeriod();
		Date now = Calendar.getInstance().getTime();
		// grace period is in hours
		Timestamp createdAtMin = new Timestamp(now.getTime() - validationGrace
				* 1000L * 60L * 60L);
		try {
			invites = regTokenDAO.getInvitations(createdAtMin);
		} catch (NoDataFoundException e) {
			// Ignore, just return an empty list.
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		this.invitations = new PendingInvitationDataModel(invites);
	}

	/**
	 * Reloads first, then drops both selections so that no delete acts on a row from the old
	 * model.
	 */
	public void refresh() {
		loadInvitations();
		this.selectedInvitation = null;
		this.selectedInvitations = null;
	}

	public void rowClicked(ActionEvent event) {
		this.selectedInvitation = (RegistrationTokenVO) TableUtilities
				.getSelectedRowObject(event);
	}

	/**
	 * The first read by the page triggers the query; later reads reuse the model until a delete or
	 * refresh replaces it.
	 */
	public PendingInvitationDataModel getInvitations() {
		if (invitations == null) {
			loadInvitations();
		}
		return invitations;
	}

	public void setInvitations(PendingInvitationDataModel invitations) {
		this.invitations = invitations;
	}

	public RegistrationTokenVO getSelectedInvitation() {
		return selectedInvitation;
	}

	public void setSelectedInvitation(RegistrationTokenVO selectedInvitation) {
		this.selectedInvitation = selectedInvitation;
	}

	public RegistrationTokenVO[] getSelectedInvitations() {
		return selectedInvitations;
	}

	public void setSelectedInvitations(
			RegistrationTokenVO[] selectedInvitations) {
		this.selectedInvitations = selectedInvitations;
	}

	private static String getBundleString(String key) {
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.webusers.PendingInvitations",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
