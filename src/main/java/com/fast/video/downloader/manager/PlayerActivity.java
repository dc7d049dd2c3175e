/*
 * Plays one video with a custom control bar and a seek bar. The source is the path of a VIEW
 * intent's data URI, or otherwise the "com.app.MESSAGE" string extra. Touching the video shows or
 * hides the controls together with the action bar. Once the player is prepared, buttons jump 30
 * seconds either way and toggle pause and play. startProgressUpdates runs a background loop that
 * pushes the playback position to the seek bar and posts the elapsed time to the UI thread. The
 * loop keeps running only while it is the thread held in the volatile progressThread field, so a
 * later call or onDestroy retires it.
 */
package com.fast.video.downloader.manager;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fast.video.downloader.manager.filemanager.activities.FMActivity;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Shows the elapsed time; the refresh loop updates it through runOnUiThread.
     */
    private TextView seekTimeView;
    private SeekBar seekBar;

    /**
     * True while playback is held paused, by the pause button or by a seek-bar drag; the pause
     * button reads it to choose between resuming and pausing.
     */
    boolean tracking = false;
    ImageButton pauseButton;

    public VideoView videoView;
    LinearLayout mediaControllerLayout;

    ActionBar actionBar;
    /** The seek bar refresh loop that runs; each other loop ends at its next pass. */
    volatile Thread progressThread;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Once the field no longer holds the loop's own thread, that loop's identity check fails
        // and it exits at its next pass, within about one 40 ms sleep.
        progressThread = null;
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView; the overlay
        // mode lets the action bar float over the video instead of pushing it down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play_video);

        actionBar = getSupportActionBar();
        // The action bar starts hidden; the touch listener shows it together with the control bar.
        actionBar.hide();
        setTitle("Now Playing");
        // Get the intent that started this activity
        Intent intent = getIntent();
        String movieUrl;
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri videoUri = intent.getData();
            movieUrl = videoUri.getPath();
        } else
            movieUrl = intent.getStringExtra("com.app.MESSAGE");

        pauseButton = (ImageButton) findViewById(R.id.button_pause_play);

        mediaControllerLayout = (LinearLayout) findViewById(R.id.customized_media_controller_layout);
        seekTimeView = ((TextView) this.findViewById(R.id.seek_bar_time));
        // Shows "00:00" until the refresh loop takes over.
        seekTimeView.setText(formatTime(0));

        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setVideoPath(movieUrl);
        videoView.start();
        videoView.requestFocus();

        // The jump and pause buttons and the total time are wired only after preparation, when the
        // duration is known.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Replaces the loop started at the end of onCreate and resets the seek bar maximum
                // to the now-known duration.
                startProgressUpdates();

                ImageButton leftButton = (ImageButton) findViewById(R.id.button_jump_left);
                ImageButton rightButton = (ImageButton) findViewById(R.id.button_jump_right);

                leftButton.setOnClickListener(new View.OnClickListener() {
                    // The jump is 30000 ms, that is 30 seconds; at position 45000 the left button
                    // seeks to 15000.
                    int jumpFactor = 30000;
                    @Override
                    public void onClick(View v) {
                        // Pausing, seeking and then starting leaves playback running after the
                        // jump, whatever state it was in before.
                        videoView.pause();
                        int position = videoView.getCurrentPosition();
                        videoView.seekTo(position - jumpFactor);
                        videoView.start();
                    }
                });

                rightButton.setOnClickListener(new View.OnClickListener() {
                    int jumpFactor = 30000;
                    @Override
                    public void onClick(View v) {
                        videoView.pause();
                        int position = videoView.getCurrentPosition();
                        videoView.seekTo(position + jumpFactor);
                        videoView.start();
                    }
                });

                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // tracking true means playback is paused, so a click resumes it and shows
                        // the pause icon; otherwise the click pauses and shows the play icon.
                        if (tracking) {
                            tracking = false;
                            videoView.start();
                            pauseButton.setImageResource(R.drawable.ic_pause);
                        } else {
                            tracking = true;
                            videoView.pause();
                            pauseButton.setImageResource(R.drawable.ic_play);
                        }
                    }
                });

                TextView totalTime = (TextView) findViewById(R.id.total_time);
                // Set once from the duration; for example, 3725000 ms shows "1:02:05".
                totalTime.setText(formatTime(videoView.getDuration()));
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            // Tracks only this listener's own toggling; each touch flips the control bar and the
            // action bar together.
            private boolean controlsVisible = false;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (controlsVisible) {
                    mediaControllerLayout.setVisibility(View.INVISIBLE);
                    actionBar.hide();
                    controlsVisible = false;
                } else {
                    mediaControllerLayout.setVisibility(View.VISIBLE);
                    actionBar.show();
                    controlsVisible = true;
                }
                // Returning false leaves the event unconsumed, so VideoView's own touch handling
                // still runs.
                return false;
            }
        });

        // The first start of the refresh loop; onPrepared starts another one, which replaces it.
        startProgressUpdates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_play_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.browse_files_play:
                listFile(item);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Opens the file manager rooted at the app's download directory, passed as the "path" extra.
     */
    public void listFile(MenuItem menuItem) {
        Intent intent = new Intent(this, FMActivity.class);
        intent.putExtra("path", App.getDownloadDirPath(this));
        startActivity(intent);
    }

    /**
     * Sets the seek bar range to the current duration, wires drag handling, and starts the
     * background refresh loop in place of any earlier one.
     */
    final void startProgressUpdates() {
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        // The seek bar works in milliseconds, so a progress value is directly a playback position.
        seekBar.setMax(videoView.getDuration());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only drags seek; the refresh loop's setProgress calls arrive with fromUser false
                // and so never trigger a seek.
                if (fromUser) {
                    videoView.seekTo(progress);
                    // Starting and then pausing right away leaves the video paused at the new
                    // position while the drag goes on.
                    videoView.start();
                    videoView.pause();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag counts as a pause, so the pause button will resume playback if it is
                // pressed before the drag ends.
                videoView.pause();
                tracking = true;
                pauseButton.setImageResource(R.drawable.ic_play);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending a drag always resumes playback, even if the video was paused before the
                // drag began.
                tracking = false;
                videoView.start();
                pauseButton.setImageResource(R.drawable.ic_pause);
            }
        });

        // Updates the seek bar and the elapsed time every 40 ms
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends once another loop replaces it or the activity is destroyed.
                while (progressThread == Thread.currentThread()) {
                    try {
                        seekBar.setProgress(videoView.getCurrentPosition());
                        // Text views must be changed on the UI thread, so the elapsed time is
                        // posted there instead of being set from this thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                seekTimeView.setText(formatTime(videoView.getCurrentPosition()));
                            }
                        });

                        // A 40 ms sleep gives about 25 refreshes per second.
                        Thread.sleep(40);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();
    }

    /**
     * Splits milliseconds into fields; 3725000 gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2
     * and hours 1, so the result is "1:02:05". With no hours that part is left out, and 65000
     * gives "01:05". Minutes and seconds are always padded to two digits.
     */
    static String formatTime(int timeInMilliseconds) {
        String timeString = "";
        int seconds = timeInMilliseconds / 1000;
        seconds %= 60;
        int minutes = timeInMilliseconds / 1000 / 60;
        minutes %= 60;
        int hours = timeInMilliseconds / 1000 / 3600;
        if (hours > 0) {
            timeString += hours + ":";
        }
        if (minutes < 10) {
            timeString += "0";
        }
        timeString += minutes + ":";
        if (seconds < 10) {
            timeString += "0";
        }
        timeString += seconds;
        return timeString;
    }
}
