/*
 * Maps the device's preferred ABI, the first entry of Build.SUPPORTED_ABIS, to one of three values
 * by its prefix.
 */
package com.example.ffmpeg;

import android.os.Build;

/**
 * The CPU families an ffmpeg build exists for. ARM devices, 64-bit ones included, run the
 * armeabi-v7a build.
 */
public enum DeviceAbi {
    x86, ARMv7, NONE;

    public static DeviceAbi getCpuArch() {
        String abi = Build.SUPPORTED_ABIS[0];
        // For example, "x86_64" gives x86, "arm64-v8a" gives ARMv7, and anything else gives NONE.
        if (abi.startsWith("x86")) {
            return x86;
        } else if (abi.startsWith("arm")) {
            return ARMv7;
        }
        return NONE;
    }
}
