package com.evtenia.ga.core.loginmethod;

import com.evtenia.commons.PatternType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;

/**
 * A routing rule pairs a pattern with a login method id; the transient modified flag records
 * whether any tracked setter changed a value since construction.
 */
public class LoginRoutingRule 
{
	private PatternType patternType = null;
	private String pattern = null;
	private int loginMethod = 0;
	private boolean systemRule = false;
	private transient boolean modified = false;
		
	public LoginRoutingRule()
	{
	}

	/**
	 * @return the patternType
	 */
	public PatternType getPatternType() 
	{
		return this.patternType;
	}

	/**
	 * @param patternType the patternType to set
	 */
	public void setPatternType(PatternType patternType) 
	{
		if(this.patternType != patternType)
			this.modified = true;
		
		this.patternType = patternType;
	}

	/**
	 * @return the pattern
	 */
	public String getPattern() 
	{
		return this.pattern;
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(String pattern) 
	{
		// Pattern changes are compared case-insensitively, so "ABC" replacing "abc" does not mark
		// the rule modified; setting null over a non-null pattern does.
		if(this.pattern == null && pattern != null)
			this.modified = true;
		else if(this.pattern != null && !this.pattern.equalsIgnoreCase(pattern))
			this.modified = true;

		this.pattern = pattern;
	}

	public boolean isSystemRule() 
	{
		return this.systemRule;
	}

	public void setSystemRule(boolean sysRule) 
	{
		this.systemRule = sysRule;
	}
	
	/**
	 * @return the loginMethod
	 */
	public int getLoginMethod() 
	{
		return this.loginMethod;
	}

	/**
	 * @param loginMethod the loginMethod to set
	 */
	public void setLoginMethod(int loginMethod) 
	{
		// Unlike the other setters, this one never sets the modified flag.
		this.loginMethod = loginMethod;
	}

	/**
	 * @param loginMethodVO sets the login method
	 */
	
	public void setLoginMethodVO(LoginMethodVO loginMethodVO)
	{
		// A null VO always marks the rule modified but leaves the method id unchanged.
		if(loginMethodVO == null || this.loginMethod != loginMethodVO.getMethodId())
			this.modified = true;
		
		if(loginMethodVO != null)
			this.loginMethod = loginMethodVO.getMethodId();
	}
	
	/**
	 * @return a LoginMethodVO with a limited
	 * population of attributes
	 */
	
	public LoginMethodVO getLoginMethodVO()
	{
		// Only the method id is populated; other attributes of the returned VO are left at their
		// defaults.
		LoginMethodVO vo = new LoginMethodVO();
		vo.setMethodId(this.loginMethod);
		return vo;
	}
	
	/**
	 * @return if this rule is user defined
	 */
	
	public boolean isUserDefined()
	{
		// A method id of -1 marks the rule as user defined.
		return (this.loginMethod == -1);
	}
	
	/**
	 * @return whether this Object has been modified through its setters
	 */
	
	public boolean isModified()
	{
		return this.modified;
	}
}
