/*
 * Maps context name strings to constructors of ReactApplicationContext subclasses. parse looks up
 * a constant in a static map built from all constants, and create calls that constant's supplier
 * to make a new context on each call.
 */
package com.evtenia.ga.ui.admin.react.contexts;

import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

enum ReactApplicationContextCreator {

	FULL_PAGE("fullPage", FullPageReactAppContext::new),
	ERROR_PAGE("errorPage", ErrorPageReactAppContext::new),
	HS1_LOGIN_PAGE("hs1LoginPage", HS1LoginPageApplicationContext::new);

	/**
	 * Built once when the enum loads; Collectors.toMap throws on duplicate keys, so each
	 * contextName must be distinct.
	 */
	private static final Map<String, ReactApplicationContextCreator> contextNamesMap =
			Stream.of(ReactApplicationContextCreator.values())
					.collect(Collectors.toMap(creator -> creator.contextName, creator -> creator));

	private String contextName = null;
	
	private Supplier<ReactApplicationContext> creator = null;

	ReactApplicationContextCreator(String contextName, Supplier<ReactApplicationContext> creator) {
		this.contextName = contextName;
		this.creator = creator;
	}
	
	public ReactApplicationContext create() {
		return this.creator.get();
	}

	public static ReactApplicationContextCreator parse(String name) {
		ReactApplicationContextCreator creator = contextNamesMap.get(name);
		// Names match exactly, so for example FULL_PAGE is rejected where fullPage is accepted.
		if (creator == null) {
			throw new IllegalArgumentException("Invalid ReactApplicationContextCreator name: " + name);
		}
		return creator;
	}

}
