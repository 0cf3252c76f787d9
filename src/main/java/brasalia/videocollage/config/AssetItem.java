/*
 * Immutable pairing of a preview image path and the clip cells laid out in that frame. The getter
 * returns the stored list itself, so changes to it show in the item.
 */
package brasalia.videocollage.config;

import java.util.ArrayList;

/**
 * One frame of a preset: the asset path of its preview image and one cell per clip.
 */
public class AssetItem {
    private String assetPath;
    private ArrayList<ShapeCell> shapes;

    public AssetItem(String assetPath, ArrayList<ShapeCell> shapes) {
        this.assetPath = assetPath;
        this.shapes = shapes;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public ArrayList<ShapeCell> getShapes() {
        return shapes;
    }
}
