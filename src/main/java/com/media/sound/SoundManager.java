/*
 * Lazily created singleton that preloads short sounds into a SoundPool and plays them while the
 * music setting is on. init must run before playSound, since it creates the pool, the id map and
 * the AudioManager that playSound uses. setMusicEnabled stores changes in the "config" preferences
 * obtained through DisplayHelper.
 */
package com.media.sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garvora.qqb.main.DisplayHelper;

import java.util.HashMap;

public final class SoundManager {

    private SoundPool soundPool;

    /**
     * Maps a raw resource id to the sample id returned by SoundPool.load; keys are autoboxed
     * Integers.
     */
    private HashMap soundIds;

    private AudioManager audioManager;

    private Context context;

    private boolean musicEnabled;
    private static SoundManager instance;
    private int lastSoundId;
    private int streamVolume;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * Plays nothing when sound is off or the resource id was never passed to init. The music
     * stream's level is read again on every call.
     */
    public final void playSound(int resid) {
        if (musicEnabled && this.soundIds.containsKey(resid)) {
            int soundid = ((Integer) this.soundIds.get(resid)).intValue();
            this.streamVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            this.soundPool.play(soundid, this.streamVolume, this.streamVolume,
                    1, 0, 1.0F);
        }
    }

    public final void init(Context context, int[] array) {
        this.context = context;
        // Allows up to 8 simultaneous streams on the music stream.
        this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
        this.soundIds = new HashMap();
        this.audioManager = ((AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE));
        for (int i = 0; i < array.length; i++) {
            int soundId = array[i];
            synchronized (this) {
                this.lastSoundId = soundId;

                // A resource id listed twice is loaded only once; the first load is kept.
                if (!this.soundIds.containsKey(Integer.valueOf(this.lastSoundId))) {
                    this.soundIds.put(this.lastSoundId, this.soundPool.load(
                            this.context, soundId, 1));
                }
            }

        }
    }

    public final void setMusicEnabled(boolean b) {
        // Preferences are written only when the value changes; because the field starts false, a
        // first call with true writes it even when it was just read from the stored setting.
        if (b != this.musicEnabled) {
            SharedPreferences sp = DisplayHelper.getInstance().getPreferences(
                    "config");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isMusic", b);
            editor.commit();
        }
        this.musicEnabled = b;
    }

    public final boolean isMusicEnabled() {
        return this.musicEnabled;
    }
}
