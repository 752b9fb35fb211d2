/*
 * Represents a deserialized package of built-in declarations by passing its name, storage manager,
 * owning module, protobuf package data and built-ins metadata version to the deserialized fragment
 * base, and adds only a readable text form.
 */
package app.builtins;

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.DeserializedPackageFragmentImpl;

import kotlin.reflect.jvm.internal.impl.builtins.BuiltInsPackageFragment;

import kotlin.reflect.jvm.internal.impl.metadata.builtins.BuiltInsBinaryVersion;

import kotlin.reflect.jvm.internal.impl.descriptors.ModuleDescriptor;

import kotlin.reflect.jvm.internal.impl.name.FqName;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;

import kotlin.reflect.jvm.internal.impl.resolve.DescriptorUtils;

import kotlin.reflect.jvm.internal.impl.storage.StorageManager;

public final class BuiltinsPackageFragment extends DeserializedPackageFragmentImpl implements BuiltInsPackageFragment {
    public BuiltinsPackageFragment(FqName name, StorageManager storageManager, ModuleDescriptor module, ProtoBuf.PackageFragment proto, BuiltInsBinaryVersion metadataVersion) {
        super(name, storageManager, module, proto, metadataVersion, null);
    }

    @Override 
    public final String toString() {
        // Produces text such as "builtins package fragment for kotlin.collections from " followed
        // by the module that DescriptorUtils reports as containing this fragment.
        return "builtins package fragment for " + getFqName() + " from " + DescriptorUtils.getContainingModule(this);
    }
}
