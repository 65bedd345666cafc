/*
 * Backs an admin page that lists this server and four background engines (project scheduler,
 * monitors, triggers, service level agreements) and lets a permitted user switch each engine on or
 * off. The page reads rows through getEngines, which builds them lazily from the current
 * preference objects and caches them. engineClicked records the chosen row, and enable or disable
 * then checks permission and the row's state before dispatching on its id. Afterwards the cache is
 * cleared so the next read rebuilds it. editServer parses the server.xml config file into a
 * session configuration and redirects to the HTTP server editor.
 */
package com.evtenia.ga.ui.admin.server;

import com.evtenia.agent.common.messages.MonitorSchedulerStatusRequest;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.scheduler.SchedulerPreferences;
import com.evtenia.dpa.services.triggers.TriggerPreferences;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.EditSchedulerMessage;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.filesystem.GAFileUtilities;
import com.evtenia.ga.core.sla.ServiceLevelAgreementSettings;
import com.evtenia.ga.data.agent.AgentNotificationVO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.services.config.ServerConfigUtils;
import com.evtenia.ga.ui.admin.services.config.ServerConfiguration;
import com.evtenia.ga.ui.admin.services.config.SystemService;
import com.evtenia.ga.ui.admin.services.config.http.GHTTPSServer;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class AdminServerForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdminServerForm.class);

	/**
	 * Engine ids used by the enable and disable switches; createEngine assigns the same constants,
	 * so a new engine needs both a row and a case.
	 */
	private static final int SCHEDULER = 1;
	private static final int MONTIORS= 2;
	private static final int TRIGGERS= 3;
	private static final int SERVICE_LEVEL_AGREEMENTS= 4;

	/**
	 * Built once per bean instance on first read and never reset, so the start time and name it
	 * holds stay fixed afterwards.
	 */
	private List<SystemService> adminServer = null;
	/**
	 * Null means stale: enable and disable null it, and the next getEngines call reloads it with
	 * current flags.
	 */
	private List<Engine> engines = null;
	/**
	 * Set only by engineClicked; the update methods read its label for their info messages, and a
	 * null value makes enable and disable report unauthorized.
	 */
	private Engine selectedEngine = null;

	/**
	 * Returns a redirect outcome on success; any Throwable is shown to the user and logged, and
	 * the null return keeps the user on the current page.
	 */
	public String editServer() {
		ByteArrayInputStream stream = null;
		try {
			File serverXML = GAFileUtilities.resolveConfigFile("tomcat"+ File.separator + "conf"+ File.separator + "server.xml");
			final String charEncoding = DPASettings.getCurrentSettings().getCharacterEncoding();
			String content = FileUtilities.readAll(serverXML, charEncoding);
			// The text is re-encoded with the same charset it was read with, so the parser sees
			// the original bytes.
			stream = new ByteArrayInputStream(content.getBytes(charEncoding));
			final Document document = XMLUtilities.parse(stream);
			final GHTTPSServer httpServer = new GHTTPSServer(document.getDocumentElement(), "");
			ServerConfiguration configuration = new ServerConfiguration(document, httpServer, ClusterManager.getInstance().getMyAddress(), SystemInfo.getName());
			List<ServerConfiguration> serverList = new ArrayList<ServerConfiguration>(1);
			serverList.add(configuration);
			ServerConfigUtils.loadSession(serverList, -1);
			return("/admin/services/config/ConfigureHTTPServer.xhtml?faces-redirect=true");
		} catch (Throwable te) {
			UIUtilities.addError(te);
			LOGGER.error(te.getMessage(), te);
		} finally {
			// The stream is null when a failure happens before it is created, for example when the
			// file cannot be read.
			if(stream!=null) {
				try {
					stream.close();
				} catch(IOException e) {
					LOGGER.error(e.getMessage(), e);
				}
			}

		}
		return(null);
	}
	public void serverClicked() {
	}

	public List<SystemService> getAdminServer() {
		if (adminServer == null) {
			adminServer = new ArrayList<SystemService>();
			SystemService adminServerService = new SystemService();
			adminServerService.setLabel(getBundleString("text.admin"));
			adminServerService.setStartTime(SystemInfo.getSystemStartTime());
			adminServerService.setSystemName(SystemInfo.getName());
			adminServer.add(adminServerService);
		}
		return this.adminServer;
	}

	public List<Engine> getEngines() {
		if (engines == null) {
			loadEngines();
		}
		return engines;
	}
	/**
	 * Asks the dispatcher to change the project scheduler first; only if that does not return
	 * ERROR is the preference saved, so an error leaves the stored flag unchanged.
	 */
	private void updateScheduler(boolean enabled) {
		EditSchedulerMessage.EditSchedulerAction schedulerAction = EditSchedulerMessage.EditSchedulerAction.DISABLE;
		if (enabled) {
			schedulerAction = EditSchedulerMessage.EditSchedulerAction.ENABLE;
		}
		WorkerResponse response = SystemWorkerDispatcher.editScheduler(AdminClientUIUtilities.getCurrentUser(),
				EditSchedulerMessage.EditSchedulerType.PROJECT, schedulerAction, AdminClientUIUtilities.getCurrentLanguage());
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			// A response message takes precedence over the exception text; if both are null the
			// ERROR passes with no user message.
			if (response.getMessage() != null) {
				UIUtilities.addMessage(response.getMessage());
			} else if (response.getException() != null) {
				UIUtilities.addError(response.getException().getMessage());
			}
			return;
		} else {
			String info = getBundleString("info.disabled");
			if (enabled) {
				info = getBundleString("info.enabled");
			}
			UIUtilities.addInfo(MessageFormat.format(info, selectedEngine.getLabel()));
		}
		// Changes and saves a clone rather than the object returned by getCurrentPreferences.
		SchedulerPreferences preferences = (SchedulerPreferences) SchedulerPreferences.getCurrentPreferences().clone();
		preferences.setProjectSchedulerEnabled(enabled);
		try {
			preferences.save();
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return;
	}
	/**
	 * Follows the same dispatch-then-save sequence as updateScheduler, but for the monitor
	 * scheduler, and also tells agents once the save succeeds.
	 */
	private void updateMonitors(boolean enabled) {
		EditSchedulerMessage.EditSchedulerAction action = EditSchedulerMessage.EditSchedulerAction.DISABLE;
		if (enabled) {
			action = EditSchedulerMessage.EditSchedulerAction.ENABLE;
		}
		WorkerResponse response = SystemWorkerDispatcher.editScheduler(AdminClientUIUtilities.getCurrentUser(),
				EditSchedulerMessage.EditSchedulerType.MONITOR, action, AdminClientUIUtilities.getCurrentLanguage());
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (response.getMessage() != null) {
				UIUtilities.addMessage(response.getMessage());
			} else if (response.getException() != null) {
				UIUtilities.addError(response.getException().getMessage());
			}
			return;
		} else {
			String info = getBundleString("info.disabled");
			if (enabled) {
				info = getBundleString("info.enabled");
			}
			UIUtilities.addInfo(MessageFormat.format(info, selectedEngine.getLabel()));
		}
		SchedulerPreferences preferences = (SchedulerPreferences) SchedulerPreferences.getCurrentPreferences().clone();
		preferences.setMonitorSchedulerEnabled(enabled);
		try {
			preferences.save();
			// Agents are notified only after the save succeeds; catching Throwable also reports a
			// failure that happens while queuing notifications.
			notifyAgentsForMonitors(enabled);
		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}

	}
	/**
	 * Queues one notification for each enabled agent, all carrying the same serialized status
	 * request; disabled agents are skipped, and a DAOException from the agent API propagates to
	 * updateMonitors.
	 */
	@SuppressWarnings("unchecked")
	private void notifyAgentsForMonitors(boolean enabled) throws DAOException {
		List<AgentVO> agents = AgentAPI.getAllAgents();


		MonitorSchedulerStatusRequest sr = new MonitorSchedulerStatusRequest(enabled);
		for (AgentVO agentVO : agents) {
			if(agentVO.isEnabled()) {
				AgentNotificationVO notification = new AgentNotificationVO();
				notification.setAgentId(agentVO.getId());
				notification.setMessage(AgentAPI.getRequestMessageBytes(sr));
				AgentAPI.addNotification(notification);
			}
		}
	}
	/**
	 * Unlike the scheduler paths, no dispatcher is involved: the flag is set on the object
	 * returned by getCurrentPreferences and saved.
	 */
	private void updateTriggers(boolean enabled) {
		//update triggers
		TriggerPreferences preferences = TriggerPreferences.getCurrentPreferences();
		// A request that matches the current state is rejected as an error, e.g. enable(true)
		// while triggers are already on adds the already-enabled warning and saves nothing.
		if(enabled == preferences.isTriggersEnabled()) {
			if(enabled) {
				UIUtilities.addError(getBundleString("warn.triggersAlreadyEnabled"));
			} else {
				UIUtilities.addError(getBundleString("warn.triggersAlreadyDisabled"));
			}
			return;
		}
		try {
			preferences.setEnabled(Boolean.toString(enabled));
			preferences.save();
			String info = getBundleString("info.disabled");
			if (enabled) {
				info = getBundleString("info.enabled");
			}
			UIUtilities.addInfo(MessageFormat.format(info, selectedEngine.getLabel()));
		} catch (DAOException e) {
			// The shared preference goes back to the state that was in effect before this call.
			preferences.setEnabled(Boolean.toString(!enabled));
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return;
	}
	/**
	 * Mirrors updateTriggers, with the same duplicate-request check, but persists through
	 * sla.save(enabled); on failure nothing is rolled back here.
	 */
	private void updateServiceLevelAgreements(boolean enabled) {
		//update Service Level Agreements
		ServiceLevelAgreementSettings sla = ServiceLevelAgreementSettings.getInstance();
		if(enabled == sla.isEngineEnabled()) {
			if(enabled) {
				UIUtilities.addError(getBundleString("warn.serviceLevelAgreementsAlreadyEnabled"));
			} else {
				UIUtilities.addError(getBundleString("warn.serviceLevelAgreementsAlreadyDisabled"));
			}
			return;
		}
		try {
			sla.save(enabled);
			String info = getBundleString("info.disabled");
			if (enabled) {
				info = getBundleString("info.enabled");
			}
			UIUtilities.addInfo(MessageFormat.format(info, selectedEngine.getLabel()));
		} catch (DAOException e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return;
	}
	/**
	 * The guard lets enable act only on a selected, currently disabled engine for a user with the
	 * manage-engines action; a null selection or an already-enabled engine also yields the
	 * unauthorized message.
	 */
	public void enable() {
		if ( !isStartActionRendered(selectedEngine) ) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}
		int id = selectedEngine.getId();
		// Unknown ids fall to default and change nothing, but the engine list is still cleared
		// below.
		switch (id) {
		case SCHEDULER:
			updateScheduler(true);
			break;
		case MONTIORS:
			updateMonitors(true);
			break;
		case TRIGGERS:
			updateTriggers(true);
			break;
		case SERVICE_LEVEL_AGREEMENTS:
			updateServiceLevelAgreements(true);
			break;
		default:
			break;
		}
		/** reload the list of the engines **/
		engines = null;
		return;
	}
	/**
	 * Mirror of enable: it acts only on a selected, currently enabled engine, and it passes false
	 * to the same update methods.
	 */
	public void disable() {
		if ( !isStopActionRendered(selectedEngine)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}
		int id = selectedEngine.getId();
		switch (id) {
		case SCHEDULER:
			updateScheduler(false);
			break;
		case MONTIORS:
			updateMonitors(false);
			break;
		case TRIGGERS:
			updateTriggers(false);
			break;
		case SERVICE_LEVEL_AGREEMENTS:
			updateServiceLevelAgreements(false);
			break;
		default:
			break;
		}
		/** reload the list of the engines **/
		engines = null;
		return;
	}

	/**
	 * Rows are added in the fixed order scheduler, monitors, triggers, service level agreements,
	 * and each enabled flag is a snapshot taken at load time.
	 */
	private void loadEngines() {
		engines = new ArrayList<Engine>();
		SchedulerPreferences preferences = SchedulerPreferences.getCurrentPreferences();
		createEngine(engines, "text.scheduler", SCHEDULER, "confirm.disableScheduler", preferences.isProjectSchedulerEnabled());
		createEngine(engines, "text.monitors", MONTIORS, "confirm.disableMonitor", preferences.isMonitorSchedulerEnabled());
		TriggerPreferences tPreferences = TriggerPreferences.getCurrentPreferences();
		createEngine(engines, "text.triggers", TRIGGERS, "confirm.disableTrigger", tPreferences.isTriggersEnabled());
		ServiceLevelAgreementSettings serviceLevelAgreements = ServiceLevelAgreementSettings.getInstance();
		createEngine(engines, "text.serviceLevelAgreements", SERVICE_LEVEL_AGREEMENTS, "confirm.disableServiceLevelAgreement", serviceLevelAgreements.isEngineEnabled());
	}

	/**
	 * Label and disable-confirmation text are resolved from the bundle in the current language
	 * when the row is built, so a language change shows only after a reload.
	 */
	private void createEngine(List<Engine> engines, String labelId, int id, String disableMessageId, boolean enabled) {
		Engine engine = new Engine();
		engine.setLabel(getBundleString(labelId));
		engine.setId(id);
		engine.setDisableMessage(getBundleString(disableMessageId));
		engine.setEnabled(enabled);
		engines.add(engine);

	}
	public void engineClicked(ActionEvent event) {
		// Casts whatever row object the table event selects; this assumes the table is bound to
		// the Engine list.
		selectedEngine = (Engine) TableUtilities.getSelectedRowObject(event);
		return;
	}

	/**
	 * Three outcomes: the selected engine's confirmation text when the user holds the
	 * manage-engines action, the unauthorized text when the user lacks it, and an empty string
	 * when the user has it but no engine is selected.
	 */
	public String getDisableMessage() {
		if(selectedEngine!=null && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMINSERVER_MANAGEENGINES))
			return selectedEngine.getDisableMessage();
		else if(!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMINSERVER_MANAGEENGINES))
			return CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage());
		return("");
	}
	/**
	 * Serves both the page rendering and the server-side guard in enable, so the button visibility
	 * and the action rule stay the same.
	 */
	public boolean isStartActionRendered(Engine engine) {
		return (engine != null && !engine.isEnabled() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMINSERVER_MANAGEENGINES));
	}
	/**
	 * Counterpart used by disable: true only for a selected enabled engine and a user holding the
	 * manage-engines action.
	 */
	public boolean isStopActionRendered(Engine engine) {
		return (engine != null && engine.isEnabled() && AdminClientUIUtilities
				.doesUserHaveAction(IAMAction.ADMINSERVER_MANAGEENGINES));
	}
	public boolean isEditActionRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADMINSERVER_EDIT);
	}
	/**
	 * Looks up the bundle on each call using the current user language; a missing key causes
	 * ResourceBundle to throw MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ((ResourceBundle.getBundle("com.evtenia.ga.ui.admin.server.AdminServer",
				AdminClientUIUtilities.getCurrentLanguage())).getString(key));
	}
}
