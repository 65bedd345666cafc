package com.evtenia.ga.projects.tasks.pgp;


// SKELETON-PJ
public class DecryptTaskMessages
{
}
