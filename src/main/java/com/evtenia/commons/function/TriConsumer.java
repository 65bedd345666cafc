package com.evtenia.commons.function;

/**
 * An operation on three values.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

	/**
	 * Like java.util.function.BiConsumer with a third argument; nothing is returned.
	 */
	void accept(A a, B b, C c);
}
