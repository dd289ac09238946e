package sg.vallavio.laylio2.contentFragments;

/**
 * A row of a content list: a header or an item.
 */
public interface ContentListItemType {
}
