package com.dalnovia.selrivio.view.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalnovia.selrivio.SelriVioApplication;

import java.util.ArrayList;
import java.util.List;

/** The runtime permissions Bluetooth play needs: scan/connect/advertise from Android 12, location before. */
public final class BluetoothPermissions {

    private BluetoothPermissions() {
    }

    public static List<String> requiredPermissions() {
        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        } else {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return permissions;
    }

    public static boolean isGranted() {
        for (String permission : requiredPermissions()) {
            if (SelriVioApplication.appContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
