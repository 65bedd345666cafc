/*
 * Serves GET requests for the most recent secure mail packages within the caller's domains.
 * loadActivity checks authorization, parses the optional max_rows and asks SecureMailAPI for that
 * many recent packages. Each PackageVO becomes a SecureMailActivity row. This handler takes no
 * status parameter, and a NoDataFoundException from the lookup simply yields an empty list.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.PackageVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.securemail.SecureMailAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.wc.securemail.SecureMailMessages;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath(value="/v1/activity/securemail")
@SupportedMethods(methods=HTTPMethod.GET)
public class RecentSecureMailActivityHandler
extends GadgetAbstractHandler
{
  /**
   * The single action declared for this handler through getHandlerActions.
   */
  private static IAMAction[] authRoles =
  {
    IAMAction.SECUREMAIL_VIEW
  }; 
  
  @Override
  public void processMethod(
    HTTPMethod method,
    HttpServletRequest request, 
    HttpServletResponse response, 
    Map<String, String> restParams,
    Map<String, Object> properties)
    throws BasicAuthenticationRequiredException, 
    LoginException, AuthorizationException, DAOException, RestException
  {
    // The HTTP method is not inspected, since GET is the only method declared for this path.
    loadActivity(request, response, restParams, properties);
  }
  
  private void loadActivity(HttpServletRequest request, 
    HttpServletResponse response, Map<String, String> restParams,
    Map<String, Object> properties)
    throws LoginException, BasicAuthenticationRequiredException,
      AuthorizationException, DAOException, RestException
  {
    UserVO user = (UserVO)properties.get("user");
    validateAuthorization(user);

    String max_rows_str = restParams.get("max_rows");

    // Five rows by default, and only an absent parameter keeps the default. An empty or
    // non-numeric value such as "abc" makes parseInt throw, and the request ends with a 400.
    int max_rows = 5; 
    try {
      if(max_rows_str!=null)
        max_rows = Integer.parseInt(max_rows_str);
    }
    catch(Exception ex) {
        throw new RestException(400, RESTMessages.getString("invalid.maxrows.value"), 
          RestErrorStatus.INVALID_ARGUMENT.name());
    }
  
    // Starts empty so that a NoDataFoundException, which the catch ignores, results in an empty
    // response. Any other exception from the lookup is not caught here.
    List<PackageVO> packages = new ArrayList<>();
    try {
      packages = SecureMailAPI.getRecentPackages(max_rows, user.getDomains());
    }
    catch(NoDataFoundException ex) {}

    List<SecureMailActivity> activities = new ArrayList<>();
    for(PackageVO pckg : packages)
    {
      SecureMailActivity activity = new SecureMailActivity();
      // The modification time is formatted with the inherited getDateAsString helper. The status
      // label is looked up as an English message rather than sent raw.
      activity.setDate(getDateAsString(pckg.getModifiedOn()));
      activity.setStatus(SecureMailMessages.getEnglishString(
        pckg.getStatus().getLabel()));
      // Address fields use the abbreviated forms from PackageVO, and the package creator becomes
      // the user name.
      activity.setToAddress(pckg.getToAddressAbbr());
      activity.setUserName(pckg.getCreatedBy());
      activity.setCcAddress(pckg.getCcAddressAbbr());
      activity.setBccAddress(pckg.getBccAddressAbbr());
      activities.add(activity);
    }

    GadgetResponseHandler g_response = new GadgetResponseHandler();
    g_response.setData(activities);
    writeResponse(response, g_response);
  }

  /**
   * Returns authRoles as a fixed-size list view backed by the array.
   */
  @Override
  protected List<IAMAction> getHandlerActions() 
  {
    return Arrays.asList(authRoles);
  }

  
  /**
   * Row type for one package; userName starts as an empty string while the rest start null, though
   * the loop sets every field.
   */
  class SecureMailActivity
  {
    private String userName = "";
    private String date = null;
    private String toAddress = null;
    private String ccAddress = null;
    private String bccAddress = null;
    private String status = null;

    public String getUserName()
    {
      return userName;
    }
    
    public void setUserName(String uname)
    {
      userName = uname;
    }
    
    public String getDate()
    {
      return date;
    }
    
    public void setDate(String date_in)
    {
      date = date_in;
    }
    
    public String getToAddress()
    {
      return toAddress;
    }
    
    public void setToAddress(String toAddress_in)
    {
      toAddress = toAddress_in;
    }
    
    public String getStatus()
    {
      return status;
    }
    
    public void setStatus(String status_in)
    {
      status = status_in;
    }
    
    public String getCcAddress()
    {
      return ccAddress;
    }
    
    public void setCcAddress(String ccAddress_in)
    {
      ccAddress = ccAddress_in;
    }
    
    public String getBccAddress()
    {
      return bccAddress;
    }
    
    public void setBccAddress(String bccAddress_in)
    {
      bccAddress = bccAddress_in;
    }    
  }  
}
