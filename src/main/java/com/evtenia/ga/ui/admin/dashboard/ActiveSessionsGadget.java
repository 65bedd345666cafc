/*
 * Dashboard gadget that lists the current active sessions for a chosen set of services. The chosen
 * services are kept as a single bit mask in the settings VO. The edit form reads and writes that
 * mask as a list of code strings through getServicePermissions and setServicePermissions, using
 * ServicePermission decode and encode. loadSessions turns the mask into a code list for
 * SessionUtilities.getActiveSessions, and getGoToLinkUrl turns it into the c= query parameter of
 * the full sessions page. Both loadGadgetView and refresh reload the sessions.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.dashboard.ActiveSessionsSettingsVO;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSessionsGadget extends GadgetUI {
    private static Logger LOGGER = LoggerFactory.getLogger(ActiveSessionsGadget.class);

    private static final String PREVIEW_IMAGE_NAME = "activesessions.png";

    /**
     * Holds the service bit mask. setSettingsMap loads values into this existing instance, while
     * setSettings replaces the instance.
     */
    private ActiveSessionsSettingsVO settings = new ActiveSessionsSettingsVO();

    /**
     * Null until the first load. Afterwards it holds the result of the latest getActiveSessions
     * call, or an empty list if that call failed.
     */
    private List<ActiveSession> sessions = null;

    public ActiveSessionsGadget() {
    }

    public ActiveSessionsGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
        super(manageDashboard, dashboardUI);
    }

    public String getGadgetCode() {
        return GadgetType.ACTIVE_SESSIONS.getCode();
    }

    public void setSettingsMap(Map<String, String> settings) {
        this.settings.loadSettings(settings);
    }

    public void loadGadgetView() {
        loadSessions();
    }

    public boolean isAuthorized() {
        return AdminClientUIUtilities.doesUserHaveAction(IAMAction.ACTIVESESSIONS_VIEW);
    }

    @Override
    public String getTitle() {
        return getBundleString("gadget.title");
    }

    public String getPreviewImage() {
        return PREVIEW_IMAGE_NAME;
    }

    @Override
    public boolean isEditEnabled() {
        return true;
    }

    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public boolean isGoToLinkEnabled() {
        return true;
    }

    @Override
    public String getGoToLinkUrl() {
        // service codes: 1 HTTPS, 2 FTP, 4 FTPS, 8 SFTP, 16 AS2, 32 GoFast, 64 Agent, 128 Admin, 256 AS4, 512 PeSIT
        String url = "/admin/ActiveSessions.xhtml?c=";
        // comma records whether a code has already been written, so every code after the first is
        // preceded by a separator. If no bit is set, the URL ends with an empty c= value.
        boolean comma = false;
        int permissions = this.settings.getServices();
        // Bits are tested in a fixed order: HTTPS, AS2, AS4, FTP, FTPS, SFTP, GoFast, PeSIT,
        // Agent, Admin. That order decides the order of codes in the URL. For example, a mask with
        // only the HTTPS and AS2 bits yields ?c= followed by the HTTPS code, a comma and the AS2
        // code.
        if ((permissions & ServicePermission.GHTTPS) > 0) {
            comma = true;
            url += String.valueOf(ServicePermission.GHTTPS);
        }
        if ((permissions & ServicePermission.AS2) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.AS2);
        }
        if ((permissions & ServicePermission.AS4) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.AS4);
        }
        if ((permissions & ServicePermission.GFTP) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.GFTP);
        }
        if ((permissions & ServicePermission.GFTPS) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.GFTPS);
        }
        if ((permissions & ServicePermission.GSFTP) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.GSFTP);
        }
        if ((permissions & ServicePermission.GOFAST) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.GOFAST);
        }
        if ((permissions & ServicePermission.PESIT) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.PESIT);
        }
        if ((permissions & ServicePermission.AGENT) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.AGENT);
        }
        // Admin is tested last, so nothing reads comma afterwards and this branch does not set it.
        if ((permissions & ServicePermission.ADMIN) > 0) {
            if (comma) {
                url += ",";
            }
            url += String.valueOf(ServicePermission.ADMIN);
        }

        return url;
    }

    public Map<String, String> getSettingsMap() {
        return settings.getSettingMap();
    }

    public void refresh() {
        loadSessions();
    }

    @Override
    public boolean validateSettings() {
        return true;
    }

    public ActiveSessionsSettingsVO getSettings() {
        return settings;
    }

    public void setSettings(ActiveSessionsSettingsVO settings) {
        this.settings = settings;
    }

    public List<ActiveSession> getSessions() {
        return sessions;
    }

    public void setSessions(List<ActiveSession> sessions) {
        this.sessions = sessions;
    }

    private void loadSessions() {

        // Reset before the fetch so that an exception leaves an empty list for the view instead of
        // stale sessions.
        sessions = new ArrayList<ActiveSession>();

        List<String> services = mapToList();
        try {
            sessions = SessionUtilities.getActiveSessions(services, null);
        } catch (Exception e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Converts the settings mask into decimal code strings for the session query. It tests the
     * same bits in the same order as getGoToLinkUrl. Only bits that are set contribute, so a mask
     * of zero gives an empty list. The capacity of 10 matches the number of checks.
     */
    private List<String> mapToList() {
        List<String> list = new ArrayList<String>(10);
        int permissions = this.settings.getServices();
        if ((permissions & ServicePermission.GHTTPS) > 0) {
            list.add(String.valueOf(ServicePermission.GHTTPS));
        }
        if ((permissions & ServicePermission.AS2) > 0) {
            list.add(String.valueOf(ServicePermission.AS2));
        }
        if ((permissions & ServicePermission.AS4) > 0) {
            list.add(String.valueOf(ServicePermission.AS4));
        }
        if ((permissions & ServicePermission.GFTP) > 0) {
            list.add(String.valueOf(ServicePermission.GFTP));
        }
        if ((permissions & ServicePermission.GFTPS) > 0) {
            list.add(String.valueOf(ServicePermission.GFTPS));
        }
        if ((permissions & ServicePermission.GSFTP) > 0) {
            list.add(String.valueOf(ServicePermission.GSFTP));
        }
        if ((permissions & ServicePermission.GOFAST) > 0) {
            list.add(String.valueOf(ServicePermission.GOFAST));
        }
        if ((permissions & ServicePermission.PESIT) > 0) {
            list.add(String.valueOf(ServicePermission.PESIT));
        }
        if ((permissions & ServicePermission.AGENT) > 0) {
            list.add(String.valueOf(ServicePermission.AGENT));
        }
        if ((permissions & ServicePermission.ADMIN) > 0) {
            list.add(String.valueOf(ServicePermission.ADMIN));
        }
        return list;
    }

    /**
     * Supplies every selectable service, labelled in the current language, for the edit form's
     * choices.
     */
    public List<SelectItem> getAvailableServicePermissions() {
        return ServicePermission.getAllPermissions(AdminClientUIUtilities.getCurrentLanguage());
    }

    public List<String> getServicePermissions() {
        return ServicePermission.decode(settings.getServices());
    }


    /**
     * Encodes the selected code strings back into the mask in the settings. The new filter takes
     * effect on the next loadSessions.
     */
    public void setServicePermissions(List<String> permissions) {
        settings.setServices(ServicePermission.encode(permissions));
    }

    /**
     * Passes the system's cluster flag to the view. It does not affect which sessions are loaded.
     */
    public boolean isClusterModeEnabled() {
        return SystemInfo.isClusterEnabled();
    }


    /**
     * Loads this gadget's own bundle in the current language. A missing key raises
     * MissingResourceException.
     */
    protected static String getBundleString(String resourceId) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ActiveSessionsGadget", AdminClientUIUtilities.getCurrentLanguage()).getString(resourceId);
    }
}
