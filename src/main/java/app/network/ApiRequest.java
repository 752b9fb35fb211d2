/*
 * Performs one HTTP call through the Fuel library's shared FuelManager and hands over the response
 * in stages: fetchSize sends the request, stores the response and status code in fields and
 * returns a size hint, then readBody or parseResults consumes the stored body once. Each fetchSize
 * call rewrites the singleton's socket factory, hostname verifier, timeout and base headers, so
 * any other code using the same FuelManager shares those settings. A response body can be decoded
 * as TMDB results whose items are typed by their media_type field.
 */
package app.network;

import com.github.kittinunf.fuel.core.Body;
import com.github.kittinunf.fuel.core.FuelManager;
import com.github.kittinunf.fuel.core.Headers;
import com.github.kittinunf.fuel.core.Method;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import ru.norlanor.lampa.models.tmdb.TmdbItem;
import ru.norlanor.lampa.models.tmdb.TmdbMovie;
import ru.norlanor.lampa.models.tmdb.TmdbPerson;
import ru.norlanor.lampa.models.tmdb.TmdbResult;
import ru.norlanor.lampa.models.tmdb.TmdbShow;

import app.tracking.AppSettings;

public final class ApiRequest {
    /**
     * Resolves the FuelManager singleton's HTTP client on first access.
     */
    public static final Lazy defaultConfig;
    public final JSONObject params;
    /**
     * Set by fetchSize and cleared by readBody, so it holds at most one unread response.
     */
    public Response response;
    public int statusCode;
    /**
     * Pushed to the shared FuelManager on every fetchSize call.
     */
    public int timeoutMs;
    public final PlatformTrustManager trustManager;
    public String url;

    static {
        new FuelManager();
        defaultConfig = LazyKt.lazy(() -> FuelManager.Companion.getInstance().getClient());
    }

    public ApiRequest(String currUrl, JSONObject params) {
        Intrinsics.checkNotNullParameter(currUrl, "currUrl");
        this.url = currUrl;
        this.params = params;
        this.timeoutMs = 15000;
        this.trustManager = new PlatformTrustManager();
    }

