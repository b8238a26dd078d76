package com.soldelin.foeandroid;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** What the native game stand-in was told: its log lines under the tag "game". */
public final class GameLog {
    static {
        System.loadLibrary("game");
    }

    private GameLog() {}

    public static List<String> lines() {
        return ShadowLog.getLogsForTag("game").stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
