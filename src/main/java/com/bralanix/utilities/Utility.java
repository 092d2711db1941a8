package com.bralanix.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.bralanix.R;
import com.bralanix.activity.VideoPlayActivity;
import com.bralanix.model.VideoInsightResponse;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

/**
 * This utility class will have all the common tasks that need to be performed
 * for the application.
 * 
 */
public final class Utility {

	/**
	 * Plays the video with the device specific player.
	 * 
	 * @param context
	 *            The application context.
	 * @param videoSrc
	 *            The video link.
	 * @param srcId
	 *            The video id at the source.
	 * @param id
	 *            The video id.
	 * @param viewListId
	 *            The view list id.
	 * @param videoTitle
	 *            The video title.
	 * @param smallImage
	 *            The small image used in Cast.
	 * @param bigImage
	 *            The big image for casting.
	 */
	public static void playVideo(Context context, String videoSrc, String srcId, String id, String viewListId,
			String videoTitle, String smallImage, String bigImage) {

		/** If there is not network connection, then return with info message. */
		if (!NetworkUtility.getInstance(context).isNetworkAvailable()) {
			// With no network, only an alert is shown and no player activity is started.
			AlertDialogHelper.displayAlert(context, context.getResources()
					.getString(R.string.error_msg_no_internet), 0);
		} else {
			Intent videoPlayIntent = new Intent(context, VideoPlayActivity.class);
			Bundle info = new Bundle();
			// These bundle keys form the contract with VideoPlayActivity, so renaming any of them
			// means changing the reader too.
			info.putString("title", videoTitle);
			info.putString("id", id);
			info.putString("viewlistId", viewListId);
			info.putString("smallImage", smallImage);
			info.putString("largeImage", bigImage);
			info.putString("srcId", srcId);

			// videoSrc must not be null. Any link without "vimeo.com", including one that is not a
			// YouTube link, is tagged "youtube".
			if (videoSrc.contains("vimeo.com")) {
				info.putString("src", "vimeo");
			} else {
				info.putString("src", "youtube");
			}
			videoPlayIntent.putExtras(info);

			// Start an intent for playing the video playing activity.
			context.startActivity(videoPlayIntent);
		}
	}

	/**
	 * Get the formatted video time based on video length.
	 * 
	 * @param seconds
	 *            The total video time values in seconds.
	 * @return String The video time value in proper format.
	 */
	public static String getFormattedVideoTime(long seconds) {
		// Example: 3725 seconds gives 1 hour, 125 remaining seconds, then 2 minutes and 5 seconds,
		// so the result is "01:02:05".
		int hrs = (int) (seconds / 3600);
		int rem = (int) (seconds % 3600);
		int mn = rem / 60;
		int sec = rem % 60;
		String sHrs = ((hrs < 10) ? "0" : "") + hrs;
		String sMin = ((mn < 10) ? "0" : "") + mn;
		String sSec = ((sec < 10) ? "0" : "") + sec;
		// A zero hour part is dropped, so 125 seconds gives "02:05".
		if ("00".equals(sHrs)) {
			return sMin + ":" + sSec;
		}
		return sHrs + ":" + sMin + ":" + sSec;
	}

	/**
	 * Get the play time based on video duration.
	 * 
	 * @param videoLength
	 *            The video length in seconds.
	 * @return The formatted string to be displayed.
	 */
	public static String getFormattedPlayTime(String videoLength) {

		// The input is seconds, possibly fractional, rounded to whole seconds. For example, "89.6"
		// becomes 90. Non-numeric or null input throws.
		long milliseconds = Math.round(Double.parseDouble(videoLength));

		int min = (int) TimeUnit.SECONDS.toMinutes(milliseconds);
		// This holds the total seconds, not the remainder, so the check below compares the whole
		// length.
		int sec = (int) milliseconds;

		// Less than a minute
		if (sec < 60) {
			return String.valueOf(milliseconds) + "s";
		}

		// Hours
		if (min > 59) {
			// Example: 3725 seconds gives 1 hour, 62 − 60 = 2 minutes, and 3725 − 3720 = 5
			// seconds, so the result is "1h 2m 5s".
			milliseconds = TimeUnit.SECONDS.toMillis(milliseconds);
			long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);

			return String.format(
					"%dh %dm %ds",
					hours,
					TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(hours),
					TimeUnit.MILLISECONDS.toSeconds(milliseconds)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
		}

		// minutes
		milliseconds = TimeUnit.SECONDS.toMillis(milliseconds);

		// Example: 90 seconds gives "1m 30s".
		return String.format(
				"%dm %ds",
				TimeUnit.MILLISECONDS.toMinutes(milliseconds),
				TimeUnit.MILLISECONDS.toSeconds(milliseconds)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));

	}

	/**
	 * Builds the {@link MediaInfo} object.
	 * 
	 * @param title
	 *            The title of the video.
	 * @param subTitle
	 *            The sub title of the video.
	 * @param studio
	 *            The studio.
	 * @param url
	 *            The URL of the media.
	 * @param imgUrl
	 *            The URL of the image associated with the media type.
	 * @param bigImageUrl
	 *            The URL of the big image.
	 * @return The built media info.
	 */
	public static MediaInfo buildMediaInfo(String title, String subTitle, String studio, String url, String imgUrl,
			String bigImageUrl) {
		MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
		movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, subTitle);
		movieMetadata.putString(MediaMetadata.KEY_TITLE, title);
		movieMetadata.putString(MediaMetadata.KEY_STUDIO, studio);

		// The small image is added first and the big one second, so receivers that pick by index
		// depend on this order.
		movieMetadata.addImage(new WebImage(Uri.parse(imgUrl)));
		movieMetadata.addImage(new WebImage(Uri.parse(bigImageUrl)));

		// The content type is always "video/mp4" and the stream is buffered, not live.
		return new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType(getMediaType())
				.setMetadata(movieMetadata).build();
	}

	/**
	 * Method to send the play time to server.
	 * 
	 * @param videoId
	 *            The video Id.
	 * @param viewListId
	 *            The view list Id.
	 * @param playDuration
	 *            The total play time for a particular video.
	 */
	public static void sendPlayedTime(final String videoId, final String viewListId, final String playDuration) {
		// This is fire and forget. No result reaches the caller, and the task always returns null.
		new AsyncTask<Void, String, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					VideoInsightResponse insightResponse = ApiCall.setPlayDuration(videoId, viewListId, playDuration);

					if (insightResponse != null) {

						Timber.d("------ Insight Response -----");
						Timber.d("Response Status : " + insightResponse.getStatus());
						Timber.d("Error Message : " + insightResponse.getError().getMessage());
						Timber.d("Response Data : " + insightResponse.getData());
					}
				} catch (ConnectTimeoutException e) {
					// Only a connect timeout is caught and logged. The play time is then not sent.
					Timber.e("ConnectTimeoutException");
				}
				return null;
			}

		}.execute();
	}

	/**
	 * Return the media type as "video/mp4".
	 * 
	 * @return The mediaType.
	 */
	private static String getMediaType() {
		return "video/mp4";
	}

	/**
	 * Used to show a long toast message.
	 * 
	 * @param context
	 *            The context required.
	 * @param message
	 *            The message to show.
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

}
