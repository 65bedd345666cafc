/*
 * Registers the settings REST handler and authenticates each of its requests by bearer access
 * token, keeping the resolved web user in the HTTP session between calls. authenticate builds the
 * attribute map that WebUserFeaturesHandler later reads: the web user plus a Boolean telling
 * whether that user was loaded fresh in this call. The device record found for the same token then
 * decides whether the request may go on. Windows Outlook plugin devices also get their
 * last-connected time updated.
 */
package com.evtenia.ga.ws.rest.settings;

import com.ibm.icu.text.MessageFormat;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.InvalidDeviceStatusException;
import com.evtenia.ga.core.auth.AuthenticationAPI;
import com.evtenia.ga.core.auth.DeviceAuthCache;
import com.evtenia.ga.core.auth.ExpiredAccessTokenException;
import com.evtenia.ga.core.auth.InvalidTokenException;
import com.evtenia.ga.core.auth.ReverifyCredentialsException;
import com.evtenia.ga.core.godrive.device.DeviceAPI;
import com.evtenia.ga.core.godrive.device.DeviceClientStatus;
import com.evtenia.ga.core.godrive.device.DeviceClientType;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.BearerAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.DeviceDeactivatedException;
import com.evtenia.ga.ws.rest.RestApplication;
import com.evtenia.ga.ws.rest.settings.handler.WebUserFeaturesHandler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsApplication implements RestApplication
{
  private static final Logger LOGGER = LoggerFactory.getLogger(SettingsApplication.class);

  /**
   * Attribute key whose Boolean value is TRUE when authenticate loaded the web user during this
   * call, and FALSE when it reused the copy already held in the session.
   */
  public static final String ATTR_WEB_USER_CACHE_UPDATED= "webUserCacheUpdated";

  private Set<Class<?>> classes= null;
  private Set<Object> singletons= null;

  public SettingsApplication()
  {
    classes= new HashSet<Class<?>>();
    singletons= new HashSet<Object>();

    // The only handler class; getSingletons returns an empty set.
    classes.add(WebUserFeaturesHandler.class);
  }

  @Override
  public Set<Class<?>> getClasses()
  {
    return classes;
  }

  @Override
  public Set<Object> getSingletons()
  {
    return singletons;
  }

  @Override
  public Map<String, Object> authenticate(HttpServletRequest request)
    throws LoginException, BasicAuthenticationRequiredException,
      BearerAuthenticationRequiredException, DAOException,
        ExpiredAccessTokenException, InvalidTokenException, 
          ReverifyCredentialsException, InvalidDeviceStatusException
  {
    String authHeader = request.getHeader("Authorization");
    
    // The prefix test ignores case, so "BEARER abc" and "bearer abc" both pass, while a missing
    // header or another scheme fails before any session is touched.
    if(authHeader==null || !authHeader.toUpperCase().startsWith("bearer".toUpperCase()))
      throw new BearerAuthenticationRequiredException("Missing Bearer Authorization Header");
    
    // Stays empty when the header is exactly "bearer": substring(7) on a six-character string
    // throws and the catch leaves the token blank. Otherwise the first seven characters are
    // dropped whatever their case, so "BEARER abc" yields "abc".
    String accessToken = "";
    
    try
    {
      accessToken= authHeader.substring("Bearer ".length());
    }
    catch(IndexOutOfBoundsException e)
    {
    
    }

    Map attributes= new HashMap();

    // getSession() creates a session when none exists, which is where the web user is kept for
    // later requests.
    HttpSession session= request.getSession();
    
    WebUserVO webUserVO= (WebUserVO)session.getAttribute("webUserVO");
    
    // With a cached user, the token is checked against that user's id and the cached object is
    // kept, so the flag is FALSE. Without one, the call returns the user, who is stored in the
    // session and flagged TRUE.
    if(webUserVO!=null)
    {
      AuthenticationAPI.authenticateAccessToken(accessToken,false,webUserVO.getId());
      attributes.put(SettingsApplication.ATTR_WEB_USER_CACHE_UPDATED, Boolean.FALSE);
    }
    else
    {
      webUserVO= AuthenticationAPI.authenticateAccessToken(accessToken,true);
      session.setAttribute("webUserVO", webUserVO);
      attributes.put(SettingsApplication.ATTR_WEB_USER_CACHE_UPDATED, Boolean.TRUE);
    }
    
    attributes.put("webUserVO",webUserVO);

    DeviceAuthCache.CacheData data= DeviceAuthCache.getInstance().lookupByAccessToken(accessToken);
    
    // Only ACTIVATED, APPROVALREQUIRED and PINREQUIRED let the request through; any other status
    // is logged and rejected.
    if(DeviceClientStatus.ACTIVATED != data.getDeviceStatus() &&
        DeviceClientStatus.APPROVALREQUIRED != data.getDeviceStatus() &&
          DeviceClientStatus.PINREQUIRED != data.getDeviceStatus()) 
    {
          String msg= MessageFormat.format(RESTMessages.getString("error.invalidDeviceStatus"),
              new Object[]{data.getAuth().getDeviceId(),data.getDeviceStatus()});
          
          LOGGER.error(msg);

          // DEACTIVATED, PENDINGDEACTIVATION and APPROVALDENIED raise DeviceDeactivatedException,
          // and every other rejected status raises InvalidDeviceStatusException.
          if(DeviceClientStatus.DEACTIVATED == data.getDeviceStatus() 
                || DeviceClientStatus.PENDINGDEACTIVATION == data.getDeviceStatus() 
                || DeviceClientStatus.APPROVALDENIED == data.getDeviceStatus())
          {
            throw new DeviceDeactivatedException(msg);
          }
          
          throw new InvalidDeviceStatusException(msg);
    }
    
    // Only Windows Outlook plugin clients get this update, and a failure is logged and swallowed,
    // so authentication still succeeds.
    if(data.getClientType()==DeviceClientType.OutlookPluginWindows)
    {
      try
      {
        DeviceAPI.updateLastConnected(data.getAuth().getDeviceId());
      }
      catch(Exception e)
      {
        LOGGER.error("Failed to update device last connected on: " + e.getMessage(), e);
      }
    }

    return attributes;
  }
}
