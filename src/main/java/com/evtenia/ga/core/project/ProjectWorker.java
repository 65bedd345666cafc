/*
 * Builds the localized message shown when a project cannot be deleted because other items refer to
 * it, and looks up projects by id, by name within a category, or by slash-separated path,
 * consulting the shared ProjectCache before ProjectDAO. The path lookup resolves the folder part
 * to a category through CategoryWorker, then runs the name lookup, and can also fetch the project
 * XML afterwards. The name lookup records misses in the cache so that a repeated miss fails
 * without a query, while the id lookup records none. Projects read from the database are put into
 * the cache.
 */
package com.evtenia.ga.core.project;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.category.CategoryWorker;
import com.evtenia.ga.data.db.project.ProjectDAO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectMessages;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class ProjectWorker
{

    /**
     * The result lists only the areas whose count is positive, always in the order schedules,
     * monitors, triggers, secure forms. Argument 0 is parName, and arguments 1 and up are the
     * counts in that same order. For example, with 2 schedules and 1 trigger the pattern is the
     * lead text followed by "{1} schedule+plural and {2} trigger.", with arguments [name, "2",
     * "1"]. If every count is zero, only the lead text, a space and "." remain.
     */
    public static String buildProjectReferenceError(String parName, int numberOfSchedules,
            int numberOfMonitors, int numberOfTriggers, int numberOfSecureForms) {
        List lstReplacableChars = new ArrayList(4);
        lstReplacableChars.add(parName);
        int numberOfErrorAreas = 0;
        if (numberOfSchedules > 0)
            numberOfErrorAreas++;
        if (numberOfMonitors > 0)
            numberOfErrorAreas++;
        if (numberOfTriggers > 0)
            numberOfErrorAreas++;
        if (numberOfSecureForms > 0)
            numberOfErrorAreas++;
        // The area position is pre-incremented, so each fragment gets its 1-based place among the
        // appended areas. replaceIndex is post-incremented, so placeholders start at {1}, which
        // matches the list slots after the name.
        int numberOfErrorAreaAnalyzed = 0;
        int replaceIndex = 1;
        StringBuffer stringBuffer = new StringBuffer(
                ProjectMessages.getString("error.deleteReferences"));
        stringBuffer.append(" ");
        if (numberOfSchedules > 0) {
            lstReplacableChars.add(Integer.toString(numberOfSchedules));
            stringBuffer.append(buildReferenceAreaPattern(
                    ProjectMessages.getString("error.deleteReferenceSchedule"), replaceIndex++,
                    numberOfSchedules, ++numberOfErrorAreaAnalyzed, numberOfErrorAreas));
        }
        if (numberOfMonitors > 0) {
            lstReplacableChars.add(Integer.toString(numberOfMonitors));
            stringBuffer.append(buildReferenceAreaPattern(
                    ProjectMessages.getString("error.deleteReferenceMonitor"), replaceIndex++,
                    numberOfMonitors, ++numberOfErrorAreaAnalyzed, numberOfErrorAreas));
        }
        if (numberOfTriggers > 0) {
            lstReplacableChars.add(Integer.toString(numberOfTriggers));
            stringBuffer.append(buildReferenceAreaPattern(
                    ProjectMessages.getString("error.deleteReferenceTrigger"), replaceIndex++,
                    numberOfTriggers, ++numberOfErrorAreaAnalyzed, numberOfErrorAreas));
        }
        if (numberOfSecureForms > 0) {
            lstReplacableChars.add(Integer.toString(numberOfSecureForms));
            stringBuffer.append(buildReferenceAreaPattern(ProjectMessages.getString("error.deleteReferenceSecureForm"), replaceIndex++,
                    numberOfSecureForms, ++numberOfErrorAreaAnalyzed, numberOfErrorAreas));
        }
        stringBuffer.append(".");
        // MessageFormat parses braces and single quotes in the message texts as pattern syntax.
        // The counts are passed as strings, so they are inserted without number formatting.
        return MessageFormat.format(stringBuffer.toString(), lstReplacableChars.toArray());
    }

    /**
     * Emits "{index} description", adds the plural suffix when there is more than one reference,
     * and then picks a separator by position. The second-to-last area gets the conjunction,
     * earlier areas get ", " and the last gets nothing. With 3 areas, positions 1, 2 and 3 give ",
     * ", " and " and "". With a single area, neither test matches.
     */
    private static String buildReferenceAreaPattern(String parErrorAreaDescription, int parIndex,
            int parAreaReferences, int parAnalyzedErrorAreas, int parNumberOfErrorAreas) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("{" + parIndex++ + "}");
        stringBuffer.append(" ");
        stringBuffer.append(parErrorAreaDescription);
        if (parAreaReferences > 1) {
            stringBuffer.append(ProjectMessages.getString("error.deleteReferencePlural"));
        }
        if (parAnalyzedErrorAreas == parNumberOfErrorAreas - 1) {
            stringBuffer.append(" ");
            stringBuffer.append(ProjectMessages.getString("error.deleteReferenceConjunction"));
            stringBuffer.append(" ");
        } else if (parAnalyzedErrorAreas < parNumberOfErrorAreas) {
            stringBuffer.append(", ");
        }
        return stringBuffer.toString();
    }

	/**
	 * Only the id of parProject is used, and no XML is loaded.
	 */
	public static ProjectVO getDetails(Connection parConnection,
			ProjectVO parProject) throws DAOException
	{
		return getProject(parConnection, parProject.getId());
	}

	/**
	 * Splits at the last '/'. For "/reports/daily" the folder is "/reports" and the name is
	 * "daily". For "/daily" the folder part is empty and becomes "/". A path without any '/'
	 * throws NoDataFoundException.
	 */
	public static ProjectVO getDetails(Connection parConnection,
			String parProjectPath, int parTaskId, boolean parWithXML) throws DAOException
	{
		ProjectVO projectVO;
		int nIndex = parProjectPath.lastIndexOf('/');
		if (nIndex < 0)
			throw new NoDataFoundException("Project not found: "
					+ parProjectPath);
		String path = parProjectPath.substring(0, nIndex);
		if (path.length() == 0)
			path = "/";
		// Skips past the slash, so the name excludes it. A trailing slash leaves the name empty.
		nIndex++;
		projectVO = getProject(parConnection, parProjectPath
				.substring(nIndex), CategoryWorker.getCategoryFromPath(parConnection, path, parTaskId).getId());
		// The XML is always read from ProjectDAO, never from the cache.
		if (parWithXML){
			projectVO.setProjectXML(ProjectDAO.getProjectXML(parConnection, projectVO.getId()));
		}
		return projectVO;
	}

	/**
	 * A name and category already marked invalid fail before any cache or database access. Only
	 * NoDataFoundException from the DAO marks the pair invalid before it is rethrown, so other
	 * DAOExceptions leave it open for a retry.
	 */
	public static ProjectVO getProject(Connection parConnection,
			String parName, int parCategory) throws DAOException
	{
		ProjectVO projectVO = null;
		ProjectCache cache = ProjectCache.getInstance();
		if (!cache.isValidProject(parName, parCategory)){
			throw new NoDataFoundException("Project not found");
		}
		projectVO = cache.getProject(parName, parCategory);
		if (projectVO != null){
			return projectVO;
		}
		
		try{
			projectVO = ProjectDAO.getDetails(parConnection, parName, parCategory);
			cache.putProject(projectVO);
		}catch(NoDataFoundException e){
			cache.addInvalidProject(parName, parCategory);
			throw e;
		}
		return projectVO;
	}

	/**
	 * Unlike the name lookup, a miss here is not remembered, so each missing id goes to the DAO
	 * again.
	 */
	protected static ProjectVO getProject(Connection parConnection,
			int parProjectId) throws DAOException
	{
		ProjectVO projectVO = null;
		ProjectCache cache = ProjectCache.getInstance();
		projectVO = cache.getProject(parProjectId);
		if (projectVO != null){
			return projectVO;
		}
		projectVO = ProjectDAO.getDetails(parConnection, parProjectId);
		cache.putProject(projectVO);
		return projectVO;
	}

}
