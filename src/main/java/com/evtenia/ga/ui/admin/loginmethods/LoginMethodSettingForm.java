package com.evtenia.ga.ui.admin.loginmethods;

import com.evtenia.dpa.BasicValidationException;
import com.evtenia.ga.data.db.loginmethod.LoginMethodSettingVO;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * This class is the base Form Bean object to support an Input form for the
 * LoginModule Settings portion. The actual implementation of this class depends
 * on the LoginModuleType.
 * 
 * If you intend to implement a new type of LoginModule.
 * 
 * 1) Ensure you implement a new Input Section in the view.
 * 
 * 2) Implement a new LoginSettingForm. This class is usually named
 * "[name]LoginMethodForm". An existing LoginSettingForm implementation can be
 * used as a reference point.
 * 
 */
public abstract class LoginMethodSettingForm implements Serializable {

	/**
	 * Subclasses map the generic setting list to input fields and back; this base class holds no
	 * state.
	 */
	private static final long serialVersionUID = -8324134616365318668L;

	public LoginMethodSettingForm() {
	}

	/**
	 * 
	 * This method takes in the list of login method settings. Each individual
	 * form object then maps the setting objects items to HTML input items.
	 * 
	 * @param loginMethodSetting the settings of the login method
	 */
	public abstract void setLoginMethodSetting(List<LoginMethodSettingVO> loginMethodSetting);

	/**
	 * 
	 * This method returns the optionally edited LoginMethodSettings data set by the user through the web UI.
	 * 
	 * @return A list representing those loginmethod settings as identified through the UI.
	 */
	public abstract List<LoginMethodSettingVO> getLoginMethodSetting() ;
	
	/**
	 * 
	 * Method that validation should occur in, by the implementing class.
	 * 
	 */
	protected void validateSettings () throws BasicValidationException {
		
	}
	
}
