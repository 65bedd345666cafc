/*
 * Holds fixed element and attribute name strings as public constants, so other code can refer to
 * them by one shared name. The class has no state or behavior. Wherever a value is compared, it is
 * the string value, with its exact letter case, that must match, not the constant's name.
 */
package com.evtenia.ga.ui.admin.services.config.http;

public class GHTTPSConfigurationConstants {
    /**
     * Element names are capitalized words, such as "Service" and "ResourceLink".
     */
    public static final String ELEMENT_SERVICE = "Service";

    public static final String ELEMENT_ENGINE = "Engine";

    public static final String ELEMENT_CONNECTOR = "Connector";

    public static final String ELEMENT_HOST = "Host";

    public static final String ELEMENT_CONTEXT = "Context";

    public static final String ELEMENT_RESOURCE_LINK = "ResourceLink";

    /**
     * Most attribute names start lower-case; the values of ATTR_SSL_ENABLED and ATTR_URI_ENCODING
     * begin with capitals instead.
     */
    public static final String ATTR_NAME = "name";

    public static final String ATTR_PATH = "path";

    public static final String ATTR_RELOADABLE = "reloadable";

    public static final String ATTR_DOC_BASE = "docBase";

    public static final String ATTR_DEFAULT_HOST = "defaultHost";

    public static final String ATTR_PORT = "port";

    public static final String ATTR_ENABLE_LOOKUPS = "enableLookups";

    public static final String ATTR_ALGORITHM = "algorithm";

    public static final String ATTR_CLIENT_AUTH = "clientAuth";

    public static final String ATTR_KEY_ALIAS = "keyAlias";

    /**
     * Keystore and truststore attributes come in parallel sets for file, password, type and
     * provider.
     */
    public static final String ATTR_KEYSTORE_FILE = "keystoreFile";

    public static final String ATTR_KEYSTORE_PASS = "keystorePass";

    public static final String ATTR_KEYSTORE_TYPE = "keystoreType";

    public static final String ATTR_KEYSTORE_PROVIDER = "keystoreProvider";

    public static final String ATTR_SSL_PROTOCOL = "sslProtocol";

    public static final String ATTR_SSL_ENABLED_PROTOCOLS = "sslEnabledProtocols";

    public static final String ATTR_CIPHERS = "ciphers";

    public static final String ATTR_TRUSTSTORE_FILE = "truststoreFile";

    public static final String ATTR_TRUSTSTORE_PASS = "truststorePass";

    public static final String ATTR_TRUSTSTORE_TYPE = "truststoreType";

    public static final String ATTR_TRUSTSTORE_PROVIDER = "truststoreProvider";

    public static final String ATTR_DISABLE_UPLOAD_TIMEOUT = "disableUploadTimeout";

    public static final String ATTR_SSL_ENABLED = "SSLEnabled";

    public static final String ATTR_SECURE = "secure";

    public static final String ATTR_SCHEME = "scheme";

    public static final String ATTR_SHUTDOWN_PORT = "shutdownPort";

    public static final String ATTR_PROTOCOL = "protocol";

    public static final String ATTR_URI_ENCODING = "URIEncoding";

    public static final String ATTR_COMPRESSION = "compression";

    public static final String ATTR_NO_COMPRESSION_USER_AGENTS = "noCompressionUserAgents";

    public static final String ATTR_CONNECTION_TIMEOUT = "connectionTimeout";

    public static final String ATTR_MAX_THREADS = "maxThreads";

    public static final String ATTR_MIN_SPARE_THREADS = "minSpareThreads";

    public static final String ATTR_ADDRESS = "address";

    public static final String ATTR_TYPE = "type";

    public static final String ATTR_GLOBAL = "global";

    /**
     * Three redirect attributes share the "gaRedirect" prefix, for host, port and scheme.
     */
    public static final String ATTR_GA_REDIRECT = "gaRedirect";

    public static final String ATTR_GA_REDIRECT_HOST = "gaRedirectHost";

    public static final String ATTR_GA_REDIRECT_PORT = "gaRedirectPort";

    public static final String ATTR_GA_REDIRECT_SCHEME = "gaRedirectScheme";

    /**
     * The constant name mentions a header, but the value is just "server".
     */
    public static final String ATTR_SERVER_HEADER = "server";

    public static final String ATTR_PROXY_NAME = "proxyName";

    public static final String ATTR_PROXY_PORT = "proxyPort";

    public static final String ATTR_BRAND = "brand";

    public static final String ATTR_DOMAIN = "domain";

    /**
     * Password-key and encrypted-flag attributes exist for both the keystore and the truststore.
     */
    public static final String ATTR_KEYSTORE_PASS_KEY = "keystorePassKey";

    public static final String ATTR_TRUSTSTORE_PASS_KEY = "truststorePassKey";

    public static final String ATTR_IS_KEYSTORE_PASS_ENCRYPTED = "isKeystorePassEncrypted";

    public static final String ATTR_IS_TRUSTSTORE_PASS_ENCRYPTED = "isTruststorePassEncrypted";

    /**
     * The value is "samlSSO", which doesn't follow from the constant's name.
     */
    public static final String ATTR_SAML_PROVIDER = "samlSSO";

    public static final String ATTR_FORCE_IDP_LOGIN = "forceIDPLogin";

    /**
     * Kept apart from ATTR_ALGORITHM, whose value is the plain "algorithm".
     */
    public static final String ATTR_TRUSTSTORE_ALGORITHM = "truststoreAlgorithm";
}
