// Small stand-in for the AudioSensei library (com.rygelouv.audiosensei.player), written from the
// app's calls: stops every playing AudioSenseiPlayerView when a registered screen stops.
package com.rygelouv.audiosensei.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AudioSenseiListObserver {

    private static final AudioSenseiListObserver INSTANCE = new AudioSenseiListObserver();

    private final Set<AudioSenseiPlayerView> players = Collections.newSetFromMap(new WeakHashMap<>());

    public static AudioSenseiListObserver getInstance() {
        return INSTANCE;
    }

    public void registerLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_STOP) {
                for (AudioSenseiPlayerView player : new ArrayList<>(players)) {
                    player.stop();
                }
            }
        });
    }

    void add(AudioSenseiPlayerView player) {
        players.add(player);
    }

    void remove(AudioSenseiPlayerView player) {
        players.remove(player);
    }
}
