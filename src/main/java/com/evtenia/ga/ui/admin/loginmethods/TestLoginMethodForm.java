package com.evtenia.ga.ui.admin.loginmethods;

public class TestLoginMethodForm {
}
