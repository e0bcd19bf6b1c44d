/*
 * Holds one static int constant named as a layout identifier.
 */
package app.resources2;

public abstract class LayoutIds {

    public static final int badgeLayout = 2130968873;
}
