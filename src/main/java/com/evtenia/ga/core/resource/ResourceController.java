/*
 * Serves as the static service layer for resources, sitting between the admin screens and the
 * DAOs. Each database-backed method opens its own connection and closes it in a finally block,
 * unless the caller passes a connection in. Stored resources are XML: reads load the row, decode
 * the XML with the session locale through ResourceWorker and attach a domain context. Insert,
 * update, delete and the permission methods use one connection opened with false and finish with
 * an explicit commit, or with a rollback on DAOException. They write their admin-log entry on that
 * same connection, and all but update then refresh the policy cache. For the form side,
 * loadBeanInfo builds tab panels by introspection and validateProperties checks them and can write
 * them back into the Resource.
 */
package com.evtenia.ga.core.resource;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.DecodingException;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.BasicValidationException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.beans.BeanDescriptor;
import com.evtenia.dpa.beans.BeanIntrospector;
import com.evtenia.dpa.beans.Condition;
import com.evtenia.dpa.beans.PropertyDescriptor;
import com.evtenia.dpa.beans.TabPanelDescriptor;
import com.evtenia.dpa.beans.validator.Validator;
import com.evtenia.dpa.beans.validator.ValidatorException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.iam.security.AuthorizationWorker;
import com.evtenia.dpa.iam.unmarshal.IAMPolicy;
import com.evtenia.dpa.j2ee.ResourceProperty;
import com.evtenia.dpa.j2ee.ResourceTab;
import com.evtenia.dpa.j2ee.ResourceTabPanel;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.adminlog.AdminLogResourcePermissionsWorker;
import com.evtenia.ga.core.adminlog.AdminLogResourceWorker;
import com.evtenia.ga.core.comparator.Comparator;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.domain.DomainAccessResourceException;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.data.agent.AgentDAO;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.resource.ResourceDAO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.data.db.role.AdminRoleType;
import com.evtenia.ga.data.db.role.GroupRoleDAO;
import com.evtenia.ga.data.db.role.ResourcePermission;
import com.evtenia.ga.data.db.role.RoleWorker;
import com.evtenia.ga.data.db.role.UserRoleDAO;
import com.evtenia.ga.data.db.user.GroupVO;
import com.evtenia.ga.data.db.user.RoleDAO;
import com.evtenia.ga.data.db.user.RoleVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.projects.resources.CloudConnectorResource;
import com.evtenia.ga.projects.resources.Resource;
import com.evtenia.ga.projects.resources.ResourceURL;
import com.evtenia.ga.ui.core.datamodel.LazyDataUtilities;
import com.evtenia.gfaces.component.password.ManagePasswordModel;
import com.evtenia.projects.context.ProjectContext;

import java.beans.IntrospectionException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A stateless holder of static helpers. Between calls it shares only the logger and the policy
 * cache that the write methods ask to refresh.
 */
public class ResourceController
{
    /**
     * Used only by getResourceXml, to log encoding and decoding failures before they are rethrown.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(ResourceController.class);
    /**
     * resolveDefaultValues compares this property name case-insensitively and replaces that
     * property's default with the product user-agent string.
     */
    public static final String ATTR_USER_AGENT = "userAgent";

