/*
 * Singleton implementation of the role contract; both methods forward straight to RoleController,
 * with no extra checks or error handling.
 */
package com.evtenia.ga.service.data.role;

import com.evtenia.ga.data.db.user.RoleVO;

import java.util.List;

public class RoleDataServiceImpl implements RoleDataService {

    private RoleDataServiceImpl() {    }

    /**
     * Loaded on the first getInstance call, so the JVM creates the single instance lazily and only
     * once.
     */
    private static class RoleDataServiceImplHolder {

        private static final RoleDataServiceImpl INSTANCE = new RoleDataServiceImpl();
    }

    public static final RoleDataServiceImpl getInstance() {
        return RoleDataServiceImplHolder.INSTANCE;
    }

    @Override
    public List<RoleVO> getRoles() {
        return RoleController.getRoles();
    }

    @Override
    public RoleVO getRole(int id) {
        return RoleController.getRole(id);
    }
}
