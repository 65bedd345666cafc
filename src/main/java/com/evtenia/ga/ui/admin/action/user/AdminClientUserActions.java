/*
 * Gives callers one static entry point per user operation. Each method builds a fresh action from
 * its arguments and returns the AdminClientResponse from that action's execute, so no state is
 * kept between calls.
 */
package com.evtenia.ga.ui.admin.action.user;

import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

import java.util.List;

public class AdminClientUserActions {

    public static AdminClientResponse updateUser(UserVO vo) {
        return (new UpdateUserAction(vo)).execute();
    }

    public static AdminClientResponse addUser(UserVO vo) {
        return (new AddUserAction(vo)).execute();
    }

    public static AdminClientResponse changePassword(String currentPassword, String newPassword,
            String confirmPassword) {
        return (new ChangeUserPasswordAction(currentPassword, newPassword, confirmPassword))
                .execute();
    }

    public static AdminClientResponse resetPassword(UserVO vo, String password1, String password2) {
        return (new ResetUserPasswordAction(vo, password1, password2)).execute();
    }

    public static AdminClientResponse removeUserTOTPSecret(UserVO vo) {
        return (new RemoveUserTOTPSecretAction(vo)).execute();
    }

    /**
     * An empty or null list is rejected inside the action with an error rather than here.
     */
    public static AdminClientResponse deleteUsers(List<UserVO> users) {
        return (new DeleteUsersAction(users)).execute();
    }

}
