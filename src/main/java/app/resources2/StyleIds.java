/*
 * Holds four static int constants named as style identifiers, with no other members.
 */
package app.resources2;

public abstract class StyleIds {

    public static final int styleBadge = 2131558676;
    public static final int styleBadgeContainer = 2131558685;
    public static final int styleBadgeIcon = 2131558684;
    public static final int styleBadgeText = 2131558682;
}
