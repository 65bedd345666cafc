/*
 * Dashboard gadget that summarises active sessions as a pie chart with one slice per selected
 * service. loadSessions fetches sessions for the services in the settings bit mask and tallies
 * them into per-service counters and totalSessions. getChartData builds a PieChartModel from those
 * counters once, caches it, and records the position of each service's slice. chartDataSelect maps
 * a clicked slice back to its service and sends the browser to the sessions page filtered by that
 * code. Because the model is cached, refresh must clear it so that the next getChartData reflects
 * fresh counts.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.data.db.dashboard.ActiveSessionsSummarySettingsVO;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.event.ItemSelectEvent;
import org.primefaces.model.chart.PieChartModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveSessionsSummaryGadget extends GadgetUI {
    private static Logger LOGGER = LoggerFactory.getLogger(ActiveSessionsSummaryGadget.class);
    private static final String PREVIEW_IMAGE_NAME = "activeSessionsSummary.png";

    /**
     * Holds the service bit mask that decides which services are queried, charted and linked.
     */
    private ActiveSessionsSummarySettingsVO settings = new ActiveSessionsSummarySettingsVO();

    /**
     * Size of the last fetched session list. It includes sessions whose service code matches none
     * of the counters, so it can exceed the sum of the slices.
     */
    private int totalSessions = 0;

    /**
     * Cached chart; null means getChartData must build it. Only refresh clears it, so
     * loadGadgetView on its own keeps a chart already built from earlier counts.
     */
    private PieChartModel pieModel = null;

    /**
     * Per-service tallies. loadSessions zeroes and refills them, and getChartData copies them into
     * slices.
     */
    private int httpsCount = 0;
    private int ftpCount = 0;
    private int ftpsCount = 0;
    private int sftpCount = 0;
    private int as2Count = 0;
    private int as4Count = 0;
    private int gofastCount = 0;
    private int agentCount = 0;
    private int adminCount = 0;
    private int pesitCount = 0;

    /**
     * Slice position of each service in pieModel. getChartData assigns them, with -1 for services
     * left out of the chart, and chartDataSelect compares the clicked item index against them.
     * Before the first chart build they are still 0.
     */
    private int httpsIndex = 0;
    private int ftpIndex = 0;
    private int ftpsIndex = 0;
    private int sftpIndex = 0;
    private int as2Index = 0;
    private int as4Index = 0;
    private int gofastIndex = 0;
    private int agentIndex = 0;
    private int adminIndex = 0;
    private int pesitIndex = 0;

    public ActiveSessionsSummaryGadget() {
    }

    public ActiveSessionsSummaryGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
        super(manageDashboard, dashboardUI);
    }

    public String getGadgetCode() {
        return GadgetType.ACTIVE_SESSIONS_SUMMARY.getCode();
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
        // Same comma-separator scheme as the plain sessions gadget. Here PeSIT is tested last,
        // after Admin, so PeSIT is the branch that does not set comma.
        boolean comma = false;
        int permissions = this.settings.getServices();
        // The test order HTTPS, AS2, AS4, FTP, FTPS, SFTP, GoFast, Agent, Admin, PeSIT fixes the
        // order of codes in the query value. For example, only the FTP and Admin bits give ?c=
        // followed by the FTP code, a comma and the Admin code.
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
        if ((permissions & ServicePermission.AGENT) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.AGENT);
        }
        if ((permissions & ServicePermission.ADMIN) > 0) {
            if (comma) {
                url += ",";
            }
            comma = true;
            url += String.valueOf(ServicePermission.ADMIN);
        }
        if ((permissions & ServicePermission.PESIT) > 0) {
            if (comma) {
                url += ",";
            }
            url += String.valueOf(ServicePermission.PESIT);
        }
        return url;
    }

    public Map<String, String> getSettingsMap() {
        return settings.getSettingMap();
    }

    public void refresh() {
        // Both resets are needed. Without clearing pieModel, getChartData would keep returning
        // slices built from the old counts even though loadSessions recounts them.
        totalSessions = 0;
        this.pieModel = null;
        loadSessions();
    }

    @Override
    public boolean validateSettings() {
        return true;
    }

    public ActiveSessionsSummarySettingsVO getSettings() {
        return settings;
    }

    public void setSettings(ActiveSessionsSummarySettingsVO settings) {
        this.settings = settings;
    }

    public int getTotalSessions() {
        return totalSessions;
    }

    public void setTotalSessions(int totalSessions) {
        this.totalSessions = totalSessions;
    }

    /**
     * Every counter and the total are zeroed before the fetch. A failed fetch then shows zero
     * sessions rather than adding to or keeping the previous counts.
     */
    private void loadSessions() {
        this.httpsCount = 0;
        this.ftpCount = 0;
        this.ftpsCount = 0;
        this.sftpCount = 0;
        this.as2Count = 0;
        this.as4Count = 0;
        this.gofastCount = 0;
        this.agentCount = 0;
        this.adminCount = 0;
        this.pesitCount = 0;

        totalSessions = 0;

        try {
            // The service filter is built inside the try, so a failure there is handled the same
            // way as a failed fetch.
            List<String> services = mapToList();
            List<ActiveSession> sessions = SessionUtilities.getActiveSessions(services, null);
            totalSessions += sessions.size();
            // In this if/else chain each session increments at most one counter. A code matching
            // no branch is counted only in totalSessions.
            for (ActiveSession sess : sessions) {
                if (sess.getServiceCode() == ServicePermission.GHTTPS) {
                    this.httpsCount++;
                } else if (sess.getServiceCode() == ServicePermission.GSFTP) {
                    this.sftpCount++;
                } else if (sess.getServiceCode() == ServicePermission.AS2) {
                    this.as2Count++;
                } else if (sess.getServiceCode() == ServicePermission.AS4) {
                    this.as4Count++;
                } else if (sess.getServiceCode() == ServicePermission.GFTP) {
                    this.ftpCount++;
                } else if (sess.getServiceCode() == ServicePermission.GFTPS) {
                    this.ftpsCount++;
                } else if (sess.getServiceCode() == ServicePermission.GOFAST) {
                    this.gofastCount++;
                } else if (sess.getServiceCode() == ServicePermission.AGENT) {
                    this.agentCount++;
                } else if (sess.getServiceCode() == ServicePermission.ADMIN) {
                    this.adminCount++;
                } else if (sess.getServiceCode() == ServicePermission.PESIT) {
                    this.pesitCount++;
                }
            }
        } catch (Exception e) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Turns the mask into decimal code strings for the session query, one per set bit, in the same
     * order as getGoToLinkUrl. A mask of zero yields an empty list.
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
        if ((permissions & ServicePermission.AGENT) > 0) {
            list.add(String.valueOf(ServicePermission.AGENT));
        }
        if ((permissions & ServicePermission.ADMIN) > 0) {
            list.add(String.valueOf(ServicePermission.ADMIN));
        }
        if ((permissions & ServicePermission.PESIT) > 0) {
            list.add(String.valueOf(ServicePermission.PESIT));
        }
        return list;
    }

    public List<SelectItem> getAvailableServicePermissions() {
        return ServicePermission.getAllPermissions(AdminClientUIUtilities.getCurrentLanguage());
    }

    /**
     * Decodes the stored mask into the code strings the edit form shows as selected.
     */
    public List<String> getServicePermissions() {
        return ServicePermission.decode(settings.getServices());
    }


    /**
     * Stores the form's selection as a mask. The chart only changes after refresh clears the
     * cached model.
     */
    public void setServicePermissions(List<String> permissions) {
        settings.setServices(ServicePermission.encode(permissions));
    }

    public PieChartModel getChartData() {

        // idx counts the slices added so far and starts at -1, so the first slice gets index 0.
        // colorArray collects one colour per slice, comma-separated, in slice order, so each
        // colour lines up with its slice.
        String colorArray = "";
        int idx = -1;

        if (pieModel == null) {
            // The display options are set only here, when the model is first built, and the cached
            // model keeps them.
            pieModel = new PieChartModel();
            pieModel.setLegendPosition("w");
            pieModel.setShowDataLabels(true);
            pieModel.setDataFormat("value");
            pieModel.setDiameter(135);
            pieModel.setShadow(false);
            pieModel.setLegendCols(2);

            // services not shown in the chart must not match any slice index
            this.httpsIndex = this.ftpIndex = this.ftpsIndex = this.sftpIndex = this.as2Index = -1;
            this.as4Index = this.gofastIndex = this.agentIndex = this.adminIndex = this.pesitIndex = -1;

            // Slices are added in a fixed order: HTTPS, AS2, AS4, GoFast, PeSIT, FTP, FTPS, SFTP,
            // Agent, Admin. A slice's index is its position among the selected services in that
            // order. For example, with HTTPS, AS4 and FTP selected, HTTPS gets 0, AS4 gets 1 and
            // FTP gets 2, and every other index field stays -1.
            int permissions = this.settings.getServices();
            if ((permissions & ServicePermission.GHTTPS) > 0) {
                // A slice is added for every selected service, even one whose count is 0, so slice
                // positions depend only on the settings.
                pieModel.set("HTTPS", this.httpsCount);
                idx++;
                this.httpsIndex = idx;
                colorArray += "3d8215";
            }
            if ((permissions & ServicePermission.AS2) > 0) {
                pieModel.set("AS2", this.as2Count);
                idx++;
                this.as2Index = idx;
                // The empty check keeps a leading comma off the colour list when HTTPS is not
                // selected. Each later block repeats it for the same reason.
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "6fb36e";
            }
            if ((permissions & ServicePermission.AS4) > 0) {
                pieModel.set("AS4", this.as4Count);
                idx++;
                this.as4Index = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "2c7a55";
            }
            if ((permissions & ServicePermission.GOFAST) > 0) {
                pieModel.set("GoFast", this.gofastCount);
                idx++;
                this.gofastIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "D7FFBF";
            }
            if ((permissions & ServicePermission.PESIT) > 0) {
                pieModel.set("PeSIT", this.pesitCount);
                idx++;
                this.pesitIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "3b73ae";
            }
            if ((permissions & ServicePermission.GFTP) > 0) {
                pieModel.set("FTP", this.ftpCount);
                idx++;
                this.ftpIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "024da2";
            }
            if ((permissions & ServicePermission.GFTPS) > 0) {
                pieModel.set("FTPS", this.ftpsCount);
                idx++;
                this.ftpsIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "599ece";
            }
            if ((permissions & ServicePermission.GSFTP) > 0) {
                pieModel.set("SFTP", this.sftpCount);
                idx++;
                this.sftpIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "3d444c";
            }
            if ((permissions & ServicePermission.AGENT) > 0) {
                pieModel.set("Agent", this.agentCount);
                idx++;
                this.agentIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "737373";
            }
            if ((permissions & ServicePermission.ADMIN) > 0) {
                pieModel.set("Admin", this.adminCount);
                idx++;
                this.adminIndex = idx;
                if (!StringUtilities.isEmpty(colorArray)) {
                    colorArray += ",";
                }
                colorArray += "A6ACAF";
            }

            // If no service is selected there are no slices and no colours, and the series colours
            // are left unset.
            if (!StringUtilities.isEmpty(colorArray)) {
                pieModel.setSeriesColors(colorArray);
            }
        }
        return pieModel;
    }

    /**
     * Compares the clicked item index with each stored slice index in an if/else chain. Fields
     * holding -1 cannot equal a slice position, so only charted services match. In the example
     * above, clicking item 1 matches as4Index and opens the sessions page with c= set to the AS4
     * code. Navigation is done by a client-side script that assigns window.location.href.
     */
    public void chartDataSelect(ItemSelectEvent event) {

        String url = "/goanywhere/admin/ActiveSessions.xhtml";
        String code = null;
        if (event.getItemIndex() == this.httpsIndex) {
            code = String.valueOf(ServicePermission.GHTTPS);
        } else if (event.getItemIndex() == this.ftpIndex) {
            code = String.valueOf(ServicePermission.GFTP);
        } else if (event.getItemIndex() == this.ftpsIndex) {
            code = String.valueOf(ServicePermission.GFTPS);
        } else if (event.getItemIndex() == this.sftpIndex) {
            code = String.valueOf(ServicePermission.GSFTP);
        } else if (event.getItemIndex() == this.as2Index) {
            code = String.valueOf(ServicePermission.AS2);
        } else if (event.getItemIndex() == this.as4Index) {
            code = String.valueOf(ServicePermission.AS4);
        } else if (event.getItemIndex() == this.gofastIndex) {
            code = String.valueOf(ServicePermission.GOFAST);
        } else if (event.getItemIndex() == this.agentIndex) {
            code = String.valueOf(ServicePermission.AGENT);
        } else if (event.getItemIndex() == this.adminIndex) {
            code = String.valueOf(ServicePermission.ADMIN);
        } else if (event.getItemIndex() == this.pesitIndex) {
            code = String.valueOf(ServicePermission.PESIT);
        }
        UIUtilities.executeScript("window.location.href='" + url + "?c=" + code + "'");
    }

    /**
     * Loads this gadget's own bundle in the current language. A missing key raises
     * MissingResourceException.
     */
    protected static String getBundleString(String resourceId) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ActiveSessionsSummaryGadget", AdminClientUIUtilities.getCurrentLanguage()).getString(resourceId);
    }
}
