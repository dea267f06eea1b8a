/*
 * Plain value holder; code in this package reads its package-private fields directly, with no
 * accessors.
 */
package unnamed;

/**
 * One row of the promoted apps list: package, title and description texts, icon resource.
 */
public class PromotedAppInfo {
    String packageName;
    String title;
    String description;
    int iconRes;

    public PromotedAppInfo(String packageName, String title, String description, int iconRes) {
        this.packageName = packageName;
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }
}
