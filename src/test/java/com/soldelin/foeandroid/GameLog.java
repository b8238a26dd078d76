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

    /** Reads the game's lines a stretch at a time, from where it was made. */
    public static final class Tail {
        private int seen = lines().size();

        /** What the game was told since the last call, once the main thread's due work has run. */
        public List<String> next() {
            Host.idle();
            List<String> all = lines();
            List<String> fresh = List.copyOf(all.subList(seen, all.size()));
            seen = all.size();
            return fresh;
        }
    }
}
