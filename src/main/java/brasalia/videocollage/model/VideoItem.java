/*
 * Immutable pair of a video file path and its length, filled in from a MediaStore row.
 */
package brasalia.videocollage.model;

/**
 * A video file and its duration in milliseconds.
 */
public class VideoItem {
    private String path;
    private long duration;

    public VideoItem(String path, long duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
