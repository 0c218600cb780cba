/*
 * Builds a readable device label from the Build fields.
 */
package com.evratia.yabiyabi.util;

import android.os.Build;

public class Devices {
    /**
     * "Manufacturer Model", or just the model when it already starts with the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Case is ignored: manufacturer "abc" with model "ABC 5" gives "ABC 5", model "Z1" gives
        // "abc Z1", and a null field skips the check and prints as "null".
        if (model != null && manufacturer != null && model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
