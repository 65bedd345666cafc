package com.evtenia.dpa.gsftp;

// SKELETON
public class GSFTPPublicKeyAuthenticator
{
}
