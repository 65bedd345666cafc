/*
 * Wraps a MasterEncryptionKeyVO for the key table and view page. It adds a "current" flag that
 * changes the displayed alias. It also blanks out the fields that do not apply to the key's type.
 */
package com.evtenia.ga.ui.admin.mek;

import com.evtenia.dpa.DPASettings;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyType;
import com.evtenia.ga.data.db.mek.MasterEncryptionKeyVO;

/**
 * UI representation of the MasterEncryptionKeyVO.
 */
public class MasterEncryptionKeyUI {
	private MasterEncryptionKeyVO vo = null;
	/**
	 * Set by MasterEncryptionKeysForm on the first key in its list; it only affects getAlias.
	 */
	private boolean current = false;

	public MasterEncryptionKeyUI(MasterEncryptionKeyVO vo) {
		this.vo = vo;
	}

	public String getAlias() {
		if (this.current) {
			// For example, alias "Main" shows as "Main (current)"; getPlainAlias returns the alias
			// without the suffix.
			return this.vo.getAlias() + " (current)";
		}

		return this.vo.getAlias();
	}

	public String getPlainAlias() {
		return this.vo.getAlias();
	}

	public String getFingerprint() {
		if (this.vo.getType() == MasterEncryptionKeyType.INTERNAL) {
			return this.vo.getFingerprint();
		}

		// Non-internal keys show an empty fingerprint rather than a value.
		return "";
	}

	public String getClasspath() {
		if (this.vo.getType() == MasterEncryptionKeyType.EXTERNAL) {
			return this.vo.getClasspath();
		}

		return "";
	}

	public String getCreatedBy() {
		return this.vo.getCreatedBy();
	}

	public String getCreatedOn() {
		// Formatted with the system-wide timestamp format.
		return DPASettings.getCurrentSettings().getTimestampFormat().format(this.vo.getCreatedOn());
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public MasterEncryptionKeyType getType() {
		return this.vo.getType();
	}
}
