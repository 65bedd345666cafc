/*
 * Protected static access to the shared RoleCache instance, returning the full role list or one
 * role by integer id.
 */
package com.evtenia.ga.service.data.role;

import com.evtenia.dpa.iam.security.RoleCache;
import com.evtenia.ga.data.db.user.RoleVO;

import java.util.List;

public class RoleController {

    protected static List<RoleVO> getRoles() {
        return RoleCache.getInstance().getRoles();
    }

    protected static RoleVO getRole(int id) {
        return RoleCache.getInstance().getRole(id);
    }
}
