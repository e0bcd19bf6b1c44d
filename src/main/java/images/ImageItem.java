package images;

/**
 * One tile of an image slider: the owner's id (0 for the add tile), the file path and a caption.
 */
public class ImageItem {
    public int id;
    public String path = "";
    public String caption = "";

    public ImageItem() {
    }
}
