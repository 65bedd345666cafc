package com.evtenia.ga.core.pesit.impl;

// CORE-STUB: placeholder while the class is being written
public class PesitSslConfigurationImpl {
}
