/*
 * Holds configurable password rules and checks candidate passwords against them. A new policy
 * starts from fixed defaults set in the constructor. Setters reject negative counts and a length
 * below 1, but they leave the character sets, the expiration interval and the enforcement flags
 * unchecked. validate applies the strength rules to one string, validateAgainstPasswordHistory
 * rehashes a candidate with each history entry's own algorithm and compares the results, and
 * validateMinimumAge measures the time elapsed since a change. Each check reports failure by
 * throwing PolicyException with a code naming the broken rule, and returns normally when the
 * password passes.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.dao.WebUserPasswordHistoryVO;
import com.evtenia.dpa.security.PolicyException.PolicyErrorCode;
import com.evtenia.dpa.util.SystemInfo;

import java.sql.Timestamp;
import java.util.List;

public class WebUserPasswordPolicy
{
	/**
	 * These initializers are overwritten by the constructor, so the values that take effect for a
	 * new instance are the ones set there.
	 */
	private int minimumLength = 0;
	private int minimumUpperCaseLetters = 0;
	private int minimumLowerCaseLetters = 0;
	private int minimumDigits = 0;
	private int minimumSpecialCharacters = 0;
	private String allowableSpecialCharacters = null;
	private String prohibitedCharacters = null;
	private int passwordExpirationInterval = 0;
	private int minimumPasswordAge = 0;
	private int passwordHistoryThreshold = 0;
	private boolean strengthEnforced = true;
	private boolean historyEnforced = true;
	
	public WebUserPasswordPolicy()
	{
		// Defaults require at least 8 characters with one upper-case letter and one digit, limit
		// special characters to the listed set, turn strength rules on and set the history flag
		// off.
		minimumLength = 8;
		minimumUpperCaseLetters = 1;
		minimumLowerCaseLetters = 0;
		minimumDigits = 1;
		minimumSpecialCharacters = 0;
		allowableSpecialCharacters = "@$!&*~-_";
		prohibitedCharacters = "";
		passwordExpirationInterval = 90;
		minimumPasswordAge = 0;
		passwordHistoryThreshold = 5;
		strengthEnforced = true;
		historyEnforced = false;
	}
	
	public int getMinimumLength() {
		return minimumLength;
	}

	/**
	 * Rejects 0 and negatives, unlike the count setters, which accept 0, so a policy set through
	 * this method asks for at least one character.
	 */
	public void setMinimumLength(int minimumLength) 
	{
		if( minimumLength < 1 )
			throw new IllegalArgumentException("minimumLength must be greater than 0");
		
		this.minimumLength = minimumLength;
	}

	public int getMinimumUpperCaseLetters() {
		return minimumUpperCaseLetters;
	}

	public void setMinimumUpperCaseLetters(int minimumUpperCaseLetters) 
	{
		if( minimumUpperCaseLetters < 0 )
			throw new IllegalArgumentException("minimumUpperCaseLetters must not be less than 0");
		
		this.minimumUpperCaseLetters = minimumUpperCaseLetters;
	}

	public int getMinimumLowerCaseLetters() {
		return minimumLowerCaseLetters;
	}

	public void setMinimumLowerCaseLetters(int minimumLowerCaseLetters) 
	{
		if( minimumLowerCaseLetters < 0 )
			throw new IllegalArgumentException("minimumLowerCaseLetters must not be less than 0");
		
		this.minimumLowerCaseLetters = minimumLowerCaseLetters;
	}

	public int getMinimumDigits() {
		return minimumDigits;
	}

	public void setMinimumDigits(int minimumDigits) 
	{
		if( minimumDigits < 0 )
			throw new IllegalArgumentException("minimumDigits must not be less than 0");
		
		this.minimumDigits = minimumDigits;
	}

	public int getMinimumSpecialCharacters() {
		return minimumSpecialCharacters;
	}

	public void setMinimumSpecialCharacters(int minimumSpecialCharacters) 
	{
		if( minimumSpecialCharacters < 0 )
			throw new IllegalArgumentException("minimumSpecialCharacters must not be less than 0");
		
		this.minimumSpecialCharacters = minimumSpecialCharacters;
	}

	public String getAllowableSpecialCharacters() {
		return allowableSpecialCharacters;
	}

	/**
	 * Accepts null or empty. validate then counts every character that is not an ASCII letter or
	 * digit as special instead of rejecting it.
	 */
	public void setAllowableSpecialCharacters(String allowableSpecialCharacters) {
		this.allowableSpecialCharacters = allowableSpecialCharacters;
	}

	public String getProhibitedCharacters() {
		return prohibitedCharacters;
	}

	/**
	 * Null or empty turns off the prohibited-character check in validate.
	 */
	public void setProhibitedCharacters(String prohibitedCharacters)
	{
		this.prohibitedCharacters = prohibitedCharacters;
	}

	public int getPasswordExpirationInterval() {
		return passwordExpirationInterval;
	}

	/**
	 * Not range-checked, so negative values are stored as given.
	 */
	public void setPasswordExpirationInterval(int passwordExpirationInterval) 
	{
		this.passwordExpirationInterval = passwordExpirationInterval;
	}

	public int getMinimumPasswordAge() {
		return minimumPasswordAge;
	}

	/**
	 * validateMinimumAge counts this value in days.
	 */
	public void setMinimumPasswordAge(int minimumPasswordAge) 
	{
		if( minimumPasswordAge < 0 )
			throw new IllegalArgumentException("The Minimum Password Age must not be less than 0.");

		this.minimumPasswordAge = minimumPasswordAge;
	}
	
	public int getPasswordHistoryThreshold() 
	{
		return passwordHistoryThreshold;
	}

	/**
	 * A value of 0 switches history checking off in validateAgainstPasswordHistory.
	 */
	public void setPasswordHistoryThreshold(int passwordHistoryThreshold)
	{
		if( passwordHistoryThreshold < 0)
			throw new IllegalArgumentException("The Password History Threshold must not be less than 0.");

		this.passwordHistoryThreshold = passwordHistoryThreshold;
	}

	public boolean isStrengthEnforced() 
	{
		return strengthEnforced;
	}

	public void setStrengthEnforced(boolean strengthEnforced) 
	{
		this.strengthEnforced = strengthEnforced;
	}

	public boolean isHistoryEnforced() 
	{
		return historyEnforced;
	}

	public void setHistoryEnforced(boolean historyEnforced)
	{
		this.historyEnforced = historyEnforced;
	}

	/**
	 * Returns without checking anything when strength rules are off, so even null passes then.
	 * Otherwise the checks run in a fixed order (null, length, each character against the
	 * prohibited set, then the four minimum counts), and the first failure is the one reported.
	 * Letters and digits are recognised by ASCII range only, so an accented letter falls into the
	 * special branch. With the defaults, "Abcdefg1" passes, while "abcdefg1" fails with MIN_UPPER.
	 */
	public void validate(String proposedPassword) throws PolicyException
	{
		if( strengthEnforced == false )
			return;
		
		if( proposedPassword == null )
		{
			throw new PolicyException(PolicyErrorCode.EMPTY,"Password cannot be null");
		}
		else if( proposedPassword.length() < minimumLength )
		{
			throw new PolicyException(PolicyErrorCode.MIN_LENGTH,
					"Password does not meet the minimum required length of " + minimumLength );
		}
		else
		{
			int upperCnt = 0;
			int lowerCnt = 0;
			int digitCnt = 0;
			int specialCnt = 0;
			int idx = 0;

			char ch = 0;
			
			while(idx < proposedPassword.length())
			{
				ch = proposedPassword.charAt(idx);
				
				// The prohibited check runs before classification, so even a letter or digit
				// listed here is rejected.
				if(!StringUtilities.isEmpty(prohibitedCharacters))
				{
					if(prohibitedCharacters.indexOf(ch) >= 0)
					{
						throw new PolicyException(PolicyErrorCode.INV_SPEC_CHAR,
								"Invalid character (" + ch + ") in the password. Prohibited characters are " + prohibitedCharacters );
					}
				}
				if( ch >= 'A' && ch <= 'Z' )
					upperCnt++;
				else if( ch >= 'a' && ch <= 'z' )
					lowerCnt++;
				else if( ch >= '0' && ch <= '9' )
					digitCnt++;
				else
				{
					// A non-empty allowable set acts as a whitelist: any other non-alphanumeric
					// character aborts validation at once instead of just not being counted.
					if( !StringUtilities.isEmpty(allowableSpecialCharacters) )
					{
						if( allowableSpecialCharacters.indexOf(ch) >= 0 )
							specialCnt++;
						else
						{
							throw new PolicyException(PolicyErrorCode.INV_SPEC_CHAR,
								"Invalid special character (" + ch + ") in the password. Valid characters are " + allowableSpecialCharacters );
						}
					}
					else
						specialCnt++;
				}
				
				idx++;
			}
			
			// Counts are compared only after the whole string is scanned, so an invalid character
			// anywhere is reported before any shortfall in counts.
			if(upperCnt < minimumUpperCaseLetters)
				throw new PolicyException(PolicyErrorCode.MIN_UPPER,"Password requires at least " + minimumUpperCaseLetters + " upper case letters");
			
			if(lowerCnt < minimumLowerCaseLetters)
				throw new PolicyException(PolicyErrorCode.MIN_LOWER,"Password requires at least " + minimumLowerCaseLetters + " lower case letters");
			
			if(digitCnt < minimumDigits)
				throw new PolicyException(PolicyErrorCode.MIN_DIGITS,"Password requires at least " + minimumDigits + " digits");
			
			if(specialCnt < minimumSpecialCharacters)
				throw new PolicyException(PolicyErrorCode.MIN_SPEC_CHARS,"Password requires at least " + minimumSpecialCharacters + " special characters");
		}
	}
	
	/**
	 * Returns at once when the threshold is 0. Otherwise every entry in the list is compared,
	 * because the threshold value itself does not limit how many entries are checked. The list
	 * must not be null when the threshold is non-zero.
	 */
	public void validateAgainstPasswordHistory( String passwordToCheck, List<WebUserPasswordHistoryVO> history ) throws PolicyException
	{
		// A threshold of 0 means the password history rules are not enforced.
		if( this.passwordHistoryThreshold == 0 )
			return;
		
		for(WebUserPasswordHistoryVO vo : history)
		{
			// Each entry is rehashed with the algorithm it was stored under, so entries made with
			// different algorithms can be compared in one pass.
			PasswordHash crypto = PasswordHashFactory.getPasswordHash(vo.getPasswordHashAlgorithm(), SystemInfo.getProviderName());
			String checkPassword = null;
			
			// Salted algorithms receive the stored hash alongside the candidate, and unsalted ones
			// hash the candidate alone. A match in either case counts as reuse and throws
			// NO_REUSE.
			if(crypto.requiresSalt())
				checkPassword = crypto.hash(passwordToCheck, vo.getHashedPassword() );
			else
				checkPassword = crypto.hash(passwordToCheck);
			
			if(checkPassword.equals(vo.getHashedPassword()))
			{
				throw new PolicyException(PolicyErrorCode.NO_REUSE,
						"The requested password is in the password history.");
			}
		}
	}

	public void validateMinimumAge(Timestamp changeDate) throws PolicyException
	{
		// Converts days to milliseconds in long arithmetic, because in int 25 days (2,160,000,000
		// ms) would already exceed Integer.MAX_VALUE. For example, a minimum age of 1 gives
		// 86,400,000 ms, so a change made 2 hours ago (7,200,000 ms) throws MIN_AGE. With an age
		// of 0, any change not dated in the future passes. changeDate must not be null.
		long minAge = ((long)this.minimumPasswordAge * 24L * 60L * 60L * 1000L);
		long dd = System.currentTimeMillis() - changeDate.getTime();

		
		if( dd < minAge )
		{
			throw new PolicyException(PolicyErrorCode.MIN_AGE,
					"The current password has not met the minimum required age");
		}
	}
	
	/**
	 * Builds a multi-line summary of the settings for display. The prohibited set is not included.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder(256);
		
		sb.append("Minimum Length: " + this.minimumLength);
		sb.append("\n");
		sb.append("Minimum Upper Case Letters: " + this.minimumUpperCaseLetters);
		sb.append("\n");
		sb.append("Minimum Lower Case Letters: " + this.minimumLowerCaseLetters);
		sb.append("\n");
		sb.append("Minimum Digits: " + this.minimumDigits);
		sb.append("\n");
		sb.append("Minimum Special Characters: " + this.minimumSpecialCharacters);
		sb.append("\n");
		sb.append("Allowable Special Characters: " + this.allowableSpecialCharacters);
		sb.append("\n");
		sb.append("Maximum Password Age: " + this.passwordExpirationInterval + " days");
		sb.append("\n");
		sb.append("Minimum Password Age:" + this.minimumPasswordAge + " hours");
		sb.append("\n");
		sb.append("Password History Threshold" + this.passwordHistoryThreshold);
		sb.append("\n");
		sb.append("Password Strength Rules Enforced:" + this.strengthEnforced);
		sb.append("\n");
		sb.append("Password History Rules Enforced" + this.historyEnforced);
		
		return sb.toString();
	}
	
	/**
	 * Builds a new instance through the constructor, then copies every field over its defaults.
	 * The string fields end up as shared references to immutable strings.
	 */
	public Object clone()
	{
		WebUserPasswordPolicy pp = new WebUserPasswordPolicy();
		
		pp.minimumLength = this.minimumLength;
		pp.minimumUpperCaseLetters = this.minimumUpperCaseLetters;
		pp.minimumLowerCaseLetters = this.minimumLowerCaseLetters;
		pp.minimumDigits = this.minimumDigits;
		pp.minimumSpecialCharacters = this.minimumSpecialCharacters;
		pp.allowableSpecialCharacters = this.allowableSpecialCharacters;
		pp.prohibitedCharacters = this.prohibitedCharacters;
		pp.passwordExpirationInterval = this.passwordExpirationInterval;
		pp.minimumPasswordAge = this.minimumPasswordAge;
		pp.passwordHistoryThreshold = this.passwordHistoryThreshold;
		pp.strengthEnforced = this.strengthEnforced;
		pp.historyEnforced = this.historyEnforced;
		
		return pp;
	}
	
	/**
	 * Runs validate on one sample password under a stricter policy (15 characters, 4 upper, 4
	 * lower, 2 digits, 2 special) and then prints the policy. A failing sample ends the run with
	 * the PolicyException.
	 */
	public static void main(String[] args) throws PolicyException
	{
		WebUserPasswordPolicy pp = new WebUserPasswordPolicy();
		
		pp.setMinimumLength(15);
		pp.setMinimumUpperCaseLetters(4);
		pp.setMinimumLowerCaseLetters(4);
		pp.setMinimumDigits(2);
		pp.setMinimumSpecialCharacters(2);
		pp.setAllowableSpecialCharacters("@$!&*~-_^()[]\\/;:");

		String checkPass;
		
		checkPass = "qYXzso9\\hR3Ep(r";
		
		pp.validate(checkPass);
		
		System.out.println("Password meets policy requirements");
		System.out.println(pp);
	}
}
