package com.google.android.datatransport.cct.a;

/**
 * Stand-in for transport-backend-cct's zzm, an empty synthetic marker class whose class file javac
 * refuses to read ("bad enclosing method attribute"). zzn's constructor names it and the builder
 * always passes null, so an empty class of the same name does the same work.
 */
final class zzm {
}
