package com.evtenia.ga.data.db.pesit;

import java.io.Serializable;

/**
 * An identification the PeSIT service answers to as a server.
 */
public class PesitIdentificationVO implements Serializable, Cloneable {

	private static final long serialVersionUID = 830682408218990276L;

	private int id = 0;
	private String serverId = null;

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getServerId() {
		return this.serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	@Override
	public PesitIdentificationVO clone() {
		try {
			return (PesitIdentificationVO) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable; the checked exception is wrapped
			// so clone() declares none.
			throw new IllegalStateException(e);
		}
	}
}
