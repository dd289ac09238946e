package sg.vallavio.laylio2.contentFragments;

/**
 * The title row of a content list, in capitals when allCaps is set.
 */
public class ContentListItemHeader implements ContentListItemType {

    private final String title;
    private final boolean allCaps;

    public ContentListItemHeader(String title, boolean allCaps) {
        this.title = title;
        this.allCaps = allCaps;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllCaps() {
        return allCaps;
    }
}
