/*
 * Deprecated contract for reading and writing settings. Values are updated one at a time or as a
 * list, and read either all at once or for one group, as value objects or as a string-to-string
 * map.
 */
package com.evtenia.dpa.dao;

import java.util.List;
import java.util.Map;

@Deprecated
public abstract interface SettingDAO
{

    public abstract void update(SettingVO vo) throws DAOException;

    public abstract void update(List<SettingVO> vo) throws DAOException;

    public abstract Map<String, String> getSettingsAsMap(String group) throws DAOException;

    public abstract List<SettingVO> getSettings(String group) throws DAOException;

    public abstract Map<String, String> getSettingsAsMap() throws DAOException;

    public abstract List<SettingVO> getSettings() throws DAOException;
}
