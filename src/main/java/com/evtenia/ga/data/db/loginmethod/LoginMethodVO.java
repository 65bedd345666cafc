/*
 * Holds one login method's data as a serializable value object: its id, name, type, audit stamps,
 * sync schedule, a list of setting objects and optional SAML creation filter settings. Plain
 * getters and setters expose each field, and the formatted getters render timestamps through the
 * shared DPAPreferences.DATE_TIME_FORMAT. clone builds a new object field by field, with a fresh
 * list of cloned settings and a cloned filter object. Equality and hash code depend only on
 * methodId, while natural ordering uses name.
 */
package com.evtenia.ga.data.db.loginmethod;

import com.evtenia.dpa.DPAPreferences;
import com.evtenia.ga.core.saml.SAMLCreationFilterSettings;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginMethodVO implements Serializable,Cloneable,Comparable<LoginMethodVO> {

    private static final long serialVersionUID = 4296530754606940863L;

    public static final int ANONYMOUS_LOGIN_METHOD=100;
    public static final int GOANYWHERE_LOGIN_METHOD=101;
    public static final int HS1_LOGIN_METHOD=102;

    /**
     * Starts at 0 and is the only field that equals and hashCode look at.
     */
    private int methodId=0;
    private String name=null;
    private String description=null;
    private LoginMethodType type=null;
    private boolean editable=false;
    private String createdBy=null;
    private Timestamp createdOn=null;
    private String modifiedBy=null;
    private Timestamp modifiedOn=null;
    private boolean visible=false;
    private Timestamp lastSyncOn=null;
    private Timestamp nextSyncOn=null;
    private List<LoginMethodSettingVO> loginMethodSetting=null;
    private boolean isSyncEnabled=false;
    private LoginMethodUserType userType=null;


    private SAMLCreationFilterSettings samlCreationFilterSettings=null;


    /**
     * The defaults set here are visible true and user type BOTH. clone starts from this
     * constructor, so any field it does not copy keeps these values.
     */
    public LoginMethodVO(){
        super();
        this.visible=true;
        this.userType=LoginMethodUserType.BOTH;
    }

    public int getMethodId() {
        return methodId;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public LoginMethodType getType() {
        return type;
    }

    public void setType(LoginMethodType type) {
        this.type = type;
    }

    public LoginMethodUserType getUserType() {
        return userType;
    }

    public void setUserType(LoginMethodUserType userType) {
        this.userType = userType;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Timestamp getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Timestamp createdOn) {
        this.createdOn = createdOn;
    }

    public String getFormattedCreatedOn() {
        return DPAPreferences.DATE_TIME_FORMAT.format(createdOn);
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Timestamp getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Timestamp modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getFormattedModifiedOn() {
        return DPAPreferences.DATE_TIME_FORMAT.format(modifiedOn);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Timestamp getLastSyncOn() {
        return lastSyncOn;
    }

    public void setLastSyncOn(Timestamp lastSyncOn) {
        this.lastSyncOn = lastSyncOn;
    }

    public String getFormattedLastSyncOn() {
        // A null sync time gives an empty string and never reaches the formatter;
        // getFormattedNextSyncOn does the same.
        if (lastSyncOn == null)
            return "";
        return DPAPreferences.DATE_TIME_FORMAT.format(lastSyncOn);
    }

    public Timestamp getNextSyncOn() {
        return nextSyncOn;
    }

    public void setNextSyncOn(Timestamp nextSyncOn) {
        this.nextSyncOn = nextSyncOn;
    }

    public String getFormattedNextSyncOn() {
        if (nextSyncOn == null)
            return "";
        return DPAPreferences.DATE_TIME_FORMAT.format(nextSyncOn);
    }

    public boolean isSyncEnabled() {
        return isSyncEnabled;
    }

    /**
     * Writes the isSyncEnabled field read by isSyncEnabled().
     */
    public void setSyncEnabled(boolean syncEnabled) {
        this.isSyncEnabled = syncEnabled;
    }

	public List<LoginMethodSettingVO> getLoginMethodSetting() {
		return loginMethodSetting;
	}

	public void setLoginMethodSetting(List<LoginMethodSettingVO> loginMethodSetting) {
		this.loginMethodSetting = loginMethodSetting;
	}

	@Override
	public Object clone(){
		// Every scalar and enum field is copied by reference onto a freshly constructed object.
		// Timestamps are therefore shared between the original and the copy.
		LoginMethodVO obj=new LoginMethodVO();
		obj.setMethodId(methodId);
		obj.setName(name);
		obj.setDescription(description);
		obj.setType(type);
		obj.setEditable(editable);
		obj.setCreatedBy(createdBy);
		obj.setCreatedOn(createdOn);
		obj.setModifiedBy(modifiedBy);
		obj.setModifiedOn(modifiedOn);
		obj.setVisible(visible);
		obj.setLastSyncOn(lastSyncOn);
		obj.setNextSyncOn(nextSyncOn);
		obj.setSyncEnabled(isSyncEnabled);
		obj.setUserType(userType);
		// A non-null list becomes a new ArrayList sized to the original, holding each element's
		// own clone() result in the same order. A null list stays null in the copy.
		if ( this.loginMethodSetting != null){
            List<LoginMethodSettingVO> lms=new ArrayList<LoginMethodSettingVO>(this.loginMethodSetting.size());
            for (LoginMethodSettingVO vo:this.loginMethodSetting) {
                LoginMethodSettingVO lm=(LoginMethodSettingVO)vo.clone();
                lms.add(lm);
            }
            obj.setLoginMethodSetting(lms);
        }else
			obj.setLoginMethodSetting(loginMethodSetting);

		// The filter settings are cloned only when present. Otherwise the copy keeps the
		// constructor's null.
		if(this.samlCreationFilterSettings != null)
            obj.setSamlCreationFilterSettings(this.samlCreationFilterSettings.clone());
		return obj;
	}

	@Override
	public int compareTo(LoginMethodVO o) {
		// Orders by name with String.compareTo, which is case-sensitive. A null name on either
		// side raises NullPointerException.
		return this.name.compareTo(o.name);
	}

	@Override
	public boolean equals(Object o) {
        // A null argument or a non-LoginMethodVO gives false. Any other LoginMethodVO with the
        // same methodId is equal, whatever its other fields.
        if (!(o instanceof LoginMethodVO))
			return false;

        return (((LoginMethodVO)o).getMethodId()==this.methodId);

	}

	@Override
	public int hashCode() {
		// Objects.hashCode boxes the int, and Integer's hash is the value itself, so methodId 101
		// hashes to 101. This keeps the hash consistent with equals.
		return Objects.hashCode(this.methodId);
	}

    public SAMLCreationFilterSettings getSamlCreationFilterSettings() {
        return samlCreationFilterSettings;
    }

    public void setSamlCreationFilterSettings(SAMLCreationFilterSettings samlCreationFilterSettings) {
        this.samlCreationFilterSettings = samlCreationFilterSettings;
    }
}
