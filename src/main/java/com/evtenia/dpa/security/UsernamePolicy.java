/*
 * Holds user name rules: an enforcement flag, a length range and a string of prohibited
 * characters. validate always checks path safety first, even with enforcement off, then null,
 * minimum length, maximum length and characters in that order, throwing a PolicyException with a
 * matching code at the first failure. clone copies all four settings into a new instance.
 */
package com.evtenia.dpa.security;

import com.evtenia.commons.StringUtilities;

/**
 * Defines the settings needed to enforce a user name policy.
 */
public class UsernamePolicy
{
    private boolean enforceSettings=false;
    private int minimumLength=0;
    private int maximumLength=0;
    private String prohibitedSpecialCharacters = null;

    public UsernamePolicy()
    {
    	// The constructor overrides the field initializers, so a new policy enforces lengths 1–64
    	// and rejects characters unsafe in file names.
    	enforceSettings=true;
        minimumLength=1;
        maximumLength=64;
        prohibitedSpecialCharacters="/\\:*?\"<>|";
    }//UsernamePolicy

    public boolean isEnforceSettings()
    {
		return enforceSettings;
	}//isEnforceSettings

    public void setEnforceSettings(boolean enforceSettings)
    {
		this.enforceSettings=enforceSettings;
	}//setEnforceSettings

	public int getMinimumLength()
	{
		return minimumLength;
	}//getMinimumLength

	public void setMinimumLength(int minimumLength)
	{
		// Each setter checks only its own bound; with minimum 10 and maximum 5 every non-null name
		// fails one of the length checks.
		if(minimumLength<1) throw new IllegalArgumentException("minimumLength must be greater than 0");
		
		this.minimumLength=minimumLength;
	}//setMinimumLength

	public int getMaximumLength()
	{
		return maximumLength;
	}//getMaximumLength

	public void setMaximumLength(int maximumLength)
	{
		// 64 itself is accepted; zero or negative values are not checked here.
		if (maximumLength>64) throw new IllegalArgumentException("maximumLength must be less than 64");

		this.maximumLength=maximumLength;
	}//setMaximumLength

	public String getProhibitedSpecialCharacters()
	{
		return prohibitedSpecialCharacters;
	}//getProhibitedSpecialCharacters

	public void setProhibitedSpecialCharacters(String specialCharacters)
	{
		prohibitedSpecialCharacters=specialCharacters;
	}//setProhibitedSpecialCharacters
	
    public void validate(String username) throws PolicyException
    {
        // Path separators are rejected by default.
        validate(username,false);
    }//validate

    public void validate(String username,boolean acceptPathSeparator) throws PolicyException
    {
        // Runs before the enforcement flag is read, so disabling enforcement does not lift this
        // check.
        if (!WebUserValidationUtils.isValueAllowedInPath(username,acceptPathSeparator))
            throw new PolicyException(PolicyException.PolicyErrorCode.GENERAL,"User Name contains invalid characters for use as a file system path.");
	    if (!enforceSettings) return;
	    
	    if (username==null)
	        throw new PolicyException(PolicyException.PolicyErrorCode.EMPTY,"User Name cannot be null");
	    else if (username.length()<minimumLength)
	        throw new PolicyException(PolicyException.PolicyErrorCode.MIN_LENGTH,"User Name does not meet the minimum required length of "+minimumLength);
	    else if (username.length()>maximumLength)
	        throw new PolicyException(PolicyException.PolicyErrorCode.MAX_LENGTH,"User Name does not meet the maximum required length of "+maximumLength);
	    else
	    {
	        char the_char;
	        
	        // A null or empty prohibited list skips the character scan.
	        if (!StringUtilities.isEmpty(prohibitedSpecialCharacters))
	        {
		        // Reports only the first prohibited character: "a:b*" fails on ':'.
		        for(int x=0;x<username.length();x++)
		        {
		            the_char=username.charAt(x);
		            
		            if (prohibitedSpecialCharacters.indexOf(the_char)>=0)
	                    throw new PolicyException(PolicyException.PolicyErrorCode.INV_SPEC_CHAR,"Invalid special character ("+the_char+") in the User Name. Prohibited characters are "+prohibitedSpecialCharacters);
		        }//for
	        }//if
	    }//if
    }//validate
	
	public String toString()
	{
		StringBuilder sb=new StringBuilder(256);
		
		sb.append("Enforce Settings: "+ enforceSettings);
		sb.append("\n");
		sb.append("Minimum Length: "+minimumLength);
		sb.append("\n");
		sb.append("Maximum Length: "+maximumLength);
		sb.append("\n");
		sb.append("Prohibited Special Characters: "+prohibitedSpecialCharacters);
		return sb.toString();
	}//toString

	/**
	 * Builds through the constructor, then overwrites every field, so constructor defaults never
	 * leak into the copy.
	 */
	public Object clone()
	{
		UsernamePolicy cloned=new UsernamePolicy();
		
		cloned.enforceSettings=enforceSettings;
		cloned.minimumLength=minimumLength;
		cloned.maximumLength=maximumLength;
		cloned.prohibitedSpecialCharacters=prohibitedSpecialCharacters;
		return cloned;
	}//clone
}
