// Stand-in for the Nokia UI API's Sound, which no registry serves. Sound output is a device, so
// this plays nothing; it only keeps the state and gain that the game reads and sets.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private int state = 200;
    private int gain = 255;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = 400;
    }

    public void stop() {
        if (state == 400) {
            state = 300;
        }
    }

    public int getState() {
        return state;
    }

    public void release() {
        state = 0;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getGain() {
        return gain;
    }
}
