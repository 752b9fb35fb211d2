package app.network;

import androidx.fragment.app.JsonParserBuilder;
import androidx.lifecycle.HttpManagerHolder;

import collections.ListUtils;
import collections.MapUtils;

import core.LazyValue;
import core.ResultTriple;

import delegates.PropertyDelegate;

import http.DefaultClientInitializer;
import http.Headers;
import http.HttpManager;
import http.HttpMethod;
import http.HttpRequest;
import http.HttpResponse;
import http.ResponseBody;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import json.JsonParser;

import org.json.JSONObject;

import polymorphic.PolymorphicAdapterFactory;

import reflection.PropertyReference;

import ru.norlanor.lampa.models.tmdb.TmdbItem;
import ru.norlanor.lampa.models.tmdb.TmdbMovie;
import ru.norlanor.lampa.models.tmdb.TmdbPerson;
import ru.norlanor.lampa.models.tmdb.TmdbResult;
import ru.norlanor.lampa.models.tmdb.TmdbShow;

import runtime.RuntimeChecks;

import app.tracking.AppSettings;

import text.Encodings;
import text.TextUtilsKt;

/**
 * One request wrapper: fetchSize performs the call and stores the response, readBody consumes it,
 * and parseResults maps it to TMDB models. Calls must follow that order.
 */
public final class ApiRequest {
    public static final LazyValue defaultConfig;
    public final JSONObject params;
    public HttpResponse response;
    public int statusCode;
    public int timeoutMs;
    public final TrustAllManager trustManager;
    public String url;

    static {
        // The holder is constructed before the lazy default config is created.
        new HttpManagerHolder();
        DefaultClientInitializer initializer = DefaultClientInitializer.INSTANCE;
        defaultConfig = new LazyValue(initializer);
    }

    public ApiRequest(String currUrl, JSONObject params) {
        RuntimeChecks.checkNotNullParameter(currUrl, "currUrl");
        this.url = currUrl;
        this.params = params;
        // Default timeout of 15 seconds. Callers may change it before fetchSize, which copies it
        // into the shared manager.
        this.timeoutMs = 15000;
        this.trustManager = new TrustAllManager();
    }

