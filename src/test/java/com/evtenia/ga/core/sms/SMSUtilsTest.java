package com.evtenia.ga.core.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SMSUtilsTest {

	@Test
	void maskDigitsLettersAndLiterals() {
		assertTrue(SMSUtils.validateMask("(999) 999-9999", "(614) 555-0100"));
		// Literal characters of the mask must appear as written, so dashes in place of the
		// parentheses fail.
		assertFalse(SMSUtils.validateMask("(999) 999-9999", "614-555-0100"));
		// One digit short of the mask fails as well.
		assertFalse(SMSUtils.validateMask("(999) 999-9999", "(614) 555-010"));
		// An 'a' position took upper-case letters here.
		assertTrue(SMSUtils.validateMask("aa-99", "AB-12"));
		// A '*' position took both a letter and a digit here.
		assertTrue(SMSUtils.validateMask("**9", "x71"));
	}

	@Test
	void maskOptionalPartAfterQuestionMark() {
		// Everything before '?' is required and everything after it is optional, so 6 digits pass,
		// 7 pass and 5 fail.
		assertTrue(SMSUtils.validateMask("999-999?9", "123-456"));
		assertTrue(SMSUtils.validateMask("999-999?9", "123-4567"));
		assertFalse(SMSUtils.validateMask("999-999?9", "123-45"));
	}

	@Test
	void emptyMaskNeedsADigit() {
		// An empty mask passes any value holding a digit; a null mask or a null value fails.
		assertTrue(SMSUtils.validateMask("", "+44 20 7946"));
		assertFalse(SMSUtils.validateMask(null, "none"));
		assertFalse(SMSUtils.validateMask("999", null));
	}

	@Test
	void usablePhoneIsInternational() {
		// A number without '+' gets the country code given; one with '+' keeps its own and ignores
		// it.
		assertEquals("+16145550100", SMSUtils.getUsableSMSPhone("(614) 555-0100", "1"));
		assertEquals("+442079460000", SMSUtils.getUsableSMSPhone("+44 20 7946 0000", "1"));
		assertNull(SMSUtils.getUsableSMSPhone("no digits", "1"));
		assertNull(SMSUtils.getUsableSMSPhone(null, "1"));
	}
}
