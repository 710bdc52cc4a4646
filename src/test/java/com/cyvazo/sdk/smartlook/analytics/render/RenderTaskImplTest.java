/*
 * Writes a record's frames and config_raw.txt into FileCache the way VideoRecorder saves them,
 * then runs RenderTaskImpl through execute(). It checks the listener's verdict right away, which
 * relies on execute() finishing before it returns, and then checks the files left behind. The MP4
 * is opened with jcodec's demuxer to confirm its frame count and length, and the duration file
 * must hold the sum of the chunk durations.
 */
package com.cyvazo.sdk.smartlook.analytics.render;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cyvazo.sdk.smartlook.SdkSettings;
import com.cyvazo.sdk.smartlook.analytics.video.capture.VideoRecorder.VideoChunk;
import com.cyvazo.sdk.smartlook.util.FileCache;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** RenderTaskImpl turns a record's frames (as VideoRecorder saves them) into session_record.mp4. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTaskImplTest {
    /**
     * Listener calls in arrival order, each naming the key and the record order.
     */
    private final List<String> told = new ArrayList<>();
    private final RenderTaskListener listener = new RenderTaskListener() {
        @Override public void onRenderSucceeded(String key, boolean cached, int order) { told.add("succeeded " + key + " " + order); }
        @Override public void onRenderFailed(String key, boolean cached, int order) { told.add("failed " + key + " " + order); }
    };

    @Before
    public void setUp() {
        // FileCache resolves its paths from the application set here.
        SdkSettings.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
    }

    /** Writes record 0 of the session: a frame per duration (none for an empty array) and config_raw.txt. */
    private static void writeRecord(String session, long... durations) throws Exception {
        List<VideoChunk> chunks = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            // A different red level for each frame, so no two frames are the same image.
            frame.eraseColor(Color.rgb(40 * i, 200, 90));
            FileCache.INSTANCE.saveBitmap(frame, 30, FileCache.getImageFile(true, session, 0, i));
            // The second argument is the frame's duration in ms; the third grows by 1000 for each
            // frame.
            chunks.add(new VideoChunk(i, durations[i], 1000L * i));
        }
        FileCache.writeFile(new Gson().toJson(chunks), FileCache.getRawConfigFile(true, session, 0));
    }

    @Test
    public void framesRenderToAnMp4WhoseDurationFileHoldsTheSumOfItsChunks() throws Exception {
        writeRecord("RENDERED", 400, 300, 600);
        new RenderTaskImpl("RENDERED", false, listener, 0).execute();

        assertEquals(List.of("succeeded RENDERED 0"), told);
        // 400 + 300 + 600 = 1300 ms, stored as text.
        assertEquals("1300", FileCache.readFile(FileCache.getDurationConfigFile(false, "RENDERED", "0")));
        File video = FileCache.getRecordVideoFile(false, "RENDERED", "0");
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta();
        assertEquals(3, meta.getTotalFrames());
        // The track lasts 1.3 s, matching the 1300 ms, with one sample for each saved frame.
        assertEquals(1.3, meta.getTotalDuration(), 0.001);
    }

    @Test
    public void aRecordWithoutFramesFailsAndItsFilesAreDropped() throws Exception {
        // With no durations, only config_raw.txt holding an empty array is written, and no images.
        writeRecord("EMPTY");
        new RenderTaskImpl("EMPTY", false, listener, 0).execute();

        assertEquals(List.of("failed EMPTY 0"), told);
        assertFalse(FileCache.getVideoImagesFolder(true, false, "EMPTY", "0").exists());
    }
}
