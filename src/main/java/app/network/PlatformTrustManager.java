/*
 * Looks up one platform X509 trust manager when each instance is built and forwards every trust
 * question to it. ApiRequest creates one instance per request and installs it in the TLS context
 * it gives Fuel. Construction fails with IllegalStateException if the platform offers no X509
 * manager.
 */
package app.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Intrinsics;

/**
 * Every check is delegated to the platform default X509 trust manager, so
 * certificates are accepted or rejected exactly as the default trust store dictates.
 */
public final class PlatformTrustManager implements X509TrustManager {
    /**
     * Resolved once per instance, so a failed lookup shows up when the object is created rather
     * than during a handshake.
     */
    private final X509TrustManager platformTrustManager = platformTrustManager();

    private static X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509 manager in the factory's array is used, and any later ones are
            // ignored.
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps algorithm and key store errors as an unchecked exception.
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager available");
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return this.platformTrustManager.getAcceptedIssuers();
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] certs, String authType) {
        // Null arguments fail here before anything is passed to the platform manager.
        Intrinsics.checkNotNullParameter(certs, "certs");
        Intrinsics.checkNotNullParameter(authType, "authType");
        try {
            this.platformTrustManager.checkClientTrusted(certs, authType);
        } catch (Throwable th) {
            // A CertificateException for a rejected chain propagates unchanged, so the handshake
            // fails just as it would with the platform manager.
            throw rethrowUnchecked(th);
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] certs, String authType) {
        Intrinsics.checkNotNullParameter(certs, "certs");
        Intrinsics.checkNotNullParameter(authType, "authType");
        try {
            this.platformTrustManager.checkServerTrusted(certs, authType);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }
}
