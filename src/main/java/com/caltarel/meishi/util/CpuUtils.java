/*
 * Tells whether the device lists armeabi-v7a as its primary or secondary ABI; CPU_ABI2 is read by
 * reflection, and any failure there returns false even when the primary ABI matches.
 */
package com.caltarel.meishi.util;

import android.os.Build;

import java.lang.reflect.Field;

public class CpuUtils {

    public static boolean hasArmV7Abi() {
        String cpuAbi1 = Build.CPU_ABI;
        String cpuAbi2 = "none";
        boolean armV7 = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                Field field = Build.class.getDeclaredField("CPU_ABI2");
                cpuAbi2 = (String) field.get(null);
            } catch (Exception e) {
                return false;
            }
        }
        armV7 = cpuAbi1.equals("armeabi-v7a") || cpuAbi2.equals("armeabi-v7a");
        return armV7;
    }
}
