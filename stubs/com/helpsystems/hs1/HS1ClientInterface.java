/*
 * Stand-in for the unserved client library of an outside identity platform (package
 * com.helpsystems.hs1): a plain stand-in that never connects and refuses every request.
 */
package com.helpsystems.hs1;

import com.helpsystems.hs1.messages.ConnectedAppsQueryRequest;
import com.helpsystems.hs1.messages.iam.PermissionScheme;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.function.Consumer;

public interface HS1ClientInterface {

	enum ConnectionStatus {
		CONNECTING, RECONNECTING, CONNECTED, DISCONNECTED, FAILED
	}

	CertificateBundle loadRegistrationKey(InputStream registrationKey) throws IOException;

	void initialize(CertificateBundle bundle, AppInfo appInfo) throws IOException;

	void registerConnectionListener(ConnectionListener listener);

	<T> void subscribe(String destination, Class<T> type, Consumer<T> handler);

	ConnectionStatus getConnectionStatus();

	void updatePermissionsScheme(List<PermissionScheme> permissionSchemes);

	ResponseFuture getCoreRoutingInfo();

	ResponseFuture findConnectedApps(ConnectedAppsQueryRequest request);

	ResponseFuture sendRequestToConnectedApp(String appId, String path, String senderId, Class<?> responseType);

	ResponseFuture authenticate(String username, String password);

	void disconnect();

	void shutdown();
}
