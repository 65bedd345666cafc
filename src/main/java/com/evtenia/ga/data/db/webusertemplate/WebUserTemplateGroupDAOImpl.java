/*
 * Lists the web groups assigned to a web user template, joining dpa_web_user_template_group to
 * dpa_web_group on group_id and copying 19 columns per row into a WebGroupVO. The protected static
 * method works on the caller's Connection, wraps SQLException in DAOException and hands the
 * statement to RDBMSDataSource.closeStatement on every exit.
 */
package com.evtenia.ga.data.db.webusertemplate;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.RDBMSUtilities;
import com.evtenia.ga.core.domain.DomainWorker;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WebUserTemplateGroupDAOImpl {

	/**
	 * Gets a list of all groups assigned to this Web User Template
	 */
	protected static List<WebGroupVO> getGroups(Connection c, int templateId) throws DAOException {

		PreparedStatement pStat = null;

		try {
			// Rows come back ordered by group_name_lc; the select list order must match the ++k
			// reads below, one index per column from 1 to 19.
			pStat = c.prepareStatement("select a.group_id, b.group_name, b.group_desc, b.service_permissions, "
					+ "b.change_password_permission, b.secure_mail_permission, b.invite_user_permission, "
					+ "b.view_activity_permission, b.login_method_id, b.ldap_group_dn, b.go_drive_permission, "
					+ "b.gd_access, b.secure_folder_permission, b.gd_limit_space, b.gd_disk_quota, b.gd_disk_quota_unit, "
					+ "b.domain_id, b.secure_form_permission, b.gd_link_permission from dpa_web_user_template_group a, "
					+ "dpa_web_group b "
					+ "where a.template_id=? and a.group_id=b.group_id order by b.group_name_lc");

			pStat.setInt(1, templateId);

			ResultSet rs = pStat.executeQuery();
			// Created before the loop so a template with no groups yields an empty list, not an
			// exception as in the template lookup.
			List<WebGroupVO> list = new ArrayList<WebGroupVO>();

			while (rs.next()) {
				// Reset for each row so every row is read starting at index 1.
				int k = 0;
				WebGroupVO vo = new WebGroupVO();

				vo.setId(rs.getInt(++k));
				vo.setName(rs.getString(++k));
				vo.setDescription(rs.getString(++k));
				vo.setServicePermissions(rs.getInt(++k));
				vo.setChangePasswordPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				vo.setSecureMailPermissions(rs.getInt(++k));
				vo.setInviteUserPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				vo.setViewActivityPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				vo.setLoginMethodID(rs.getInt(++k));
				vo.setLdapGroupDN(rs.getString(++k));
				vo.setGoDrivePermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				// The access type is kept as its raw code here, unlike the template lookup, which
				// parses it to GoDriveAccessType.
				vo.setGoDriveAccessTypeCode(rs.getString(++k));
				vo.setSecureFolderPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				// gd_limit_space becomes the quota option, gd_disk_quota the space and
				// gd_disk_quota_unit its unit.
				vo.setGoDriveDiskQuotaOption(DiskQuotaOption.parse(rs.getString(++k)));
				vo.setGoDriveDiskSpace(rs.getInt(++k));
				vo.setGoDriveDiskSpaceUnit(DiskQuotaUnit.parse(rs.getString(++k)));
				// Each group's domain is resolved by id through DomainWorker, once per row.
				vo.setDomain(DomainWorker.getDomain(rs.getInt(++k)));
				vo.setSecureFormPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				vo.setGoDriveLinkPermission(RDBMSUtilities.getStringAsBoolean(rs.getString(++k)));
				
				list.add(vo);
			}

			// return the list of assigned groups
			return (list);

		} catch (SQLException e) {
			throw new DAOException(e);
		} finally {

			// close database objects
			RDBMSDataSource.closeStatement(pStat);
		}

	}
}
