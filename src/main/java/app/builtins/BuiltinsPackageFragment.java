package app.builtins;

import deserialization.DeserializedPackageFragment;

import descriptors.BuiltinsFragment;

import metadata.MetadataVersion;

import modules.ModuleDescriptor;

import naming.QualifiedName;

import proto.PackageProto;

import resolve.DescriptorUtils;

import storage.StorageManager;

/**
 * Package fragment for builtins metadata; all deserialization comes from the superclass, and this
 * type only marks the fragment as a builtins fragment.
 */
public final class BuiltinsPackageFragment extends DeserializedPackageFragment implements BuiltinsFragment {
    public BuiltinsPackageFragment(QualifiedName name, StorageManager storageManager, ModuleDescriptor module, PackageProto proto, MetadataVersion metadataVersion) {
        super(name, storageManager, module, proto, metadataVersion);
    }

    @Override 
    public final String toString() {
        // Includes the package name and containing module so fragments for the same package in
        // different modules can be told apart.
        return "builtins package fragment for " + this.packageName + " from " + DescriptorUtils.containingModule(this);
    }
}
