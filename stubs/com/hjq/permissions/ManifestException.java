package com.hjq.permissions;

/**
 * Stand-in for the exception of the com.hjq.permissions library, which no registry here serves:
 * thrown when a requested permission is not declared in the manifest.
 */
public class ManifestException extends RuntimeException {
    public ManifestException() {
        super("No permission is registered in the manifest");
    }

    public ManifestException(String permission) {
        super(permission + ": this permission is not registered in the manifest");
    }
}
