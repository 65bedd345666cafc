/*
 * Value object holding the bytes and file count transferred for one module. Its natural ordering
 * sorts by module label in reverse alphabetical order.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;

public class ServiceActivityByModuleVO implements Comparable<ServiceActivityByModuleVO> {
	
	private GlobalIndexModule module = null;
	private long bytesTransferred = 0L;
	private int filesTransferred = 0;
	
	public ServiceActivityByModuleVO(GlobalIndexModule module, long bytes, int files) {
		this.module = module;
		this.bytesTransferred = bytes;
		this.filesTransferred = files;
	}

	public GlobalIndexModule getModule() {
		return module;
	}

	public void setModule(GlobalIndexModule module) {
		this.module = module;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public int getFilesTransferred() {
		return filesTransferred;
	}

	public void setFilesTransferred(int filesTransferred) {
		this.filesTransferred = filesTransferred;
	}

	@Override
	public int compareTo(ServiceActivityByModuleVO o) {
		// Arguments are swapped, so the sort is descending: a module labelled "B" sorts before
		// "A". A null module or label on either side throws NullPointerException.
		return o.getModule().getLabel().compareTo(this.getModule().getLabel());
	}

}
