/*
 * Opens a classpath resource as a new stream, using this class's loader when it has one and the
 * system loader otherwise; a missing resource yields null.
 */
package app.builtins;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import kotlin.jvm.internal.Intrinsics;

public final class ResourceLoader {
    public static InputStream openResource(String path) {
        try {
            Intrinsics.checkNotNullParameter(path, "path");
            ClassLoader classLoader = ResourceLoader.class.getClassLoader();
            if (classLoader != null) {
                URL resource = classLoader.getResource(path);
                if (resource == null) {
                    return null;
                }
                URLConnection connection = resource.openConnection();
                // Turning caching off makes each call read the resource afresh instead of reusing
                // a connection that URL caching keeps open.
                connection.setUseCaches(false);
                return connection.getInputStream();
            }
            // Reached only when the bootstrap loader loaded this class, because that loader is
            // reported as null.
            return ClassLoader.getSystemResourceAsStream(path);
        } catch (Throwable th) {
            // Checked exceptions such as IOException reach the caller as they are, without
            // wrapping.
            throw rethrowUnchecked(th);
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
