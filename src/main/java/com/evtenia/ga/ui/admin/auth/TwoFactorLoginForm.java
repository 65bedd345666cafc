package com.evtenia.ga.ui.admin.auth;

public class TwoFactorLoginForm {
}
