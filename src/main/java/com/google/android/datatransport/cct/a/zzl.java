package com.google.android.datatransport.cct.a;

import app.util.text.StringBuilders;

/**
 * Value holding only a wait time in milliseconds. Equality and hash depend on that single long.
 */
public final class zzl extends zzx {
    public final long zza;

    public zzl(long nextRequestWaitMillis) {
        this.zza = nextRequestWaitMillis;
    }

    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof zzx)) {
            return false;
        }
        // Compares through the zza() accessor, so any zzx with the same wait value is equal, not
        // only a zzl.
        if (this.zza != ((zzx) obj).zza()) {
            equal = false;
        }
        return equal;
    }

    public final int hashCode() {
        long value = this.zza;
        // Folds the long into an int, then mixes in 1000003. For example, zza = 5 gives 5 ^
        // 1000003 = 1000006.
        return ((int) (value ^ (value >>> 32))) ^ 1000003;
    }

    public final String toString() {
        return StringBuilders.newBuilder("LogResponse{nextRequestWaitMillis=").append(this.zza).append("}").toString();
    }

    public final long zza() {
        return this.zza;
    }
}
