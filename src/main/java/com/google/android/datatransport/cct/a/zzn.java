package com.google.android.datatransport.cct.a;

import app.util.text.StringBuilders;

public final class zzn extends zzy {
    public final zzc zza;
    public final zzb zzb;

    /**
     * The third argument is ignored. The builder always passes null for it.
     */
    public zzn(zzc networkType, zzb mobileSubtype, zzm marker) {
        this.zza = networkType;
        this.zzb = mobileSubtype;
    }

    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof zzy)) {
            return false;
        }
        zzc networkType = this.zza;
        // Each field matches when both sides are null or when equals() holds, so null is equal
        // only to null.
        if (networkType != null ? !networkType.equals(((zzn) obj).zza) : ((zzn) obj).zza != null) {
            return false;
        } else {
            zzb mobileSubtype = this.zzb;
            if (mobileSubtype != null ? !mobileSubtype.equals(((zzn) obj).zzb) : ((zzn) obj).zzb != null) {
                return false;
            }
            return equal;
        }
    }

    public final int hashCode() {
        zzc networkType = this.zza;
        int i = 0;
        // Seed 1000003, multiplied after the first field, and a null field counts as 0. With both
        // fields null the result is 1000003 * 1000003, wrapped to int.
        int hashCode = ((networkType == null ? 0 : networkType.hashCode()) ^ 1000003) * 1000003;
        zzb mobileSubtype = this.zzb;
        if (mobileSubtype != null) {
            i = mobileSubtype.hashCode();
        }
        return hashCode ^ i;
    }

    public final String toString() {
        StringBuilder builder = StringBuilders.newBuilder("NetworkConnectionInfo{networkType=");
        builder.append(this.zza);
        builder.append(", mobileSubtype=");
        builder.append(this.zzb);
        builder.append("}");
        return builder.toString();
    }

    public final zzb zzb() {
        return this.zzb;
    }

    public final zzc zzc() {
        return this.zza;
    }

    /**
     * Mutable builder. Fields never set stay null and reach the built object as null.
     */
    public static final class zza extends zzy.zza {
        public zzc zza;
        public zzb zzb;

        public final zzy.zza zza(zzb mobileSubtype) {
            this.zzb = mobileSubtype;
            return this;
        }

        public final zzy.zza zza(zzc networkType) {
            this.zza = networkType;
            return this;
        }

        public final zzy zza() {
            // Each call makes a new object from the current field values, so the builder can be
            // reused after building.
            return new zzn(this.zza, this.zzb, null);
        }
    }
}
