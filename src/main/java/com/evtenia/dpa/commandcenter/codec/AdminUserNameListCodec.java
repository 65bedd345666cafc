/*
 * Holds a list of UserVO objects and represents each one through a name-only AdminUserNameCodec
 * child. Group, role and template codecs install this list directly on their VOs.
 */
package com.evtenia.dpa.commandcenter.codec;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.ga.data.db.user.UserVO;

import java.util.ArrayList;
import java.util.List;

public class AdminUserNameListCodec extends AbstractXMLBean 
{
	private static final String TAG_NAME = "users";
	private List<UserVO> users = null;
	
	public AdminUserNameListCodec() 
	{
		users = new ArrayList<>();
	}
	
	public AdminUserNameListCodec(List<UserVO> users) 
	{
		// Kept by reference; a null list throws NullPointerException in the loop.
		this.users = users;
		
		for(UserVO user : users)
		{
			AdminUserNameCodec codec = new AdminUserNameCodec(user);
			children.add(codec);
		}
	}
	
	public AdminUserNameCodec createUserElement() 
	{
		AdminUserNameCodec userCodec = new AdminUserNameCodec();
		// The new UserVO is shared with the list. Names set on the returned codec update the list
		// entry, but the codec is not added to children.
		users.add(userCodec.getWrappedObject());
		return userCodec;
	}
	
	public List<UserVO> getWrappedObject()
	{
		return users;
	}
	
	public String getTagName() 
	{
		return TAG_NAME;
	}
}
