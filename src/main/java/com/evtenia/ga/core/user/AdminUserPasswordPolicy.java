package com.evtenia.ga.core.user;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.PasswordHash;
import com.evtenia.commons.crypto.PasswordHashAlgorithm;
import com.evtenia.commons.crypto.PasswordHashFactory;
import com.evtenia.dpa.security.PolicyException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.user.UserPasswordHistoryVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The class contains the password policy information used for creating and
 * validating the password for an admin user.
 */

public class AdminUserPasswordPolicy {

	private boolean enforced = true;
	private int minimumLength = 0;
	private int minimumUpperCaseLetters = 0;
	private int minimumLowerCaseLetters = 0;
	private int minimumDigits = 0;
	private int minimumSpecialCharacters = 0;
	private String allowableSpecialCharacters = null;
	private int minimumPasswordAge = 0;
	private int passwordExpirationInterval = 0;
	private boolean historyEnforced = true;
	private int passwordHistoryThreshold = 0;

	/**
	 * Constructor.
	 * 
	 * Constructs a <code>AdminUserPasswordPolicy</code> object.
	 * 
	 */
	public AdminUserPasswordPolicy() {
		// Defaults: policy on, at least 8 characters, no per-class minimums, no age or expiry
		// limits, and history checking off.
		enforced = true;
		minimumLength = 8;
		minimumUpperCaseLetters = 0;
		minimumLowerCaseLetters = 0;
		minimumDigits = 0;
		minimumSpecialCharacters = 0;
		// Includes a tab character; any character outside A-Z, a-z, 0-9 and this set makes
		// validate reject the password.
		allowableSpecialCharacters = "\t~@#$%^&*()-_=+<>?/\\;:[]{},." ;
		minimumPasswordAge = 0;
		passwordExpirationInterval = 0;
		historyEnforced = false ;
		passwordHistoryThreshold = 0;
	}

	/**
	 * Returns the minimum number of characters required for the password.
	 * 
	 * @return the minimum number of characters required for the password.
	 */
	public int getMinimumLength() {
		return minimumLength;
	}

	/**
	 * Sets the minimum number of characters required for the password.
	 * 
	 * @param minimumLength
	 *            the minimum number of characters required for the password.
	 */
	public void setMinimumLength(int minimumLength) {
		this.minimumLength = minimumLength;
	}

	/**
	 * Returns the minimum number of upper case characters required for the
	 * password.
	 * 
	 * @return the minimum number of upper case characters required for the
	 *         password.
	 */
	public int getMinimumUpperCaseLetters() {
		return minimumUpperCaseLetters;
	}

	/**
	 * Returns the number of passwords contained in the history that are used to
	 * prevent the reuse of the same password. If the threshold is zero then
	 * password reuse is always allowed.
	 */
	public int getPasswordHistoryThreshold() {
		return passwordHistoryThreshold;
	}

	/**
	 * Sets the number of passwords to remember when determining password reuse.
	 * 
	 * @param passwordHistoryThreshold
	 *            the number of passwords to remember for the password reuse
	 *            policy. This value is set to zero if the password history is
	 *            disabled.
	 */
	public void setPasswordHistoryThreshold(int passwordHistoryThreshold) {
		this.passwordHistoryThreshold = passwordHistoryThreshold;
	}

	/**
	 * Returns whether the password reuse policy has been enabled or not.
	 * 
	 * @return true if the password reuse policy is enabled, otherwise returns
	 *         false.
	 */
	public boolean isHistoryEnforced() {
		return historyEnforced;
	}

	/**
	 * Sets whether the password reuse policy is enabled or not.
	 * 
	 * @param historyEnforced
	 *            true to enable the password reuse policy, otherwise false.
	 */
	public void setHistoryEnforced(boolean historyEnforced) {
		this.historyEnforced = historyEnforced;
	}

	/**
	 * Sets the minimum number of upper case characters required for the
	 * password.
	 * 
	 * @param minimumUpperCaseLetters
	 *            the minimum number of upper case characters required for the
	 *            password.
	 */
	public void setMinimumUpperCaseLetters(int minimumUpperCaseLetters) {
		this.minimumUpperCaseLetters = minimumUpperCaseLetters;
	}

	/**
	 * Returns the minimum number of lower case characters required for the
	 * password.
	 * 
	 * @return the minimum number of lower case characters required for the
	 *         password.
	 */
	public int getMinimumLowerCaseLetters() {
		return minimumLowerCaseLetters;
	}

