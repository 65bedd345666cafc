package com.evtenia.commons.stream;

/**
 * Loads a value once and hands out the same value until reset. A load that fails is tried again
 * by the next call.
 */
public final class MemoizingSupplier<T, E extends Exception> {

	/**
	 * Loads the value.
	 */
	@FunctionalInterface
	public interface Loader<T, E extends Exception> {
		T load() throws E;
	}

	private final Loader<T, E> loader;
	private volatile T value = null;
	private volatile boolean loaded = false;

	private MemoizingSupplier(Loader<T, E> loader) {
		this.loader = loader;
	}

	public static <T, E extends Exception> MemoizingSupplier<T, E> instance(Loader<T, E> loader) {
		return new MemoizingSupplier<T, E>(loader);
	}

	/**
	 * Returns the value, loading it first if needed.
	 */
	public T get() throws E {
		// The volatile flag lets calls after the load skip the lock, and the second check keeps
		// the load to one thread at a time.
		if (!loaded) {
			synchronized (this) {
				if (!loaded) {
					value = loader.load();
					// Set after the value and only if load returned, so a reader that sees true
					// also sees the value, and a load that threw is tried again.
					loaded = true;
				}
			}
		}
		return value;
	}

	/**
	 * Forgets the value, so the next call loads it again.
	 */
	public synchronized void reset() {
		loaded = false;
		value = null;
	}
}
