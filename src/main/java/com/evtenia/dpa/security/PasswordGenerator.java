package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.user.AdminUserPasswordPolicy;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Generates passwords that satisfy web user and admin user password policies.
 *
 */

public class PasswordGenerator {
    // ----------------------------------------------------------------------------
    // Class Variables
    // ----------------------------------------------------------------------------
    private static final int UPPER_CASE_LETTERS_START= 0x41;
    /**
     * Each range starts at its START code point and spans COUNT consecutive characters; for
     * example digits are 0x30 plus 0 to 9.
     */
    private static final int UPPER_CASE_LETTERS= 26;
    private static final int LOWER_CASE_LETTERS_START= 0x61;
    private static final int LOWER_CASE_LETTERS= 26;
    private static final int DIGITS_START= 0x30;
    private static final int DIGITS= 10;
    /**
     * The default special set is the 15 characters starting at 0x21, used when no allowable
     * special characters are configured.
     */
    private static final int DEFAULT_SPECIAL_CHARS_START= 0x21;
    private static final int DEFAULT_SPECIAL_CHARS= 15;

    // ----------------------------------------------------------------------------
    // Static Methods
    // ----------------------------------------------------------------------------

    /**
     * Generate a password that is valid for a web user password policy.
     * 
     * @param policy - Web user password policy to satisfy.
     * @return A valid password.
     */
	public static String generatePassword(WebUserPasswordPolicy policy) {
		int minLength= policy.getMinimumLength();
		int minUpperCase= policy.getMinimumUpperCaseLetters();
		int minLowerCase= policy.getMinimumLowerCaseLetters();
		int minDigits= policy.getMinimumDigits();
		int minSpecialChars= policy.getMinimumSpecialCharacters();
		String allowableChars= policy.getAllowableSpecialCharacters();
		String prohibitedChars= policy.getProhibitedCharacters();
		
		// Initialize working collections/variables
		List<Character> chars= new ArrayList<Character>(minLength);
		// SecureRandom drives both the character picks and the shuffle.
		Random random= new SecureRandom();
		int i= 0;
		int ac;
		char c;
		
		// Pick required number of upper case letters
		for (int index= 0; index < minUpperCase; index++) {
			ac= random.nextInt(UPPER_CASE_LETTERS) + UPPER_CASE_LETTERS_START;
			
			if (!StringUtilities.isEmpty(prohibitedChars)) {
				// Prohibited characters are retried until an allowed one comes up; if a whole
				// range is prohibited this loop never ends.
				while (prohibitedChars.indexOf((char) ac) >= 0) {
					ac= random.nextInt(UPPER_CASE_LETTERS) + UPPER_CASE_LETTERS_START;
				}
			}
			
			chars.add(i++, (char) ac);
		}
		
		// Pick required number of lower case letters
		for (int index= 0; index < minLowerCase; index++) {
			ac= random.nextInt(LOWER_CASE_LETTERS) + LOWER_CASE_LETTERS_START;
			
			if (!StringUtilities.isEmpty(prohibitedChars)) {
				while (prohibitedChars.indexOf((char) ac) >= 0) {
					ac= random.nextInt(LOWER_CASE_LETTERS) + LOWER_CASE_LETTERS_START;
				}
			}
			
			chars.add(i++, (char) ac);
		}
		
		// Pick required number of digits
		for (int index= 0; index < minDigits; index++) {
			ac= random.nextInt(DIGITS) + DIGITS_START;
			
			if (!StringUtilities.isEmpty(prohibitedChars)) {
				while (prohibitedChars.indexOf((char) ac) >= 0) {
					ac= random.nextInt(DIGITS) + DIGITS_START;
				}
			}
			
			chars.add(i++, (char) ac);
		}

		// Pick required number of special characters
		if ((allowableChars == null) || (allowableChars.length() < 1)) {
		    // Special characters are checked against the prohibited list, like letters and
		    // digits.
		    for (int index= 0; index < minSpecialChars; index++) {
			ac= random.nextInt(DEFAULT_SPECIAL_CHARS) + DEFAULT_SPECIAL_CHARS_START;
			if (!StringUtilities.isEmpty(prohibitedChars)) {
				while (prohibitedChars.indexOf((char) ac) >= 0) {
					ac= random.nextInt(DEFAULT_SPECIAL_CHARS) + DEFAULT_SPECIAL_CHARS_START;
				}
			}
			chars.add(i++, (char) ac);
		    }
		}
		else {
		    for (int index= 0; index < minSpecialChars; index++) {
			c= allowableChars.charAt(random.nextInt(allowableChars.length()));
			if (!StringUtilities.isEmpty(prohibitedChars)) {
				while (prohibitedChars.indexOf(c) >= 0) {
					c= allowableChars.charAt(random.nextInt(allowableChars.length()));
				}
			}
			chars.add(i++, c);
		    }
		}
		
		// Finish with any random remaining characters
		while (i < minLength) {
			ac= random.nextInt(LOWER_CASE_LETTERS) + LOWER_CASE_LETTERS_START;
			
			if (!StringUtilities.isEmpty(prohibitedChars)) {
				while (prohibitedChars.indexOf((char) ac) >= 0) {
					ac= random.nextInt(LOWER_CASE_LETTERS) + LOWER_CASE_LETTERS_START;
				}
			}
			
			chars.add(i++, (char) ac);
		}
		
		// Now shuffle these characters into a password
		Collections.shuffle(chars, random);
		
		// Stitch together a String for this password and return it
		StringBuilder sb= new StringBuilder(chars.size());
		for (Character aChar : chars) {
			sb.append(aChar);
		}
		
		return sb.toString();
    }

