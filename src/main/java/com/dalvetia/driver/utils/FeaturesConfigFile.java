package com.dalvetia.driver.utils;

/**
 * Features switched on in this build.
 */
public class FeaturesConfigFile {
    public static boolean isArrivedStateEnable = true;
}
