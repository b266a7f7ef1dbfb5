/*
 * Replaces Android's media framework with ffprobe and ffmpeg run as child processes. install makes
 * MediaPlayer take its durations from ffprobe. Extractor lists a file's streams and packets
 * through ffprobe and reads packet bytes straight from the file. Muxer only records, per output,
 * which source file and stream each added track came from and how many samples were written, and
 * at stop has ffmpeg stream-copy those tracks into an MPEG-4 file. The two shadows are linked
 * through the SOURCE and TRACK keys that getTrackFormat puts into every format, so a muxer track
 * must be added with a format the extractor produced.
 */
package com.example;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The device's media parts (host, not the app's), over Debian's ffprobe and ffmpeg: media durations
 * for MediaPlayer, a MediaExtractor that hands out a file's real tracks and samples, and a
 * MediaMuxer that writes an MPEG-4 file with the tracks it was given samples for (ffmpeg copies those
 * tracks from the files the extractor read them from). A test class names the two shadows in
 * {@code @Config(shadows = {HostMedia.Extractor.class, HostMedia.Muxer.class})}.
 */
public final class HostMedia {
    /**
     * Private format keys that carry a track's source path and stream index from
     * Extractor.getTrackFormat to Muxer.nativeAddTrack.
     */
    private static final String SOURCE = "host-source";
    private static final String TRACK = "host-track";

    private HostMedia() {
    }

