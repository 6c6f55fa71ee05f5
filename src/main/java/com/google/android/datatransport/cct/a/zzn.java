/*
 * Immutable pair of a zzc and a zzb, either of which may be null. It is built through the nested
 * zza builder, whose setters fill fields and whose zza() creates the zzn. equals, hashCode and
 * toString all handle null fields, with null hashed as 0.
 */
package com.google.android.datatransport.cct.a;

public final class zzn extends zzy {
    public final zzc networkType;
    public final zzb mobileSubtype;

    public zzn(zzc networkType, zzb mobileSubtype, zzm marker) {
        this.networkType = networkType;
        this.mobileSubtype = mobileSubtype;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof zzy)) {
            return false;
        }
        // Each field is compared null-aware: two nulls count as equal, while a null against a
        // non-null does not.
        if (networkType != null ? !networkType.equals(((zzn) obj).networkType) : ((zzn) obj).networkType != null) {
            return false;
        } else {
            if (mobileSubtype != null ? !mobileSubtype.equals(((zzn) obj).mobileSubtype) : ((zzn) obj).mobileSubtype != null) {
                return false;
            }
            return true;
        }
    }

    public final int hashCode() {
        // The first field's hash (0 for null) is XORed with 1000003 and multiplied by 1000003,
        // then XORed with the second field's hash. With both fields null the result is 1000003
        // squared, overflowed to int.
        int hashCode = ((networkType == null ? 0 : networkType.hashCode()) ^ 1000003) * 1000003;
        return hashCode ^ (mobileSubtype == null ? 0 : mobileSubtype.hashCode());
    }

    public final String toString() {
        return "NetworkConnectionInfo{networkType=" + this.networkType + ", mobileSubtype=" + this.mobileSubtype + "}";
    }

    public final zzb zzb() {
        return this.mobileSubtype;
    }

    public final zzc zzc() {
        return this.networkType;
    }

    public static final class zza extends zzy.zza {
        public zzc networkType;
        public zzb mobileSubtype;

        /**
         * Setters return the builder itself so calls can be chained; any field left unset stays
         * null in the built zzn.
         */
        public final zzy.zza zza(zzb mobileSubtype) {
            this.mobileSubtype = mobileSubtype;
            return this;
        }

        public final zzy.zza zza(zzc networkType) {
            this.networkType = networkType;
            return this;
        }

        public final zzy zza() {
            return new zzn(this.networkType, this.mobileSubtype, null);
        }
    }
}