    public final String readBody() {
        InputStream stream;
        Body responseBody;
        try {
            Response httpResponse = this.response;
            String text = null;
            // Any missing link (no response, no body or no stream) leaves text null.
            if (httpResponse != null && (responseBody = httpResponse.body()) != null && (stream = responseBody.toStream()) != null) {
                try {
                    // Decodes with the platform default charset, not any charset the response
                    // declares.
                    Reader reader = new BufferedReader(new InputStreamReader(stream, Charset.defaultCharset()), 8192);
                    StringWriter stringWriter = new StringWriter();
                    char[] buffer = new char[8192];
                    for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                        stringWriter.write(buffer, 0, read);
                    }
                    text = stringWriter.toString();
                } catch (Throwable th) {
                    // Closes the stream and attaches any failure from closing to the original
                    // error as suppressed before rethrowing it.
                    CloseableKt.closeFinally(stream, th);
                    throw th;
                }
                CloseableKt.closeFinally(stream, null);
            }
            return text;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        } finally {
            // Runs even when reading fails, so a second readBody call returns null.
            this.response = null;
        }
    }

    public final long fetchSize(Object body, String contentType) {
        try {
            if (!StringsKt.contains(this.url, "://", false)) {
                this.url = StringsKt.replace(this.url, ":/", "://", false);
            }
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("User-Agent", AppSettings.userAgent());
            headers.put("Accept-Encoding", "gzip");
            // The match ignores case, so a URL containing "JacRed" also gets the Referer header.
            if (StringsKt.contains(this.url, "jacred", true)) {
                headers.put("Referer", AppSettings.referer());
            }
            // Entries from params go in after the defaults, so a key such as User-Agent replaces
            // the default value; each value is converted with toString.
            if (this.params != null) {
                Iterator<String> keys = this.params.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    headers.put(k, this.params.get(k).toString());
                }
            }
            FuelManager manager = FuelManager.Companion.getInstance();
            // Each call builds a new TLS 1.2 context around this request's trust manager.
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            String contentRange = null;
            sslContext.init(null, new TrustManager[]{this.trustManager}, new SecureRandom());
            manager.setSocketFactory(sslContext.getSocketFactory());
            FuelManager.Companion.getInstance().setHostnameVerifier(new PlatformHostnameVerifier());
            FuelManager.Companion.getInstance().setTimeoutInMillisecond(this.timeoutMs);
            Triple result;
            if (body == null) {
                FuelManager.Companion.getInstance().setBaseHeaders(headers);
                result = FuelManager.Companion.getInstance().request(Method.GET, this.url, null).responseString();
            } else {
                FuelManager.Companion.getInstance().setBaseHeaders(headers);
                // Only this exact form content type is sent as given; any other contentType,
                // including null, posts the body as JSON.
                if (Intrinsics.areEqual(contentType, "application/x-www-form-urlencoded")) {
                    result = FuelManager.Companion.getInstance().post(this.url, null).set("Content-Type", contentType).body(body.toString(), Charsets.UTF_8).responseString();
                } else {
                    Request request = FuelManager.Companion.getInstance().post(this.url, null);
                    request.set("Content-Type", "application/json");
                    result = request.body(body.toString(), Charsets.UTF_8).responseString();
                }
            }
            // The second element of Fuel's result triple is the Response.
            Response httpResponse = (Response) result.getSecond();
            this.response = httpResponse;
            Intrinsics.checkNotNull(httpResponse);
            this.statusCode = httpResponse.getStatusCode();
            Response current = this.response;
            // Integer division maps every status from 200 to 299 to 2.
            if (current != null && current.getStatusCode() / 100 == 2) {
                Headers responseHeaders = current.getHeaders();
                if (responseHeaders != null) {
                    Collection<? extends String> values = responseHeaders.get("Content-Range");
                    if (values != null) {
                        contentRange = String.join(",", values);
                    }
                }
                // A total that is not a number, such as "*", throws NumberFormatException, which
                // is swallowed so the status fallback below applies.
                try {
                    if (!(contentRange == null || contentRange.length() == 0)) {
                        // The total size follows the last "/" of the Content-Range value.
                        List<String> parts = StringsKt.split(contentRange, new String[]{"/"}, false, 0);
                        // E.g. "bytes 0-99/1234" splits into "bytes 0-99" and "1234" and returns
                        // 1234; a value without "/" is parsed as a whole.
                        return Long.parseLong(!parts.isEmpty() ? CollectionsKt.last(parts) : contentRange);
                    }
                } catch (Exception unused) {
                }
                // Without a usable Content-Range, status 200 yields 1 as a success marker, while
                // other 2xx codes such as 206 and all other statuses yield 0.
                if (this.statusCode == 200) {
                    return 1L;
                }
            }
            return 0L;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    public final Object parseResults() {
        // Consumes the stored response, so it must follow fetchSize and gives null if repeated.
        String body = readBody();
        if (!(body == null || StringsKt.isBlank(body))) {
            Moshi.Builder builder = new Moshi.Builder();
            // Items whose media_type is person, movie or tv are decoded as the matching TMDB
            // subtype.
            PolymorphicJsonAdapterFactory factory = PolymorphicJsonAdapterFactory.of(TmdbItem.class, "media_type").withSubtype(TmdbPerson.class, "person").withSubtype(TmdbMovie.class, "movie").withSubtype(TmdbShow.class, "tv");
            builder.add(factory);
            try {
                return builder.build().adapter(TmdbResult.class).fromJson(body);
            } catch (Throwable th) {
                throw rethrowUnchecked(th);
            }
        }
        // Null covers a missing, empty or whitespace-only body.
        return null;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
