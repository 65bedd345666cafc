package com.evtenia.commons.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * Collects futures into one future of all their results.
 */
public final class FuturesCollector {

	private FuturesCollector() {
	}

	/**
	 * Returns a collector whose result completes with the results of all the futures, in
	 * order, once all complete, or exceptionally once one fails.
	 */
	public static <T> Collector<CompletableFuture<T>, ?, CompletableFuture<List<T>>> toFuture() {
		// allOf only signals that all have completed. Joining each future afterwards does not
		// block and keeps the stream order. An empty stream gives an empty list at once.
		return Collectors.collectingAndThen(Collectors.toList(), futures -> CompletableFuture
				.allOf(futures.toArray(new CompletableFuture<?>[futures.size()])).thenApply(ignored -> {
					List<T> results = new ArrayList<T>(futures.size());
					for (CompletableFuture<T> future : futures) {
						results.add(future.join());
					}
					return results;
				}));
	}
}
