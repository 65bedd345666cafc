/*
 * A wizard step that disables each user being removed and then winds down their GoDrive devices.
 * An enabled user is disabled through WebUserAPI with a reason naming the admin, and the passed VO
 * is marked disabled. A user already disabled only has their sessions terminated. Each user's
 * devices in three statuses are then handled one by one. A device error is logged and skipped, but
 * a DAOException while disabling aborts the whole step.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserMessages;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceDeactivationSource;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.godrive.device.DeviceSearchRequest;
import com.evtenia.ga.data.db.godrive.device.GoDriveDeviceVO;
import com.evtenia.ga.ui.core.wizard.WizardException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WDWDisableUserStep extends WebUserDeletionWizardStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(WDWDisableUserStep.class);

	public WDWDisableUserStep(List<WebUserVO> webUsers, UserSession session) {
		super(webUsers);
		this.adminSession = session;
	}

	@Override
	public void init() {

	}

	@Override
	public void process() throws WizardException {
		for (WebUserVO vo : this.webUsers) {

			if (vo.isEnabled()) {
				try {
					// The reason text always comes from the English bundle, whatever the admin's
					// language, and is filled with the admin's user name.
					String text = MessageFormat.format(WebUserMessages.getEnglishString("text.adminDisabled"),
							this.adminSession.getUserName());
					WebUserAPI.disableUser(this.adminSession, vo, text, false);
					// Keeps the VO in this list consistent with the disabled state just stored.
					vo.setEnabled(false);
				} catch (DAOException e) {
					throw new WizardException(e.getMessage(), e);
				}
			} else {

				// Disabling is skipped for these users, but any sessions they still have are
				// terminated.
				SystemWorkerDispatcher.terminateUserSessions(vo.getName(), false);
			}

			List<GoDriveDeviceVO> devices = this.getDevices(vo);
			for (GoDriveDeviceVO device : devices) {
				try {
					// A device still waiting for approval has its registration denied. Activated
					// and PIN-required devices are marked for pending deactivation, with ADMIN as
					// the source.
					if (device.getStatus() == DeviceClientStatus.APPROVALREQUIRED)
						DeviceAPI.denyRegistration(device.getId(), this.adminSession);
					else
						DeviceAPI.pendingDeactivate(device.getId(), this.adminSession,
								DeviceDeactivationSource.ADMIN);
				} catch (Exception e) {

					LOGGER.error(e.getMessage(), e);
				}
			}
		}

		this.completed = true;
	}

	@Override
	public String getUrl() {
		return "/security/webusers/WDWDisableUserStep.xhtml";
	}

	/**
	 * Searches for this one user's devices that are activated, PIN-required or awaiting approval.
	 * Any search failure is logged and yields an empty list, so that user's devices are simply
	 * skipped.
	 */
	private List<GoDriveDeviceVO> getDevices(WebUserVO webUserVO) {

		DeviceSearchRequest request = new DeviceSearchRequest();
		List<Integer> users = new ArrayList<Integer>(1);
		users.add(webUserVO.getId());
		request.setUserIds(users);

		List<DeviceClientStatus> statuses = new ArrayList<DeviceClientStatus>(1);
		statuses.add(DeviceClientStatus.ACTIVATED);
		statuses.add(DeviceClientStatus.PINREQUIRED);
		statuses.add(DeviceClientStatus.APPROVALREQUIRED);
		request.setStatuses(statuses);
		try {
			return DeviceAPI.search(request).getDevices();
		} catch (Exception e) {

			LOGGER.error(e.getMessage(), e);
		}

		return new ArrayList<GoDriveDeviceVO>(0);

	}

	@Override
	public String getDescription() {
		return this.getBundleString("step.disable.description");
	}

	@Override
	public String getDisplayName() {
		return this.getBundleString("step.disable.name");
	}
}
