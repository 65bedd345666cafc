/*
 * Exposes only a UserVO's name. It wraps either a new empty UserVO or a caller's instance, so
 * setNameElement writes straight into that object.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.UserVO;

public class AdminUserNameCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "user";
	private UserVO user = null;
	
	public AdminUserNameCodec() 
	{
		user = new UserVO();
	}
	
	public AdminUserNameCodec(UserVO user) 
	{
		this.user = user;
	}
	
	public String getNameElement() 
	{
		return user.getName();
	}
	
	public void setNameElement(String name) 
	{
		user.setName(name);
	}
	
	public UserVO getWrappedObject()
	{
		return user;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
