package com.evtenia.dpa.crypto.ssh;

// SKELETON
public class EncodingException extends Exception
{
}
