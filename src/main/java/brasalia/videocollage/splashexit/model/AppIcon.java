/*
 * Holds one app entry with a display name, a package name and an icon string. AppNetworkLoader
 * fills it from the application_name, package_name and icon_link keys of a server reply.
 */
package brasalia.videocollage.splashexit.model;

public class AppIcon {

    private String packageName;
    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
