package com.evtenia.commons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Collection helpers: null-safe emptiness checks, comma separated lists and differences.
 */
public final class CollectionsUtilities {

	private CollectionsUtilities() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/**
	 * Splits a comma separated list into trimmed values.
	 */
	public static List<String> csvToList(String csv) {
		return csvToList(csv, true);
	}

	/**
	 * Splits a comma separated list; null or an empty text gives an empty list.
	 */
	public static List<String> csvToList(String csv, boolean trim) {
		List<String> list = new ArrayList<String>();
		// Handled here, so the splitter never sees null or empty text.
		if (csv == null || csv.length() == 0) {
			return list;
		}
		for (String value : StringUtilities.csvToStringArray(csv, trim)) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Splits a comma separated list into a set, in the order of first appearance.
	 */
	public static Set<String> csvToSet(String csv, boolean trim) {
		// Duplicates are dropped and each value keeps its first place: "b,a,b" gives [b, a].
		return new LinkedHashSet<String>(csvToList(csv, trim));
	}

	/**
	 * Joins the values with commas.
	 */
	public static String listToCSV(List<?> list) {
		return listToCSV(list, false);
	}

	/**
	 * Joins the values with commas, followed by a space if <code>addSpace</code> is true. Values
	 * that hold a comma or a quote are quoted.
	 */
	public static String listToCSV(List<?> list, boolean addSpace) {
		// A null list gives null, not an empty text; an empty list gives "".
		if (list == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object value : list) {
			if (!first) {
				sb.append(addSpace ? ", " : ",");
			}
			first = false;
			sb.append(StringUtilities.qualifyCSVField(value == null ? null : value.toString()));
		}
		return sb.toString();
	}

	/**
	 * Returns the names of the constants of an enum type, in declaration order.
	 */
	public static List<String> enumToList(Class<? extends Enum<?>> enumType) {
		List<String> list = new ArrayList<String>();
		// Throws NullPointerException for a type that is not an enum, since getEnumConstants then
		// returns null.
		for (Enum<?> constant : enumType.getEnumConstants()) {
			list.add(constant.name());
		}
		return list;
	}

	/**
	 * Returns the elements of the first list that are not in the second, in order.
	 */
	public static <T> List<T> subtract(List<T> from, List<T> remove) {
		List<T> result = new ArrayList<T>();
		if (from != null) {
			for (T element : from) {
				// A null second list removes nothing; contains uses equals and scans the list once
				// per element.
				if (remove == null || !remove.contains(element)) {
					result.add(element);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the elements of the first set that are not in the second.
	 */
	public static <T> Set<T> subtract(Set<T> from, Set<T> remove) {
		// A LinkedHashSet, so the result keeps the iteration order of the first set.
		Set<T> result = new LinkedHashSet<T>();
		if (from != null) {
			result.addAll(from);
		}
		if (remove != null) {
			result.removeAll(remove);
		}
		return result;
	}
}
