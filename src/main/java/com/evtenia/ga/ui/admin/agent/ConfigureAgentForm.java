/*
 * Backs the page that adds or edits one agent. The constructor seeds a group picker from the agent
 * and builds the country and state/province choice lists through CountryStateAPI. The page binds
 * selectedCountry and selectedStateProvince, and countrySelected rebuilds the state list after a
 * country change. Saving checks the user's rights, copies the picked groups and chosen location
 * onto the agent, persists it through AgentAPI and reports the outcome as a UI message. Latitude
 * and longitude returned from the location chooser are written back onto the agent's location.
 */
package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.ga.agent.server.AgentConnectionManager;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.location.CountryStateAPI;
import com.evtenia.ga.core.location.LocationType;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.agent.AgentFeatureSet;
import com.evtenia.ga.data.agent.AgentStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.location.CountryVO;
import com.evtenia.ga.data.db.location.StateProvinceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.tools.Location;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.event.SelectEvent;

public class ConfigureAgentForm implements SaveHandler {
	/**
	 * True when creating and false when editing; it decides which right saveAgent checks, how the
	 * group picker is seeded and which heading is shown.
	 */
	private boolean addMode = false;
	private AgentVO agent = null;
	/**
	 * Set through changesMade() and by locationGeocoded; nothing in this class resets it.
	 */
	private boolean changesMade = false;
	/**
	 * Set through setNavigateTo; when non-empty, save returns the return path built from it
	 * instead of the agent manager page.
	 */
	private String navigateTo = null;
	private AgentGroupPicker agentGroupPicker = null;

	private List<SelectItem> stateProvinces = null;
	private List<SelectItem> countries = null;
	/**
	 * Both selections hold display names, not codes; the country name is turned into a code only
	 * when the state list is loaded.
	 */
	private String selectedStateProvince = null;
	private String selectedCountry = null;
	/**
	 * Only these two countries keep a state/province value on save and in the built address, and
	 * they decide whether the state or the province field renders.
	 */
	private final String UNITED_STATES = "United States";
	private final String CANADA = "Canada";
	/**
	 * Built lazily on the first call to getAvailableFeatureSets and then reused for the life of
	 * the form.
	 */
	private List<SelectItem> availableFeatureSets = null;

	public ConfigureAgentForm(AgentVO agent, boolean addMode) {
		this.agent = agent;
		this.addMode = addMode;
		this.agentGroupPicker = new AgentGroupPicker();
		// In add mode the picker only gets the domain; in edit mode it is preloaded with the
		// agent's current groups within that domain.
		if (addMode)
			agentGroupPicker.setDomain(agent.getDomain());
		else
			agentGroupPicker.loadSelectedMembers(agent.getGroups(), agent.getDomain());

		// Expects agent.getLocation() to be non-null, because loadLocations writes to it straight
		// away.
		loadLocations();
	}

	private void loadLocations() {
		// The list is rebuilt on each call, and its first entry, with an empty value and label,
		// lets the user choose no country.
		countries = new ArrayList<SelectItem>();

		// add country none
		countries.add(new SelectItem("", ""));
		// The location type and component type are overwritten each time the form is built, so a
		// saved agent location is always GENERAL and AGENT.
		agent.getLocation().setLocationType(LocationType.GENERAL);
		agent.getLocation().setComponentType(ComponentType.AGENT);
		Iterator<CountryVO> countryIterator = CountryStateAPI.getCountries().iterator();
		while (countryIterator.hasNext()) {
			CountryVO currentCountry = countryIterator.next();
			SelectItem countrySelectItem = new SelectItem();
			countrySelectItem.setLabel(currentCountry.getCountryName());
			countrySelectItem.setValue(currentCountry.getCountryName());
			countries.add(countrySelectItem);
			// Matching is case-insensitive and keeps the list's spelling, so a stored "united
			// states" selects "United States".
			if (currentCountry.getCountryName().equalsIgnoreCase(agent.getLocation().getCountry()))
				selectedCountry = currentCountry.getCountryName();
		}
		// A stored country missing from the list is still kept as the selection, so save writes it
		// back unchanged.
		if ((selectedCountry == null) && (agent.getLocation().getCountry() != null))
			selectedCountry = agent.getLocation().getCountry();
		// Must run after selectedCountry is settled, because the state list is looked up from it.
		reloadStateProvinces();
	}

