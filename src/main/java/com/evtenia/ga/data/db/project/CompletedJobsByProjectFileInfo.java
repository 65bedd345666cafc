/*
 * Mutable tally of source bytes, destination bytes and file count, all starting at zero; values
 * can be set outright or grown through the increment methods, which add to whatever total is
 * already held.
 */
package com.evtenia.ga.data.db.project;

public class CompletedJobsByProjectFileInfo
{
    long sourceFileSize = 0;
    long destFileSize = 0;
    int fileCount = 0;

    public CompletedJobsByProjectFileInfo()
    {
    }

    public long getSourceFileSize()
    {
        return sourceFileSize;
    }

    public void setSourceFileSize(long sourceFileSize)
    {
        this.sourceFileSize = sourceFileSize;
    }

    public long getDestFileSize()
    {
        return destFileSize;
    }

    public void setDestFileSize(long destFileSize)
    {
        this.destFileSize = destFileSize;
    }

    /**
     * Adds to the destination total rather than replacing it, so repeated calls sum; source size
     * has no matching adder.
     */
    public void incrementDesFileSize(long size)
    {
        destFileSize += size;
    }

    public int getFileCount()
    {
        return fileCount;
    }

    public void setFileCount(int fileCount)
    {
        this.fileCount = fileCount;
    }

    /**
     * Adds exactly one per call, unlike the size adder, which takes an amount.
     */
    public void incrementFileCount()
    {
        fileCount ++;
    }
}
