/*
 * Static service layer that turns form operations into DAO calls on connections from
 * RDBMSDataSource, closing each connection in a finally block or try-with-resources. Writes
 * (saving, status changes, deletes and password updates) run every DAO call and the matching
 * admin-log entry on one connection opened with getConnection(false), then commit, and roll back
 * when a DAOException escapes. Reads load a form's row and then, on request, its variables through
 * SecureFormVariablesFactory and its components through ComponentDAO and SFComponentFactory.
 * Inserting a form through saveForm and activating one through updateFormStatus both pass through
 * validateLicense first.
 */
package com.evtenia.ga.core.secureform;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.CommonMessages;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.DAOFactory.FactoryType;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.adminlog.AdminLogSecureFormWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.secureform.component.SFAbstractComponent;
import com.evtenia.ga.core.secureform.component.SFComponentGroup;
import com.evtenia.ga.core.secureform.component.SFConfigComponent;
import com.evtenia.ga.core.secureform.component.SFLayoutComponent;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.secureform.ComponentDAO;
import com.evtenia.ga.data.db.secureform.ComponentVO;
import com.evtenia.ga.data.db.secureform.PayloadDAO;
import com.evtenia.ga.data.db.secureform.SecureFormDAO;
import com.evtenia.ga.data.db.secureform.SecureFormProjectVariableVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.license.gen2.FeatureType;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureFormController {
   private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormController.class);

   /**
    * Saves a form and its component tree in one transaction. A new form is license-checked, then
    * the form and all its components are inserted. For an existing form, the stored components are
    * diffed against the current ones: components flagged new are inserted, the rest are updated,
    * and stored ones missing from the current list are deleted. For example, stored A, B, C and
    * current B (existing) plus D (new) gives update B, insert D, delete A and C. An admin-log
    * entry is written before the commit, and the in-memory new flags are cleared only after it.
    */
   protected static void saveForm(SecureFormVO form, boolean isNew, boolean draftsToDelete, UserSession session)
            throws DAOException, BasicValidationException {

        Connection connection = null;
        SecureFormVO origForm = null;

        try {
            // The false argument pairs with the explicit commit and rollback below; the read-only
            // methods use getConnection() and never commit.
            connection = RDBMSDataSource.getConnection(false);
            // The form's components are flattened into ComponentVOs once, and this same list feeds
            // both the insert path and the diff.
            List<ComponentVO> newComponents = SFComponentFactory.getComponentVOs(form);

            WebGroupDAO dao = DAOFactory.getInstance(FactoryType.RDBMS).getWebGroupDAO();
            // Loads each web group's users into the submitted form. getOriginalForm does the same
            // for the stored copy, so the admin-log comparison sees users on both sides.
            for (WebGroupVO group : form.getWebGroups()) {
                group.setUsers(dao.getUsers(group));
            }

            AdminActionType logEvent = null;

            if (isNew) {
                // A missing license or a full form quota throws BasicValidationException here,
                // before any row is written.
                validateLicense(connection, session.getLocale());

                SecureFormDAO.insertForm(connection, form);
                ComponentDAO.insertComponents(connection, newComponents);

                logEvent = AdminActionType.ADD;
            } else {
                logEvent = AdminActionType.UPDATE;

                // Both the stored components and the original form must be read before updateForm.
                // Read afterwards on this connection, they could already reflect the new values,
                // and the diff and change log would compare the form with itself.
                List<ComponentVO> exComponentVOs = ComponentDAO.getComponentVOs(connection, form.getId());
                origForm = getOriginalForm(connection, form.getId());
                SecureFormDAO.updateForm(connection, form);

                List<ComponentVO> comps2Update = new ArrayList<>();
                List<ComponentVO> comps2Insert = new ArrayList<>();
                List<String> comps2Delete = new ArrayList<>();

                // Relies on the new flag each component carries; markComponentsAsAdded clears it
                // after a successful save, so a second save updates instead of re-inserting.
                for (ComponentVO componentVO : newComponents) {
                    if (componentVO.isNewComp()) {
                        comps2Insert.add(componentVO);
                    } else {
                        comps2Update.add(componentVO);
                    }
                }

                for (ComponentVO componentVO : exComponentVOs) {
                    // contains() uses ComponentVO.equals, so the equality of ComponentVO decides
                    // which stored rows count as removed.
                    if (!newComponents.contains(componentVO)) {
                        comps2Delete.add(componentVO.getComponentId());
                    }
                }

                // Empty lists skip the DAO call entirely.
                if (comps2Update.size() > 0) {
                    ComponentDAO.updateComponents(connection, comps2Update);
                }
                if (comps2Insert.size() > 0) {
                    ComponentDAO.insertComponents(connection, comps2Insert);
                }
                if (comps2Delete.size() > 0) {
                    ComponentDAO.deleteComponents(connection, comps2Delete);
                }

                // Delete payload drafts if requested
                if (draftsToDelete) {
                    SecureFormWorker.deletePayloadDrafts(connection, form.getId());
                }
            }

            // For ADD, origForm is still null, so no field-level changes are computed and only the
            // action itself is logged.
            insertAdminLogFormEntry(connection, logEvent, origForm, form, session);

            RDBMSDataSource.commit(connection);

            // Runs only after commit returns. If the save fails, the flags stay set and a retry
            // inserts those components again rather than updating rows that were rolled back.
            markComponentsAsAdded(form.getComponents());

        } catch (DAOException err) {
            // Only DAOException triggers the rollback here; the connection is still closed in
            // finally for every exception.
            RDBMSDataSource.rollback(connection);
            throw err;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Enforces two license rules: the SECURE_FORMS feature must be licensed, and unless its
     * quantity is -1, the number of active forms must be below it. With a quantity of 5, a count
     * of 4 passes (the new or activated form makes 5), and a count of 5 throws.
     */
    private static void validateLicense(Connection connection, Locale locale)
            throws BasicValidationException, DAOException {

        // Validate against product features
        if (!ProductLicenseAPI.isFeatureLicensed(ProductFeature.SECURE_FORMS)) {
            throw new BasicValidationException(
                    CommonMessages.getUnlicensedFeatureErrorString(FeatureType.SECURE_FORMS.getName()));
        }

        int maxForms = ProductLicenseAPI.getFeatureQuantity(FeatureType.SECURE_FORMS);

        // -1 means no limit on the number of forms
        if (maxForms != -1) {

            int totalForms = SecureFormDAO.getActiveSecureFormCount(connection);

            // >= rather than > because the count excludes the form about to be added or activated.
            if (totalForms >= maxForms) {
                throw new BasicValidationException(
                        SecureFormsMessages.getUIString("error.numSecureFormsExceeded", locale));
            }
        }
    }

    // Marks newly added components as added, so that saving the same form again
    // does not insert them a second time.
    private static void markComponentsAsAdded(List<SFAbstractComponent> comps) {
        // Groups are walked only when the group itself was new, since a new group's children are
        // new too. Layouts are walked whatever their own flag, because an existing layout can hold
        // freshly added children.
        for (SFAbstractComponent comp : comps) {
            if (comp.isNewComp()) {
                comp.setNewComp(false);
                if (comp instanceof SFComponentGroup) {
                    markComponentsAsAdded(((SFComponentGroup) comp).getComponents());
                }
            }

            if (comp.getType().isLayout()) {
                // Casts any component whose type reports isLayout to SFLayoutComponent, so every
                // layout type has to be built as that class.
                markComponentsAsAdded(((SFLayoutComponent) comp).getComponents());
            }
        }
    }

    /**
     * Counts matching forms first, then recomputes the requested offset from that count and the
     * page size before fetching the page. The count must come first because the offset adjustment
     * depends on it. A count of zero skips the page query and returns an empty list with
     * totalRecords 0.
     */
    protected static SecureFormSearchResults search(SecureFormSearchRequest request) throws DAOException {
        Connection connection = null;
        SecureFormSearchResults results = new SecureFormSearchResults();

        try {
            connection = RDBMSDataSource.getConnection();
            int count = SecureFormDAO.searchCount(connection, request);
            results.setTotalRecords(count);

            request.setOffset(
                    LazyDataUtilities.determineProperOffset(count, request.getPageSize(), request.getOffset()));

            if (count > 0) {
                results.setForms(SecureFormDAO.search(connection, request));
            } else {
                results.setForms(new ArrayList<>(0));
            }
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        return results;
    }

    /**
     * Builds a new form for the type and domain and gives it the next id from the sequence,
     * without inserting it. Any exception is logged and turned into a null return, so callers must
     * check for null.
     */
    protected static SecureFormVO createForm(SFType type, int domainId, UserSession session) {
        SecureFormVO form = null;
        try {
            form = SecureFormFactory.createForm(type, domainId, session);
            form.setId(SecureFormDAO.getNextSequence());
        } catch (Exception err) {
            LOGGER.error(err.getMessage(), err);
            return null;
        }

        return form;
    }

    /**
     * Adds variables (valued or empty, depending on the context) and, if the context asks,
     * components, using a short-lived connection.
     */
    protected static void addFormVariablesAndComponents(SecureFormVO vo, SecureFormContext context)
            throws DAOException {
        addVariables(context, vo);

        if (context.isLoadComponents()) {
            // Add fields and layouts
            try (Connection conn = RDBMSDataSource.getConnection();) {
                addComponents(vo, context, conn, null, null);
            } catch (SQLException err) {
                // getConnection and addComponents declare only DAOException, so this SQLException
                // can come from the implicit close of the try-with-resources; it is rethrown as
                // DAOException to keep the method's contract.
                throw new DAOException(err.getMessage(), err);
            }
        }
    }

    /**
     * Loads the form's component rows and attaches three views to vo: the raw file-upload rows,
     * each config component keyed by its type, and the full converted component list. A non-null
     * context drives the conversion; otherwise expandValuesFlag and locale do, which is how
     * getDetails(int, ...) calls it with a null context.
     */
    private static void addComponents(SecureFormVO vo, SecureFormContext context, Connection connection,
            Boolean expandValuesFlag, Locale locale)
            throws DAOException {
        List<ComponentVO> components = ComponentDAO.getComponentVOs(connection, vo.getId());

        for (ComponentVO component : components) {
            // File-upload components are picked from the raw ComponentVOs before conversion.
            if (component.getType() == SFComponentType.FILE_UPLOAD) {
                vo.addFileUploadComponent(component);
            }
        }

        List<SFAbstractComponent> vos = new ArrayList<>();
        if (context != null) {
            vos = SFComponentFactory.getVOsAsComponents(components, vo, false, context);
        } else {
            vos = SFComponentFactory.getVOsAsComponents(components, vo, false, expandValuesFlag, locale);
        }

        for (SFAbstractComponent component : vos) {
            if (component instanceof SFConfigComponent) {
                vo.addConfigComponent(component.getType(), (SFConfigComponent) component);
            }
        }

        vo.setComponents(vos);

    }

    /**
     * A null context, or one with expandSettings off, gets every variable without values. Only an
     * expanding context gets valued variables. The factory works on vo, and neither call's return
     * value is used here.
     */
    private static void addVariables(SecureFormContext context, SecureFormVO vo) {
        SecureFormVariablesFactory varFactory = new SecureFormVariablesFactory(vo);

        if (context != null && context.isExpandSettings()) {
            varFactory.getValuedVariables(context);
        } else {
            // Add all variables without values
            varFactory.getEmptyVariables();
        }
    }

    /**
     * A null domain list means an unrestricted lookup by id; a non-null list passes the domains to
     * the DAO with the id. With loadLayouts set, variables are added without values, and
     * components are converted using expand and locale rather than a context.
     */
    protected static SecureFormVO getDetails(int formId, boolean loadLayouts, List<DomainVO> domains, boolean expand,
            Locale locale)
            throws DAOException {
        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection();

            SecureFormVO vo = null;
            if (domains == null) {
                vo = SecureFormDAO.getDetails(connection, formId);
            } else {
                vo = SecureFormDAO.getDetails(connection, formId, domains);
            }

            if (loadLayouts) {
                addVariables(null, vo);
                addComponents(vo, null, connection, expand, locale);
            }

            return vo;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Same lookup as the overload above, but driven by a context. Variables are always added
     * through the context, and components only when the context asks for them.
     */
    protected static SecureFormVO getDetails(SecureFormContext context) throws DAOException {
        Connection connection = null;
        SecureFormVO vo = null;
        int formId = context.getFormId();

        try {
            connection = RDBMSDataSource.getConnection();

            if (context.getDomains() == null) {
                vo = SecureFormDAO.getDetails(connection, formId);
            } else {
                vo = SecureFormDAO.getDetails(connection, formId, context.getDomains());
            }

            addVariables(context, vo);

            if (context.isLoadComponents()) {
                addComponents(vo, context, connection, null, null);
            }

        } finally {
            RDBMSDataSource.close(connection);
        }

        return vo;
    }

    /**
     * try-with-resources closes the connection; as in addFormVariablesAndComponents, the
     * SQLException catch wraps a close failure as DAOException.
     */
    protected static SecureFormVO getFormByURI(String uri) throws DAOException {
        try (Connection conn = RDBMSDataSource.getConnection();) {
            return SecureFormDAO.getFormByURI(conn, uri);
        } catch (SQLException err) {
            throw new DAOException(err.getMessage(), err);
        }
    }

    /**
     * Transaction wrapper around the private overload below: commits on success, rolls back on
     * DAOException.
     */
    protected static void updateFormStatus(UserSession session, SFStatus status, SecureFormVO form)
            throws DAOException, BasicValidationException {

        Connection connection = null;
        try {
            connection = RDBMSDataSource.getConnection(false);

            updateFormStatus(connection, session, status, form);

            RDBMSDataSource.commit(connection);
        } catch (DAOException err) {
            RDBMSDataSource.rollback(connection);
            throw err;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Works on a copy reloaded from the database by id, not on the passed object, so it is that
     * copy's groups and fields that reach the admin log. Activation is license-checked first.
     * Deactivation deletes payload drafts before the status change. The log call treats any status
     * other than ACTIVE as a deactivation.
     */
    private static void updateFormStatus(Connection connection, UserSession session, SFStatus status,
            SecureFormVO form)
            throws DAOException, BasicValidationException {

        if (status == SFStatus.ACTIVE) {
            validateLicense(connection, session.getLocale());
        }

        SecureFormVO origForm = SecureFormDAO.getDetails(connection, form.getId());
        WebGroupDAO dao = DAOFactory.getInstance(FactoryType.RDBMS).getWebGroupDAO();
        for (WebGroupVO group : origForm.getWebGroups()) {
            group.setUsers(dao.getUsers(group));
        }

        // Delete drafts when form is disabled
        if (status == SFStatus.INACTIVE) {
            SecureFormWorker.deletePayloadDrafts(connection, origForm.getId());
        }

        SecureFormDAO.updateStatus(connection, status, origForm.getId());

        insertUpdateStatusLog(connection, origForm, status == SFStatus.ACTIVE, session);
        origForm.setStatus(status);

    }

    /**
     * Bulk status change in one transaction. Each form is handled as in the private overload, with
     * the license check repeated per form when activating. A DAOException on any form rolls back
     * every form's change. On success, the returned count equals the number of forms passed in.
     */
    protected static int updateFormStatus(UserSession session, SFStatus status, List<SecureFormVO> forms)
            throws DAOException, BasicValidationException {
        Connection connection = null;
        int count = 0;

        try {
            connection = RDBMSDataSource.getConnection(false);

            WebGroupDAO dao = DAOFactory.getInstance(FactoryType.RDBMS).getWebGroupDAO();

            for (SecureFormVO form : forms) {
                if (status == SFStatus.ACTIVE) {
                    validateLicense(connection, session.getLocale());
                }

                SecureFormVO origForm = SecureFormDAO.getDetails(connection, form.getId());
                for (WebGroupVO group : origForm.getWebGroups()) {
                    group.setUsers(dao.getUsers(group));
                }

                // Delete drafts when form is disabled
                if (status == SFStatus.INACTIVE) {
                    SecureFormWorker.deletePayloadDrafts(connection, origForm.getId());
                }

                SecureFormDAO.updateStatus(connection, status, origForm.getId());

                insertUpdateStatusLog(connection, origForm, status == SFStatus.ACTIVE, session);

                count++;
            }

            RDBMSDataSource.commit(connection);
            return count;
        } catch (DAOException err) {
            RDBMSDataSource.rollback(connection);
            throw err;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

    }

    /**
     * Reduces the groups to an int array of ids for the DAO; an empty group list passes an empty
     * array.
     */
    protected static List<SecureFormVO> getConsolidatedSecureForms(int userId, List<WebGroupVO> groups,
            boolean enabledOnly) throws DAOException {
        Connection conn = null;
        List<SecureFormVO> forms = new ArrayList<>();

        try {
            conn = RDBMSDataSource.getConnection();

            int[] groupIds = new int[groups.size()];

            for (int i = 0; i < groups.size(); i++) {
                groupIds[i] = groups.get(i).getId();
            }

            forms = SecureFormDAO.getConsolidatedSecureForms(conn, userId, groupIds, enabledOnly);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return forms;
    }

    /**
     * Same as the overload above but forwards includeFormsPassedOff to the DAO.
     */
    protected static List<SecureFormVO> getConsolidatedSecureForms(int userId, List<WebGroupVO> groups,
            boolean enabledOnly, boolean includeFormsPassedOff) throws DAOException {
        Connection conn = null;
        List<SecureFormVO> forms = new ArrayList<>();

        try {
            conn = RDBMSDataSource.getConnection();

            int[] groupIds = new int[groups.size()];

            for (int i = 0; i < groups.size(); i++) {
                groupIds[i] = groups.get(i).getId();
            }

            forms = SecureFormDAO.getConsolidatedSecureForms(conn, userId, groupIds, enabledOnly, includeFormsPassedOff);
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return forms;
    }

    /**
     * Runs the same query as the three-argument getConsolidatedSecureForms, then sorts the
     * returned list in place with the title comparator.
     */
    protected static List<SecureFormVO> getSortedSecureForms(int userId, List<WebGroupVO> groups, boolean enabledOnly)
            throws DAOException {
        Connection conn = null;
        List<SecureFormVO> forms = new ArrayList<>();

        try {
            conn = RDBMSDataSource.getConnection();

            int[] groupIds = new int[groups.size()];

            for (int i = 0; i < groups.size(); i++) {
                groupIds[i] = groups.get(i).getId();
            }

            forms = SecureFormDAO.getConsolidatedSecureForms(conn, userId, groupIds, enabledOnly);
            Collections.sort(forms, SecureFormVO.sortByTitle());

        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return forms;
    }

    /**
     * Deletes one form in a transaction. It refuses with a BasicValidationException if any
     * SUBMITTED payload exists, with the form's name substituted into the localized message
     * through MessageFormat. When disableForm is set, the private status update runs first on the
     * same connection, so its draft deletion and status log are committed or rolled back with the
     * delete. Components are removed before the form row, and a DELETE log entry is written.
     */
    protected static void deleteForm(UserSession session, SecureFormVO form, boolean disableForm)
            throws DAOException, BasicValidationException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection(false);

            // Don't delete if it has submissions
            if (hasSubmittedForms(connection, form)) {
                String msg = SecureFormsMessages.getUIString("error.submittedForms", session.getLocale());
                msg = MessageFormat.format(msg, form.getName());
                throw new BasicValidationException(msg);
            }

            if (disableForm) {
                updateFormStatus(connection, session, SFStatus.INACTIVE, form);
            }

            // Delete all components
            ComponentDAO.deleteFormComponents(connection, form.getId());

            // Delete the form
            SecureFormDAO.deleteForm(connection, form.getId());

            insertDeleteFormLog(connection, form, session);

            RDBMSDataSource.commit(connection);
        } catch (DAOException err) {
            RDBMSDataSource.rollback(connection);
            throw err;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Bulk delete that skips, rather than rejects, forms with submitted payloads. For four forms
     * where one has submissions, deletedCount is 3 and failedForms holds that one. The deletes
     * commit together, and a DAOException rolls them all back. No status change or draft deletion
     * happens on this path.
     */
    protected static SecureFormDeleteResponse deleteForms(UserSession session, List<SecureFormVO> forms)
            throws DAOException {
        Connection connection = null;
        SecureFormDeleteResponse response = new SecureFormDeleteResponse();
        int deletedCount = 0;
        List<SecureFormVO> failedForms = new ArrayList<>();

        try {
            connection = RDBMSDataSource.getConnection(false);

            for (SecureFormVO form : forms) {
                // Don't delete if has submissions
                if (hasSubmittedForms(connection, form)) {
                    failedForms.add(form);
                    continue;
                }

                // Delete all components
                ComponentDAO.deleteFormComponents(connection, form.getId());

                // Delete the form
                SecureFormDAO.deleteForm(connection, form.getId());

                insertDeleteFormLog(connection, form, session);

                deletedCount++;
            }

            RDBMSDataSource.commit(connection);

            response.setDeletedCount(deletedCount);
            response.setFailedForms(failedForms);

            return response;
        } catch (DAOException err) {
            RDBMSDataSource.rollback(connection);
            throw err;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Counts only payloads in SUBMITTED status for the form's id; any count above zero blocks
     * deletion.
     */
    private static boolean hasSubmittedForms(Connection connection, SecureFormVO form) throws DAOException {
        PayloadSearchRequest request = new PayloadSearchRequest(form.getId(), PayloadStatus.SUBMITTED);
        return PayloadDAO.getPayloadCount(connection, request) > 0;
    }

    /**
     * Reads on the caller's transactional connection and fills each web group's users, matching
     * the shape of the form being saved so Comparator.compareSecureForms compares like with like.
     */
    private static SecureFormVO getOriginalForm(Connection connection, int formId) throws DAOException {
        SecureFormVO form = SecureFormDAO.getDetails(connection, formId);
        WebGroupDAO dao = DAOFactory.getInstance(FactoryType.RDBMS).getWebGroupDAO();
        for (WebGroupVO group : form.getWebGroups()) {
            group.setUsers(dao.getUsers(group));
        }

        return form;
    }

    /**
     * Mutates and returns the same object as a new, unsaved copy. It takes a fresh id from the
     * sequence and prefixes the name, so "Intake" becomes "Copy of Intake". It sets the current
     * user as creator and modifier, resets the component version to 1 and the sequence to 0,
     * repoints project variables to the new id, and lets the factory reassign component ids.
     */
    protected static SecureFormVO prepareForCopy(SecureFormVO form, UserSession session) throws DAOException {
        form.setId(SecureFormDAO.getNextSequence());
        form.setName("Copy of " + form.getName());
        form.setCreatedBy(session.getUserName());
        form.setModifiedBy(session.getUserName());
        form.setComponentVersion(1);
        form.setComponentSequence(0);

        for (SecureFormProjectVariableVO var : form.getProjectVariables()) {
            var.setSecureFormId(form.getId());
        }

        // Prepare components
        SFComponentFactory.updateFormComponentIds(form);

        return form;
    }

    /**
     * Any DAOException is logged and reported as false, so a lookup failure reads as the URL being
     * free.
     */
    protected static boolean isPublicURLInUse(String url, int formId) {
        boolean exists = false;

        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            exists = SecureFormDAO.getPublicURLCount(conn, url, formId) > 0;
        } catch (DAOException err) {
            LOGGER.error(err.getMessage(), err);

        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        return exists;
    }

    /**
     * Field-level changes are computed only for an UPDATE with a known original; every other case
     * logs the action with null changes.
     */
    protected static void insertAdminLogFormEntry(Connection connection, AdminActionType actionType,
            SecureFormVO originalForm, SecureFormVO newForm, UserSession session)
            throws DAOException {

        List changes = null;
        if (originalForm != null && actionType == AdminActionType.UPDATE) {
            changes = Comparator.compareSecureForms(originalForm, newForm);
        }

        AdminLogSecureFormWorker worker = new AdminLogSecureFormWorker(actionType, newForm, session);
        worker.logEvent(connection, changes, session.getLocale());
    }

    protected static SecureFormVO getFormByName(String formName) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();

            return SecureFormDAO.getFormByName(connection, formName);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    protected static SecureFormVO getFormByURI(String formURI, SFStatus status) throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();

            return SecureFormDAO.getFormByURI(connection, formURI, status);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    public static List<SecureFormVO> getFormsByUser(UserSession session, String userName)
            throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();

            return SecureFormDAO.getFormsByUser(connection, userName);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    public static List<SecureFormVO> getFormsByProjectLocation(UserSession session, String projectLocation, DomainVO domain)
            throws DAOException {
        Connection connection = null;

        try {
            connection = RDBMSDataSource.getConnection();

            return SecureFormDAO.getFormsByProjectLocation(connection, projectLocation, domain);
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Updates the stored password for userName, recording the session user, then writes one UPDATE
     * log entry with the password-updated change list for each form getFormsByUser returns for
     * that user. All of this sits in one transaction, so a failed log entry undoes the password
     * change. It returns the DAO's update count.
     */
    protected static int updateUserPassword(UserSession session, String userName, String password)
            throws DAOException {
        Connection connection = null;
        int updateCount = 0;

        try {
            connection = RDBMSDataSource.getConnection(false);

            updateCount = SecureFormDAO.updateUserPassword(connection, userName, password, session.getUserName());

            List<SecureFormVO> list = SecureFormDAO.getFormsByUser(connection, userName);
            for (SecureFormVO form : list) {
                List changes = Comparator.secureFormPasswordUpdated();
                AdminLogSecureFormWorker worker = new AdminLogSecureFormWorker(AdminActionType.UPDATE, form, session);
                worker.logEvent(connection, changes, false, session.getLocale());
            }

            RDBMSDataSource.commit(connection);
        } catch (DAOException err) {
            RDBMSDataSource.rollback(connection);
            throw err;
        } finally {
            RDBMSDataSource.closeConnection(connection);
        }

        return updateCount;

    }

    /**
     * Looks up a form by the select value within the given domains and, when found, attaches
     * file-upload rows and components converted with expansion off. Variables are not loaded. A
     * form that isn't found is returned as null.
     */
    protected static SecureFormVO find(String select, List<DomainVO> domains, Locale locale) throws DAOException {
        Connection conn = null;
        try {
            conn = RDBMSDataSource.getConnection();
            SecureFormVO form = SecureFormDAO.find(conn, select, domains);

            if (form != null) {
                List<ComponentVO> components = ComponentDAO.getComponentVOs(conn, form.getId());

                for (ComponentVO component : components) {
                    if (component.getType() == SFComponentType.FILE_UPLOAD) {
                        form.addFileUploadComponent(component);
                    }
                }

                form.setComponents(SFComponentFactory.getVOsAsComponents(components, form, false, false, locale));
            }

            return form;

        } finally {
            RDBMSDataSource.closeConnection(conn);
        }
    }

    /**
     * Reserves the next id without opening a connection here; the DAO handles its own access.
     */
    protected static int getNextFormId() throws DAOException {
        return SecureFormDAO.getNextSequence();
    }

    /**
     * Maps the boolean to the activated or deactivated change list, then logs it as an UPDATE
     * action.
     */
    private static void insertUpdateStatusLog(Connection connection, SecureFormVO form, boolean activate,
            UserSession session) throws DAOException {
        List changes = null;

        if (activate) {
            changes = Comparator.secureFormActivated();
        } else {
            changes = Comparator.secureFormDeactivated();
        }

        AdminLogSecureFormWorker worker = new AdminLogSecureFormWorker(AdminActionType.UPDATE, form, session);
        worker.logEvent(connection, changes, false, session.getLocale());

    }

    /**
     * DELETE entries carry no change list.
     */
    private static void insertDeleteFormLog(Connection connection, SecureFormVO form, UserSession session)
            throws DAOException {
        AdminLogSecureFormWorker worker = new AdminLogSecureFormWorker(AdminActionType.DELETE, form, session);
        worker.logEvent(connection, null, false, session.getLocale());
    }

}
