package intro;

/**
 * One page of the first-run introduction: a title, a line of text and its animation (a raw
 * resource).
 */
public class IntroPage {
    private final String title;
    private final String description;
    private final int animation;

    public IntroPage(String title, String description, int animation) {
        this.title = title;
        this.description = description;
        this.animation = animation;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getAnimation() {
        return animation;
    }
}
