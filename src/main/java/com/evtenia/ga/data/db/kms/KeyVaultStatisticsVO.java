/*
 * Carries three per-vault counts, for certificates, SSH keys and PGP keys, each starting at zero
 * and read or replaced through plain accessors that do no range checks, so any int, negative
 * included, is kept as given.
 */
package com.evtenia.ga.data.db.kms;

/**
 * VO containing statistics for a KeyVault.
 */
public class KeyVaultStatisticsVO {
    private int certificateCount=0;
    private int sshKeyCount	 	=0;
    private int pgpKeyCount	 	=0;


    public KeyVaultStatisticsVO() {
    }



    public int getCertificateCount() {
        return certificateCount;
    }



    public void setCertificateCount(int certificateCount) {
        this.certificateCount = certificateCount;
    }



    public int getSshKeyCount() {
        return sshKeyCount;
    }



    public void setSshKeyCount(int sshKeyCount) {
        this.sshKeyCount = sshKeyCount;
    }



    public int getPgpKeyCount() {
        return pgpKeyCount;
    }



    public void setPgpKeyCount(int pgpKeyCount) {
        this.pgpKeyCount = pgpKeyCount;
    }

}
