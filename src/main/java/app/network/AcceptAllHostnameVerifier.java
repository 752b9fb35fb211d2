package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import kotlin.Lazy;

public final class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override // javax.net.ssl.HostnameVerifier
    public final boolean verify(String hostname, SSLSession session) {
        // The value is read but never used; the decision comes only from the platform default
        // verifier.
        Lazy config = ApiRequest.defaultConfig;
        // Returns whatever the JVM default hostname verifier decides for this host and session.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
