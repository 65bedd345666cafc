/*
 * Read-only role lookup: the whole list, or one by id.
 */
package com.evtenia.ga.service.data.role;

import com.evtenia.ga.data.db.user.RoleVO;

import java.util.List;

public interface RoleDataService {

    List<RoleVO> getRoles();

    RoleVO getRole(int id);
}
