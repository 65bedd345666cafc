/*
 * Brute-force thresholds per level: counting window, ban length in milliseconds, failures allowed.
 */
package com.evtenia.dpa.security.autoblacklist;

public enum BFMSensitivity
{
	/**
	 * Arguments are (ttl, banTime, attempts): VERY_LOW counts 25 failures within 60000 ms (one
	 * minute) and bans for 3600000 ms (one hour).
	 */
	VERY_LOW(60000,60000*60,25),
	LOW(60000*2,60000*60*2,20),
	MEDIUM(60000*3,60000*60*3,15),
	HIGH(60000*4,60000*60*4,10),
	VERY_HIGH(60000*5,60000*60*6,5);

	private long ttl = 0;
	private int loginAttempts = 0;
	private long banTime = 0;

	private BFMSensitivity(long ttl,long banTime,int loginAttempts)
	{
		this.ttl = ttl;
		this.banTime = banTime;
		this.loginAttempts = loginAttempts;
	}

	public long getTtl(){return this.ttl;}
	public long getBanTime(){return this.banTime;}
	public int getLoginAttempts(){return this.loginAttempts;}
}
