/*
 * Scans one domain for web users, web user templates, resources and project files that use file
 * based encryption keys. Each hit becomes a FileBasedKeyValidationItem in one shared list. That
 * list is sorted by type and then name, and is wrapped in a FileBasedKeyValidationResponse. The
 * anonymous web user is tracked apart by a flag, and the flag also fails the result. A single
 * database connection serves every lookup and is closed once all of them are done.
 */
package com.evtenia.ga.core.validation;

import com.evtenia.commons.file.FileSystemException;
import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.resource.ResourceWorker;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ValidationController
{
    private final static Logger LOGGER = LoggerFactory.getLogger(ValidationController.class);

    /**
     * These labels set the item types, and their string order decides how the sorted list groups
     * items.
     */
    private static String WU_TYPE = "Web User";
    private static String WUT_TYPE = "Web User Template";
    private static String RES_TYPE = "Resource";
    private static String PRJ_TYPE = "Project";

    /**
     * Controller method to validate a domain. returns validation response.
     *
     * @param domainNumber
     * @throws DAOException
     * @throws FileSystemException
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    protected static FileBasedKeyValidationResponse validateDomainForFileBasedKeys(int domainNumber, Locale locale)
            throws DAOException, FileSystemException, IOException, ParserConfigurationException, SAXException
    {
        List<FileBasedKeyValidationItem> vis = new ArrayList<>(100);
        // Set when the anonymous web user has file based keys but its login method is off. That
        // user is then left out of the items, yet the validation still fails.
        boolean disabledAnonymousUser = false;
        Connection conn = null;
        try {
            // Every query below shares this connection, and the finally block closes it even when
            // a step throws.
            conn = RDBMSDataSource.getConnection(true);
            List<String> webUserNames = RDBMSDAOFactory.getInstance().getWebUserDAO()
                    .getWebUserNamesConfiguredWithFileBasedKeys(conn, domainNumber);
            for (String webUserName : webUserNames) {
                // the anonymous user is skipped when its login method is disabled
                if (webUserName.equals("anonymous") &&
                        !WebUserSecuritySettings.getCurrentSettings().isAnonymousLoginMethodEnabled()) {
                    disabledAnonymousUser = true;
                } else {
                    vis.add(new FileBasedKeyValidationItem(WU_TYPE, webUserName));
                }
            }

            List<String> webUserTemplateNames = RDBMSDAOFactory.getInstance().getWebUserTemplateDAO()
                    .getWebUserTemplateNamesConfiguredWithFileBasedKeys(conn, domainNumber);
            for (String webUserTemplateName : webUserTemplateNames) {
                vis.add(new FileBasedKeyValidationItem(WUT_TYPE, webUserTemplateName));
            }

            // Errors while loading resources are logged and dropped, so the project check still
            // runs. Errors from the other steps end the scan and reach the caller.
            try {
                List<ResourceVO> resources = ResourceWorker.getResources(conn, domainNumber, locale);
                for (ResourceVO oneRes : resources) {
                    if (oneRes.getResourceObject().isFileBasedKeysConfigured()) {
                        // pgpKeyRing resources are not counted
                        if (!oneRes.getType().equalsIgnoreCase("pgpKeyRing")) {
                            // The label carries the resource type, so a type of sftp gives
                            // "Resource - sftp", and resources of one type sort together.
                            vis.add(new FileBasedKeyValidationItem(RES_TYPE + " - " + oneRes.getType(), oneRes.getName()));
                        }
                    }
                }
            } catch (Exception ex) {
                // resource failures are only logged
                LOGGER.error(ex.getMessage(), ex);
            }

            List<ProjectVO> projects = ProjectDAO.getProjects(conn, domainNumber);
            for (ProjectVO project : projects) {
                // A new system session resolves the category path. A trailing slash is added when
                // it is missing, so /a/b becomes /a/b/ before being passed to ProjectLocation.
                String categoryAbsoulutePath = CategoryAPI.getAbsolutePath(new SystemSession(), project.getCategoryId());
                if (!categoryAbsoulutePath.endsWith("/")) {
                    categoryAbsoulutePath += "/";
                }

                ProjectLocation loc = new ProjectLocation(categoryAbsoulutePath, project.getName(), project.getDomain());

                // A project whose file is not on disk is skipped, not reported. An existing file
                // is read whole, and its XML is checked for file based keys.
                if (loc.getFile().exists()) {
                    if (ValidationWorker.isProjectUsingFileBasedKeys(FileUtilities.readAll(loc.getFile()))) {
                        vis.add(new FileBasedKeyValidationItem(PRJ_TYPE, loc.getLocation()));
                    }
                }
            }
        } finally {
            RDBMSDataSource.closeConnection(conn);
        }

        // Passes only when nothing was found and no anonymous user was skipped. With no items but
        // a skipped anonymous user, the response fails with an empty item list and the flag set.
        FileBasedKeyValidationResponse response = new FileBasedKeyValidationResponse(vis.size() == 0 && !disabledAnonymousUser);
        response.setFailedItems(order(vis));
        response.setDisabledAnonymousUserWithAs2(disabledAnonymousUser);
        return response;
    }

    /**
     * Method makes a default compare for order the list in the following heirarchy:
     * <p/>
     * Type
     * Name
     * <p/>
     * Default sorting is done in natural ascending order.
     *
     * @param data to be sorted
     * @return sorted data
     */
    private static List<FileBasedKeyValidationItem> order(List<FileBasedKeyValidationItem> data)
    {
        // Sorts the given list in place and returns that same list, by type label and then by
        // name, both with String.compareTo. Project items therefore come first, then Resource
        // items, then Web User, then Web User Template.
        Collections.sort(data, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                int returned = 0;

                {// compare type
                    returned = ((FileBasedKeyValidationItem) o1).getType().compareTo(((FileBasedKeyValidationItem) o2).getType());
                    if (returned != 0) {
                        return returned;
                    }
                }

                //compare name
                returned = ((FileBasedKeyValidationItem) o1).getName().compareTo(((FileBasedKeyValidationItem) o2).getName());
                return returned;
            }
        });

        return data;
    }

    /**
     * Determines whether the project specified uses file based keys.
     *
     * @param projectXML
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    protected static boolean isFileBasedKeysUsed(String projectXML) throws ParserConfigurationException, SAXException, IOException
    {
        // Uses the same check that the domain scan applies to each project file.
        return ValidationWorker.isProjectUsingFileBasedKeys(projectXML);
    }

}