	/**
	 * Sets the minimum number of lower case characters required for the
	 * password.
	 * 
	 * @param minimumLowerCaseLetters
	 *            the minimum number of lower case characters required for the
	 *            password.
	 */
	public void setMinimumLowerCaseLetters(int minimumLowerCaseLetters) {
		this.minimumLowerCaseLetters = minimumLowerCaseLetters;
	}

	/**
	 * Returns the minimum number of digits required for the password.
	 * 
	 * @return the minimum number of digits required for the password.
	 */
	public int getMinimumDigits() {
		return minimumDigits;
	}

	/**
	 * Sets the minimum number of digits required for the password.
	 * 
	 * @param minimumDigits
	 *            the minimum number of digits required for the password.
	 */
	public void setMinimumDigits(int minimumDigits) {
		this.minimumDigits = minimumDigits;
	}

	/**
	 * Returns the minimum number of special characters required for the
	 * password.
	 * 
	 * @return the minimum number of special characters required for the
	 *         password.
	 */
	public int getMinimumSpecialCharacters() {
		return minimumSpecialCharacters;
	}

	/**
	 * Sets the minimum number of special characters required for the password.
	 * 
	 * @param minimumSpecialCharacters
	 *            the minimum number of special characters required for the
	 *            password.
	 */
	public void setMinimumSpecialCharacters(int minimumSpecialCharacters) {
		this.minimumSpecialCharacters = minimumSpecialCharacters;
	}

	/**
	 * Returns the list of allowable special characters used when constructing a
	 * password as a String of concatenated characters.
	 * 
	 * @return the list of allowable special characters to be used when
	 *         constructing a password.
	 */
	public String getAllowableSpecialCharacters() {
		return allowableSpecialCharacters;
	}

	/**
	 * Sets the list of allowable special characters to be used when
	 * constructing a password.
	 * 
	 * @param allowableSpecialCharacters
	 *            the list of allowable special characters to be used when
	 *            constructing a password.
	 */
	public void setAllowableSpecialCharacters(String allowableSpecialCharacters) {
		this.allowableSpecialCharacters = allowableSpecialCharacters;
	}

	/**
	 * Returns the minimum length of time in days that the password must exist
	 * before it can be changed.
	 * 
	 * @return the minimum length of time in days that the password must exist
	 *         before it can be changed.
	 */
	public int getMinimumPasswordAge() {
		return minimumPasswordAge;
	}

	/**
	 * Sets the minimum length of time in days that the password must exist
	 * before it can be changed.
	 * 
	 * @param minimumPasswordAge
	 *            the minimum length of time in days that the password must
	 *            exist before it can be changed.
	 */
	public void setMinimumPasswordAge(int minimumPasswordAge) {
		// Negative ages are rejected here; validateMinimumAge multiplies this value into
		// milliseconds.
		if (minimumPasswordAge < 0) {
			throw new IllegalArgumentException(
					"The Minimum Password Age must not be less than 0.");
		} else {
			this.minimumPasswordAge = minimumPasswordAge;
		}
	}

	/**
	 * Returns the number of days that a new password is valid for.
	 * 
	 * @return the number of days that a new password is valid for.
	 */
	public int getPasswordExpirationInterval() {
		return passwordExpirationInterval;
	}

	/**
	 * Sets the number of days that a new password is valid for.
	 * 
	 * @param passwordExpirationInterval
	 *            the number of days that a new password is valid for.
	 */
	public void setPasswordExpirationInterval(int passwordExpirationInterval) {
		this.passwordExpirationInterval = passwordExpirationInterval;
	}

	/**
	 * Returns whether the password policy has been enabled or not.
	 * 
	 * @return true if the password policy has been enabled, otherwise returns
	 *         false if it has not been enabled.
	 */
	public boolean isEnforced() {
		return enforced;
	}

	/**
	 * Sets whether the password policy has been enabled or not.
	 * 
	 * @param enforced
	 *            if true enables the password policy, otherwise disables the
	 *            password policy.
	 */
	public void setEnforced(boolean enforced) {
		this.enforced = enforced;
	}

