package com.evtenia.ga.ui.admin.action.project;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.ga.core.category.CategoryAPI;
import com.evtenia.ga.data.db.category.CategoryVO;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Action for deleting a Category.
 *
 */
public class DeleteCategoryAction extends AbstractAdminClientProjectAction {

	protected static final Logger LOGGER = LoggerFactory.getLogger(DeleteCategoryAction.class);

	// The CategoryVO object for deletion.
	private CategoryVO category = null;
	
	/**
	 * Creates a DeleteCategoryAction object for deleting the given CategoryVO 
	 * object.
	 * 
	 * @param category
	 * 			the CategoryVO object for deletion.
	 */
	public DeleteCategoryAction(CategoryVO category) {
		this.category = category;
	}
	
	/**
	 * @see com.evtenia.ga.ui.admin.action.AbstractAdminClientAction#execute()
	 */
	@Override
	protected AdminClientResponse execute() {
		
		try {
			// The directory is resolved before the delete, while the category still exists.
			File categoryDirectory = ProjectUIUtilities.getCategoryDirectory(category);

			// The count returned by the delete decides success; zero leaves the response
			// unsuccessful and adds no deleted message.
			int deletedCount = CategoryAPI.delete(userSession, category);
			
			if (deletedCount > 0) {

				UIUtilities.addInfo(
					MessageFormat.format(
						getBundleString("deleteCategory.info.categoryDeleted"), //$NON-NLS-1$
						category.getName()));
				
				response.setSuccessful(true);
				
				if (!AdminClientUIUtilities.isAgentMode()) {
					// A missing directory only gives a warning. File.delete removes only an empty
					// directory, so one with content gives the error branch.
					if (!categoryDirectory.exists()) {
						UIUtilities.addWarn(MessageFormat.format(
								getBundleString("deleteCategory.warn.directoryExist"), //$NON-NLS-1$
								categoryDirectory.toString()));
					} else if (categoryDirectory.delete()) {
						UIUtilities.addInfo(MessageFormat.format(
								getBundleString("deleteCategory.info.directoryDeleted"), //$NON-NLS-1$
								categoryDirectory.toString()));
					} else {
						UIUtilities.addError(MessageFormat.format(
						 	getBundleString("deleteCategory.error.directoryDeletionFailed"), //$NON-NLS-1$
						 	categoryDirectory));
					}
				}
				
				// The cached tree and list are dropped so they are rebuilt without the deleted
				// category.
				UIUtilities.getSession().removeAttribute("categoryTree"); //$NON-NLS-1$
				UIUtilities.getRequest().removeAttribute("projectListForm"); //$NON-NLS-1$
			}
		} catch (DataIntegrityException e) {
			UIUtilities.addError(
				getBundleString("deleteCategory.error.deleteCategory.dataIntegrity")); //$NON-NLS-1$
		} catch (Throwable e) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(),e);
		} 
		
		return response;
	}
	
}
