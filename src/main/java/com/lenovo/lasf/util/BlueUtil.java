/*
 * Tells whether a headset profile device is connected over Bluetooth.
 */
package com.lenovo.lasf.util;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BlueUtil {

    //检测手机是否有打开的蓝牙设备，并且打开
    public static boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, or with Bluetooth off, the result is false without any reflection.
        if (adapter != null && adapter.isEnabled()) {
            try {
                // The profile constants and getProfileConnectionState are reached through
                // reflection; any lookup or call failure is printed and the method returns false.
                Class<?> profileClass = Class
                        .forName("android.bluetooth.BluetoothProfile");
                Field stateConnectedField = profileClass.getDeclaredField("STATE_CONNECTED");
                Field headsetField = profileClass.getDeclaredField("HEADSET");
                int headset = headsetField.getInt(null);
                int stateConnected = stateConnectedField.getInt(null);
                Class adapterClass = adapter.getClass();
                Method method = adapterClass.getMethod("getProfileConnectionState",
                        int.class);
                Integer profileConnectionState = (Integer) method.invoke(adapter, headset);
                // The returned Integer is unboxed for the comparison, so a null result throws, is
                // caught and gives false.
                if (stateConnected == profileConnectionState) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
