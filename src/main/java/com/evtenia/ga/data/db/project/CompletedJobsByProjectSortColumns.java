/*
 * Sort columns for completed-jobs-by-project results, each tied to a lowercase code string that
 * parse turns back into a constant.
 */
package com.evtenia.ga.data.db.project;

public enum CompletedJobsByProjectSortColumns
{
    PROJECT_PATH ("project_path"),
    EXECUTION_TIME ("execution_time"),
    BYTES_TRANSFERRED ("bytes_transferred"),
    FILE_COUNT ("file_count"),
    JOB_COUNT ("job_count"),
    ;

    private String code = null;
    CompletedJobsByProjectSortColumns(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    /**
     * Linear scan with equalsIgnoreCase, so "File_Count" yields FILE_COUNT; any unmatched code,
     * null included, throws IllegalArgumentException.
     */
    public static CompletedJobsByProjectSortColumns parse(String code)
    {
        for (CompletedJobsByProjectSortColumns column : values())
        {
            if (column.getCode().equalsIgnoreCase(code))
            {
                return column;
            }
        }

        throw new IllegalArgumentException("Invalid Project Execution Column: " + code);
    }
}
