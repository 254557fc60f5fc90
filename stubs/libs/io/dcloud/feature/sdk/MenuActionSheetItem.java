// Stand-in for the uni-app mini-program SDK: one entry of the capsule's "more" menu (title, id).
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    public final String title, id;

    public MenuActionSheetItem(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
