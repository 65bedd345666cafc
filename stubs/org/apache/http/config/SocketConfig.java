/*
 * Stand-in replacing httpcore 4.4's org.apache.http.config.SocketConfig (the public members called
 * here and by the libraries), with one addition the first commit calls and no served httpcore
 * version has: Builder.setResolveHostsLocally(boolean), read by the replacement
 * DefaultHttpClientConnectionOperator (resolve the target host here, or leave it to the proxy the
 * socket factory connects through). Written from the library's public API; being first on the
 * class path, it shadows the jar's class.
 */
package org.apache.http.config;

public class SocketConfig implements Cloneable {

	public static final SocketConfig DEFAULT = new Builder().build();

	private final int soTimeout;
	private final boolean soReuseAddress;
	private final int soLinger;
	private final boolean soKeepAlive;
	private final boolean tcpNoDelay;
	private final int sndBufSize;
	private final int rcvBufSize;
	private final int backlogSize;
	private final boolean resolveHostsLocally;

	SocketConfig(int soTimeout, boolean soReuseAddress, int soLinger, boolean soKeepAlive, boolean tcpNoDelay,
			int sndBufSize, int rcvBufSize, int backlogSize, boolean resolveHostsLocally) {
		this.soTimeout = soTimeout;
		this.soReuseAddress = soReuseAddress;
		this.soLinger = soLinger;
		this.soKeepAlive = soKeepAlive;
		this.tcpNoDelay = tcpNoDelay;
		this.sndBufSize = sndBufSize;
		this.rcvBufSize = rcvBufSize;
		this.backlogSize = backlogSize;
		this.resolveHostsLocally = resolveHostsLocally;
	}

	/** SO_TIMEOUT in milliseconds, 0 for none. */
	public int getSoTimeout() {
		return soTimeout;
	}

	public boolean isSoReuseAddress() {
		return soReuseAddress;
	}

	/** SO_LINGER in seconds, less than 0 to leave the system default. */
	public int getSoLinger() {
		return soLinger;
	}

	public boolean isSoKeepAlive() {
		return soKeepAlive;
	}

	public boolean isTcpNoDelay() {
		return tcpNoDelay;
	}

	/** SO_SNDBUF in bytes, 0 to leave the system default. */
	public int getSndBufSize() {
		return sndBufSize;
	}

	/** SO_RCVBUF in bytes, 0 to leave the system default. */
	public int getRcvBufSize() {
		return rcvBufSize;
	}

	/** The backlog of a listening socket, 0 to leave the system default. */
	public int getBacklogSize() {
		return backlogSize;
	}

	/**
	 * @return true (the default) when the target host name is resolved to an address here; false
	 *         when the name is handed on unresolved, for a proxy that resolves it
	 */
	public boolean isResolveHostsLocally() {
		return resolveHostsLocally;
	}

	@Override
	protected SocketConfig clone() throws CloneNotSupportedException {
		return (SocketConfig) super.clone();
	}

	@Override
	public String toString() {
		return "[soTimeout=" + soTimeout + ", soReuseAddress=" + soReuseAddress + ", soLinger=" + soLinger
				+ ", soKeepAlive=" + soKeepAlive + ", tcpNoDelay=" + tcpNoDelay + ", sndBufSize=" + sndBufSize
				+ ", rcvBufSize=" + rcvBufSize + ", backlogSize=" + backlogSize + ", resolveHostsLocally="
				+ resolveHostsLocally + "]";
	}

	/**
	 * Unlike httpcore's SocketConfig, this stub has no static copy(SocketConfig).
	 */
	public static Builder custom() {
		return new Builder();
	}

	public static class Builder {

		private int soTimeout;
		private boolean soReuseAddress;
		private int soLinger = -1;
		private boolean soKeepAlive;
		private boolean tcpNoDelay = true;
		private boolean resolveHostsLocally = true;

		Builder() {
		}

		public Builder setSoTimeout(int soTimeout) {
			this.soTimeout = soTimeout;
			return this;
		}

		public Builder setSoReuseAddress(boolean soReuseAddress) {
			this.soReuseAddress = soReuseAddress;
			return this;
		}

		public Builder setSoLinger(int soLinger) {
			this.soLinger = soLinger;
			return this;
		}

		public Builder setSoKeepAlive(boolean soKeepAlive) {
			this.soKeepAlive = soKeepAlive;
			return this;
		}

		public Builder setTcpNoDelay(boolean tcpNoDelay) {
			this.tcpNoDelay = tcpNoDelay;
			return this;
		}

		/**
		 * @param resolveHostsLocally false to leave resolving the target host name to the proxy
		 */
		public Builder setResolveHostsLocally(boolean resolveHostsLocally) {
			this.resolveHostsLocally = resolveHostsLocally;
			return this;
		}

		public SocketConfig build() {
			// Buffer and backlog sizes are always 0 here, leaving the system defaults, because
			// this stub's Builder lacks httpcore's setSndBufSize, setRcvBufSize and
			// setBacklogSize.
			return new SocketConfig(soTimeout, soReuseAddress, soLinger, soKeepAlive, tcpNoDelay, 0, 0, 0,
					resolveHostsLocally);
		}
	}
}
