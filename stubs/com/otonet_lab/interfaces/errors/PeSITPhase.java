/*
 * Stand-in for the unserved PeSIT protocol library (package com.otonet_lab): no PeSIT engine is
 * served, so this is a plain stand-in with the members this project calls, enough for the PeSIT
 * service to start and stop.
 * The protocol phase a failure happened in; the audit log stores its name.
 */
package com.otonet_lab.interfaces.errors;

public enum PeSITPhase {
	F_CONNECT("F.CONNECT"),
	F_SELECT("F.SELECT"),
	F_CREATE("F.CREATE");

	private final String name;

	PeSITPhase(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the phase with this name, null for any other
	 */
	public static PeSITPhase parse(String name) {
		for (PeSITPhase p : values()) {
			if (p.name.equals(name))
				return p;
		}
		return null;
	}
}
