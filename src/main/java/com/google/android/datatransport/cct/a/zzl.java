/*
 * Holds one wait time in milliseconds as an immutable zzx value, with equality, hashing and text
 * form all based on that number; zza() exposes it so equals can compare against any zzx.
 */
package com.google.android.datatransport.cct.a;

public final class zzl extends zzx {
    public final long nextRequestWaitMillis;

    public zzl(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Accepts any zzx, not only zzl, and compares through zza().
        if (!(obj instanceof zzx)) {
            return false;
        }
        return this.nextRequestWaitMillis == ((zzx) obj).zza();
    }

    public final int hashCode() {
        long value = this.nextRequestWaitMillis;
        // Folds the long into an int, then mixes in 1000003. For example, a wait of 5 gives 5 ^
        // 1000003 = 1000006.
        return ((int) (value ^ (value >>> 32))) ^ 1000003;
    }

    public final String toString() {
        return "LogResponse{nextRequestWaitMillis=" + this.nextRequestWaitMillis + "}";
    }

    public final long zza() {
        return this.nextRequestWaitMillis;
    }
}
