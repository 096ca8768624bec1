/*
 * Full-screen player for one local video whose path arrives in the "path" extra; without it the
 * activity closes at once. Playback starts when the view is prepared, loops by reopening on
 * completion, and pauses and resumes with the activity lifecycle through the resumePending flag.
 * Tapping the video toggles play, tapping the surrounding root closes the screen, volume keys also
 * go to the video view, and any player error closes the screen.
 */
package com.caltarel.meishi.ui.record;

import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.caltarel.meishi.R;
import com.caltarel.meishi.view.SurfaceVideoView;
import com.yixia.a.b.d;

public class VideoPlayerActivity extends BaseRecordActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, View.OnClickListener, SurfaceVideoView.OnPlayStateListener {

    private SurfaceVideoView videoView;
    private View playStatusView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the player is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoPath = getIntent().getStringExtra("path");
        // Finishing before setContentView leaves all view fields null, which is why the lifecycle
        // callbacks check videoView first.
        if (d.b(videoPath)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_video_player);

        videoView = (SurfaceVideoView) findViewById(R.id.videoview);
        playStatusView = findViewById(R.id.play_status);
        loadingView = findViewById(R.id.loading);

        videoView.setOnPreparedListener(this);
        videoView.setOnPlayStateListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);

        // The height is 0.75 times the value from com.yixia.a.b.a_2.d(this), e.g. 1080 gives 810.
        videoView.getLayoutParams().height = (int) (com.yixia.a.b.a_2.d(this) * 0.75f);

        findViewById(R.id.root).setOnClickListener(this);

        // The path is set last so that all listeners are attached before onPrepared can fire.
        videoView.setVideoPath(videoPath);
    }

    @Override
    public void onResume() {
        super.onResume();

        // resumePending is set only by onPause when the video was playing, so a video the user
        // paused stays paused on return.
        if (videoView != null && resumePending) {
            resumePending = false;
            // A player released while the activity was away is reopened rather than started.
            if (videoView.isReleased()) {
                videoView.reOpen();
            } else {
                videoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null && videoView.isPlaying()) {
            resumePending = true;
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Releasing and clearing the field before super.onDestroy makes later null checks skip
            // the view.
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.setVolume(SurfaceVideoView.getSystemVolume(this));
        videoView.start();
        // The loading indicator is hidden once preparation completes.
        loadingView.setVisibility(View.GONE);
    }

    private String videoPath;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                videoView.dispatchKeyEvent(this, event);
                break;
        }
        // The event still goes to super, so the system volume handling also runs.
        return super.dispatchKeyEvent(event);
    }

    private boolean resumePending;

    @Override
    public void onStateChanged(boolean playing) {
        playStatusView.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer also call onCompletion, where the isFinishing check
        // then stops a reopen.
        finish();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.videoview:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                break;
            case R.id.root:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Without this check a reopen could start after onError or a tap on the root has already
        // finished the activity.
        if (!isFinishing()) {
            videoView.reOpen();
        }
    }

    @TargetApi(16)
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // The background is cleared once the first frame renders; the branch on
                // com.yixia.a.b.a_2.f() chooses between setBackground and the older
                // setBackgroundDrawable.
                if (com.yixia.a.b.a_2.f())
                    videoView.setBackground(null);
                else
                    videoView.setBackgroundDrawable(null);
                break;
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // Playback pauses while the player buffers and resumes when buffering ends, unless
                // the activity is finishing.
                if (!isFinishing())
                    videoView.pause();
                break;
            case android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isFinishing())
                    videoView.start();
                break;
            default:
                break;
        }
        // Returning false leaves every info event marked as unhandled.
        return false;
    }
}