    /**
     * Reads the stored response once. The finally block clears it, so a second call returns null.
     * This returns null when there is no response or no body stream.
     */
    public final String readBody() {
        InputStream stream;
        ResponseBody responseBody;
        try {
            HttpResponse httpResponse = this.response;
            String str = null;
            if (httpResponse != null && (responseBody = httpResponse.body) != null && (stream = responseBody.toStream()) != null) {
                try {
                    // Decodes with the platform default charset, not the charset from the response
                    // headers.
                    Charset charset = Charset.defaultCharset();
                    RuntimeChecks.checkNotNullExpressionValue(charset, "defaultCharset()");
                    InputStreamReader inputStreamReader = new InputStreamReader(stream, charset);
                    Reader reader = (Object) inputStreamReader instanceof BufferedReader ? (BufferedReader) (Object) inputStreamReader : new BufferedReader(inputStreamReader, 8192);
                    StringWriter stringWriter = new StringWriter();
                    char[] buffer = new char[8192];
                    for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                        stringWriter.write(buffer, 0, read);
                    }
                    String text = stringWriter.toString();
                    RuntimeChecks.checkNotNullExpressionValue(text, "buffer.toString()");
                    str = text;
                } catch (Throwable th) {
                    // Closes the stream and keeps the read failure as the primary exception.
                    RuntimeChecks.closeFinally(stream, th);
                    throw th;
                }
                RuntimeChecks.closeFinally(stream, null);
            }
            return str;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        } finally {
            try {
                this.response = null;
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Sends GET when body is null and POST otherwise. Returns the total size from Content-Range on
     * a 2xx response, 1 for a plain 200 with no usable range, and 0 otherwise.
     */
    public final long fetchSize(Object body, String contentType) {
        try {
            if (!TextUtilsKt.contains(this.url, "://", false)) {
                this.url = TextUtilsKt.replace(this.url, ":/", "://");
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("User-Agent", AppSettings.userAgent());
            headers.put("Accept-Encoding", "gzip");
            if (TextUtilsKt.contains(this.url, "jacred", true)) {
                headers.put("Referer", AppSettings.referer());
            }
            JSONObject jSONObject = this.params;
            if (jSONObject != null) {
                Iterator<String> keys = jSONObject.keys();
                RuntimeChecks.checkNotNullExpressionValue(keys, "it.keys()");
                while (keys.hasNext()) {
                    String k = keys.next();
                    RuntimeChecks.checkNotNullExpressionValue(k, "k");
                    // Entries in params become request headers and may overwrite the defaults
                    // above.
                    headers.put(k, jSONObject.get(k).toString());
                }
            }
            // These settings are written to the shared manager, so they affect every later request
            // made through it.
            HttpManager manager = HttpManagerHolder.getManager();
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            TrustManager[] trustManagerArr = {this.trustManager};
            SecureRandom secureRandom = new SecureRandom();
            String contentRange = null;
            sslContext.init(null, trustManagerArr, secureRandom);
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            RuntimeChecks.checkNotNullExpressionValue(socketFactory, "getInstance(\"TLSv1.2\").a\u2026)\n        }.socketFactory");
            manager.getClass();
            PropertyReference[] properties = HttpManager.properties;
            // Index 1 of HttpManager.properties is the socket factory property; index 2 below is
            // the hostname verifier property.
            PropertyReference socketFactoryProperty = properties[1];
            PropertyDelegate socketFactoryDelegate = manager.socketFactoryDelegate;
            socketFactoryDelegate.getClass();
            RuntimeChecks.checkNotNullParameter(socketFactoryProperty, "property");
            socketFactoryDelegate.value = socketFactory;
            HttpManager verifierManager = HttpManagerHolder.getManager();
            AcceptAllHostnameVerifier hostnameVerifier = new AcceptAllHostnameVerifier();
            verifierManager.getClass();
            PropertyReference verifierProperty = properties[2];
            PropertyDelegate verifierDelegate = verifierManager.hostnameVerifierDelegate;
            verifierDelegate.getClass();
            RuntimeChecks.checkNotNullParameter(verifierProperty, "property");
            verifierDelegate.value = hostnameVerifier;
            HttpManagerHolder.getManager().timeout = this.timeoutMs;
            ResultTriple result;
            if (body == null) {
                // Headers are stored on the shared manager as base headers, not on this request
                // alone.
                HttpManagerHolder.getManager().baseHeaders = headers;
                HttpManager getManager = HttpManagerHolder.getManager();
                String url = this.url;
                getManager.getClass();
                RuntimeChecks.checkNotNullParameter(url, "path");
                result = getManager.request(HttpMethod.GET, url, null).prepare().responseString();
            } else {
                HttpManagerHolder.getManager().baseHeaders = headers;
                // Form-encoded bodies keep the caller's content type; any other non-null body is
                // sent as JSON.
                if (RuntimeChecks.areEqual(contentType, "application/x-www-form-urlencoded")) {
                    result = HttpManagerHolder.getManager().post(this.url, null).contentType(contentType).body(body.toString(), Encodings.DEFAULT).responseString();
                } else {
                    HttpRequest request = HttpManagerHolder.getManager().post(this.url, null);
                    String bodyText = body.toString();
                    Charset charset = Encodings.DEFAULT;
                    RuntimeChecks.checkNotNullParameter(bodyText, "body");
                    RuntimeChecks.checkNotNullParameter(charset, "charset");
                    request.set("application/json");
                    result = request.body(bodyText, charset).responseString();
                }
            }
            HttpResponse httpResponse = (HttpResponse) result.second;
            this.response = httpResponse;
            // Fails fast if the call produced no response, before the status code is read.
            RuntimeChecks.checkNotNull(httpResponse);
            this.statusCode = httpResponse.statusCode;
            HttpResponse current = this.response;
            // Integer division accepts every status from 200 to 299.
            if (current != null && current.statusCode / 100 == 2) {
                Headers responseHeaders = current.headers;
                if (responseHeaders != null) {
                    Collection values = (Collection) MapUtils.get(responseHeaders, "Content-Range");
                    if (values != null) {
                        contentRange = values.toString();
                    }
                }
                try {
                    // A missing or unparsable range falls through to the status check below.
                    if (!(contentRange == null || contentRange.length() == 0)) {
                        // The total size follows the last "/" of the Content-Range value.
                        List<String> parts = TextUtilsKt.split(contentRange, new String[]{"/"});
                        return Long.parseLong(!parts.isEmpty() ? (String) ListUtils.last(parts) : contentRange);
                    }
                } catch (Exception unused) {
                }
                if (this.statusCode == 200) {
                    return 1L;
                }
            }
            return 0L;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Returns null for an empty or blank body. Otherwise it parses a TmdbResult whose items are
     * dispatched on "media_type": "person", "movie" and "tv".
     */
    public final Object parseResults() {
        String body = readBody();
        if (!(body == null || TextUtilsKt.isBlank(body))) {
            JsonParserBuilder builder = new JsonParserBuilder();
            List labels = Collections.emptyList();
            List subtypes = Collections.emptyList();
            // Each label may appear only once; a duplicate throws IllegalArgumentException.
            if (labels.contains("person")) {
                throw new IllegalArgumentException("Labels must be unique.");
            }
            ArrayList personLabels = new ArrayList<>(labels);
            personLabels.add("person");
            ArrayList personSubtypes = new ArrayList<>(subtypes);
            personSubtypes.add(TmdbPerson.class);
            if (personLabels.contains("movie")) {
                throw new IllegalArgumentException("Labels must be unique.");
            }
            ArrayList movieLabels = new ArrayList<>(personLabels);
            movieLabels.add("movie");
            ArrayList movieSubtypes = new ArrayList<>(personSubtypes);
            movieSubtypes.add(TmdbMovie.class);
            PolymorphicAdapterFactory factory = new PolymorphicAdapterFactory(TmdbItem.class, "media_type", movieLabels, movieSubtypes, null).withSubtype(TmdbShow.class, "tv");
            ((List) builder.factories).add(builder.insertIndex++, factory);
            return new JsonParser(builder).adapter(TmdbResult.class).fromJson(body);
        }
        return null;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
