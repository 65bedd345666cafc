package com.evtenia.dpa.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PasswordGeneratorTest
{
	@Test
	void specialCharactersLeaveOutTheProhibitedOnes()
	{
		WebUserPasswordPolicy policy = new WebUserPasswordPolicy();
		policy.setMinimumLength(20);
		policy.setMinimumUpperCaseLetters(0);
		policy.setMinimumDigits(0);
		policy.setMinimumSpecialCharacters(20);
		policy.setAllowableSpecialCharacters("!#");
		policy.setProhibitedCharacters("#");

		assertEquals("!!!!!!!!!!!!!!!!!!!!", PasswordGenerator.generatePassword(policy));
	}
}
