package com.evtenia.commons.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class BoundedBlockingPoolTest {

	@Test
	void aFailedCreationLeavesItsPlaceInThePool() {
		AtomicInteger calls = new AtomicInteger();
		BoundedBlockingPool<String> pool = new BoundedBlockingPool<String>(1, new Validator<String>() {
			public boolean isValid(String object) {
				return true;
			}

			public void invalidate(String object) {
			}
		}, () -> {
			if (calls.incrementAndGet() == 1) {
				throw new IllegalStateException("no connection");
			}
			return "pooled";
		});

		assertThrows(IllegalStateException.class, pool::get);
		assertEquals("pooled", assertTimeoutPreemptively(Duration.ofSeconds(5), pool::get));
	}
}