    /** MediaPlayer learns a file's duration as the device would, from the file itself. */
    public static void install() throws Exception {
        // DataSource keeps its path in a private field, which is read by reflection on every
        // query.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // ffprobe's seconds become whole milliseconds: 2.5 s gives 2500, and anything
                // below a millisecond is cut off.
                return new ShadowMediaPlayer.MediaInfo((int) (duration((String) field.get(source)) * 1000), 0);
            } catch (Exception e) {
                // Any failure, such as a file ffprobe cannot read, yields null instead of a
                // duration.
                return null;
            }
        });
    }

    /** A file's duration in seconds, as ffprobe reads it. */
    static double duration(String path) throws IOException, InterruptedException {
        // csv=p=0 prints the bare value, for example 3.000000, so trimming the newline leaves a
        // parseable number.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim());
    }

    /** A sine tone of that many seconds, in the format the file's extension names. */
    static File tone(File file, int seconds) throws IOException, InterruptedException {
        file.getParentFile().mkdirs();
        // lavfi's sine source lasts d seconds; -y overwrites an existing file, and ffmpeg picks
        // the container from the extension.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=" + seconds, file.getPath());
        return file;
    }

    /** A small test-pattern video of that many seconds. */
    static File video(File file, int seconds) throws IOException, InterruptedException {
        // The testsrc pattern at 160x120 and 10 frames a second has no end of its own, so -t cuts
        // it to the given seconds.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", String.valueOf(seconds),
                "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    static String run(String... command) throws IOException, InterruptedException {
        // Only stdout is read; stderr stays a separate pipe, and -v error keeps it short.
        Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
        // Output is read to the end before waiting, so the process can finish writing.
        String out = new String(process.getInputStream().readAllBytes());
        // A non-zero exit becomes an IOException that names the command.
        if (process.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + " failed");
        }
        return out;
    }

    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * Path of the data source, read again by ffprobe and by readSampleData.
         */
        private String path;
        /**
         * One MIME type per stream, in ffprobe's stream order, so a list index equals a stream
         * index.
         */
        private final List<String> mimes = new ArrayList<>();
        /** Per sample of the selected track: pts in seconds, size, file position, flags. */
        private final List<String[]> samples = new ArrayList<>();
        /**
         * Index into samples of the current packet; seekTo rewinds it and advance moves it on.
         */
        private int sample;

        @Implementation
        protected void setDataSource(String path) throws IOException {
            this.path = path;
            try {
                for (String line : run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,codec_name", "-of", "csv=p=0", path).split("\n")) {
                    if (!line.isBlank()) {
                        String[] stream = line.trim().split(",");
                        // The second field is taken as the type and the first as the codec: a line
                        // "aac,audio" becomes "audio/aac".
                        mimes.add(stream[1] + "/" + stream[0]);
                    }
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // No streams at all fails with the same message the platform extractor gives for
            // unreadable data.
            if (mimes.isEmpty()) {
                throw new IOException("Failed to instantiate extractor.");
            }
        }

        /** Reads the range through the descriptor into a file of its own, then as a path. */
        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
            // The range from offset to offset+length is copied into a temp file, removed at JVM
            // exit, because ffprobe needs a path.
            File copy = File.createTempFile("extractor", ".media");
            copy.deleteOnExit();
            try (FileChannel in = new FileInputStream(fd).getChannel(); FileChannel out = new FileOutputStream(copy).getChannel()) {
                in.transferTo(offset, length, out);
            }
            setDataSource(copy.getPath());
        }

        @Implementation
        protected int getTrackCount() {
            return mimes.size();
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // The format carries only the MIME type and the two private keys; no size, rate or
            // duration is set.
            MediaFormat format = new MediaFormat();
            format.setString(MediaFormat.KEY_MIME, mimes.get(index));
            format.setString(SOURCE, path);
            format.setInteger(TRACK, index);
            return format;
        }

        @Implementation
        protected void selectTrack(int index) throws IOException, InterruptedException {
            // Selecting replaces the packet list, so only the last selected stream is read.
            samples.clear();
            for (String line : run("ffprobe", "-v", "error", "-select_streams", String.valueOf(index), "-show_entries",
                    "packet=pts_time,size,pos,flags", "-of", "csv=p=0", path).split("\n")) {
                if (!line.isBlank()) {
                    samples.add(line.trim().split(","));
                }
            }
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Any time and mode rewind to the first packet.
            sample = 0;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) throws IOException {
            if (sample >= samples.size()) {
                // -1 past the last packet signals the end of the stream, as on the platform.
                return -1;
            }
            // A row such as "0.040000,512,48,K__" reads 512 bytes from file position 48.
            byte[] data = new byte[Integer.parseInt(samples.get(sample)[1])];
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                file.seek(Long.parseLong(samples.get(sample)[2]));
                file.readFully(data);
            }
            buffer.position(offset);
            buffer.put(data);
            // The position is set back to offset after the put, so the caller reads the sample
            // from where it was written.
            buffer.position(offset);
            return data.length;
        }

        @Implementation
        protected long getSampleTime() {
            // Seconds become microseconds, so 0.040000 gives 40000; -1 is returned past the end.
            return sample >= samples.size() ? -1 : (long) (Double.parseDouble(samples.get(sample)[0]) * 1000000);
        }

        @Implementation
        protected int getSampleFlags() {
            // A K in the packet flags marks a keyframe, reported as SAMPLE_FLAG_SYNC.
            return sample < samples.size() && samples.get(sample)[3].contains("K") ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected boolean advance() {
            sample++;
            // Returns false once the last packet is passed; reads then return -1.
            return sample < samples.size();
        }

        @Implementation
        protected void release() {
        }
    }

    @Implements(MediaMuxer.class)
    public static class Muxer {
        /**
         * Handles start at 1 and are never reused, so each one names exactly one output.
         */
        private static final AtomicLong handles = new AtomicLong(1);
        /**
         * One Output per live muxer handle, removed on release.
         */
        private static final Map<Long, Output> outputs = new ConcurrentHashMap<>();

        /** The path the muxer being made writes to; the platform closes its own descriptor after setup. */
        private static final ThreadLocal<String> opening = new ThreadLocal<>();
        @RealObject
        private MediaMuxer realMuxer;

        static final class Output {
            final String path;
            /**
             * Per track: the source path and the stream index, both as text.
             */
            final List<String[]> tracks = new ArrayList<>();
            /**
             * Per track, the number of samples written so far; tracks left at zero are not muxed.
             */
            final List<Integer> written = new ArrayList<>();

            Output(String path) {
                this.path = path;
            }
        }

        @Implementation
        protected void __constructor__(String path, int format) {
            // Stored before the real constructor runs, because that constructor calls nativeSetup
            // on the same thread with only a descriptor.
            opening.set(path);
            Shadow.invokeConstructor(MediaMuxer.class, realMuxer, ClassParameter.from(String.class, path), ClassParameter.from(int.class, format));
        }

        @Implementation
        protected static long nativeSetup(FileDescriptor fd, int format) {
            long handle = handles.getAndIncrement();
            // The new handle is tied to the path the constructor recorded on this thread.
            outputs.put(handle, new Output(opening.get()));
            return handle;
        }

        @Implementation
        protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
            List<String> names = Arrays.asList(keys);
            Output output = outputs.get(handle);
            // The format must come from Extractor.getTrackFormat; its SOURCE and TRACK values tell
            // ffmpeg which file and stream to copy.
            output.tracks.add(new String[]{(String) values[names.indexOf(SOURCE)], String.valueOf(values[names.indexOf(TRACK)])});
            output.written.add(0);
            // Track indexes are 0-based in the order tracks were added, matching the entries in
            // written.
            return output.tracks.size() - 1;
        }

        @Implementation
        protected static void nativeStart(long handle) {
        }

        @Implementation
        protected static void nativeWriteSampleData(long handle, int track, ByteBuffer buffer, int offset, int size, long timeUs, int flags) {
            Output output = outputs.get(handle);
            // Only counted: the sample bytes and times are not used, since ffmpeg copies the whole
            // source stream.
            output.written.set(track, output.written.get(track) + 1);
        }

        @Implementation
        protected static void nativeStop(long handle) throws IOException, InterruptedException {
            Output output = outputs.get(handle);
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
            List<String> maps = new ArrayList<>();
            for (int i = 0; i < output.tracks.size(); i++) {
                if (output.written.get(i) > 0) {
                    command.addAll(Arrays.asList("-i", output.tracks.get(i)[0]));
                    // Each kept track adds one input, and maps.size() / 2 is the number of inputs
                    // added before it. For tracks (a.mp4, 1) written, (b.m4a, 0) unwritten and
                    // (c.mp4, 0) written, the inputs are a.mp4 and c.mp4 and the maps are 0:1 and
                    // 1:0.
                    maps.addAll(Arrays.asList("-map", maps.size() / 2 + ":" + output.tracks.get(i)[1]));
                }
            }
            command.addAll(maps);
            // A stream copy with no re-encoding or trimming, forced to MP4 whatever the output
            // name.
            command.addAll(Arrays.asList("-c", "copy", "-f", "mp4", output.path));
            // A failing ffmpeg raises an IOException here.
            run(command.toArray(new String[0]));
        }

        @Implementation
        protected static void nativeRelease(long handle) {
            // Only the bookkeeping is dropped; the written file stays.
            outputs.remove(handle);
        }
    }
}
