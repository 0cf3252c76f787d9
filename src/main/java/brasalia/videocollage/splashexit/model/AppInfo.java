/*
 * Holds a splash or exit app entry with its name, link and icon strings.
 * AppNetworkLoader.parseAppList fills it from application_name, application_link and icon_link.
 */
package brasalia.videocollage.splashexit.model;

public class AppInfo {
    private String link;
    private String icon;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