	private void reloadStateProvinces() {
		// A fresh list replaces the old one, so states from a previously chosen country do not
		// stay in the choices.
		stateProvinces = new ArrayList<SelectItem>();
		List<StateProvinceVO> listStateProvinces = CountryStateAPI.getStateProvinces(CountryStateAPI.getCountryCode(selectedCountry));
		Iterator<StateProvinceVO> spIt = listStateProvinces.iterator();
		while (spIt.hasNext()) {
			StateProvinceVO currentSp = spIt.next();
			SelectItem stateSelectItem = new SelectItem();
			stateSelectItem.setLabel(currentSp.getStateProvinceName());
			stateSelectItem.setValue(currentSp.getStateProvinceName());
			stateProvinces.add(stateSelectItem);
			// Matches against the agent's stored state, not the current selection; with no match
			// selectedStateProvince keeps whatever value it already had.
			if (currentSp.getStateProvinceName().equalsIgnoreCase(agent.getLocation().getState()))
				selectedStateProvince = currentSp.getStateProvinceName();
		}
	}

	/**
	 * Reads selectedCountry, so the new value must already have been set through
	 * setSelectedCountry when this event arrives.
	 */
	public void countrySelected(SelectEvent event) {
		reloadStateProvinces();
	}

	public boolean isAddMode() {
		return addMode;
	}

	public AgentVO getAgent() {
		return agent;
	}

	public AgentStatus getAgentStatus() {
		// The status depends on both the stored agent data and the live connection state for this
		// agent's id.
		boolean agentConnected = AgentConnectionManager.getInstance().isAgentConnected(agent.getId());
		return agent.getStatus(agentConnected);
	}

	/**
	 * A null outcome keeps the user on the same view after a failed save; on success the user goes
	 * to navigateTo if set, else the agent manager.
	 */
	public String save() {
		if (saveAgent()) {
			if (!StringUtilities.isEmpty(navigateTo))
				return SaveHandlerUtilities.getReturnPath(navigateTo);
			else
				return "/agent/AgentManager.xhtml";
		} else
			return null;
	}

