package com.cyvazo.sdk.smartlook.analytics.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.cyvazo.sdk.smartlook.analytics.video.capture.VideoRecorder;
import com.cyvazo.sdk.smartlook.util.DebugLog;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.cyvazo.sdk.smartlook.util.Logger;
import com.google.gson.Gson;

import org.jcodec.api.transcode.PixelStore.LoanerPicture;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.VideoFrameWithPacket;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Renders one record into session_record.mp4 (H.264 by jcodec): the record's JPEG frames in the order of
 * config_raw.txt, each shown for its chunk duration, then writes the record's length in ms into
 * config_duration.txt and tells the listener. A record without frames fails.
 */
public class RenderTaskImpl implements RenderTask {

	private static final String TAG = "RenderTask";
	// Packet times are in milliseconds.
	private static final int TIMESCALE = 1000;

	private final String sessionKey;
	private final boolean handlingCachedSession;
	private final RenderTaskListener listener;
	private final int recordingOrder;

	public RenderTaskImpl(@NonNull String sessionKey, boolean handlingCachedSession, @NonNull RenderTaskListener listener, int recordingOrder) {
		this.sessionKey = sessionKey;
		this.handlingCachedSession = handlingCachedSession;
		this.listener = listener;
		this.recordingOrder = recordingOrder;
	}

	@Override
	public void execute() {
		String record = String.valueOf(recordingOrder);
		File video = FileCache.getRecordVideoFile(false, sessionKey, record);
		// Stays 0 when render throws, which leads to the failure branch.
		long duration = 0;
		try {
			duration = render(readChunks(), video);
		}
		catch (Throwable e) {
			DebugLog.logException(TAG, e);
		}
		Logger.debug(TAG, "Rendered " + video.getPath() + " duration=" + duration);
		// Above 0 exactly when at least one frame was encoded, since each frame adds at least 1
		// ms.
		if (duration > 0) {
			// The duration file is written before the listener is told, so the listener can read
			// it.
			FileCache.writeFile(String.valueOf(duration), FileCache.getDurationConfigFile(false, sessionKey, record));
			listener.onRenderSucceeded(sessionKey, handlingCachedSession, recordingOrder);
		}
		else {
			// a record that can't be rendered is dropped
			FileCache.deleteFile(FileCache.getVideoImagesFolder(true, false, sessionKey, record));
			listener.onRenderFailed(sessionKey, handlingCachedSession, recordingOrder);
		}
	}

	// The chunks VideoRecorder wrote: one a frame, its file name and (in startTimeMillis) how long it shows.
	private VideoRecorder.VideoChunk[] readChunks() {
		String json = FileCache.readFile(FileCache.getRawConfigFile(false, sessionKey, recordingOrder));
		// A missing config or an empty one becomes an empty array, which renders nothing and so
		// fails.
		VideoRecorder.VideoChunk[] chunks = json == null ? null : new Gson().fromJson(json, VideoRecorder.VideoChunk[].class);
		return chunks == null ? new VideoRecorder.VideoChunk[0] : chunks;
	}

	// Encodes the readable frames; returns the video's length in ms, 0 when no frame was encoded.
	private long render(VideoRecorder.VideoChunk[] chunks, File video) throws IOException {
		SinkImpl sink = null;
		Transform toYuv = null;
		Picture rgb = null;
		Picture yuv = null;
		int[] pixels = null;
		long pts = 0;
		int frameNo = 0;
		try {
			for (VideoRecorder.VideoChunk chunk : chunks) {
				File frame = FileCache.getVideoImagesFolder(false, false, sessionKey, String.valueOf(recordingOrder), chunk.getFileName());
				Bitmap bitmap = decode(frame);
				// A skipped frame adds no time, so the video is shorter than the record by that
				// frame's duration.
				if (bitmap == null) {
					Logger.warn(TAG, "Unreadable frame skipped: " + frame.getPath());
					continue;
				}
				if (sink == null) {
					// H.264 wants even sizes; every frame takes the first frame's size.
					rgb = Picture.create(bitmap.getWidth() & ~1, bitmap.getHeight() & ~1, ColorSpace.RGB);
					pixels = new int[rgb.getWidth() * rgb.getHeight()];
					// The sink, and with it the video file, is created only at the first readable
					// frame.
					sink = SinkImpl.createWithStream(NIOUtils.writableChannel(video), Format.MOV, Codec.H264, null);
					sink.init();
					yuv = Picture.create(rgb.getWidth(), rgb.getHeight(), sink.getInputColor());
					toYuv = ColorUtil.getTransform(ColorSpace.RGB, sink.getInputColor());
				}
				// Only the even-rounded sizes are compared, so a frame one pixel wider or taller
				// is cropped by getPixels rather than scaled.
				if ((bitmap.getWidth() & ~1) != rgb.getWidth() || (bitmap.getHeight() & ~1) != rgb.getHeight()) {
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, rgb.getWidth(), rgb.getHeight(), true);
					bitmap.recycle();
					bitmap = scaled;
				}
				bitmap.getPixels(pixels, 0, rgb.getWidth(), 0, 0, rgb.getWidth(), rgb.getHeight());
				// Recycled once its pixels are copied; the bitmap is not used after this.
				bitmap.recycle();
				toPicture(pixels, rgb);
				toYuv.transform(rgb, yuv);

				// At least 1 ms, so a zero or negative duration still moves pts forward. Durations
				// 400, 0 and 600 give pts 0, 400 and 401, and 1001 in all.
				long duration = Math.max(1, chunk.getStartTimeMillis());
				// Every frame is marked as a key frame, and frames are numbered in the order they
				// were encoded.
				Packet packet = Packet.createPacket(null, pts, TIMESCALE, duration, frameNo++, Packet.FrameType.KEY, null);
				// The same yuv picture is filled again for every frame.
				sink.outputVideoFrame(new VideoFrameWithPacket(packet, new LoanerPicture(yuv, 0)));
				pts += duration;
			}
		}
		finally {
			if (sink != null) {
				// Finishing also runs when an exception stops the loop partway, so the frames
				// already sent are written out.
				sink.finish();
			}
		}
		// The sum of all frame durations, in ms.
		return pts;
	}

	// The frame's pixels, or null when it is missing or unreadable. (decodeStream on our own stream: Robolectric's
	// decodeFile needs --add-opens java.base/java.io on Java 17.)
	private static Bitmap decode(File frame) {
		try (FileInputStream in = new FileInputStream(frame)) {
			// decodeStream gives null for data it cannot decode; a missing file throws and also
			// gives null.
			return BitmapFactory.decodeStream(in);
		}
		catch (IOException e) {
			return null;
		}
	}

	// ARGB pixels into jcodec's RGB plane (bytes hold value - 128).
	private static void toPicture(int[] pixels, Picture rgb) {
		byte[] data = rgb.getPlaneData(0);
		int j = 0;
		for (int argb : pixels) {
			// Each channel 0..255 becomes -128..127 (255 to 127, 0 to -128); alpha is dropped.
			// data holds three bytes for every pixel.
			data[j++] = (byte) (((argb >> 16) & 0xff) - 128);
			data[j++] = (byte) (((argb >> 8) & 0xff) - 128);
			data[j++] = (byte) ((argb & 0xff) - 128);
		}
	}
}
