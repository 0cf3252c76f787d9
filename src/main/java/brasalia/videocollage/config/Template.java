/*
 * Immutable description of one preset, built from the config file: a display name, the number of
 * clips it takes, the folder of its previews and its list of frames, returned as the stored list.
 */
package brasalia.videocollage.config;

import java.util.ArrayList;

/**
 * A preset from assets/json/config.json: its name, clip count, preview folder and frames.
 */
public class Template {
    private String name;
    private int number;
    private String src;
    private ArrayList<AssetItem> assets;

    public Template(String name, int number, String src, ArrayList<AssetItem> assets) {
        this.name = name;
        this.number = number;
        this.src = src;
        this.assets = assets;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public String getSrc() {
        return src;
    }

    public ArrayList<AssetItem> getAssets() {
        return assets;
    }
}
