package com.evtenia.ga.ui.core.links;

import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.data.db.godrive.GoDriveRoleVO;
import com.evtenia.ga.data.db.links.LinkVO;
import com.evtenia.ga.ui.core.wrapper.UIWrapperVO;
import com.evtenia.gofast.common.StringUtilities;

import java.sql.Timestamp;

/**
 * This class is the UI object which hold the link information
 * to the web application
 *
 */
public class LinkUI extends UIWrapperVO {

  private static final long serialVersionUID = 4954197654315588278L;

  public static final String LINK_URI_PREFIX = "/link/";
  
  private LinkVO linkVO = null;
  private int currentUserId = 0;
  private String url = null;

  /**
   * Constructor for the LinkUI object
   *
   * @param linkVO  
   * @param currentUserId  
   * @param url  
   * @param locale  
   */
  public LinkUI(LinkVO linkVO, int currentUserId, String url, String locale) {

    super(locale);

    this.linkVO = linkVO;
    this.currentUserId = currentUserId;
    
    this.url = url + LINK_URI_PREFIX + linkVO.getUuid() ;

  }

  // Public Methods
  
  public String getUrl() {
  	return url;
  }
  
  public String getUuid() {
  	return linkVO.getUuid();
  }
  
  /**
   * Get password;
   *
   * @return
   */
  public String getPassword() {
    return this.linkVO.getExpandedSettings().getPassword();
  }

  /**
   * Set password.
   *
   * @param password
   */
  public void setPassword(String password) {

    this.linkVO.getExpandedSettings().setPassword(password);

  }

  /**
   * Get assigned role object.
   *
   * @return
   */
  public GoDriveRoleVO getAssignedRole() {
    return this.linkVO.getExpandedSettings().getAssignedRole();
  }

  /**
   * Get assigned role name.
   *
   * @return
   */
  public String getAssignedRoleName() {
    // Unlike getAssignedRole, this needs an assigned role to be set, since it calls getName on the
    // result directly.
    return this.linkVO.getExpandedSettings().getAssignedRole().getName();
  }

  /**
   * Set assigned role.
   *
   * @param role
   */
  public void setAssignedRole(GoDriveRoleVO role) {
    this.linkVO.getExpandedSettings().setAssignedRole(role);
  }

  /**
   * @return expire after date.
   */
  public String getExpirationDate() {

    String c = "";

    // With no expiry set, the date is an empty string rather than null, so pages can print it
    // directly.
    if (this.linkVO.getExpandedSettings().getExpireAfter() != null)
      c = formatTimestamp(new Timestamp(this.linkVO.getExpandedSettings().
          getExpireAfter().getMillis()));

    return c;

  }

  /**
   * Build shared by label.
   *
   * @return
   */
  public String getCreatedBy() {

    // Starts as the localized unknown name; that only stays if the creator's profile is not found
    // in the cache.
    String createBy = this.getBundleString("unknown.name");

    // An empty creator gives an empty label, which takes priority over the current-user check.
    if (StringUtilities.isEmpty(this.linkVO.getCreatedBy()))
      createBy = "";

    else if (this.linkVO.getCreatedById() == this.currentUserId)
      createBy = this.getBundleString("sharedby.you");

    else {
      WebUserProfile profile = WebUserProfileCache.getInstance().
        getProfile(this.linkVO.getCreatedBy());

      if (profile != null)
        createBy = profile.getDisplayName();
    }

    return createBy;

  }

  public String getSimpleCreatedBy() {
  	return this.linkVO.getCreatedBy();
  }
  
  /**
   * @return created on date .
   */
  public String getCreatedOn() {

    String createdOn = "";

    if (this.linkVO.getCreatedOn() != null)
      createdOn = formatTimestamp(linkVO.getCreatedOn());

    return createdOn;
  }

  /**
   * @return the linkVO
   */
  public LinkVO getLinkVO() {
    return linkVO;
  }

  /**
   * Indicate if the link is expired or not.
   *
   * @return
   */
  public boolean isExpired() {

    boolean expired = false;

    // A link with no expiry never counts as expired.
    if (this.linkVO.getExpandedSettings().getExpireAfter() != null)
      expired = this.linkVO.getExpandedSettings().getExpireAfter().
      isBeforeNow();

    return expired;
  }

  /**
   * Return the link URL
   *
   * @param link
   * @return
   */
  public static String getSiteURL(LinkVO link) {
  	
  	// Looks up the creator's profile by id, so it needs the profile to be in the cache; a missing
  	// profile fails on getDomainId.
  	WebUserProfile profile =  WebUserProfileCache.getInstance().
        getProfile(link.getCreatedById());
  	
  	// Same path form as LINK_URI_PREFIX, but rooted at the creator's domain site URL rather than a
  	// base URL given by the caller.
  	return DomainAPI.getDomain(profile.getDomainId()).getSiteUrl() + "/link/" + link.getUuid();
  }    
}