	/**
	 * Validates the specified password against this password policy. This
	 * password must comply with the password policy before the password will
	 * be accepted by the calling code.
	 * 
	 * @param pass
	 *            the password.
	 * @param locale
	 *            the locale used for the error messages.
	 * @throws PolicyException
	 *             if the password is invalid.
	 */
	public void validate(String pass, Locale locale) throws PolicyException {
		// When the policy is off, every password, including null, passes.
		if (enforced == false) {
			return;
		}

		// A null password is reported as EMPTY; an empty string instead falls through to the
		// length check, so with minimumLength 0 it passes all counts of zero.
		if (pass == null) {
			throw new PolicyException(PolicyException.PolicyErrorCode.EMPTY, getBundleString("error.password.empty", locale));
		}

		// Length is counted in UTF-16 chars, so a character outside the Basic Multilingual Plane
		// counts as 2.
		if (pass.length() < minimumLength) {
			throw new PolicyException(PolicyException.PolicyErrorCode.MIN_LENGTH, MessageFormat.format(getBundleString("error.password.length", locale), new Object[] {
				new Integer(minimumLength) }));
		}

		int digits = 0;
		int upperCase = 0;
		int lowerCase = 0;
		int specialCharacters = 0;
		char ch;

		// Each char falls into exactly one class; letters are counted only in ASCII ranges, so
		// accented or other non-ASCII letters are treated as special characters.
		for (int i = 0; i < pass.length(); i++) {
			ch = pass.charAt(i);
			
			if (ch >= 'A' && ch <= 'Z') {
				upperCase++;
			} else if (ch >= 'a' && ch <= 'z') {
				lowerCase++;
			} else if (ch >= '0' && ch <= '9') {
				digits++;			
			} else if (!StringUtilities.isEmpty(allowableSpecialCharacters)) {
				if (allowableSpecialCharacters.indexOf((int) ch) < 0) {
					throw new PolicyException(PolicyException.PolicyErrorCode.INV_SPEC_CHAR, MessageFormat.format(getBundleString("error.password.invalidchar", locale), new Object[] {
									new Character(ch), allowableSpecialCharacters }));
				} else {
					specialCharacters++;
				}
			} else {
				specialCharacters++;
			}
		}

		// Minimum counts are checked only after the whole password is scanned, and only the first
		// unmet rule is reported, in the order upper, lower, digits, special.
		if (upperCase < minimumUpperCaseLetters) {
			throw new PolicyException(PolicyException.PolicyErrorCode.MIN_UPPER, MessageFormat.format(getBundleString("error.password.minupper", locale), new Object[] {
				new Integer(minimumUpperCaseLetters) }));
		}

		if (lowerCase < minimumLowerCaseLetters) {
			throw new PolicyException(PolicyException.PolicyErrorCode.MIN_LOWER, MessageFormat.format(getBundleString("error.password.minlower", locale), new Object[] {
				new Integer(minimumLowerCaseLetters) }));
		}

		if (digits < minimumDigits) {
			throw new PolicyException(PolicyException.PolicyErrorCode.MIN_DIGITS, MessageFormat.format(getBundleString("error.password.mindigit", locale), new Object[] {
				new Integer(minimumDigits) }));
		}

		if (specialCharacters < minimumSpecialCharacters) {
			throw new PolicyException(PolicyException.PolicyErrorCode.MIN_SPEC_CHARS, MessageFormat.format(getBundleString("error.password.minchar", locale), new Object[] {
				new Integer(minimumSpecialCharacters) }));
		}
	}

	/**
	 * Validates the password against the password history. If the history
	 * threshold is set to zero then this validation is not performed. If the
	 * password matches any password in the given history then the password is
	 * rejected.
	 * 
	 * @param pass
	 *            the password.
	 * @param histories
	 *            the password history entries to check against.
	 * @throws PolicyException
	 *             thrown when the password was reused.
	 */
	public void validateAgainstPasswordHistory(String pass,
			List<UserPasswordHistoryVO> histories) throws PolicyException {
		// Only the threshold controls this check; historyEnforced is not consulted here. Callers
		// decide how many entries the history list holds.
		if (passwordHistoryThreshold == 0) {
			return;
		}

		// Validate that the specified password does not exist in the history.
		PasswordHash oldHash;
		String hashedPassword;
		PasswordHashAlgorithm hashAlgorithm;

		// Each entry is rehashed with its own stored algorithm, so entries made with different
		// algorithms can be compared against the same candidate password.
		for (UserPasswordHistoryVO nextHistory : histories) {
			hashAlgorithm = nextHistory.getPasswordHashAlgorithm();

			oldHash = PasswordHashFactory.getPasswordHash(hashAlgorithm,
					SystemInfo.getProviderName());

			if (oldHash.requiresSalt()) {
				// For salted hashes the stored hash value is handed to hash() together with the
				// password, so the result can be compared directly with that stored value.
				hashedPassword = oldHash.hash(pass, nextHistory
						.getHashedPassword());
			} else {
				hashedPassword = oldHash.hash(pass);
			}

			// Any single match rejects the password; an empty history list always passes.
			if (hashedPassword.equals(nextHistory.getHashedPassword())) {
				throw new PolicyException(
						PolicyException.PolicyErrorCode.NO_REUSE,
						"The requested password is in the password history.");
			}
		}
	}

