/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import java.util.Set;
import java.util.TreeSet;

/**
 * The session features a client may ask for, as flags; 4096 is the interactive shell. This
 * stand-in's server runs no shell program (the project serves file transfer only), so a shell
 * request is refused whether or not the flag is present; the server logs the flag at start.
 */
public class ShellPolicy {
	static final int SHELL = 4096;

	private final Set<Integer> features = new TreeSet<>();

	ShellPolicy() {
		features.add(SHELL);
	}

	public void remove(int feature) {
		features.remove(feature);
	}

	boolean contains(int feature) {
		return features.contains(feature);
	}
}
