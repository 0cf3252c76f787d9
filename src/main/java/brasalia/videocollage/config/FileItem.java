/*
 * Immutable holder of a background category's preview image path, display name and folder path,
 * each set once in the constructor and only read afterwards.
 */
package brasalia.videocollage.config;

/**
 * A background category: the asset path of its preview image, its name and its asset folder.
 */
public class FileItem {
    private String assetPath;
    private String name;
    private String path;

    public FileItem(String assetPath, String name, String path) {
        this.assetPath = assetPath;
        this.name = name;
        this.path = path;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
