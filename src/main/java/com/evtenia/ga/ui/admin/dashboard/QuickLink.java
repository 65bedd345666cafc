package com.evtenia.ga.ui.admin.dashboard;

import java.io.Serializable;

/**
 * One link of the quick links gadget: its title, the page it opens, and the icons for the
 * enabled and disabled state (a link the user may not use is shown disabled).
 */
public class QuickLink implements Serializable {

	private static final long serialVersionUID = 571670581039440381L;

	private String title = null;
	/**
	 * The navigation outcome the link opens.
	 */
	private String outcome = null;
	private String enabledIcon = null;
	private String disabledIcon = null;
	/**
	 * A new link is disabled until setEnabled(true) is called.
	 */
	private boolean enabled = false;

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOutcome() {
		return this.outcome;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getEnabledIcon() {
		return this.enabledIcon;
	}

	public void setEnabledIcon(String enabledIcon) {
		this.enabledIcon = enabledIcon;
	}

	public String getDisabledIcon() {
		return this.disabledIcon;
	}

	public void setDisabledIcon(String disabledIcon) {
		this.disabledIcon = disabledIcon;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