    /**
     * Generate a password that is valid for an admin user password policy.
     * 
     * @param policy - Admin user password policy to satisfy.
     * @return A valid password.
     */
    public static String generatePassword(AdminUserPasswordPolicy policy) {
	// The admin policy has no prohibited characters, so picks are never retried here.
	int minLength= policy.getMinimumLength();
	int minUpperCase= policy.getMinimumUpperCaseLetters();
	int minLowerCase= policy.getMinimumLowerCaseLetters();
	int minDigits= policy.getMinimumDigits();
	int minSpecialChars= policy.getMinimumSpecialCharacters();
	String allowableChars= policy.getAllowableSpecialCharacters();

	// Initialize working collections/variables
	List<Character> chars= new ArrayList<Character>(minLength);
	Random random= new SecureRandom();
	int i= 0;
	int ac;
	char c;

	// Pick required number of upper case letters
	for (int index= 0; index < minUpperCase; index++) {
	    ac= random.nextInt(UPPER_CASE_LETTERS) + UPPER_CASE_LETTERS_START;

	    chars.add(i++, (char) ac);
	}

	// Pick required number of lower case letters
	for (int index= 0; index < minLowerCase; index++) {
	    ac= random.nextInt(LOWER_CASE_LETTERS) + LOWER_CASE_LETTERS_START;

	    chars.add(i++, (char) ac);
	}

	// Pick required number of digits
	for (int index= 0; index < minDigits; index++) {
	    ac= random.nextInt(DIGITS) + DIGITS_START;

	    chars.add(i++, (char) ac);
	}

	// Pick required number of special characters
	if ((allowableChars == null) || (allowableChars.length() < 1)) {
	    for (int index= 0; index < minSpecialChars; index++) {
		ac= random.nextInt(DEFAULT_SPECIAL_CHARS) + DEFAULT_SPECIAL_CHARS_START;
		chars.add(i++, (char) ac);
	    }
	}
	else {
	    for (int index= 0; index < minSpecialChars; index++) {
		c= allowableChars.charAt(random.nextInt(allowableChars.length()));
		chars.add(i++, c);
	    }
	}

	// Finish with any random remaining characters
	while (i < minLength) {
	    ac= random.nextInt(LOWER_CASE_LETTERS) + LOWER_CASE_LETTERS_START;

	    chars.add(i++, (char) ac);
	}

	// Now shuffle these characters into a password
	Collections.shuffle(chars, random);

	// Stitch together a String for this password and return it
	StringBuilder sb= new StringBuilder(chars.size());
	for (Character aChar : chars) {
	    sb.append(aChar);
	}

	return sb.toString();
    }
}
