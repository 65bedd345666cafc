/*
 * Value object holding a user's transfer byte total and transfer count. The aggregateType field
 * decides which of the two numbers drives sorting.
 */
package com.evtenia.ga.data.db.webuser;

import com.evtenia.ga.data.db.dashboard.AggregateTransferType;

public class TransferHistoryVO implements Comparable<TransferHistoryVO> {

	private String username = null;
	
	private long bytesTransferred = 0L;
	
	private int numberOfTransfers = 0;
	
	private AggregateTransferType aggregateType = null;
	
	public TransferHistoryVO(String username, long bt, int nt, AggregateTransferType lt) {
		this.username = username;
		this.bytesTransferred = bt;
		this.numberOfTransfers = nt;
		this.aggregateType = lt;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public int getNumberOfTransfers() {
		return numberOfTransfers;
	}

	public void setNumberOfTransfers(int numberOfTransfers) {
		this.numberOfTransfers = numberOfTransfers;
	}

	public AggregateTransferType getAggregateType() {
		return aggregateType;
	}

	public void setAggregateType(AggregateTransferType lastTransfer) {
		this.aggregateType = lastTransfer;
	}

	@Override
	public int compareTo(TransferHistoryVO o) {
		// Only this object's aggregateType chooses the key. Both orders are descending: with 5
		// versus 3 transfers, the 5 sorts first.
		if (aggregateType == AggregateTransferType.NUMBER_OF_TRANSFERS) {
			return Integer.valueOf(o.getNumberOfTransfers()).compareTo(this.getNumberOfTransfers());
		} else if (aggregateType == AggregateTransferType.BYTES_TRANSFERED) {
			return Long.valueOf(o.getBytesTransferred()).compareTo(this.getBytesTransferred());
		}

		// Any other type, including null, makes every pair compare equal, so a stable sort keeps
		// the input order.
		return 0;
	}

}
