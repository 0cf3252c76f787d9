/*
 * Holds one app entry parsed from the server: a package name, a display name and a banner string.
 * AppNetworkLoader fills it through the setters, and the fragments read the package name.
 */
package brasalia.videocollage.splashexit.model;

public class AppBanner {

    private String packageName;
    private String name;
    private String banner;

    public String getPackageName() {
        return packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBanner() {
        return banner;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
