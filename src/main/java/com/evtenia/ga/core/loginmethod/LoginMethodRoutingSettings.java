package com.evtenia.ga.core.loginmethod;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.commons.PatternType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 * This class contains the routing rules that map patterns to specific
 * login methods, ending with the default system rule.
 */
public class LoginMethodRoutingSettings {
	private boolean enabled = false;
	/**
	 * Records the enabled value before its first change; stays null until setEnabled is called.
	 */
	private transient Boolean originalEnabled = null;
	private List<LoginRoutingRule> routingRules = null;
	private transient boolean modified = false;
	
	/**
	 * Constructor creates the default rule.
	 */
	public LoginMethodRoutingSettings(){
		routingRules = new ArrayList<LoginRoutingRule>(1);
		
		LoginRoutingRule defaultRule = new LoginRoutingRule();
		defaultRule.setLoginMethod(-1);
		defaultRule.setSystemRule(true);
		routingRules.add(defaultRule);
	}
	
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		if(originalEnabled == null){
			originalEnabled = this.enabled;
		}
		this.enabled = enabled;
	}
	/**
	 * @return the routingRules
	 */
	public List<LoginRoutingRule> getRoutingRules() {
		return routingRules;
	}
	/**
	 * @param routingRules the routingRules to set
	 */
	public void setRoutingRules(List<LoginRoutingRule> routingRules) {
		this.routingRules = routingRules;
	}
	
	/**
	 * Adds a new rule with no values at a position just before the default 
	 * rule
	 */
	public void addRule(){
		LoginRoutingRule newRule = new LoginRoutingRule();
		newRule.setPatternType(PatternType.WILDCARD);
		
		// Inserts before the last element, e.g. with 3 rules the new one goes to index 2, just
		// ahead of the system rule.
		routingRules.add(routingRules.size() - 1, newRule);
		modified = true;
	}
	
	/**
	 * Deletes the given rule from the list of rules. The rule being deleted
	 * must exist in the internal list. 
	 * 
	 * @param rule
	 */
	public void deleteRule(LoginRoutingRule rule){
		routingRules.remove(rule);
		modified = true;
	}
	
	/**
	 * Changes the order of the given rule by moving it up one position. Returns
	 * without changes if the given rule is the top of the list or the list is
	 * empty.
	 * 
	 * @param rule
	 */
	public void moveRuleUp(LoginRoutingRule rule){
		int currentIndex = routingRules.indexOf(rule);
		
		// -1 (not found) and 0 (already first) both return unchanged.
		if(currentIndex <= 0){
			return;
		}
		
		routingRules.remove(currentIndex);
		routingRules.add(currentIndex - 1, rule);
		
		modified = true;
	}
	
	/**
	 * Changes the order of the given rule by moving it down one position. Returns
	 * without changes if the given rule is the last one before the default rule
	 * or the list is empty.
	 * 
	 * @param rule
	 */
	public void moveRuleDown(LoginRoutingRule rule){
		int currentIndex = routingRules.indexOf(rule);
		
		// Stops at size - 2 so a rule never moves below the last element. A missing rule (-1) is
		// not caught here, and remove(-1) would throw.
		if(currentIndex >= routingRules.size() - 2){
			return;
		}
		
		routingRules.remove(currentIndex);
		routingRules.add(currentIndex + 1, rule);
		
		modified = true;
	}
	
	/**
	 * Returns the number of rules
	 * @return
	 */
	public int getRuleCount(){
		return routingRules.size();
	}
	
	/**
	 * Returns true if any values have been changed including any rules
	 * @return
	 */
	public boolean isModified(){
		// The list-level flag is checked first; otherwise any modified rule counts.
		if(!modified){
			for(LoginRoutingRule tmpRule : routingRules){
				if(tmpRule.isModified()){
					return true;
				}
			}
		}
		return modified;
	}
	
	/**
	 * Checks for any potentially invalid settings and throws errors accordingly.
	 * @param locale the users locale for i18n purposes
	 * @param adminUser flag that tells if the current user is an admin or not so we can
	 * change the messaging for the proper role
	 * @throws ValidationException
	 */
	public void validate(Locale locale, boolean adminUser) throws ValidationException{
		List<Message> errorList = new ArrayList<Message>();
		String i18nErrorMsg;
		// Duplicates are compared case-insensitively through toLowerCase.
		Set<String> duplicateCheck = new HashSet<String>(routingRules.size());
		/* Counter to tell the user which rule is having problems */
		int ruleCounter = 1;
		/* Used in the error message to tell admin users that their user role is getting the error */
		String userRole = "text.web.pattern";
		if(adminUser) {
			userRole = "text.admin.pattern";
		}
		userRole = getBundleString(userRole, locale);
		
		
		for(LoginRoutingRule nextRule : routingRules){
			// The system rule has no pattern and is skipped, and it does not advance ruleCounter.
			if(nextRule.isSystemRule()){
				continue;
			}
			
			if(StringUtilities.isEmpty(nextRule.getPattern())){
				i18nErrorMsg = getBundleString("error.patternRequired", locale);
				// ruleCounter++ here plus continue skips the increment at the loop end, so each
				// rule still advances the counter once.
				errorList.add(new Message(MessageFormat.format(i18nErrorMsg, new Object[]{
						userRole, ruleCounter++
				})));
				continue;
			}else if(!duplicateCheck.add(nextRule.getPattern().toLowerCase())){
				i18nErrorMsg = getBundleString("error.duplicatePattern", locale);
				errorList.add(new Message(MessageFormat.format(i18nErrorMsg, new Object[]{
						userRole, nextRule.getPattern()
				})));
			}
			
			// If this is a Regular expression, make sure it is valid
			if(nextRule.getPatternType() == PatternType.REGEX){
				try {
					// Compiled only to test syntax; the result is discarded.
					Pattern.compile(nextRule.getPattern(), Pattern.CASE_INSENSITIVE);
				} catch (PatternSyntaxException e) {
					i18nErrorMsg = getBundleString("error.invalidPattern", locale);
					errorList.add(new Message(MessageFormat.format(i18nErrorMsg, new Object[]{
							userRole, ruleCounter, nextRule.getPattern()
					})));
				}
			}
			ruleCounter++;
		}		
		// Every error is collected first, so one exception reports all bad rules.
		if(!errorList.isEmpty()){
			throw new ValidationException(errorList);			
		}
	
	}
	
	/**
	 * @return the originalEnabled
	 */
	public Boolean getOriginalEnabled() {
		return originalEnabled;
	}
	
	protected static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.settings.LoginSettings", locale).getString(key);
	} 
}
