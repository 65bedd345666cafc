package com.evtenia.ga.ui.admin.users.roles;

public class RoleForm {
}
