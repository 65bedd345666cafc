package com.evtenia.commons.xmlbeans;

/**
 * Names of the bean methods that stand for a property or a sub-element.
 */
public final class BeanUtilities {

	private BeanUtilities() {
	}

	/**
	 * Returns the getter of a property: "name" gives getName.
	 */
	public static String getAttributeReadMethod(String name) {
		return "get" + capitalize(name);
	}

	/**
	 * Returns the getter of a boolean property: "name" gives isName.
	 */
	public static String getBooleanAttributeReadMethod(String name) {
		return "is" + capitalize(name);
	}

	/**
	 * Returns the setter of a property: "name" gives setName.
	 */
	public static String getAttributeWriteMethod(String name) {
		return "set" + capitalize(name);
	}

	/**
	 * Returns the method that creates the bean of a sub-element: "name" gives createName.
	 */
	public static String getSubelementCreateMethod(String name) {
		return "create" + capitalize(name);
	}

	/**
	 * Only the first character changes: "fooBar" gives "FooBar". Null and empty give "", so
	 * getAttributeReadMethod(null) returns "get".
	 */
	static String capitalize(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Lowercases only the first character, so "URL" gives "uRL"; the name must not be null.
	 */
	static String decapitalize(String name) {
		if (name.length() == 0) {
			return name;
		}
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
