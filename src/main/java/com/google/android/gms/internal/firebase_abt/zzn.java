/*
 * Parses a message with a single string field under tag 10 into zzaq, and zzo hands out one shared
 * empty array of these messages. The array is created once and then reused.
 */
package com.google.android.gms.internal.firebase_abt;

import java.io.IOException;

public final class zzn extends zzd<zzn> {
    private static volatile zzn[] zzap = null;
    public String zzaq = "";

    public zzn() {
        this.zzs = null;
        this.zzab = -1;
    }

    /**
     * Double-checked locking on zzh.zzaa. The volatile field means a thread that sees it non-null
     * also sees the finished array. The array always has length zero, so every caller gets the
     * same instance.
     */
    public static zzn[] zzo() {
        if (zzap == null) {
            synchronized (zzh.zzaa) {
                if (zzap == null) {
                    zzap = new zzn[0];
                }
            }
        }
        return zzap;
    }

    @Override
    public final zzj zza(zza input) throws IOException {
        while (true) {
            int tag = input.zzd();
            // A tag of 0 marks the end of input, and the message is returned as filled so far.
            if (tag == 0) {
                return this;
            }
            // Tag 10 is field 1 with the length-delimited wire type ((1 << 3) | 2), so its bytes
            // are read as a string. Any other tag goes to super.zza, and a false result from it
            // stops parsing.
            if (tag == 10) {
                this.zzaq = input.readString();
            } else if (!super.zza(input, tag)) {
                return this;
            }
        }
    }
}
