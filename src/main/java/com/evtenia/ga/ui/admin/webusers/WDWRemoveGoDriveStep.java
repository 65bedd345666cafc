/*
 * A wizard step that disposes of each removed user's GoDrive data, either by deleting it or by
 * handing it to another user. The action defaults to "reassign", and the page switches it to
 * "delete" or picks the receiving user. init loads the DAO, decides whether deletion may be
 * offered and counts open device sessions. The Next button stays disabled while such sessions
 * exist. validate rejects a receiving user who is being removed, and process then applies the
 * chosen action to every user.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SessionUtilities;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.data.db.godrive.GoDriveItemVO;
import com.evtenia.ga.ui.core.wizard.WizardException;
import com.evtenia.ga.ui.core.wizard.WizardStep;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WDWRemoveGoDriveStep extends WebUserDeletionWizardStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(WDWRemoveGoDriveStep.class);

    private int deviceSessions = 0;
    private WebUserVO selectedWebUser = null;
    /**
     * Set in init; searchUsers and setSelectedWebUser use it, so init must run before either is
     * called.
     */
    WebUserDAO webUserDAO = null;
    WebUserDataDefinition webUserDef = null;
    /**
     * False when any user being removed has items shared with them; the page reads it through
     * isAllowDelete.
     */
    private boolean allowDelete = false;
    private String action = null;

    public WDWRemoveGoDriveStep(List<WebUserVO> webUsers, UserSession session) {
        super(webUsers);
        this.adminSession = session;
        this.action = "reassign";
    }

    @Override
    public void validate() throws WizardException {
        // Only the reassign path is checked. It compares ids, and it needs a receiving user to
        // have been selected.
        if (!this.isDeleteFiles())
            for (WebUserVO vo : this.webUsers) {
                if (this.selectedWebUser.getId() == vo.getId())
                    throw new WizardException(this.getBundleString("error.invalidUser"));
            }
    }

    @Override
    public void init() {
        this.webUserDef = WebUserDataDefinition.getInstance();
        DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);
        this.webUserDAO = factory.getWebUserDAO();
        try {
            // Starts true, and the first user with shared items turns it false. A DAO failure is
            // logged and leaves the value reached so far.
            this.allowDelete = true;
            for (WebUserVO vo : this.webUsers) {

                List<GoDriveItemVO> sharedWithMe = GoDriveAPI.getSharedItems(vo.getId());
                if (sharedWithMe.size() > 0) {

                    this.allowDelete = false;
                    break;
                }
            }
        } catch (DAOException e) {

            LOGGER.error(e.getMessage(), e);
        }
        // Takes the first device session count, so isNextButtonDisabled has a value as soon as the
        // page shows.
        this.refresh();
    }

    @Override
    public void process() throws WizardException {
        try {
            for (WebUserVO vo : this.webUsers) {
                if (this.isDeleteFiles()) {
                    // Deletion removes the user's root workspace folder and links, then clears the
                    // license activation by storing null.
                    GoDriveItemVO root = GoDriveAPI.getRootWorkspace(this.adminSession, vo.getId());
                    GoDriveAPI.deleteFolder(this.adminSession, root, vo.getId(), false);
                    GoDriveAPI.deleteLinks(vo.getId());
                    this.webUserDAO.updateGoDriveLicenseActivation(vo.getId(), null);
                } else
                    GoDriveAPI.removeUserGoDrive(vo, this.selectedWebUser, this.adminSession);
                // Stubbed items are removed on both the delete and the reassign path.
                GoDriveAPI.deleteStubbedItems(this.adminSession, vo.getId());
            }
        } catch (Exception e) {
            // The first failure aborts the remaining users, while those already handled keep their
            // changes. completed stays false.
            throw new WizardException(e.getMessage(), e);
        }
        this.completed = true;
    }

    @Override
    public String getUrl() {
        return "/security/webusers/WDWRemoveGoDriveStep.xhtml";
    }

    public static void createStep(List<WebUserVO> webUsers, List<WizardStep> steps, UserSession session) {
        boolean valid = false;
        try {
            for (WebUserVO vo : webUsers) {
                if (GoDriveAPI.getItemCount(null, vo.getId()) > 0) {
                    valid = true;
                    break;
                }
            }
        } catch (DAOException e) {
            // A failed item count still adds the step, so a lookup error cannot hide GoDrive data
            // from the wizard.
            valid = true;
            LOGGER.error(e.getMessage(), e);
        }
        if (valid)
            steps.add(new WDWRemoveGoDriveStep(webUsers, session));
    }

    @Override
    public String getDescription() {
        return this.getBundleString("step.goDrive.description");
    }

    @Override
    public String getDisplayName() {
        return this.getBundleString("step.goDrive.name");
    }

    public int getDeviceSessions() {
        return this.deviceSessions;
    }

    @Override
    public boolean isNextButtonDisabled() {
        // Stays true until refresh finds no device sessions left for the users being removed.
        return this.deviceSessions > 0;
    }

    /**
     * Fetches the active sessions for group "1" and counts those with a device id whose user name
     * matches a user being removed. Example: two device sessions for one removed user give a count
     * of 2.
     */
    public void refresh() {
        List<String> groups = new ArrayList<String>();
        groups.add(String.valueOf(1));
        List<ActiveSession> sessions = SessionUtilities.getActiveSessions(groups);
        this.deviceSessions = 0;
        // counts device sessions still open for the users being removed
        for (ActiveSession session : sessions)
            if (session.getDeviceId() != null) {
                for (WebUserVO vo : this.webUsers) {
                    if (vo.getName().equals(session.getUser()))
                        this.deviceSessions++;
                }
            }
    }

    public List<WebUserVO> searchUsers(String filter) {
        List<WebUserVO> users = new ArrayList<WebUserVO>(0);
        try {
            // Searches by filter, sorted ascending on the lower-case user name column, then drops
            // the users being removed and keeps at most 10. A DAO failure is logged and returns
            // whatever was gathered, which is an empty list if the search itself failed.
            List<WebUserVO> list = this.webUserDAO.search(filter, -1, false, 0, -1, "asc",
                    this.webUserDef.COLUMN_USER_NAME_LC, false, null);
            for (WebUserVO vo1 : list) {
                boolean valid = true;
                for (WebUserVO vo2 : this.webUsers) {
                    if (vo2.getId() == vo1.getId()) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    users.add(vo1);
                    if (users.size() == 10)
                        break;
                }
            }
        } catch (DAOException e) {

            LOGGER.error(e.getMessage(), e);
        }
        return users;
    }

    public WebUserVO getSelectedWebUser() {
        return this.selectedWebUser;
    }

    public void setSelectedWebUser(WebUserVO selectedWebUser) {
        try {
            // Reloads the chosen user by name so later steps use stored data. If that fails, the
            // error is logged and the given VO is kept as it is.
            this.selectedWebUser = this.webUserDAO.findWebUser(selectedWebUser.getName(), true);
        } catch (DAOException e) {
            LOGGER.error(e.getMessage(), e);
            this.selectedWebUser = selectedWebUser;
        }
    }

    public boolean isAllowDelete() {
        return allowDelete;
    }

    public boolean isDeleteFiles() {
        // Only the exact value "delete" selects deletion; null or any other value takes the
        // reassign path.
        return "delete".equals(action);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
