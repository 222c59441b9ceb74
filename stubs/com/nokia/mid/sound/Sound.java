/*
 * A small stand-in for the Nokia sound API's Sound, built on MMAPI, holding only what the game
 * calls: a sound made from WAV bytes, its gain, and play and stop for EnemyManager.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class Sound {
    private byte[] data;
    private Player player;
    // 0..255, or -1 while setGain has not been called.
    private int gain = -1;

    /**
     * The game passes type 5 for its WAV files, the only type this stand-in plays.
     */
    public Sound(byte[] data, int type) {
        // Any type but 5 throws in this stub. Nokia's Sound also takes type 1, tone data.
        if (type != 5) {
            throw new IllegalArgumentException("type " + type);
        }
        this.data = data;
    }

    /**
     * Plays the sound from the start, loop times, or for ever when loop is 0. A new Player is
     * made for every play, so one that closed itself at its end is never reused.
     */
    public synchronized void play(int loop) {
        stop();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.realize();
            player.prefetch();
            applyGain();
            if (loop != 1) {
                player.setLoopCount(loop == 0 ? -1 : loop);
            }
            player.start();
        } catch (Exception e) {
            // No sound device: stay silent.
            player = null;
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {}
            player = null;
        }
    }

    /**
     * gain is 0..255; it becomes the volume level 0..100 of this and every later play.
     */
    public synchronized void setGain(int gain) {
        this.gain = gain < 0 ? 0 : (gain > 255 ? 255 : gain);
        applyGain();
    }

    private void applyGain() {
        if (player != null && gain >= 0) {
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(gain * 100 / 255);
            }
        }
    }
}
