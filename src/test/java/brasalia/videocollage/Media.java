/*
 * Produces short real media files by running the ffmpeg command line on its lavfi generator
 * inputs. video and song pass the generator and encoder arguments, and run builds the full
 * command, writes to the given file and returns that file.
 */
package brasalia.videocollage;

import java.io.File;

/** Small real media files made with Debian's ffmpeg, for the MediaStore a run or test supplies. */
public class Media {

    /** A test-pattern mp4 of the given length, 160x120 at 10 fps. */
    public static File video(File file, int seconds) throws Exception {
        return run(file, "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=160x120:rate=10", "-pix_fmt", "yuv420p", "-c:v", "libx264");
    }

    /** A sine-tone mp3 of the given length. */
    public static File song(File file, int seconds) throws Exception {
        return run(file, "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "libmp3lame");
    }

    private static File run(File file, String... args) throws Exception {
        file.getParentFile().mkdirs();
        // -y overwrites an existing output file instead of waiting on a prompt, and the error log
        // level keeps routine ffmpeg output out of the test log.
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        String[] full = java.util.Arrays.copyOf(cmd, cmd.length + 1);
        full[cmd.length] = file.getAbsolutePath();
        // Any nonzero exit becomes an exception, so no caller goes on with a missing or partial
        // file.
        if (new ProcessBuilder(full).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + file);
        }
        return file;
    }
}
