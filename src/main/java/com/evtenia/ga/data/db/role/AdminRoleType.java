package com.evtenia.ga.data.db.role;

import java.util.stream.Stream;

/**
 * 
 * * Art der Rolle
 * 
 *        SYSTEM=Systemrolle, nur für das Adminisration Module<br>
 *        CUSTOM=Projektspezifische Rolle im Adminisration Module<br>
 *        RESOURCE=Resource Rolle<br>
 *        PROJECT=Projekt Rolle<br>
 *        AGENT=Agent Rolle<br>
 *        AGENT_GROUP=Agent Gruppen Rolle<br>
 */
public enum AdminRoleType {

	/**
	 * The codes are what is stored in role_type, so existing values must not be renumbered.
	 */
	SYSTEM(0), CUSTOM(1), RESOURCE(2), PROJECT(3), AGENT(4), AGENT_GROUP(5);

	private int code = 0;

	/**
	 * Der Typ der Rolle. Default ist 0=System
	 * 
	 * @param code
	 */
	private AdminRoleType(int code) {
		this.code = code;
	}

	/**
	 * Gibt den Code als Nummer Zurück
	 * @return int
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Gibt die Enumaration anhand des Code Wertes zurück
	 * @param code int
	 * @return {@link AdminRoleType}
	 */
	public static AdminRoleType parse(int code) {
		return Stream.of(values()).filter(f -> f.getCode() == code).findAny()
				.orElseThrow(() -> new IllegalArgumentException("No valid role type found for :" + code));
	}

}
