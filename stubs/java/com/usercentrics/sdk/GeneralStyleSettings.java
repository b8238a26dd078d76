/*
 * Stand-in for the Usercentrics SDK's GeneralStyleSettings, the look of the consent banner. The
 * stand-in's banner shows nothing on screen, so the style values are taken and not used.
 */
package com.usercentrics.sdk;

public class GeneralStyleSettings {
    public GeneralStyleSettings(Object style1, Object style2, Object style3, Object style4,
                                Object style5, Object style6, Object style7, Object style8,
                                Object style9, Object style10, Boolean flag11, Object style12,
                                Object style13) {
    }
}
