package de.soldevik.rewards.api.utils;

import java.util.Locale;

import org.bukkit.Sound;

/**
 * A sound with its volume and pitch, written "SOUND[:volume[:pitch]]"; volume and pitch default to
 * 1. An unknown sound or a non-numeric part throws IllegalArgumentException.
 */
public class SoundInfo {
    private final Sound sound;
    private final float volume;
    private final float pitch;

    public SoundInfo(String input) {
        String[] parts = input.split(":");
        this.sound = Sound.valueOf(parts[0].toUpperCase(Locale.ROOT));
        this.volume = parts.length > 1 ? Float.parseFloat(parts[1]) : 1;
        this.pitch = parts.length > 2 ? Float.parseFloat(parts[2]) : 1;
    }

    public Sound getSound() {
        return sound;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return sound + ":" + volume + ":" + pitch;
    }
}
