// Stand-in for the navigation menu library's NavMenuItem: one entry of a NavMenu, an id and a title.
package menu.item;

public class NavMenuItem {
    private final long id;
    private final CharSequence title;

    public NavMenuItem(long id, CharSequence title) {
        this.id = id;
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public CharSequence getTitle() {
        return title;
    }
}
