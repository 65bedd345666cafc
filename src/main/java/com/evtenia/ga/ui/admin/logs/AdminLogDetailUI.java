/*
 * Wraps one admin log detail record for the UI, passing each getter through to the value object.
 * The stored type is converted with LogDetailType.parse. isValid compares the stored checksum with
 * a regenerated one, so AdminLogForm can flag altered detail lines.
 */
package com.evtenia.ga.ui.admin.logs;

import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;
import com.evtenia.ga.data.db.adminlog.LogDetailType;

public class AdminLogDetailUI {
    private AdminLogDetailVO vo = null;

    public AdminLogDetailUI(AdminLogDetailVO vo) {
        this.vo = vo;
    }

    public AdminLogDetailVO getVo() {
        return vo;
    }

    public LogDetailType getType() {
        return LogDetailType.parse(vo.getType());
    }

    public int getEventId() {
        return vo.getEventId();
    }

    public String getLabel() {
        return vo.getLabel();
    }

    public String getPreviousValue() {
        return vo.getPreviousValue();
    }

    public String getRemark() {
        return vo.getRemark();
    }

    public String getValue() {
        return vo.getValue();
    }

    public String getParameterLabel() {
        return vo.getParameterLabel();
    }

    public String getParameterValue() {
        return vo.getParameterValue();
    }

    public String getChecksum() {
        return vo.getChecksum();
    }

    /**
     * Uses equals on the stored checksum. AdminLogForm.calculateDetail calls this only after it
     * has found the stored checksum to be non-empty.
     */
    public boolean isValid() {
        return vo.getChecksum().equals(vo.getRegeneratedChecksum());
    }
}
