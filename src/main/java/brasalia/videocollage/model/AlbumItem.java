/*
 * A bucket entry filled in by AlbumLoader, which builds it with the first video found and calls
 * addVideo once for every video in the bucket.
 */
package brasalia.videocollage.model;

/**
 * A MediaStore bucket: its id, name, the path of its first video as cover and its video count.
 */
public class AlbumItem {
    private long bucketId;
    private String name;
    private String cover;
    private int count;

    /**
     * count starts at 0; the loader calls addVideo for the first video too.
     */
    public AlbumItem(long bucketId, String name, String cover) {
        this.bucketId = bucketId;
        this.name = name;
        this.cover = cover;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same value as getName.
     */
    public String getTitle() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    /**
     * Returned as a String, ready to set as label text.
     */
    public String getNumber() {
        return String.valueOf(count);
    }

    public void addVideo() {
        count++;
    }
}
