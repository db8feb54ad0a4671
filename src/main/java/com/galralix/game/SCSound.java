/*
 * Pairs a sound asset path with its Sound, which stays null until setSound assigns it.
 */
package com.galralix.game;

import com.badlogic.gdx.audio.Sound;

public class SCSound {
    private Sound sound;
    private String path;

    public SCSound(String path) {
        this.path = path;
    }

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public String getPath() {
        return path;
    }
}
