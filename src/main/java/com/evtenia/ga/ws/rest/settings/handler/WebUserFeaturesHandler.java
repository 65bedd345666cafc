/*
 * Answers GET /v1/webUserFeatures with the feature flags of the authenticated web user. It reads
 * the user and the cache-updated flag from the attributes that SettingsApplication.authenticate
 * built. When the session copy was not freshly loaded, it reloads the user's details and replaces
 * the session copy. It then copies the user's permissions into a WebUserFeaturesParameters object
 * and writes that object with writeResponse.
 */
package com.evtenia.ga.ws.rest.settings.handler;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.security.DefaultWebUserPrincipal;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.settings.SettingsApplication;
import com.evtenia.ga.ws.rest.settings.parameter.WebUserFeaturesParameters;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@RestPath("/v1/webUserFeatures")
@SupportedMethods(methods={HTTPMethod.GET})
public class WebUserFeaturesHandler extends AbstractHandler  
{
  public WebUserFeaturesHandler()
  {};
  
  @Override
  public void process(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
                      Map<String, String> pathParameters, Map<String, Object> attributes)
    throws AuthorizationException, Throwable
  {
    // Unboxing requires the attribute to be present; without it this line throws
    // NullPointerException, so authenticate must have filled the map first.
    boolean isWebUserCacheUpdated= (Boolean)attributes.get(SettingsApplication.ATTR_WEB_USER_CACHE_UPDATED);
    
    WebUserVO webUserVO= (WebUserVO)attributes.get("webUserVO");

    // FALSE means the session user came from an earlier request, so details are fetched again by
    // id under a SystemSession. A new principal carrying the id and name is attached before the
    // session copy is replaced. Because authenticate reports FALSE whenever the session holds a
    // user, every later request in the same session reloads again.
    if(!isWebUserCacheUpdated) 
    {
      webUserVO= WebUserAPI.getDetails(new SystemSession(), webUserVO.getId(),true,false,false,false);
      
      DefaultWebUserPrincipal principal= new DefaultWebUserPrincipal();
      principal.setId(webUserVO.getId());
      principal.setName(webUserVO.getName());
      
      webUserVO.setDefaultWebUserPrincipal(principal);
  
      HttpSession session= request.getSession();
      session.setAttribute("webUserVO",webUserVO);
    }
    
    WebUserFeaturesParameters parameters= new WebUserFeaturesParameters();
    
    parameters.setSecureFolders(webUserVO.isSecureFolderAllowed());
    parameters.setSendSecureMail(webUserVO.isSendMailAllowed());
    parameters.setGodrive(webUserVO.isGoDriveAllowed());
    parameters.setGodriveFullLicense(webUserVO.isGoDriveAccessFull());
    
    // These three flags are set to true for every user, whatever the user's permissions.
    parameters.setSecureMailInitalSupport(true);
    parameters.setSecureMailCcBccSupport(true);
    parameters.setSecureMailSmsSupport(true);
    
    writeResponse(response, parameters);
  }

  @Override
  public boolean isGenericAuthentication()
  {
    return true;
  }
}
