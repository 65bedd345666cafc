/*
 * Backs an admin page that lists gateways grouped by system and drives adding, copying, editing,
 * viewing, deleting, starting and stopping them. With clustering on there is one group per cluster
 * member; without it there is only the local system. Row-click handlers store the chosen group or
 * gateway in fields that the action methods then read, so a click must come before its action.
 * Add, copy and edit fetch the system's gateway XML through the worker dispatcher, pick or build
 * one gateway element, and pass it to an EditGatewayForm set on the request. The gateway rows and
 * settings are loaded lazily, and setting either back to null makes the next getter reload it.
 */
package com.evtenia.ga.ui.admin.gateway;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.XMLUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.system.SystemUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.system.workers.WorkerResponse;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayMessages;
import com.evtenia.ga.core.gateway.SystemGateway;
import com.evtenia.ga.core.gateway.SystemGatewayGroup;
import com.evtenia.ga.core.services.ServicesAPI;
import com.evtenia.ga.core.settings.GatewaySettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.gag.client.ControllerClient;
import com.evtenia.gag.client.config.GatewayConfigurationUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.jgroups.Address;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ManageGatewayForm {

	private static Logger LOGGER = LoggerFactory.getLogger(ManageGatewayForm.class);

	/**
	 * Cached gateway groups; null means stale, and getGatewayRows reloads them on the next read.
	 */
	private List<SystemGatewayGroup> gatewayRows = null;
	private SystemGatewayGroup selectedSystem = null;
	private SystemGateway selectedSystemGateway = null;
	/**
	 * Working copy cloned from the stored settings; edits stay here until saveSettings persists
	 * them.
	 */
	private GatewaySettings settings = null;
	private boolean editMode = false;

	public ManageGatewayForm() {
		editMode = false;
	}

	/**
	 * Saves as the current user and leaves edit mode only on success, so after a failure the form
	 * stays editable for a retry.
	 */
	public void saveSettings() {
		try {
			SettingsAPI.saveGatewaySettings(AdminClientUIUtilities.getCurrentUserVO(), settings,
					AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(
					GatewayMessages.getUIString("info.settings.saved", AdminClientUIUtilities.getCurrentLanguage()));
			editMode = false;
		} catch (Exception e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error("Error saving settings", e);
		}
	}

	public void editSettings() {
		editMode = true;
	}

	/**
	 * Clearing settings discards unsaved edits, because getSettings re-clones the stored values on
	 * its next call.
	 */
	public void resetSettings() {
		editMode = false;
		settings = null;
	}

	/**
	 * If cloning throws, the error is logged and null is returned; settings stays null, so the
	 * next call tries again.
	 */
	public GatewaySettings getSettings() {

		if (settings == null) {
			try {
				settings = (GatewaySettings) SettingsAPI.getGatewaySettings().clone();
			} catch (Exception e) {
				LOGGER.error("Error cloning settings", e);
			}
		}

		return settings;
	}

	public void setSettings(GatewaySettings settings) {
		this.settings = settings;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public List<SystemGatewayGroup> getGatewayRows() {

		if (gatewayRows == null)
			loadGateways();

		return gatewayRows;
	}

	public int getNumGatewayRows() {
		return getGatewayRows().size();
	}

	public boolean isClusterEnabled() {
		return SystemInfo.isClusterEnabled();
	}

	/**
	 * Appends a new gateway with default attributes (enabled, auto-start, 10 to 500 threads,
	 * controller port 9100, keep-alive 60) and one empty mapping to the selected system's gateway
	 * XML, then opens it in the edit view. Returns null to stay on the page when no system is
	 * selected or on error.
	 */
	public String addSystemGateway() {

		if (selectedSystem == null)
			return null;

		try {
			WorkerResponse response = SystemWorkerDispatcher.getGatewayXml(selectedSystem.getSystemAddress(),
					SystemUtilities.isSystemRemote(selectedSystem.getSystemName()));
			// An ERROR response is shown to the user, and the row cache is cleared so the list
			// reloads from the systems.
			if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
				UIUtilities.addMessage(response);
				gatewayRows = null;
				return null;
			}
			Document doc = XMLUtilities.parseXmlString((String) response.getValue());

			// The element is attached under the root of the fetched document, so it sits beside
			// that system's existing gateways in the same document.
			Element elementGateway = doc.createElement("gateway");
			doc.getDocumentElement().appendChild(elementGateway);
			elementGateway.setAttribute("enabled", "true");
			elementGateway.setAttribute("autoStart", "true");
			elementGateway.setAttribute("minThreads", "10");
			elementGateway.setAttribute("maxThreads", "500");
			elementGateway.setAttribute("controllerPort", "9100");
			elementGateway.setAttribute("threadKeepAlive", "60");
			Element mappings = doc.createElement("mappings");
			Element mapping = doc.createElement("mapping");
			elementGateway.appendChild(mappings);
			mappings.appendChild(mapping);

			EditGatewayForm editForm = new EditGatewayForm(selectedSystem.getSystemName(),
					selectedSystem.getSystemAddress(), elementGateway, false, false);
			// The form reaches the next view as a request attribute, and the "editGateway" outcome
			// selects that view.
			UIUtilities.getRequest().setAttribute("editGatewayForm", editForm);
			return "editGateway";

		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Deletes the selected gateway by removing its element from the system's gateway XML and
	 * saving the rest through ServicesAPI with action type DELETE. Requires delete permission and
	 * a stopped gateway.
	 */
	public void deleteSystemGateway() {

		if (!isDeleteAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		// Verify the gateway is stopped
		if (!selectedSystemGateway.isStopped()) {
			UIUtilities.addError(GatewayMessages.getUIString("error.gatewayConnectionActive",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}

		try {
			WorkerResponse response = SystemWorkerDispatcher.getGatewayXml(selectedSystemGateway.getSystemAddress(),
					SystemUtilities.isSystemRemote(selectedSystemGateway.getSystemName()));
			if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
				UIUtilities.addMessage(response);
				gatewayRows = null;
				return;
			}
			// The gateway element is found in the XML by the selected gateway's controller address
			// and port.
			Element element = GatewayConfigurationUtilities.getGatewayElement((String) response.getValue(),
					selectedSystemGateway.getControllerAddress(), selectedSystemGateway.getControllerPort());
			Document updatedDoc = element.getOwnerDocument();
			updatedDoc.getDocumentElement().removeChild(element);

			// The remaining document is serialised pretty-printed before it is saved.
			String updatedGatewayXml = XMLUtilities.getXML(updatedDoc,
					XMLUtilities::getPrettyPrintXSLInputStream);

			String responseMessage = ServicesAPI.saveGatewayXml(AdminClientUIUtilities.getAdminUserSession(),
					SystemUtilities.isSystemRemote(selectedSystemGateway.getSystemName()),
					selectedSystemGateway.getSystemAddress(), false, updatedGatewayXml, AdminActionType.DELETE, null,
					selectedSystemGateway);
			UIUtilities.addInfo(responseMessage);

		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		// Runs after the save whether it succeeded or threw, so the list reloads either way.
		gatewayRows = null;
	}

	/**
	 * Opens the selected gateway's stored XML element in the edit view, passing along whether it
	 * was active before editing.
	 */
	public String editSystemGateway() {
		try {
			WorkerResponse response = SystemWorkerDispatcher.getGatewayXml(selectedSystemGateway.getSystemAddress(),
					SystemUtilities.isSystemRemote(selectedSystemGateway.getSystemName()));
			if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
				UIUtilities.addMessage(response);
				gatewayRows = null;
				return null;
			}
			Element element = GatewayConfigurationUtilities.getGatewayElement((String) response.getValue(),
					selectedSystemGateway.getControllerAddress(), selectedSystemGateway.getControllerPort());

			// Store if the gateway is connected before editing
			ControllerClient.Status status = selectedSystemGateway.getStatus();
			// CONNECTED, CONNECTING and RETRYING all count as connected; any other status gives
			// false.
			boolean orginallyConnected = status == ControllerClient.Status.CONNECTED ||
					status == ControllerClient.Status.CONNECTING ||
					status == ControllerClient.Status.RETRYING;

			EditGatewayForm editForm = new EditGatewayForm(selectedSystemGateway.getSystemName(),
					selectedSystemGateway.getSystemAddress(), element, true, orginallyConnected);
			UIUtilities.getRequest().setAttribute("editGatewayForm", editForm);
			return "editGateway";

		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		// Reached only when an exception was caught; success returns the navigation outcome above.
		gatewayRows = null;
		return null;
	}

	/**
	 * Deep-clones the selected gateway's element, sets controllerAddress to null on the clone,
	 * appends it to the same parent and opens it in the edit view with both flags false, as add
	 * does.
	 */
	public String copySystemGateway() {
		try {
			WorkerResponse response = SystemWorkerDispatcher.getGatewayXml(selectedSystemGateway.getSystemAddress(),
					SystemUtilities.isSystemRemote(selectedSystemGateway.getSystemName()));
			if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
				UIUtilities.addMessage(response);
				gatewayRows = null;
				return null;
			}
			Element element = GatewayConfigurationUtilities.getGatewayElement((String) response.getValue(),
					selectedSystemGateway.getControllerAddress(), selectedSystemGateway.getControllerPort());
			Element copy = (Element) element.cloneNode(true);
			copy.setAttribute("controllerAddress", null);
			element.getParentNode().appendChild(copy);

			EditGatewayForm editForm = new EditGatewayForm(selectedSystemGateway.getSystemName(),
					selectedSystemGateway.getSystemAddress(), copy, false, false);
			UIUtilities.getRequest().setAttribute("editGatewayForm", editForm);
			return "editGateway";

		} catch (Throwable e) {
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(), e);
		}
		gatewayRows = null;
		return null;
	}

	public String viewSystemGateway() {
		ViewGatewayForm viewForm = new ViewGatewayForm(selectedSystemGateway);
		UIUtilities.getRequest().setAttribute("viewGatewayForm", viewForm);
		return "viewGateway";
	}

	/**
	 * Clears both caches so the next getters reload the gateway rows and re-clone the settings.
	 */
	public void refresh() {
		gatewayRows = null;
		settings = null;
	}

	public String startSystemGateway() {
		return changeGatewayStatus(ActionType.START);
	}

	public String stopSystemGateway() {
		return changeGatewayStatus(ActionType.STOP);
	}

	/**
	 * Needs edit or start/stop permission. On ERROR, a worker message is shown and both caches are
	 * cleared; without a message, the exception's message is shown instead. On success the action
	 * is written to the admin log and the rows reload. Always returns null, so the page stays the
	 * same.
	 */
	public String changeGatewayStatus(ActionType status) {

		if (!isStartStopAllowed()) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}

		WorkerResponse response = SystemWorkerDispatcher.changeGatewayStatus(
				AdminClientUIUtilities.getAdminUserSession(), selectedSystemGateway, status,
				SystemUtilities.isSystemRemote(selectedSystemGateway.getSystemName()));

		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (response.getMessage() != null) {
				UIUtilities.addMessage(response.getMessage());
				refresh();
			} else if (response.getException() != null)
				UIUtilities.addError(response.getException().getMessage());
			return null;
		}

		if (response.getMessage() != null)
			UIUtilities.addMessage(response.getMessage());

		// Log this action
		ServicesAPI.adminLogGatewayAction(AdminClientUIUtilities.getAdminUserSession(), selectedSystemGateway, status);

		// Refresh
		gatewayRows = null;

		return null;
	}

	/**
	 * Stores the row object of the table that fired the event; the per-gateway actions read it
	 * afterwards.
	 */
	public void systemGatewayClicked(ActionEvent event) {
		selectedSystemGateway = (SystemGateway) TableUtilities.getSelectedRowObject(event);
	}

	public SystemGateway getSelectedSystemGateway() {
		return selectedSystemGateway;
	}

	public void setSelectedSystemGateway(SystemGateway selectedSystemGateway) {
		this.selectedSystemGateway = selectedSystemGateway;
	}

	/**
	 * The component's groupIndex attribute picks a group by its position in the cached rows, so
	 * the rows must already be loaded; for example, groupIndex 2 selects the third group. Without
	 * the attribute the first group is used.
	 */
	public void systemClicked(ActionEvent event) {
		Object ingroup = event.getComponent().getAttributes().get("groupIndex");
		if (ingroup == null)
			selectedSystem = gatewayRows.get(0);
		else {
			int index = ((Integer) ingroup).intValue();
			selectedSystem = gatewayRows.get(index);

		}
	}

	/**
	 * In cluster mode one group is requested per member of the current channel view. Members whose
	 * request fails are skipped, so the list can be shorter than the view.
	 */
	private void loadGateways() {

		List<SystemGatewayGroup> rows = new ArrayList<>();

		if (SystemInfo.isClusterEnabled()) {
			for (Address sysAddress : ClusterManager.getInstance().getChannel().getView().getMembers()) {

				// The local member is queried with a null address, the same way the non-cluster
				// branch queries it.
				if (sysAddress.compareTo(ClusterManager.getInstance().getMyAddress()) == 0) {
					SystemGatewayGroup row = addSystemGatewayGroup(null);
					if (row != null)
						rows.add(row);
				} else {
					SystemGatewayGroup row = addSystemGatewayGroup(sysAddress);
					if (row != null)
						rows.add(row);
				}
			}
		} else {
			SystemGatewayGroup row = addSystemGatewayGroup(null);
			if (row != null)
				rows.add(row);
		}

		gatewayRows = rows;
	}

	/**
	 * On ERROR, shows the worker's message (or else its exception message) and returns null, which
	 * callers skip.
	 */
	private SystemGatewayGroup addSystemGatewayGroup(Address systemAddress) {
		WorkerResponse response = SystemWorkerDispatcher.getSystemGatewayGroup(systemAddress);
		if (response.getStatus().equals(WorkerResponse.WorkerStatus.ERROR)) {
			if (response.getMessage() != null)
				UIUtilities.addMessage(response.getMessage());
			else if (response.getException() != null)
				UIUtilities.addError(response.getException().getMessage());
			return null;
		}

		SystemGatewayGroup row = (SystemGatewayGroup) response.getValue();
		return row;
	}

	/**
	 * Fills the label.manage.cluster pattern from the page bundle with the group's system name.
	 */
	public String getClusterGroupHeading(SystemGatewayGroup group) {
		return MessageFormat.format(getString("label.manage.cluster"), group.getSystemName());
	}

	/**
	 * The extra-actions menu appears when at least one of edit, view or delete is available for
	 * this gateway.
	 */
	public boolean isMoreActionsRendered(SystemGateway gateway) {
		return isEditActionRendered(gateway) ||
				isViewGatewayConfigurationRendered() ||
				isDeleteActionRendered(gateway);
	}

	public boolean isStartIconRendered(SystemGateway gateway) {
		// Start appears only for gateways that are enabled and stopped.
		return gateway.isEnabled() && gateway.isStopped() && isStartStopAllowed();
	}

	public boolean isStopIconRendered(SystemGateway gateway) {
		// Stop appears for any gateway that is not stopped, whether it is enabled or not.
		return !gateway.isStopped() && isStartStopAllowed();
	}

	public boolean isCommandLinkRendered(SystemGateway gateway) {
		// The link requires a controller address and is shown only when editing is offered, which
		// also requires a stopped gateway.
		return StringUtilities.isNotEmpty(gateway.getControllerAddress()) && (isEditActionRendered(gateway));
	}

	public boolean isControllerAddressRendered(SystemGateway gateway) {
		return StringUtilities.isNotEmpty(gateway.getControllerAddress()) &&
				!(gateway.isStopped() && isEditGatewayConfigurationRendered());
	}

	/**
	 * Copy requires both the create and the view permission.
	 */
	public boolean isCopyActionRendered() {
		return isAddGatewayConfigurationRendered() && isViewGatewayConfigurationRendered();
	}

	/**
	 * Delete is offered only for stopped gateways, matching the check in deleteSystemGateway.
	 */
	public boolean isDeleteActionRendered(SystemGateway gateway) {
		return isDeleteAllowed() && gateway.isStopped();
	}

	public boolean isEditActionRendered(SystemGateway gateway) {
		return isEditGatewayConfigurationRendered() && gateway.isStopped();
	}

	public boolean isViewGatewayConfigurationRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_VIEW);
	}

	private boolean isDeleteAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_DELETE);
	}

	public boolean isAddGatewayConfigurationRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_CREATE);
	}

	public boolean isEditGatewayConfigurationRendered() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_EDIT);
	}

	/**
	 * Either the edit or the start/stop permission allows starting and stopping.
	 */
	private boolean isStartStopAllowed() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_EDIT) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.GATEWAYMANAGER_STARTSTOP);
	}

	/**
	 * Looks the key up in the page's bundle for the current language; ResourceBundle throws
	 * MissingResourceException for an absent key.
	 */
	private static String getString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.gateway.GatewayMessages",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
