package es.drabenor.seguridadvial;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video given in the "url" extra (http:// or android.resource://) full screen and
 * closes when it ends; back closes it as well.
 */
public class VideoPlayerFullScreen extends Activity implements OnCompletionListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below; Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The view is built in code, centred on a black background.
		VideoView mVideoView = new VideoView(this);
		FrameLayout mLayout = new FrameLayout(this);
		mLayout.setBackgroundColor(Color.BLACK);
		mLayout.addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(mLayout);

		mVideoView.setMediaController(new MediaController(this));
		// A playback error shows VideoView's own dialog, whose button also ends in onCompletion.
		mVideoView.setOnCompletionListener(this);
		// The caller must put the "url" extra: without it Uri.parse gets null and throws
		// NullPointerException before playback starts.
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
}
