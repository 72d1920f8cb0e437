// Stand-in for the Essentials plugin: one player's Essentials record (mute, nickname).
package com.earth2me.essentials;

public class User {
    private final String name;
    private boolean muted;
    private long muteTimeout;
    private String nickname;

    public User(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A timed mute ends by itself once its timeout has passed. */
    public boolean isMuted() {
        if (muted && muteTimeout > 0 && System.currentTimeMillis() >= muteTimeout) {
            muted = false;
            muteTimeout = 0;
        }
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (!muted) {
            muteTimeout = 0;
        }
    }

    public void setMuteTimeout(long timestamp) {
        this.muteTimeout = timestamp;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
