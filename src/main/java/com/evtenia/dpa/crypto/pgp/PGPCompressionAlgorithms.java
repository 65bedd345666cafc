package com.evtenia.dpa.crypto.pgp;

// SKELETON
public class PGPCompressionAlgorithms
{
}
