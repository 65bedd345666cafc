package com.evtenia.ga.ui.admin.services.config.pesit;

public class PesitServerComponent {
}