    /**
     * Returns one page of resources of the given type, limited to the given domains and the
     * optional name. The sort is fixed to ascending on res_name_lc, so the caller cannot choose
     * the order here.
     */
    protected static List<ResourceVO> getResources(UserSession session, String resourceType, List<DomainVO> domains, int offset, int itemsPerPage,
                    String name) throws DAOException
    {
        String sortColumn = "res_name_lc";
        String sortOrder = "asc";

        Connection connection = null;
        try
        {
            // The connection is taken inside the try, so the finally block closes it even when the
            // DAO call throws. If getConnection itself fails, the variable is still null at that
            // point.
            connection = RDBMSDataSource.getConnection();
            return ResourceDAO.getResources(connection, resourceType, domains, offset, itemsPerPage, sortColumn, sortOrder, name);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Returns ResourceDAO's count for the name, using a short-lived read connection.
     */
    protected static int getMFTResourceCount(String name) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            return ResourceDAO.getMFTResourceCount(connection, name);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Wraps the private getDetails in a connection of its own. update calls the private variant
     * directly so that the read shares its transaction.
     */
    protected static ResourceVO getDetails(UserSession session, ResourceVO vo) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            return getDetails(connection, session, vo);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Loads the row for vo, then its stored XML, and decodes the XML with the session locale. It
     * attaches a domain context built from the row's domain and returns the row with that Resource
     * set on it. The empty ResourceVO created first is replaced before it is used. A
     * DecodingException reaches callers as a DAOException.
     */
    private static ResourceVO getDetails(Connection connection, UserSession session, ResourceVO vo) throws DAOException
    {
        ResourceVO retval = new ResourceVO();
        try
        {
            retval = ResourceDAO.getDetails(connection, vo);
            String xmlarray = ResourceDAO.getResourceXML(connection, retval);

            Resource resource = ResourceWorker.decode(xmlarray, session.getLocale());
            resource.setDomainContext(DomainAPI.createContext(retval.getDomain()));
            retval.setResourceObject(resource);

            return retval;
        }
        catch (DecodingException e)
        {
            throw new DAOException(e);
        }
    }

    /**
     * Finds a resource by type, name and agent or agent group, and refuses it unless its domain is
     * in domainIds. The XML is read and decoded only after the domain check has passed, so a
     * refused resource is never decoded.
     */
    protected static ResourceVO getDetails(UserSession session, String resourceType, String resourcename, int[] domainIds, int agentId, int agentGroupId)
                    throws DAOException
    {
        Connection connection = null;
        ResourceVO retval = new ResourceVO();
        try
        {
            connection = RDBMSDataSource.getConnection();

            // The type "gamft", in any letter case, is looked up as "gadirector"; every other type
            // passes through unchanged. resourceType must not be null here.
            if (resourceType.equalsIgnoreCase("gamft"))
                resourceType = "gadirector";

            retval = ResourceDAO.getDetails(connection, resourceType, resourcename, agentId, agentGroupId);

            // The check uses the domain id of the stored row. With domainIds {-1} every domain
            // passes; with an empty array none does.
            if (!isResourceAccessAllowed(domainIds, retval.getDomain().getId()))
            {
                // The localized pattern in the session locale gets the resource name as its
                // argument, and the text is thrown as a DomainAccessResourceException.
                String errMsg = MessageFormat.format(getBundleString("error.domainAccess", session.getLocale()),
                                resourcename);
                throw new DomainAccessResourceException(errMsg);
            }

            String xmlarray = ResourceDAO.getResourceXML(connection, retval);

            Resource resource = ResourceWorker.decode(xmlarray, session.getLocale());
            resource.setDomainContext(DomainAPI.createContext(retval.getDomain()));
            retval.setResourceObject(resource);

            return retval;
        }
        catch (DecodingException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Returns true when any entry equals resourceDomainId or is -1. Example: allowed {4, 7} with
     * resource domain 7 returns true at the second entry. {4} with 7 returns false, and an empty
     * array always returns false. A -1 grants access once the loop reaches it.
     */
    protected static boolean isResourceAccessAllowed(int[] allowedDomainIds, int resourceDomainId)
    {
        for (int domainId : allowedDomainIds)
        {
            if (domainId == -1) // All domains specified
            {
                return true;
            }

            if (resourceDomainId == domainId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the stored XML, decodes it, sets the domain context and encodes it again. The text
     * returned is therefore the encoder's output for the decoded object, not the raw stored
     * string. Failures in either direction become DAOException.
     */
    protected static String getResourceXML(UserSession session, ResourceVO retval) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            String xmlarray = ResourceDAO.getResourceXML(connection, retval);

            Resource resource = ResourceWorker.decode(xmlarray, session.getLocale());
            resource.setDomainContext(DomainAPI.createContext(retval.getDomain()));
            return ResourceWorker.encode(resource, session.getLocale());
        }
        catch (DecodingException e)
        {
            throw new DAOException(e);
        }
        catch (EncodingException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Creates a resource, but first refuses it in limited license mode or when its domain fails
     * the existence check. A non-null string from validateDomainExists is the error text. The
     * resource object's own validateInsert also runs before any connection is opened, so invalid
     * input never reaches the database.
     */
    protected static void insert(UserSession session, ResourceVO r) throws DAOException, BasicValidationException
    {
        if (ProductLicenseAPI.isLimitedMode())
        {
            String errMsg = getBundleString("error.limitedMode", session.getLocale());
            throw new BasicValidationException(errMsg);
        }

        String errorMessage = DomainWorker.validateDomainExists(r.getDomain());
        if (errorMessage != null)
        {
            throw new BasicValidationException(errorMessage);
        }

        Connection connection = null;
        // A resource counts as an agent resource when either the agent id or the agent group id is
        // non-zero. Both zero means a resource with no agent.
        boolean isAgentResource = r.getAgentId() != 0 || r.getAgentGroupId() != 0;
        r.getResourceObject().validateInsert(isAgentResource);
        try
        {
            connection = RDBMSDataSource.getConnection(false);

            // The id returned by the row insert is stored on r before anything else is written.
            // The object, the default permissions and the audit entry all depend on that id.
            r.setId(ResourceDAO.insert(connection, r));
            ResourceDAO.insertResourceObject(connection, r.getId(), r.getResourceObject());

            // Default permission roles are created only for resources with no agent and no agent
            // group. Agent resources start with no roles from this method.
            if (r.getAgentId() == 0 && r.getAgentGroupId() == 0)
                insertDefaultPermissions(connection, session, r);

            insertAdminLogResourceEntry(connection, AdminActionType.ADD, r, null, session);
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        // Reached only after a successful commit, because every exception path leaves the method
        // before this line.
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        return;
    }

    /**
     * Updates the row and the stored object of an existing resource in one transaction. The stored
     * version is loaded first on the same connection, so the audit log can compare the two
     * versions. When the domain id changes, the old resource is checked against its old domain's
     * web docs setting, and the update is refused if it is that resource. Unlike insert and
     * delete, this method does not refresh the policy cache.
     */
    protected static void update(UserSession session, ResourceVO resource) throws DAOException
    {
        Connection connection = null;

        // Only the id is set; the private getDetails finds the stored row from it.
        ResourceVO details = new ResourceVO();
        try
        {
            connection = RDBMSDataSource.getConnection(false);
            details.setId(resource.getId());
            ResourceVO oldResource = getDetails(connection, session, details);
            // The check uses oldResource, so the setting consulted is that of the domain the
            // resource is leaving.
            if (oldResource.getDomain().getId() != resource.getDomain().getId())
                validateResourceNotWebocs(connection, oldResource);
            ResourceDAO.update(connection, resource);
            ResourceDAO.updateResourceObject(connection, resource.getId(), resource.getResourceObject());
            // Passing the old version lets the log worker receive a field-by-field comparison
            // rather than a plain update entry.
            insertAdminLogResourceEntry(connection, AdminActionType.UPDATE, resource, oldResource, session);
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }

    }

    /**
     * Writes one admin-log entry for the action on the caller's connection, so the entry commits
     * or rolls back together with the change. Only for UPDATE with a known old version does
     * Comparator.compareResources build the difference list, with the new object first and the old
     * second. In every other case the worker gets null.
     */
    private static void insertAdminLogResourceEntry(Connection connection, AdminActionType action, ResourceVO resource, ResourceVO oldResource, UserSession session)
                    throws DAOException
    {
        List comparatorResults = null;
        if (oldResource != null && action == AdminActionType.UPDATE)
            comparatorResults = Comparator.compareResources(resource.getResourceObject(),oldResource.getResourceObject());

        AdminLogResourceWorker adminLogWorker = new AdminLogResourceWorker(action, resource, session);
        adminLogWorker.logEvent(connection, comparatorResults, session.getLocale());
    }

    /**
     * Decodes the stored XML for details into a Resource and attaches a context built from
     * details' domain, without returning the row itself. Unlike the read above, it does not
     * re-encode.
     */
    protected static Resource getResourceObject(UserSession session, ResourceVO details) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            Resource resource = ResourceWorker.decode(ResourceDAO.getResourceXML(connection, details), session.getLocale());
            resource.setDomainContext(DomainAPI.createContext(details.getDomain()));
            return resource;
        }
        catch (DecodingException e)
        {
            throw new DAOException(e);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Produces the same text as encodeResource, returned as UTF-8 bytes. Every Java platform
     * supports UTF-8, so the declared UnsupportedEncodingException does not arise from this call.
     */
    protected static byte[] encode(UserSession session, Resource resource) throws EncodingException, UnsupportedEncodingException
    {
        return ResourceWorker.encode(resource, session.getLocale()).getBytes("UTF-8");
    }

    protected static String encodeResource(UserSession session, Resource resource) throws EncodingException, UnsupportedEncodingException
    {
        return ResourceWorker.encode(resource, session.getLocale());
    }

    /**
     * Decodes with the session locale only. Unlike the database reads, it sets no domain context
     * on the result.
     */
    protected static Resource decode(UserSession session, String xml) throws DecodingException
    {
        return ResourceWorker.decode(xml, session.getLocale());
    }

    /**
     * Deletes one resource. It first refuses when the resource is its domain's web docs resource,
     * then deletes the row and every role attached to the resource, logs the action and commits.
     * Returns the value that ResourceDAO.delete reports for the single-element id array, then
     * refreshes the policy cache.
     */
    protected static int delete(UserSession session, ResourceVO vo) throws DAOException
    {
        Connection connection = null;
        int retval = 0;
        try
        {
            connection = RDBMSDataSource.getConnection(false);

            // The check runs before any delete, so nothing has been written when it refuses.
            validateResourceNotWebocs(connection, vo);
            retval = ResourceDAO.delete(connection, new int[] { vo.getId() });

            // The roles are removed in the same transaction as the row, so a failure here rolls
            // back the row delete as well.
            List<RoleVO> roles = RoleDAO.getAllRolesForObject(connection, AdminRoleType.RESOURCE, vo.getId());
            for (RoleVO role : roles)
                RoleWorker.deleteRole(connection, role, true);
            insertAdminLogResourceEntry(connection, AdminActionType.DELETE, vo, null, session);
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }

        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
        return retval;
    }

    /**
     * Counts the matches, then replaces the requested offset with the one LazyDataUtilities
     * derives from the total and the page size. The new offset is stored back into req, so the
     * page query and the caller both see the offset actually used.
     */
    protected static ResourceSearchResults search(UserSession session, ResourceSearchRequest req) throws DAOException
    {
        Connection connection = null;
        ResourceSearchResults results = new ResourceSearchResults();

        try
        {
            int totalRecords = 0;
            connection = RDBMSDataSource.getConnection();

            totalRecords = ResourceDAO.countResources(connection, req.getResourceType(), req.getName(), req.getDomains(), req.getAgentId(),
                            req.getAgentGroupId());
            req.setOffset(LazyDataUtilities.determineProperOffset(totalRecords, req.getItemsPerPage(), req.getOffset()));

            // With no matches, no page query runs; the results carry only a total of zero and no
            // resource list.
            if (totalRecords > 0)
            {
                List<ResourceVO> array = ResourceDAO.searchResources(connection, req.getResourceType(), req.getName(), req.getDomains(), req.getAgentId(),
                                req.getAgentGroupId(), req.getOffset(), req.getItemsPerPage(), req.getSortColumn(), req.getSortOrder().getCode());
                // Filtering happens only with a session and when the request asks for it;
                // otherwise the page is returned as the DAO produced it.
                if (session != null && req.isRestrictByPermission())
                {
                    // Filter restricted content
                    AuthorizationContext ac = null;
                    // The context is chosen in order: by agent when agentId is non-zero (flag
                    // true), then by agent group when only that is set (flag false), otherwise by
                    // the user alone. If both ids are set, the agent id wins.
                    if (req.getAgentId() != 0)
                        ac = new AuthorizationContext(session.getUserId(), true, req.getAgentId());
                    else if (req.getAgentGroupId() != 0)
                        ac = new AuthorizationContext(session.getUserId(), false, req.getAgentGroupId());
                    else
                        ac = new AuthorizationContext(session.getUserId());
                    Iterator<ResourceVO> iter = array.iterator();
                    while (iter.hasNext())
                    {
                        ResourceVO tmp = iter.next();
                        if (!AuthorizationWorker.isResourceAccessAllowed(tmp, ac))
                        {
                            iter.remove();
                            // Each denied row lowers the total, but only rows on the current page
                            // are checked. The reported total is therefore the database count
                            // minus this page's removals. Example: a count of 25, a page of 10 and
                            // 3 denied rows give a page of 7 and a total of 22.
                            totalRecords--;
                        }
                    }
                }
                // If filtering removed as many rows as the count, the total is zero and no list is
                // set, matching the empty case above.
                if (totalRecords > 0)
                    results.setResources(array);
            }
            results.setTotalRecords(totalRecords);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        return results;
    }

    /**
     * Opens a read connection for the check below. Refusal comes as the same
     * DomainAccessResourceException.
     */
    protected static void validateResourceNotWebocs(ResourceVO resource) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            validateResourceNotWebocs(connection, resource);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Parses the domain's web docs setting as a ResourceURL and looks up the resource of that type
     * and name under the checked resource's agent and agent group ids. It refuses when that
     * resource has the same id. The message uses the system log locale, not a session locale.
     */
    private static void validateResourceNotWebocs(Connection connection, ResourceVO resource) throws DAOException
    {
        String domainWebDocs = resource.getDomain().getWebDocsSetting();
        try
        {
            // A MalformedURLException from this parse means the setting is not a resource URL. The
            // method then returns without refusing.
            ResourceURL resourceUrl = new ResourceURL(domainWebDocs);
            ResourceVO resourceDetails = ResourceDAO.getDetails(connection, resourceUrl.getResourceType(), resourceUrl.getResourceName(), resource.getAgentId(),
                            resource.getAgentGroupId());
            if (resourceDetails.getId() == resource.getId())
            {
                String errorMessage = getBundleString("error.webDocsResource", DPASettings.getCurrentSettings().getSystemLogLocale());
                throw new DomainAccessResourceException(errorMessage);
            }

        }
        catch (MalformedURLException e1)
        {
            // No valid web docs resource URL, so there is nothing to check
        }
    }

    /**
     * Introspects the resource's runtime class against the Resource base type and builds one
     * ResourceTabPanel per tab panel descriptor, in descriptor order. Each panel loads its tabs
     * from the resource's current values, and the display defaults are resolved afterwards. The
     * response carries the bean descriptor, the panels and the warning descriptors. Reflection and
     * lookup failures propagate as declared.
     */
    protected static ResourceBeanInfoResponse loadBeanInfo(Resource resource, Locale locale) throws IntrospectionException, NoSuchMethodException,
                    IllegalArgumentException, IllegalAccessException, InvocationTargetException, NoDataFoundException
    {
        List<ResourceTabPanel> tabPanels = null;
        BeanDescriptor des = null;
        List tabPanelDescriptors = null;
        List warningDescriptors = null;

        des = BeanIntrospector.getBeanDescriptor(resource.getClass(), Resource.class, locale);
        tabPanelDescriptors = des.getTabPanels();
        warningDescriptors = des.getWarningDescriptors();

        tabPanels = new ArrayList<ResourceTabPanel>(tabPanelDescriptors.size());

        for (Iterator iter = tabPanelDescriptors.iterator(); iter.hasNext();)
        {
            TabPanelDescriptor tpDescriptor = (TabPanelDescriptor) iter.next();
            ResourceTabPanel tabPanel = new ResourceTabPanel();
            tabPanel.setTabPanelDescriptor(tpDescriptor);
            tabPanel.loadTabs(resource, locale);
            tabPanels.add(tabPanel);
        }

        // This must run after every panel has loaded its tabs, because it walks their properties.
        resolveDefaultValues(tabPanels, locale);

        return new ResourceBeanInfoResponse( des, tabPanels, warningDescriptors );
    }

    /**
     * Rewrites default values in place for display; properties with a null default are left alone.
     * userAgent gets product name and version from ProjectContext. For combo boxes, editable combo
     * boxes and boolean radio buttons, "true" or "false" in any case becomes the localized yes or
     * no; any other default becomes the label of the matching option. Finally the placeholder is
     * cleared unless the property shows placeholders, for every property with a non-null default,
     * rewritten or not.
     */
    private static void resolveDefaultValues(List<ResourceTabPanel> tabPanels, Locale locale)
    {
        if (CollectionsUtilities.isEmpty(tabPanels))
        {
            return;
        }
        for (ResourceTabPanel panel : tabPanels)
        {
            if (CollectionsUtilities.isEmpty(panel.getTabs()))
            {
                continue;
            }
            for (ResourceTab tab : panel.getTabs())
            {
                if (CollectionsUtilities.isEmpty(tab.getProperties()))
                {
                    continue;
                }
                for (ResourceProperty property : tab.getProperties())
                {
                    if (property.getDefaultValue() == null)
                    {
                        continue;
                    }
                    if (ATTR_USER_AGENT.equalsIgnoreCase(property.getName()))
                    {
                        // Default user agent is "<product name>/<product version>"
                        ProjectContext projectContext = ProjectContext.getInstance();
                        String playerName = projectContext.getProductName();
                        String playerVersion = projectContext.getProductVersion();
                        // Example: product name "Name" and version "1.0" give "Name/1.0" as both
                        // the default and the placeholder.
                        String playerUserAgent = playerName + "/" + playerVersion;
                        property.setDefaultValue(playerUserAgent);
                        property.setPlaceholder(playerUserAgent);
                    }
                    else if ("comboBox".equals(property.getFieldType())
                                    || "editableComboBox".equals(property.getFieldType())
                                    || "booleanRadioButton".equals(property.getFieldType()))
                    {
                        if (Boolean.TRUE.toString().equalsIgnoreCase(property.getDefaultValue()))
                        {
                            property.setDefaultValue(getBundleString("defaultValue.yes", locale));
                            property.setPlaceholder(getBundleString("defaultValue.yes", locale));
                        }
                        else if (Boolean.FALSE.toString().equalsIgnoreCase(property.getDefaultValue()))
                        {
                            property.setDefaultValue(getBundleString("defaultValue.no", locale));
                            property.setPlaceholder(getBundleString("defaultValue.no", locale));
                        }
                        else if (property.getOptions() != null && property.getOptions().length > 0)
                        {
                            String defaultValue = getDefaultValueLabel(property.getDefaultValue(), property.getOptions());
                            if (StringUtilities.isNotEmpty(defaultValue))
                            {
                                property.setDefaultValue(defaultValue);
                                property.setPlaceholder(defaultValue);
                            }
                        }
                    }
                    // Runs last, so it overrides any placeholder set by the branches above.
                    if (!property.isShowPlaceholder())
                    {
                        property.setPlaceholder(null);
                    }
                }
            }
        }
    }

    /**
     * Returns the label of the first option whose value equals defaultValue. String.equals is
     * applied to the option's Object value, so an option value that is not a String never matches.
     * Returns null for an empty default, for no options or for no match.
     */
    private static String getDefaultValueLabel(String defaultValue, SelectItem[] options)
    {
        if (StringUtilities.isEmpty(defaultValue))
        {
            return null;
        }
        if (options == null || options.length == 0)
        {
            return null;
        }
        for (SelectItem selectItem : options)
        {
            if (defaultValue.equals(selectItem.getValue()))
            {
                return selectItem.getLabel();
            }
        }
        return null;
    }

    /**
     * Validates an imported resource and collects every problem into one ValidationException;
     * nothing is thrown when no messages remain. It adds an error when the resource uses
     * file-based keys that its domain context does not allow, so the domain context must be set
     * before the call. It then builds panels from the resource and validates them, turning each
     * reflection or lookup failure into a single message.
     */
    protected static void validateForImport(Resource resource, Locale locale) throws ValidationException
    {
        List<Message> messages = new ArrayList<Message>();
        if (resource.isFileBasedKeysConfigured() && !resource.getDomainContext().isFileBasedKeysAllowed())
        {
            messages.add(new Message(Message.Severity.ERROR, getBundleString("error.fileBasedKeysNotAllowed", DPASettings.getCurrentSettings()
                            .getSystemLogLocale())));
        }
        try
        {
            ResourceBeanInfoResponse response = loadBeanInfo(resource, locale);
            List<ResourceTabPanel> tabPanels = response.getTabPanels();
            // The resource name is validated and reflection writes are off. Cloud connector
            // properties still set their connector values, because that branch ignores
            // reflectionWrite.
            validateProperties(resource, tabPanels, false, false);
        }
        catch (ValidationException e)
        {
            messages.addAll(e.getMessages());
        }
        catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | IntrospectionException
                        | NoDataFoundException e)
        {
            messages.add(new Message(e.getMessage()));
        }
        if (messages.size() > 0)
        {
            throw new ValidationException(messages);
        }
    }

    /**
     * Walks panels, tabs and properties in order and returns the first property whose name equals
     * name exactly, with case counting. Returns null when none matches.
     */
    private static ResourceProperty findProperty(List<ResourceTabPanel> tabPanels, String name)
    {
        for (ResourceTabPanel panel : tabPanels)
        {
            for (ResourceTab tab : panel.getTabs())
            {
                for (ResourceProperty property : tab.getProperties())
                {
                    if (name.equals(property.getName()))
                    {
                        return property;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Validates every form property and, when reflectionWrite is true, writes the values into
     * resource through the descriptors' setters. The properties are flattened first, so conditions
     * can refer to properties on other tabs. After the loop, resource.validate always runs, and
     * all messages are thrown together as one ValidationException.
     */
    protected static void validateProperties(Resource resource, List<ResourceTabPanel> tabPanels, boolean skipResourceName, boolean reflectionWrite)
                    throws ValidationException
    {
        List<ResourceProperty> properties = new ArrayList<ResourceProperty>();
        ResourceTabPanel tabPanel = null;
        ResourceTab tab = null;
        Iterator<ResourceProperty> propsIter = null;
        Iterator<ResourceTabPanel> tabPanelsIter = tabPanels.iterator();
        while (tabPanelsIter.hasNext())
        {
            tabPanel = tabPanelsIter.next();
            Iterator<ResourceTab> tabsIter = tabPanel.getTabs().iterator();
            while (tabsIter.hasNext())
            {
                tab = tabsIter.next();
                // The flattened list keeps panel order, then tab order, then property order.
                properties.addAll(tab.getProperties());
            }
        }

        String propertyValue = null;
        PropertyDescriptor propertyDescriptor = null;
        List validators = null;
        Validator validator = null;
        List<Message> messages = new ArrayList<Message>();
        try
        {
            propsIter = properties.iterator();
            while (propsIter.hasNext())
            {
                ResourceProperty prop = propsIter.next();
                if (prop.isDisabled() || prop.getName() == null)
                {
                    continue;
                }
                // The name comparison ignores case, and the property is skipped only when
                // skipResourceName is true.
                if (prop.getName().equalsIgnoreCase("resourceName") && skipResourceName)
                {
                    continue;
                }

                // Condition variable fields are neither validated nor written
                if (prop.getFieldType().equals("conditionVariable"))
                {
                    continue;
                }

                propertyValue = prop.getValue();
                // A blank value becomes null, so validators and setters see null rather than "".
                // Example: "" becomes null, while " " stays " ".
                if (propertyValue != null && propertyValue.length() < 1)
                {
                    propertyValue = null;
                }
                propertyDescriptor = prop.getPropertyDescriptor();
                boolean isTabValue = true;

                // A condition ties this property to another one: "render" keeps it only when the
                // other value matches, "hide" drops it when it matches. The named property must
                // exist; an empty value matches nothing.
                Condition condition = propertyDescriptor.getCondition();
                if (condition != null)
                {
                    ResourceProperty conditionProperty = findProperty(tabPanels, condition.getProperty());

                    String action = condition.getAction();
                    // Both actions are compared ignoring case; any other action leaves isTabValue
                    // true. Objects.equals is null-safe, so a null condition value matches a null
                    // property value.
                    if (action.equalsIgnoreCase("render"))
                    {
                        isTabValue = Objects.equals(conditionProperty.getValue(), condition.getValue());
                    }
                    else if (action.equalsIgnoreCase("hide"))
                    {
                        isTabValue = !Objects.equals(conditionProperty.getValue(), condition.getValue());
                    }

                }

                if (isTabValue)
                {
                    validators = propertyDescriptor.getValidators();
                    // Encrypted fields are validated against the password held in the model, not
                    // prop.getValue(). This happens only for visible properties.
                    if (propertyDescriptor.getFieldType().equalsIgnoreCase("encryptedField"))
                    {
                        ManagePasswordModel model = prop.getModel();
                        propertyValue = model.getPassword();
                    }
                    if (validators != null)
                    {
                        // Validators run in their listed order. The first failure adds one
                        // message, and the break stops the remaining validators for this property
                        // only; the outer loop moves on to the next property.
                        for (Iterator validatorsIt = validators.iterator(); validatorsIt.hasNext();)
                        {
                            validator = (Validator) validatorsIt.next();
                            try
                            {
                                String label = propertyDescriptor.getLabel();
                                validator.validate(label, propertyValue);
                            }
                            catch (ValidatorException e)
                            {
                                messages.add(new Message(e));
                                break;
                            }
                        }
                    }
                }

                // Cloud connector descriptors are stored on the resource as connector values keyed
                // by descriptor name, so the resource must be a CloudConnectorResource. This
                // branch runs whether or not the property is visible and regardless of
                // reflectionWrite.
                if (propertyDescriptor.isCcDescriptor())
                {

                    if (propertyDescriptor.getFieldType().equalsIgnoreCase("encryptedField"))
                    {
                        try
                        {
                            boolean recoverableFlag;
                            ManagePasswordModel model = prop.getModel();

                            // Only a non-empty value whose model is not already flagged as
                            // encrypted gets encrypted, and the text encrypted is the model's
                            // password. If encryptPassword throws, both flag calls below are
                            // skipped and propertyValue keeps its earlier value for the final
                            // write.
                            if (!StringUtilities.isEmpty(propertyValue) && !model.isEncryptedFlag())
                            {
                                propertyValue = EncryptionTool.encryptPassword(model.getPassword());
                            }

                            // Companion entries named "<name>IsRecoverable" and
                            // "<name>IsEncrypted" are set beside the value. IsEncrypted is always
                            // written as "true" on this path.
                            recoverableFlag = model.getRecoverableFlag();
                            ((CloudConnectorResource) resource).setConnectorValue(propertyDescriptor.getName() + "IsRecoverable", String.valueOf(recoverableFlag));
                            ((CloudConnectorResource) resource).setConnectorValue(propertyDescriptor.getName() + "IsEncrypted", String.valueOf(true));

                        }
                        catch (CryptoException e)
                        {
                            // doesn't set encrypted cc
                        }
                    }

                    ((CloudConnectorResource) resource).setConnectorValue(propertyDescriptor.getName(), propertyValue);
                }
                else
                {
                    // Non-connector values reach the resource only when the caller asked for
                    // writes and the property is visible.
                    if (reflectionWrite)
                    {
                        if (isTabValue)
                        // If property was hidden, skip reflection write as well
                        {
                            // The password is encrypted unless it is empty or already encrypted.
                            // If encryption throws, the plain password is written and encrypted
                            // keeps the model's flag. Both flags are written through their own
                            // setters, as "true" or "false" strings, only when the password is not
                            // empty.
                            if (propertyDescriptor.getFieldType().equalsIgnoreCase("encryptedField"))
                            {
                                ManagePasswordModel model = prop.getModel();
                                String password = null;
                                password = model.getPassword();
                                // This starts from the model's flag and becomes true only after
                                // encryption succeeds.
                                Boolean encrypted = model.isEncryptedFlag();
                                if (!StringUtilities.isEmpty(password) && !model.isEncryptedFlag())
                                {
                                    try
                                    {
                                        password = EncryptionTool.encryptPassword(password);
                                        encrypted = true;
                                    }
                                    catch (CryptoException e)
                                    {

                                    }
                                }
                                // Each setter gets one argument. A setter that throws surfaces as
                                // the InvocationTargetException handled below.
                                propertyDescriptor.getWriteMethod().invoke(resource, new Object[]
                                { password });

                                if (!StringUtilities.isEmpty(password))
                                {
                                    propertyDescriptor.getWriteEncryptedFlagMethod().invoke(resource, new Object[]
                                    { encrypted.toString() });
                                    propertyDescriptor.getWriteRecoveryFlagMethod().invoke(resource, new Object[]
                                    { model.getRecoverableFlag().toString() });
                                }
                            }
                            else
                            {
                                // Plain fields receive propertyValue, which is null for a blank
                                // input.
                                propertyDescriptor.getWriteMethod().invoke(resource, new Object[]
                                { propertyValue });
                            }
                        }
                    }
                }
            }
        }
        catch (NoSuchMethodException e)
        {
            // These catches sit outside the loop, so one reflection failure ends the loop. Later
            // properties are neither validated nor written, though resource.validate below still
            // runs.
            messages.add(new Message(e));
        }
        catch (InvocationTargetException e)
        {
            // The setter's own exception is unwrapped so the message names the real cause. The
            // wrapper is used only when there is no cause.
            Throwable throwable = e.getCause();
            if (throwable != null)
            {
                messages.add(new Message(throwable));
            }
            else
            {
                messages.add(new Message(e));
            }
        }
        catch (IllegalAccessException e)
        {
            messages.add(new Message(e));
        }

        /*
         * Property based validation is followed by the resource object's own
         * validation; messages from both are reported together.
         */
        try
        {
            // This runs even when property messages already exist, so the caller receives both
            // sets at once.
            resource.validate();
        }
        catch (ValidationException e)
        {
            messages.addAll(e.getMessages());
        }
        if (messages.size() > 0)
        {
            throw new ValidationException(messages);
        }
    }

    /**
     * Uses the same lookup as the detailed read but only checks the domain against the single
     * domainId, without decoding. The refusal message uses the system log locale. A domainId of -1
     * admits any domain.
     */
    protected static void hasDomainAccess(String resourceType, String resourcename, int domainId, int agentId, int agentGroupId)
                    throws DAOException
    {
        Connection connection = null;
        ResourceVO retval = new ResourceVO();
        try
        {
            connection = RDBMSDataSource.getConnection();

            if (resourceType.equalsIgnoreCase("gamft"))
                resourceType = "gadirector";

            retval = ResourceDAO.getDetails(connection, resourceType, resourcename, agentId, agentGroupId);

            if (!isResourceAccessAllowed(new int[]
            { domainId }, retval.getDomain().getId()))
            {
                String errMsg = MessageFormat.format(getBundleString("error.domainAccess", DPASettings.getCurrentSettings().getSystemLogLocale()),
                                resourcename);
                throw new DomainAccessResourceException(errMsg);
            }
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Opens a read connection and delegates to the overload below.
     */
    protected static List<ResourcePermission> getUserPermissions(ResourceVO vo) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            return getUserPermissions(connection, vo);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Loads each role attached to the resource with its members and skips roles that have no
     * users. For the rest, it builds a permission from the actions of the first statement of the
     * role's policy and the role's first user. A role holding both users and groups is also
     * returned by getGroupPermissions.
     */
    protected static List<ResourcePermission> getUserPermissions(Connection connection, ResourceVO vo) throws DAOException
    {
        List<ResourcePermission> retval = new ArrayList<ResourcePermission>();
        List<RoleVO> userRoles = RoleDAO.getAllRolesForObject(connection, AdminRoleType.RESOURCE, vo.getId());
        for (RoleVO role : userRoles)
        {
            RoleVO details = RoleDAO.getDetails(connection, role.getId(), true);
            if (CollectionsUtilities.isEmpty(details.getUsers()))
                continue;

            IAMPolicy policy = AuthorizationWorker.getRole(details.getId());
            ResourcePermission permission = new ResourcePermission(policy.getStatements().get(0).getActions(), details.getUsers()
                            .get(0));
            retval.add(permission);
        }
        return retval;
    }

    /**
     * Opens a read connection and delegates to the overload below.
     */
    protected static List<ResourcePermission> getGroupPermissions(ResourceVO vo) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            return getGroupPermissions(connection, vo);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Mirrors getUserPermissions: it skips roles without groups and pairs the first statement's
     * actions with the role's first group.
     */
    protected static List<ResourcePermission> getGroupPermissions(Connection connection, ResourceVO vo) throws DAOException
    {
        List<ResourcePermission> retval = new ArrayList<ResourcePermission>();

        List<RoleVO> groupRoles = RoleDAO.getAllRolesForObject(connection, AdminRoleType.RESOURCE, vo.getId());

        for (RoleVO role : groupRoles)
        {
            RoleVO details = RoleDAO.getDetails(connection, role.getId(), true);
            if (CollectionsUtilities.isEmpty(details.getGroups()))
                continue;

            IAMPolicy policy = AuthorizationWorker.getRole(details.getId());
            ResourcePermission permission = new ResourcePermission(policy.getStatements().get(0).getActions(), details.getGroups()
                            .get(0));
            retval.add(permission);
        }
        return retval;
    }

    /**
     * Applies permission edits in one transaction. The current user and group permissions are read
     * before any change, so the audit compares against the state before the edit. An entry with an
     * empty action list deletes that principal's role on this resource; any other entry is passed
     * to the role worker to create. A successful commit is followed by a policy cache refresh.
     */
    protected static void savePermissions(UserSession session, ResourceVO vo, List<ResourcePermission> userPermissions,
                    List<ResourcePermission> groupPermissions) throws DAOException
    {
        Connection connection = null;

        try
        {
            connection = RDBMSDataSource.getConnection(false);
            List<ResourcePermission> existingUserPermission = getUserPermissions(connection, vo);
            List<ResourcePermission> existingGroupPermission = getGroupPermissions(connection, vo);
            // The role name is built once from the resource and reused for every role created
            // below.
            String name = AuthorizationWorker.buildResourceRoleString(vo);
            for (ResourcePermission permission : userPermissions)
            {
                if (CollectionsUtilities.isEmpty(permission.getActionList()))
                {
                    // A removal finds the role id by resource id and the user's id, then loads the
                    // role and deletes it.
                    int roleId = RoleDAO.getObjectRoleIdForUser(connection, AdminRoleType.RESOURCE, vo.getId(), permission.getId());
                    RoleVO role = RoleDAO.getDetails(connection, roleId, false);
                    RoleWorker.deleteRole(connection, role, true);
                }
                else
                {
                    RoleWorker.createObjectRoleForUser(connection, permission, vo.getId(), AdminRoleType.RESOURCE, session, name);
                }
            }
            for (ResourcePermission permission : groupPermissions)
            {
                if (CollectionsUtilities.isEmpty(permission.getActionList()))
                {
                    // Finds the group's role on this resource by its id, loads it and deletes it,
                    // as for users.
                    int roleId = RoleDAO.getObjectRoleIdForGroup(connection, AdminRoleType.RESOURCE, vo.getId(), permission.getId());
                    RoleVO role = RoleDAO.getDetails(connection, roleId, false);
                    RoleWorker.deleteRole(connection, role, true);
                }
                else
                {
                    RoleWorker.createObjectRoleForGroup(connection, permission, vo.getId(), AdminRoleType.RESOURCE, session, name);
                }
            }
            // Each list is audited only when it is non-empty, against the snapshot taken before
            // the changes.
            if (CollectionsUtilities.isNotEmpty(userPermissions))
            {
                logResourcePermissions(session, vo, userPermissions, existingUserPermission, connection, false);
            }
            if (CollectionsUtilities.isNotEmpty(groupPermissions))
            {
                logResourcePermissions(session, vo, groupPermissions, existingGroupPermission, connection, true);
            }
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
    }

    /**
     * Lists users offered for this resource, scoped by the resource id and its domain id.
     */
    protected static List<UserVO> getAvailableUsers(ResourceVO vo) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            return UserRoleDAO.getAvailableUsers(connection, vo.getId(), vo.getDomain().getId(), AdminRoleType.RESOURCE);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Lists groups offered for this resource, scoped the same way as the users.
     */
    protected static List<GroupVO> getAvailableGroups(ResourceVO vo) throws DAOException
    {
        Connection connection = null;
        try
        {
            connection = RDBMSDataSource.getConnection();
            return GroupRoleDAO.getAvailableGroups(connection, vo.getId(), vo.getDomain().getId(), AdminRoleType.RESOURCE);
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }
    }

    /**
     * Deletes every role attached to the resource, regardless of the lists passed in. The lists
     * are used only for the audit: they go in as the existing permissions with no new ones, so
     * each is logged as removed. The commit is followed by a cache refresh.
     */
    protected static void clearPermissions(UserSession session, ResourceVO vo, List<ResourcePermission> userPermissions, List<ResourcePermission> groupPermissions)
                    throws DAOException
    {
        Connection connection = null;

        try
        {
            connection = RDBMSDataSource.getConnection(false);

            List<RoleVO> existingRoles = RoleDAO.getAllRolesForObject(connection, AdminRoleType.RESOURCE, vo.getId());

            for (RoleVO role : existingRoles)
                RoleWorker.deleteRole(connection, role, true);

            if (CollectionsUtilities.isNotEmpty(userPermissions))
            {
                logResourcePermissions(session, vo, null, userPermissions, connection, false);
            }
            if (CollectionsUtilities.isNotEmpty(groupPermissions))
            {
                logResourcePermissions(session, vo, null, groupPermissions, connection, true);
            }
            RDBMSDataSource.commit(connection);
        }
        catch (DAOException e)
        {
            RDBMSDataSource.rollback(connection);
            throw e;
        }
        finally
        {
            RDBMSDataSource.closeConnection(connection);
        }

        SystemWorkerDispatcher.refreshCache(CacheType.POLICY_CACHE);
    }

    /**
     * Builds the audit list. With no new permissions, each existing one is compared against a
     * blank permission carrying only its name, which records a removal. With no existing
     * permissions or lists of different sizes, each new one is compared against a blank instead,
     * and existing ones are not compared. With equal non-empty sizes, entries are compared pair by
     * pair at the same index and equal pairs are skipped. One UPDATE entry is written only when
     * some difference was found.
     */
    protected static void logResourcePermissions(UserSession session, ResourceVO vo, List<ResourcePermission> newPermission,
                    List<ResourcePermission> existingPermission, Connection connection, boolean isGroup) throws DAOException
    {
        List changeAuditing = new ArrayList();
        if (CollectionsUtilities.isEmpty(existingPermission) || CollectionsUtilities.isEmpty(newPermission)
                        || existingPermission.size() != newPermission.size())
        {
            // A single blank permission is reused, and only its name changes on each pass.
            // Example: existing [A,B] and new [A,B,C] give three comparisons against blanks named
            // A, B and C.
            ResourcePermission permission = new ResourcePermission();
            if (CollectionsUtilities.isEmpty(newPermission))
            {
                for (int i = 0; i < existingPermission.size(); i++)
                {
                    permission.setName(existingPermission.get(i).getName());
                    changeAuditing.addAll(Comparator.compareResourcePermissions(permission, existingPermission.get(i)));
                }
            }
            else if (CollectionsUtilities.isEmpty(existingPermission) || existingPermission.size() != newPermission.size())
            {
                for (int i = 0; i < newPermission.size(); i++)
                {
                    permission.setName(newPermission.get(i).getName());
                    changeAuditing.addAll(Comparator.compareResourcePermissions(newPermission.get(i), permission));
                }
            }
        }
        else
        {
            for (int i = 0; i < newPermission.size(); i++)
            {
                List changeAudit = new ArrayList();
                // Entries are compared at the same position, so both lists must hold the
                // principals in the same order for this to match like with like.
                if (newPermission.get(i).equals(existingPermission.get(i)))
                    continue;
                changeAudit = Comparator.compareResourcePermissions(newPermission.get(i), existingPermission.get(i));
                changeAuditing.addAll(changeAudit);
            }
        }
        if (!changeAuditing.isEmpty())
        {
            AdminLogResourcePermissionsWorker adminLogWorker = new AdminLogResourcePermissionsWorker(AdminActionType.UPDATE, vo, isGroup, session);
            adminLogWorker.logEvent(connection, changeAuditing, session.getLocale());
        }
    }

    /**
     * Gives the creating user a role with all eight permissions on the new resource. When the
     * configured default mask is non-zero, it also creates a group role for id 101 with the flags
     * taken from the mask. Both roles use the same role name.
     */
    private static void insertDefaultPermissions(Connection connection, UserSession session, ResourceVO res) throws DAOException
    {
        String name = AuthorizationWorker.buildResourceRoleString(res);
        ResourcePermission permission = new ResourcePermission();
        permission.setId(session.getUserId());
        permission.setName(session.getUserName());
        permission.setEditPermission(true);
        permission.setDeletePermission(true);
        permission.setExportPermission(true);
        permission.setPromotePermission(true);
        permission.setViewPermission(true);
        permission.setTestPermission(true);
        permission.setUsePermission(true);
        permission.setPermissionsPermission(true);
        RoleWorker.createObjectRoleForUser(connection, permission, res.getId(), AdminRoleType.RESOURCE, session, name);

        // Zero skips the group role entirely. Example: with a bit per permission, 33 = 1 + 32
        // grants edit and view and leaves the rest false. Note that test uses 16 and view uses 32.
        int defaults = AdminSecuritySettings.getInstance().getDefaultResourcePermissions();
        if (defaults != 0)
        {
            // Configured defaults are a bit mask, one bit per permission
            permission = new ResourcePermission();
            permission.setId(101);
            permission.setEditPermission(ResourcePermissions.isPermissionAllowed(1, defaults));
            permission.setDeletePermission(ResourcePermissions.isPermissionAllowed(2, defaults));
            permission.setExportPermission(ResourcePermissions.isPermissionAllowed(4, defaults));
            permission.setPromotePermission(ResourcePermissions.isPermissionAllowed(8, defaults));
            permission.setViewPermission(ResourcePermissions.isPermissionAllowed(32, defaults));
            permission.setTestPermission(ResourcePermissions.isPermissionAllowed(16, defaults));
            permission.setUsePermission(ResourcePermissions.isPermissionAllowed(64, defaults));
            permission.setPermissionsPermission(ResourcePermissions.isPermissionAllowed(128, defaults));
            RoleWorker.createObjectRoleForGroup(connection, permission, res.getId(), AdminRoleType.RESOURCE, session, name);
        }
    }

    private static String getBundleString(String key, Locale locale)
    {
        // Each call looks up this bundle for the given locale. ResourceBundle.getString throws
        // MissingResourceException when the key is absent.
        String bundleName = "com.evtenia.ga.core.resource.ResourceCoreMessages";
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale);
        return bundle.getString(key);
    }

    /**
     * Returns a resource's XML on behalf of an agent. It loads the agent, allows only the agent's
     * own domain, and finds the resource by type and URI for that agent. A resource in another
     * domain is refused; otherwise it is decoded, given a domain context from
     * DomainWorker.createDomainContext rather than DomainAPI, and encoded again. Encoding and
     * decoding failures are logged and rethrown as a DAOException that carries only the message
     * text.
     */
    public static String getResourceXml(UserSession session, String resourceUri, String resourceType, int agentId) throws DAOException
    {
        Connection connection = null;
        AgentVO agent = null;
        try
        {
            connection = RDBMSDataSource.getConnection();

            agent = AgentDAO.getAgent(connection, agentId, false);
            // The agent's domain is the only allowed entry, so a -1 entry never applies here.
            int[] domainIds = new int[]
            { agent.getDomain().getId() };

            /*
             * Need to check if agent has access to this resource being requested.
             */
            ResourceVO resourceVo = ResourceDAO.findAgentResource(connection, resourceType, resourceUri, agent.getId());


                if (!isResourceAccessAllowed(domainIds, resourceVo.getDomain().getId()))
                {
                    String errMsg = MessageFormat.format(getBundleString("error.domainAccess", session.getLocale()),
                                    resourceUri);
                    throw new DomainAccessResourceException(errMsg);
                }

                String xmlarray = ResourceDAO.getResourceXML(connection, resourceVo);
                Resource resource = ResourceWorker.decode(xmlarray, session.getLocale());
                resource.setDomainContext(DomainWorker.createDomainContext(resourceVo.getDomain()));
                resourceVo.setResourceObject(resource);

            // Encodes the object just set on resourceVo, so the result is the encoder's output
            // rather than the stored text.
            return ResourceWorker.encode(resourceVo.getResourceObject(), session.getLocale());
        }
        catch (EncodingException e)
        {
            LOGGER.error(e.getMessage());
            throw new DAOException(e.getMessage());
        }
        catch (DecodingException e)
        {
            LOGGER.error(e.getMessage());
            throw new DAOException(e.getMessage());
        }
        finally
        {
            RDBMSDataSource.close(connection);
        }
    }

}
