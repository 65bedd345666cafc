/*
 * Defines the project columns that may appear in an ORDER BY clause, exposed as one shared
 * instance that getProjects passes to RDBMSUtilities.validateOrderBy. The instance is created
 * lazily by the nested holder class, which the JVM initialises once on the first getInstance call.
 */
package com.evtenia.ga.data.db.project;

import com.evtenia.commons.SortColumns;

import java.util.ArrayList;
import java.util.List;

public class ProjectSortColumns extends SortColumns {
    private static final String PROJ_ID = "proj_id";
    private static final String PROJ_NAME = "proj_name";
    private static final String PROJ_NAME_LC = "proj_name_lc";
    private static final String PROJ_DESC = "proj_desc";
    private static final String CAT_ID = "cat_id";
    private static final String CREATED_BY = "created_by";
    private static final String CREATED_ON = "created_on";
    private static final String MODIFIED_BY = "modified_by";
    private static final String MODIFIED_ON = "modified_on";
    private static final String LAST_RUN_TIME = "last_run_time";
    private static final String LAST_RUN_USER = "last_run_user";

    private ProjectSortColumns() {
    }

    private static class ProjectSortColumnsHolder {
        public static final ProjectSortColumns INSTANCE = new ProjectSortColumns();
    }

    public static ProjectSortColumns getInstance() {
        return ProjectSortColumnsHolder.INSTANCE;
    }

    /**
     * Fills the inherited columns field with the permitted names. proj_name_lc is allowed even
     * though the project selects do not return it.
     */
    protected void buildColumnList() {
        List list = new ArrayList();
        list.add("proj_id");
        list.add("proj_name");
        list.add("proj_name_lc");
        list.add("proj_desc");
        list.add("cat_id");
        list.add("created_by");
        list.add("created_on");
        list.add("modified_by");
        list.add("modified_on");
        list.add("last_run_time");
        list.add("last_run_user");
        this.columns = list;
    }
}
