package com.evtenia.ga.ui.core.util;

import java.util.ArrayList;
import java.util.List;

public class BitUtils {

	/**
	 * Decodes a value to its composite bit values as strings.
	 * 
	 * @param value
	 * @param powerOfTwo
	 * @return
	 */
	public static List<String> decode(int value, int powerOfTwo) {
		List<String> result = new ArrayList<String>(8);
		int bitValue;
		// Checks bits below 2^powerOfTwo, so powerOfTwo 3 with value 13 gives "1", "4" and "8". A
		// powerOfTwo of 0 or less returns an empty list.
		for (bitValue = 1; bitValue < (1 << powerOfTwo); bitValue *= 2) {
			if ((value & bitValue) >= 1) {
				result.add(String.valueOf(bitValue));
			}
		}
		return result;
	}

	/**
	 * Encodes multiple bit values as a single value.
	 * 
	 * @param values
	 * @return
	 */
	public static int encode(List<String> values) {
		int val = 0;
		if (values != null && !values.isEmpty()) {
			for (String v : values) {
				// Values are summed, not ORed, so a repeated "4" adds 8 rather than keeping one
				// bit. A non-numeric entry throws NumberFormatException.
				val += Integer.parseInt(v);
			}
			return val;
		}

		return val;
	}

}
