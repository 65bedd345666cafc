/*
 * Walks a category tree from a root category, hands each project found to a ProjectScannerTask
 * together with its category path, and reports count-of-total progress to registered listeners.
 * process first fetches the project total and the root's absolute path. It then visits children
 * depth-first, projects before subcategories. setCanceled stops the walk between nodes, and run
 * wraps process for use on a thread.
 */
package com.evtenia.ga.projects.scanner;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.core.project.ProjectAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectScanner implements Runnable {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ProjectScanner.class);

	private ProjectScannerTask task = null;
	private EventListenerList listenerList = null;
	private int count = 0;
	private int total = 0;
	private CategoryVO rootCategory = null;
	private boolean recursive = true;
	private UserSession userSession = null;
	private boolean checkPermissions = false;
	private boolean canceled = false;

	/**
	 * Constructor for all projects in the domain
	 * @param task
	 * @param userSession
	 * @param domain
	 */
	public ProjectScanner(ProjectScannerTask task, UserSession userSession, DomainVO domain) {
		super();

		this.task = task;
		this.userSession = userSession;
		
		listenerList = new EventListenerList();
		count = 0;
		checkPermissions = false;
		
		// Builds a category from the domain's root category id, using that id as its own parent
		// too. This constructor registers no listener.
		rootCategory = new CategoryVO();
		rootCategory.setId(domain.getRootCategory());
		rootCategory.setParent(domain.getRootCategory());
		rootCategory.setDomain(domain);
	}

	public ProjectScanner(ProjectScannerTask task, UserSession userSession, ProgressListener listener,
			CategoryVO rootCategory) {
		super();

		this.task = task;
		this.userSession = userSession;

		listenerList = new EventListenerList();
		count = 0;
		checkPermissions = false;

		this.rootCategory = rootCategory;
		addProgressListener(listener);
	}

	public void setResursive(boolean flag) {
		this.recursive = flag;
	}

	public void setCheckPermissions(boolean checkPermissions) {
		this.checkPermissions = checkPermissions;
	}

	public void addProgressListener(ProgressListener l) {
		listenerList.add(ProgressListener.class, l);
	}

	public void removeTransferProgressListener(ProgressListener l) {
		listenerList.remove(ProgressListener.class, l);
	}

	public void run() {
		try {
			process();
		} catch (Exception ex) {
			LOGGER.error("Error running project scanner within thread", ex);
			// On any failure, count is set to total before the last event, so listeners see the
			// scan as ended rather than stalled.
			count = total;
			fireProgress();
		}
	}

	public void process() throws DAOException, ExecutionException {
		if (userSession != null) {
			total = 0;
			String currentPath = null;

			// total uses the same root and recursive flag as the walk, so the first event can
			// report 0 of total before any project runs.
			total = ProjectAPI.getProjectCount(userSession, rootCategory, recursive);
			currentPath = CategoryAPI.getAbsolutePath(userSession, rootCategory);

			// The trailing slash lets category names be appended directly when child paths are
			// built.
			if (!currentPath.endsWith("/"))
				currentPath += "/";

			fireProgress();

			if (total > 0) {
				List<?> children = getChildren(rootCategory);

				for (Object child : children) {
					if (canceled)
						break;

					processNode(currentPath, child);
				}
			}
		} else
			throw new IllegalStateException("The current user must be specified.");
	}

	private void processNode(String currentPath, Object node) throws DAOException, ExecutionException {
		List<?> children;

		if (node instanceof CategoryVO && !canceled) {
			// With recursive off, subcategories are skipped, so only projects directly under the
			// root are processed.
			if (!recursive)
				return;

			CategoryVO category = (CategoryVO) node;
			String path = currentPath;

			if (category.getId() == 1076) {
				// TODO: remove this from loop
				System.out.println();
			}
			
			// Example: current path "/A/" and category "B" give "/A/B/" as the path for B's
			// children.
			path += category.getName();
			if (!path.endsWith("/"))
				path += "/";

			children = getChildren(category);

			for (int i = 0; i < children.size(); i++) {
				if (canceled)
					break;

				processNode(path, children.get(i));
			}

		} else if (node instanceof ProjectVO && !canceled) {
			// count is raised before the task runs, so the event after execute counts this project
			// as done. An exception from execute propagates out and ends the walk.
			count++;

			ProjectVO project = (ProjectVO) node;
			ProjectLocation location = new ProjectLocation(currentPath, project.getName(), project.getDomain());

			task.execute(project, location);
			fireProgress();
		} else
			throw new IllegalStateException("Invalid node type: " + node);
	}

	private List<Object> getChildren(CategoryVO category) throws DAOException {
		List<Object> children = new ArrayList<Object>(0);

		// first add all the projects
		if (validatePermission(category))
			children.addAll(ProjectAPI.getProjects(category));

		children.addAll(CategoryAPI.getChildren(category));

		return children;
	}

	private boolean validatePermission(CategoryVO category) throws DAOException {
		if (!checkPermissions)
			return true;

		return AuthorizationAPI.isCategoryAccessAllowed(category, new AuthorizationContext(userSession.getUserId()));
	}

	private void fireProgress() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ProgressListener.class)
				((ProgressListener) listeners[i + 1]).progress(new ProgressEvent(this, count, total));
		}
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
}
