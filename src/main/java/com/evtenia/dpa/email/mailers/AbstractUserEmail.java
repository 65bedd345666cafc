/*
 * Holds a user record for subclass e-mails; it adds no template variables of its own.
 */
package com.evtenia.dpa.email.mailers;

import com.evtenia.ga.data.db.user.UserVO;

public abstract class AbstractUserEmail extends AbstractEmail {
	protected UserVO user = null; 
	
 	public AbstractUserEmail (UserVO user){
 		super ();
 		
 		this.user = user;
 	}
 	
}
