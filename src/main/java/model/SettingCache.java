/*
 * Holds the last setting value written through SettingDao, shared statically.
 */
package model;

public abstract  class SettingCache {
    public static String  currentValue="0.0";

}
