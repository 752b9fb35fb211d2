/*
 * Checks that a BuiltinsPackageFragment can be built from the collections builtins resource. The
 * test reads the version header and then the protobuf fragment from one stream, builds a module
 * for them, and checks both the fragment's toString and that ResourceLoader gives null for a
 * missing resource.
 */
package app.builtins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;

import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsBinaryVersion;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.builtins.BuiltInSerializerProtocol;
import kotlin.reflect.jvm.internal.impl.storage.LockBasedStorageManager;

import org.junit.Test;

public class BuiltinsPackageFragmentTest {
    @Test
    public void fragmentIsBuiltFromTheStdlibMetadataAndNamesPackageAndModule() throws Exception {
        BuiltInsBinaryVersion version;
        ProtoBuf.PackageFragment proto;
        try (InputStream stream = ResourceLoader.openResource("kotlin/collections/collections.kotlin_builtins")) {
            // readFrom consumes the version header, so parseFrom must come after it on the same
            // stream and starts at the fragment.
            version = BuiltInsBinaryVersion.Companion.readFrom(stream);
            proto = ProtoBuf.PackageFragment.parseFrom(stream, BuiltInSerializerProtocol.INSTANCE.getExtensionRegistry());
        }
        LockBasedStorageManager storage = new LockBasedStorageManager("builtins");
        ModuleDescriptorImpl module = new ModuleDescriptorImpl(Name.special("<stdlib>"), storage, DefaultBuiltIns.Companion.getInstance(), null);
        BuiltinsPackageFragment fragment = new BuiltinsPackageFragment(new FqName("kotlin.collections"), storage, module, proto, version);
        // The module's own text is part of the expected string, so the assertion holds whatever
        // the module prints.
        assertEquals("builtins package fragment for kotlin.collections from " + module, fragment.toString());
        assertNull(ResourceLoader.openResource("kotlin/no-such.kotlin_builtins"));
    }
}