	public boolean saveAgent() {
		// The save proceeds only when adding with create rights in the agent's domain, or editing
		// with manage rights on this agent; any other combination reports unauthorized. save and
		// saveRedirect both pass through here.
		if (!(addMode && AdminClientUIUtilities.doesUserHaveActionInDomain(IAMAction.AGENTS_CREATE, agent.getDomain()))
				&& !(!addMode && AdminClientUIUtilities.doesUserHaveMFTAgentAction(IAMAction.AGENTS_MANAGE, agent))) {

			UIUtilities.addError(
					CommonAdminMessages.getUIString("error.unauthorized", AdminClientUIUtilities.getCurrentLanguage()));
			return false;
		}
		// The picker's selection replaces the agent's groups outright before the location is
		// copied and the agent is saved.
		agent.setGroups(agentGroupPicker.getSelectedMembers());

		// Exact, case-sensitive comparison: for example, a selectedCountry of "Mexico" saves the
		// state as an empty string even if a state was chosen earlier.
		if (selectedCountry.equals(UNITED_STATES) || selectedCountry.equals(CANADA))
			agent.getLocation().setState(selectedStateProvince);
		else
			agent.getLocation().setState("");

		agent.getLocation().setCountry(selectedCountry);

		try {
			AgentAPI.saveAgent(AdminClientUIUtilities.getAdminUserSession(), agent);
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), agent.getName()));
			return true;
		} catch (DataIntegrityException duplicateNameError) {
			UIUtilities.addError(getBundleString("error.duplicatename"));
			return false;
		} catch (Exception e) {
			UIUtilities.addError(e.getMessage());
			return false;
		}
	}

	public boolean isProvinceRendered() {
		if ((selectedCountry != null) && (selectedCountry.equalsIgnoreCase(CANADA)))
			return true;
		else
			return false;
	}

	public boolean isStateRendered() {
		if ((selectedCountry != null) && (selectedCountry.equalsIgnoreCase(UNITED_STATES)))
			return true;
		else
			return false;
	}

	public List<SelectItem> getStateProvinces() {
		return stateProvinces;
	}

	public void setStateProvinces(List<SelectItem> stateProvinces) {
		this.stateProvinces = stateProvinces;
	}

	public List<SelectItem> getCountries() {
		return countries;
	}

	public void setCountries(List<SelectItem> countries) {
		this.countries = countries;
	}

	public String getSelectedStateProvince() {
		return selectedStateProvince;
	}

	public void setSelectedStateProvince(String selectedStateProvince) {
		this.selectedStateProvince = selectedStateProvince;
	}

	public String getSelectedCountry() {
		return selectedCountry;
	}

	public void setSelectedCountry(String selectedCountry) {
		this.selectedCountry = selectedCountry;
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		this.changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return null;
	}

	@Override
	public String saveRedirect() {
		boolean saveAgent = saveAgent();
		// On success the messages are moved to the session so they survive the redirect; on
		// failure the form is re-rendered to show the errors, and continueNav tells the client
		// whether to go on.
		if (saveAgent)
			SaveHandlerUtilities.addMessagesToSession();
		else
			// update page since a save failed
			UIUtilities.update("configureAgentForm");
		// post callback attribute for continue
		UIUtilities.addCallbackParam("continueNav", saveAgent);
		return "configureAgent";
	}

	public AgentGroupPicker getAgentGroupPicker() {
		return agentGroupPicker;
	}

	public List<SelectItem> getAvailableFeatureSets() {
		if (availableFeatureSets == null) {
			availableFeatureSets = new ArrayList<SelectItem>();
			// Each item uses the feature set's code as its value and its label as the display
			// text.
			for (AgentFeatureSet f : AgentFeatureSet.values()) {
				availableFeatureSets.add(new SelectItem(f.getCode(), f.getLabel()));
			}
		}

		return availableFeatureSets;
	}

	public String getPageHeading() {
		if (this.addMode)
			return getBundleString("heading.add");
		else
			return getBundleString("heading.edit");
	}

	public boolean isMapsEnabled() {
		return SettingsAPI.getMapSettings().isEnabled();
	}

	public boolean isLocationVerified() {
		// A location counts as verified only when both latitude and longitude are non-empty.
		if (StringUtilities.isEmpty(agent.getLocation().getLatitude())
				|| StringUtilities.isEmpty(agent.getLocation().getLongitude()))
			return false;
		return true;
	}

	public String getVerifiedLocation() {
		return MessageFormat.format(getBundleString("value.verifiedLocation"), agent.getLocation().getLatitude(),
				agent.getLocation().getLongitude());
	}

	public void showLocationDialog() {
		// The chooser is prefilled with the address from buildAddress and uses a localized label
		// and title.
		String address = buildAddress();

		DialogUtils.showLocationChooser(getBundleString("dialog.address.label"), address, null,
				getBundleString("dialog.title.location"));
	}

	private String buildAddress() {
		// Joins address, city, state/province, postal code and country with single spaces. For a
		// country other than the United States or Canada the state is left out but its separator
		// stays, for example "1 Main St Springfield  12345 Mexico".
		StringBuffer address = new StringBuffer();

		address.append(agent.getLocation().getAddress());
		address.append(" ");
		address.append(agent.getLocation().getCity());
		address.append(" ");
		if (this.selectedCountry.equals(UNITED_STATES) || this.selectedCountry.equals(CANADA)) {
			address.append(this.selectedStateProvince);
		}
		address.append(" ");
		address.append(agent.getLocation().getPostalCode());
		address.append(" ");
		address.append(this.selectedCountry);

		return address.toString();
	}

	/**
	 * A new Location has been geocoded
	 */
	public void locationGeocoded(SelectEvent event) {
		Object returnObject = event.getObject();
		// Any other kind of returned object is ignored and the location stays unchanged.
		if (returnObject instanceof Location) {
			Location location = (Location) returnObject;
			agent.getLocation().setLatitude(location.getLatitude().toString());
			agent.getLocation().setLongitude(location.getLongitude().toString());
			// Marks the form as changed, because the new coordinates are held only in memory until
			// the next save.
			changesMade = true;
		}
	}

	private static String getBundleString(String key) {
		// The bundle is looked up again on every call for the current language, so a missing key
		// throws MissingResourceException.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.ConfigureAgent",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
