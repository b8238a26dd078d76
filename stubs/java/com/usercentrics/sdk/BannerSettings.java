/*
 * Stand-in for the Usercentrics SDK's BannerSettings, the look of the consent banner. The
 * stand-in's banner shows nothing on screen, so the settings are taken and not used.
 */
package com.usercentrics.sdk;

public class BannerSettings {
    public BannerSettings(GeneralStyleSettings generalStyleSettings, Object firstLayerStyleSettings,
                          Object secondLayerStyleSettings, String variantName) {
    }
}
