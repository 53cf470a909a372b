/*
 * Builds the Fastdfs implementation for a network type: HTTP yields FastdfsHttp, and the context
 * is not used.
 */
package com.ralreno.oncon.api.core.util.fastdfs;

import android.content.Context;

public class FastdfsFactory {

    public enum NetworkType {
        HTTP,
    }

    public static Fastdfs create(Context context, NetworkType nt) {
        switch (nt) {
            case HTTP:
                return new FastdfsHttp();
            default:
                return null;
        }
    }
}
