/*
 * Static shortcut that returns the lock LockService gives for a key.
 */
package com.evtenia.ga.core.locker;

import java.util.concurrent.locks.Lock;

public class LockAPI {

	public static Lock getLock(String key){
		return LockService.getInstance().getLock(key);
	}
}
