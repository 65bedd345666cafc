package com.evtenia.ga.ui.admin.server;

import java.io.Serializable;

/**
 * One row of the engines table (scheduler, monitors, ...): its id, label, whether it runs, and the
 * confirmation text shown before it is disabled.
 */
public class Engine implements Serializable {
	private static final long serialVersionUID = 2736091742905163387L;

	/**
	 * Zero until set; the table row is told apart by this id.
	 */
	private int id = 0;
	private String label = null;
	/**
	 * False by default, so a row shows as stopped until enabled is set.
	 */
	private boolean enabled = false;
	/**
	 * Null when no confirmation text was set.
	 */
	private String disableMessage = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getDisableMessage() {
		return disableMessage;
	}

	public void setDisableMessage(String disableMessage) {
		this.disableMessage = disableMessage;
	}
}
