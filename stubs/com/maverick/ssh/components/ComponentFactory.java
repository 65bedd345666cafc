/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.ssh.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The algorithms of one kind (ciphers, MACs, key exchanges, public keys, compressions) that the
 * server offers, by SSH name, in order of preference. The server hands these names to Apache MINA
 * SSHD when it starts.
 */
public class ComponentFactory<T> {
	private final List<String> order = new ArrayList<>();
	private final Map<String, Class<? extends T>> classes = new HashMap<>();

	public synchronized void add(String name, Class<? extends T> implementation) {
		if (!classes.containsKey(name))
			order.add(name);
		classes.put(name, implementation);
	}

	public synchronized void remove(String name) {
		order.remove(name);
		classes.remove(name);
	}

	public synchronized void clear() {
		order.clear();
		classes.clear();
	}

	/**
	 * Moves a supported algorithm to the given place in the preference order (0 is first); an
	 * algorithm that is not supported throws IllegalArgumentException.
	 */
	public synchronized void changePositionofAlgorithm(String name, int position) {
		if (!classes.containsKey(name))
			throw new IllegalArgumentException(name + " is not a supported algorithm");
		order.remove(name);
		order.add(Math.max(0, Math.min(position, order.size())), name);
	}

	/**
	 * The supported names in order of preference.
	 */
	public synchronized List<String> names() {
		return new ArrayList<>(order);
	}

	/**
	 * The supported names in order of preference, comma separated.
	 */
	public synchronized String list() {
		return String.join(",", order);
	}
}