	/**
	 * Validates that the current password for the user can be changed. The
	 * minimum password age limit is used to control this value. If the time
	 * since the password was set is less than <code>minimumPasswordAge</code>
	 * then the password cannot be modified.
	 * 
	 * @param passwordCreationTime
	 *            the time the current password was set.
	 * @throws PolicyException
	 *             if the password has not met the minimum age.
	 */
	public void validateMinimumAge(Timestamp passwordCreationTime)
			throws PolicyException {
		// Days are converted to milliseconds in long arithmetic to avoid int overflow; for example
		// 3 days gives 3 * 86400000 = 259200000 ms. An age of 0 never rejects.
		long minimumAgeMillis = minimumPasswordAge * 24L * 60L * 60L * 1000L;

		// Uses the current wall clock, so a creation time in the future gives a negative age and
		// is rejected while the minimum age is above 0.
		long timePasswordHasExisted = System.currentTimeMillis()
				- passwordCreationTime.getTime();

		if (timePasswordHasExisted < minimumAgeMillis) {
			throw new PolicyException(
					PolicyException.PolicyErrorCode.MIN_AGE,
					"The current password has not met the minimum required age");
		}
	}

	public String toString() {
		StringBuilder buf = new StringBuilder(256);		
		
		buf.append("Password Policy Enforced:" + this.enforced);
		buf.append("\n");
		buf.append("Minimum Length: " + this.minimumLength);
		buf.append("\n");
		buf.append("Minimum Upper Case Letters: " + this.minimumUpperCaseLetters);
		buf.append("\n");
		buf.append("Minimum Lower Case Letters: " + this.minimumLowerCaseLetters);
		buf.append("\n");
		buf.append("Minimum Digits: " + this.minimumDigits);
		buf.append("\n");
		buf.append("Minimum Special Characters: " + this.minimumSpecialCharacters);
		buf.append("\n");		
		buf.append("Allowable Special Characters: " + this.allowableSpecialCharacters);
		buf.append("\n");
		buf.append("Minimum Password Age:" + this.minimumPasswordAge + " hours");
		buf.append("\n");
		buf.append("Maximum Password Age: " + this.passwordExpirationInterval + " days");		
		buf.append("\n");
		buf.append("Password History Enforced: " + this.historyEnforced);
		buf.append("\n");
		buf.append("Password History Threshold: " + this.passwordHistoryThreshold + " passwords");

		return buf.toString();
	}

	/**
	 * Creates a copy of the password policy.
	 * 
	 * @return a copy of <code>this</code> instance password policy.
	 */
	public Object clone() {
		// Starts from a new instance with default values, then copies every field; a field added
		// later must be copied here too or the copy keeps its default.
		AdminUserPasswordPolicy copy = new AdminUserPasswordPolicy();

		copy.enforced = this.enforced;
		copy.minimumLength = this.minimumLength;
		copy.minimumUpperCaseLetters = this.minimumUpperCaseLetters;
		copy.minimumLowerCaseLetters = this.minimumLowerCaseLetters;
		copy.minimumDigits = this.minimumDigits;
		copy.minimumSpecialCharacters = this.minimumSpecialCharacters;
		copy.allowableSpecialCharacters = this.allowableSpecialCharacters;
		copy.passwordExpirationInterval = this.passwordExpirationInterval;
		copy.minimumPasswordAge = this.minimumPasswordAge;
		copy.historyEnforced = this.historyEnforced;
		copy.passwordHistoryThreshold = this.passwordHistoryThreshold;

		return copy;
	}
	
	/**
	 * Returns the String from the resource bundle for the given key argument.
	 * 
	 * @param key the key name.
	 * @param locale the locale of the resource bundle.
	 * @return the resource bundle string.
	 */
	private static String getBundleString(String key, Locale locale)
	{
		// The bundle is looked up on every call, by locale, under the admin settings name; a
		// missing key throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.settings.AdminUserPasswordPolicy", locale);
		return bundle.getString(key);
	}
}
