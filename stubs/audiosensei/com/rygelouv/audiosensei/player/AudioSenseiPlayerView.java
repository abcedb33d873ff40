// Small stand-in for the AudioSensei library (com.rygelouv.audiosensei.player), written from the
// app's calls: a play/pause button, a seek bar and the elapsed time for one audio URL, played with
// MediaPlayer.
package com.rygelouv.audiosensei.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Locale;

public class AudioSenseiPlayerView extends LinearLayout {

    private final ImageButton playButton;
    private final SeekBar seekBar;
    private final TextView timer;
    private final Runnable progressUpdate = this::showProgress;
    private String url;
    private MediaPlayer player;
    private boolean prepared;

    public AudioSenseiPlayerView(Context context) {
        this(context, null);
    }

    public AudioSenseiPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setBackground(null);
        seekBar = new SeekBar(context);
        timer = new TextView(context);
        timer.setText("0:00");
        addView(playButton);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(timer);
        playButton.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser && prepared) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public void setAudioTarget(String url) {
        if (!TextUtils.equals(url, this.url)) {
            stop();
            this.url = url;
        }
    }

    private void togglePlay() {
        if (url == null) {
            return;
        }
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            player.setOnPreparedListener(mp -> {
                prepared = true;
                seekBar.setMax(mp.getDuration());
                play();
            });
            player.setOnCompletionListener(mp -> stop());
            player.setOnErrorListener((mp, what, extra) -> {
                Log.e("AudioSensei", "cannot play " + url + ": " + what + "/" + extra);
                stop();
                return true;
            });
            try {
                player.setDataSource(url);
                player.prepareAsync();
                AudioSenseiListObserver.getInstance().add(this);
            } catch (IOException e) {
                Log.e("AudioSensei", "cannot play " + url, e);
                stop();
            }
        } else if (prepared && player.isPlaying()) {
            player.pause();
            playButton.setImageResource(android.R.drawable.ic_media_play);
            removeCallbacks(progressUpdate);
        } else if (prepared) {
            play();
        }
    }

    private void play() {
        player.start();
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        showProgress();
    }

    private void showProgress() {
        if (prepared) {
            int position = player.getCurrentPosition();
            seekBar.setProgress(position);
            timer.setText(String.format(Locale.US, "%d:%02d", position / 60000, position / 1000 % 60));
            removeCallbacks(progressUpdate);
            if (player.isPlaying()) {
                postDelayed(progressUpdate, 200);
            }
        }
    }

    /** Releases the player and shows the start state again. */
    void stop() {
        removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        AudioSenseiListObserver.getInstance().remove(this);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
        timer.setText("0:00");
    }
}
