package com.evtenia.ga.data.db.adminlog;

/**
 * The {@link AdminLogVOWrapper} which contains both the {@link AdminLogVO}
 * data, and the {@link AdminLogDeflatedDetailVO} data.
 *
 */
public class AdminLogVOWrapper {
    //admin log vo
    private AdminLogVO adminLogVO = null;

    //deflated detail VO
    private AdminLogDeflatedDetailVO adminLogDeflatedDetailVO = null;

    /**
     * Constructor
     *
     * @param adminLogVO               Admin Log Value Object
     * @param adminLogDeflatedDetailVO Admin Log Deflated Detail Value Object
     */
    public AdminLogVOWrapper(AdminLogVO adminLogVO, AdminLogDeflatedDetailVO adminLogDeflatedDetailVO) {
        // Both references are stored as given, and either may be null.
        this.adminLogVO = adminLogVO;
        this.adminLogDeflatedDetailVO = adminLogDeflatedDetailVO;
    }

    /**
     * @return the adminLogVO
     */
    public AdminLogVO getAdminLogVO() {
        return adminLogVO;
    }

    /**
     * @return the adminLogDeflatedDetailVO
     */
    public AdminLogDeflatedDetailVO getAdminLogDeflatedDetailVO() {
        return adminLogDeflatedDetailVO;
    }
}
