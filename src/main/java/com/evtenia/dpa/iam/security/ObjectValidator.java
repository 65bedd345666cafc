/*
 * Matches a requested object string, given to the constructor, against policy object patterns
 * segment by segment, without regard to case, where a "*" pattern segment matches all remaining
 * segments.
 */
package com.evtenia.dpa.iam.security;

import java.util.function.Predicate;

public class ObjectValidator implements Predicate<String> {

	private final String[] object;

	public ObjectValidator(String objectString) {
		this.object = objectString.split(":");
	}

	@Override
	public boolean test(String objectString) {
		String[] objectSegments = objectString.split(":");

		for (int i = 0; i < this.object.length; ++i) {
			// A pattern with fewer segments than the request fails, while extra pattern segments
			// beyond the request's length are ignored.
			if (i >= objectSegments.length) {
				return false;
			}

			// a "*" segment matches everything from here on
			if (objectSegments[i].equals("*")) {
				return true;
			}

			if (!objectSegments[i].equalsIgnoreCase(this.object[i])) {
				return false;
			}
		}

		return true;
	}
}
