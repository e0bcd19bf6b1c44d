package icons;

import com.dalvifen.fadi.easyaccounting.R;

/**
 * The picture a POS tile shows for a material that has no thumbnail of its own.
 */
public class ImageIconProvider {

    public int getIconResId(Integer materialId) {
        return R.drawable.default_item_image;
    }
}
