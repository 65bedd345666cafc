/*
 * Serves a GET request that lists the users with the highest GoDrive disk usage in the caller's
 * domains, as a gadget response. processMethod hands every call to getData. getData checks the
 * caller's authorization, reads an optional row limit and asks GoDriveAPI for per-user usage
 * records. It turns each record into a TopUsersInfo that holds the user's names and a
 * locale-formatted size. The list is then wrapped in a GadgetResponseHandler and written out. The
 * action the caller must hold is supplied by getHandlerActions.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageVO;
import com.evtenia.ga.data.db.user.UserVO;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/activity/webusers/godrive/disk")
@SupportedMethods(methods = {HTTPMethod.GET})
public class GoDriveUsersByDiskUsageHandler
extends GadgetAbstractHandler
{
    // Actions this handler reports through getHandlerActions; the array holds only
    // WEBUSERDEVICES_VIEW.
    private static IAMAction []authRoles = new IAMAction[] {
        IAMAction.WEBUSERDEVICES_VIEW
    };
    
    public GoDriveUsersByDiskUsageHandler()
    {
        super();
    }
    
    @Override
    public void processMethod(HTTPMethod  method, HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes)
    throws BasicAuthenticationRequiredException, LoginException, AuthorizationException, DAOException, RestException
    {
        // Every method reaches getData without looking at the HTTP method; the route itself lists
        // only GET.
        getData(request, response, params, attributes);
    }
    
    private void getData(HttpServletRequest request, HttpServletResponse response, Map<String, String> params, Map<String, Object> attributes)
    throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException
    {
        // The authenticated user comes from the request attribute "user". validateAuthorization
        // runs before any parameter parsing, so a caller who is not authorized gets that error
        // even when max_rows is malformed.
        UserVO vo = (UserVO)attributes.get("user");
        validateAuthorization(vo);
        
        String maxRows = params.get("max_rows");
        
        // Default when max_rows is absent. For example, with no parameter five rows are requested,
        // and with max_rows=10 ten are requested.
        int rows = 5; 
        // Any parse failure, such as "abc" or "5.5", becomes a 400 with the PARSE_ERROR status
        // name. A value that parses is passed on as is, with no bounds applied here.
        try {
            if(maxRows!=null) {
                rows = Integer.parseInt(maxRows);
            }
        }catch(Exception e) {
            throw new RestException(HttpServletResponse.SC_BAD_REQUEST, RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.PARSE_ERROR.name());
        }
        
        // rows and the caller's domains go straight to GoDriveAPI. Each returned element must be a
        // GoDriveDiskUsageVO, because the loop below casts it.
        List diskUsage = GoDriveAPI.getDiskUsageByUser(rows, vo.getDomains());
        List infos = new ArrayList();
        GoDriveDiskUsageVO usageInfo;
        for(Iterator iter=diskUsage.iterator();iter.hasNext();) {
            usageInfo = (GoDriveDiskUsageVO) iter.next();
            TopUsersInfo info = new TopUsersInfo();
            // The raw usage value is turned into display text with the locale of the current
            // settings.
            info.setDiskUsage(FileSizeFormatter.format(DPASettings.getCurrentSettings().getLocale(),
                    usageInfo.getDiskUsage(), false, true));
            // Names come from the profile cache, looked up by the record's user id, and not from
            // the usage record itself.
            WebUserProfile profile = WebUserProfileCache.getInstance().getProfile(usageInfo.getUserId());
            info.setFirstName(profile.getFirstName());
            info.setLastName(profile.getLastName());
            info.setUserName(profile.getUserName());
            // The output keeps the order in which GoDriveAPI returned the records.
            infos.add(info);
        }
        
        GadgetResponseHandler gadgetHandler = new GadgetResponseHandler();
        gadgetHandler.setData(infos);
        writeResponse(response, gadgetHandler);
    }

    @Override
    protected List<IAMAction>
    getHandlerActions()
    {
        // Arrays.asList returns a fixed-size list view backed by the static array.
        return Arrays.asList(authRoles);
    }

    // One row of the response: three profile strings and the formatted disk usage. Each field
    // starts as null and stays null unless its setter is called.
    class TopUsersInfo {
        private String userName = null;
        private String firstName = null;
        private String lastName = null;
        private String diskUsage = null;
        
        public TopUsersInfo() {
            super();
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public String getDiskUsage() {
            return diskUsage;
        }

        public void setDiskUsage(String diskUsage) {
            this.diskUsage = diskUsage;
        }
        
    }
}
