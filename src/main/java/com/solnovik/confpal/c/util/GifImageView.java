/*
 * Plays a GIF decoded with android.graphics.Movie, scaled to fit the view, centered, and stepped
 * by uptime on each animation frame. setGifImage decodes a file with the image name from the image
 * folder under DATA_ROOT_PATH when one exists. Otherwise it passes the URL and that path to
 * AsyncRunner.getStream and decodes the stream handed back. Each decode resets the start time, so
 * a new GIF plays from its first frame.
 */
package com.solnovik.confpal.c.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.solnovik.confpal.c.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Plays an animated GIF. The file is kept in the local image folder under its image name, so it
 * is downloaded once and can be shared or saved from there.
 */
public class GifImageView extends View {
	public static final String LOG_PREFIX_CONFPAL = "GifImageView";

	private Movie movie = null;
	/**
	 * 0 means the clock has not started. The first onDraw after a decode sets it to the current
	 * uptime.
	 */
	private long movieStart = 0;

	public GifImageView(Context context) {
		super(context);
	}

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * imageName is also the local file name. The url is used only when no file of that name exists
	 * yet.
	 */
	public void setGifImage(URL url, String imageName) throws IOException {
		String filePath = Configuration.DATA_ROOT_PATH + File.separator + Configuration.DIR_IMAGE_IN_ROOT
				+ File.separator + imageName;
		File file = new File(filePath);
		if (file.exists()) {
			// The local copy is decoded at once, with no network request.
			setGifStream(new FileInputStream(file));
			return;
		}
		AsyncRunner.getStream(url.toString(), filePath, new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream stream) {
				// A null stream means the fetch failed. The view keeps whatever movie it had
				// before.
				if (stream == null) {
					Log.e(LOG_PREFIX_CONFPAL, "GIF not loaded: " + imageName);
				} else {
					setGifStream(stream);
				}
			}
		});
	}

	/**
	 * The stream is closed even when decoding throws. A failure on close is ignored.
	 */
	private void setGifStream(InputStream stream) {
		try {
			movie = Movie.decodeStream(stream);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
		movieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With nothing decoded, or with zero size, nothing is drawn. This also keeps the scale
		// below from dividing by zero.
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		// A GIF without a duration is shown as a still image.
		int duration = movie.duration();
		// The frame time wraps over the duration. With a 1000 ms GIF, 2500 ms after the start it
		// shows the frame at 500 ms.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);

		// Fitted into the view and centered.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			// Only an animated GIF asks for another frame. A still one is drawn once per
			// invalidation.
			postInvalidateOnAnimation();
		}
	}
}
