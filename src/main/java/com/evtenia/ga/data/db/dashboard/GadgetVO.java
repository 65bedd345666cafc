package com.evtenia.ga.data.db.dashboard;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A gadget of a dashboard and its settings, by setting name.
 */
public class GadgetVO implements Serializable {

	/**
	 * Changing this value stops instances serialized with the current value from being read back.
	 */
	private static final long serialVersionUID = 491828306308798235L;

	private int gadgetId = 0;
	private String name = null;
	private GadgetType type = null;
	private boolean closable = false;
	/**
	 * collapsed is kept whatever toggleable says, and nothing here ties the two flags together.
	 */
	private boolean toggleable = false;
	private boolean collapsed = false;
	/**
	 * Values are strings, so callers parse numbers and flags themselves. Null until set. The map
	 * implementation must be serializable for the gadget to serialize.
	 */
	private Map<String, String> settingsMap = null;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;

	public int getGadgetId() {
		return this.gadgetId;
	}

	public void setGadgetId(int gadgetId) {
		this.gadgetId = gadgetId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GadgetType getType() {
		return this.type;
	}

	public void setType(GadgetType type) {
		this.type = type;
	}

	public boolean isClosable() {
		return this.closable;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}

	public boolean isToggleable() {
		return this.toggleable;
	}

	public void setToggleable(boolean toggleable) {
		this.toggleable = toggleable;
	}

	public boolean isCollapsed() {
		return this.collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
	}

	public Map<String, String> getSettingsMap() {
		return this.settingsMap;
	}

	public void setSettingsMap(Map<String, String> settingsMap) {
		this.settingsMap = settingsMap;
	}

	public String getCreatedBy() {
		return this.createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	public Timestamp getCreatedOn() {
		return this.createdOn;
	}

	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}

	public String getModifiedBy() {
		return this.modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public Timestamp getModifiedOn() {
		return this.modifiedOn;
	}

	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
}
