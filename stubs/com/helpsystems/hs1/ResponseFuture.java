/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * The answer to a request; with this stand-in every request has failed.
 */
package com.helpsystems.hs1;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ResponseFuture {

	private final MessageException failure;

	ResponseFuture(MessageException failure) {
		this.failure = failure;
	}

	public Object get(long timeout, TimeUnit unit) throws MessageException, TimeoutException, InterruptedException {
		throw failure;
	}
}
