/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.util;

import java.util.ArrayList;
import java.util.List;

public final class Arrays {
	private Arrays() {
	}

	/**
	 * A list of the given elements, in their order.
	 */
	@SafeVarargs
	public static <T> List<T> asList(T... elements) {
		return new ArrayList<>(java.util.Arrays.asList(elements));
	}
}
