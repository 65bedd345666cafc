/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 * The one client: it stays disconnected, takes no registration key and fails every request.
 */
package com.helpsystems.hs1;

import com.helpsystems.hs1.messages.ConnectedAppsQueryRequest;
import com.helpsystems.hs1.messages.iam.PermissionScheme;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

public class HS1ClientManager implements HS1ClientInterface {

	private static final String NOT_AVAILABLE = "The identity platform client is not available in this build.";
	private static final HS1ClientManager INSTANCE = new HS1ClientManager();

	private HS1ClientManager() {
	}

	public static HS1ClientInterface getInstance() {
		return INSTANCE;
	}

	@Override
	public CertificateBundle loadRegistrationKey(InputStream registrationKey) throws IOException {
		throw new IOException(NOT_AVAILABLE);
	}

	@Override
	public void initialize(CertificateBundle bundle, AppInfo appInfo) throws IOException {
		throw new IOException(NOT_AVAILABLE);
	}

	@Override
	public void registerConnectionListener(ConnectionListener listener) {
		// never connects, so the listener is never called
	}

	@Override
	public <T> void subscribe(String destination, Class<T> type, Consumer<T> handler) {
		// never connects, so no event arrives
	}

	@Override
	public ConnectionStatus getConnectionStatus() {
		return ConnectionStatus.DISCONNECTED;
	}

	@Override
	public void updatePermissionsScheme(List<PermissionScheme> permissionSchemes) {
		// nothing to send to
	}

	@Override
	public ResponseFuture getCoreRoutingInfo() {
		return refused();
	}

	@Override
	public ResponseFuture findConnectedApps(ConnectedAppsQueryRequest request) {
		return refused();
	}

	@Override
	public ResponseFuture sendRequestToConnectedApp(String appId, String path, String senderId, Class<?> responseType) {
		return refused();
	}

	@Override
	public ResponseFuture authenticate(String username, String password) {
		return refused();
	}

	@Override
	public void disconnect() {
		// not connected
	}

	@Override
	public void shutdown() {
		// nothing started
	}

	private static ResponseFuture refused() {
		return new ResponseFuture(new MessageException(NOT_AVAILABLE));
	}
}
