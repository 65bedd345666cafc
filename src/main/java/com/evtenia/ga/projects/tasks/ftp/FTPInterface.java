package com.evtenia.ga.projects.tasks.ftp;


// SKELETON-PJ
public interface FTPInterface
{
}
