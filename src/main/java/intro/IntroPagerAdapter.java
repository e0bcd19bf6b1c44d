package intro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalvifen.fadi.easyaccounting.R;

import java.util.List;

/**
 * Shows the introduction pages, one layout_intro_page each. The page's animation resource is kept
 * as the tag of its picture: no animation player is in the build, so the picture is a still
 * placeholder.
 */
public class IntroPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<IntroPage> pages;

    public IntroPagerAdapter(Context context, List<IntroPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.layout_intro_page, container, false);
        IntroPage item = pages.get(position);
        ((TextView) page.findViewById(R.id.intro_title)).setText(item.getTitle());
        ((TextView) page.findViewById(R.id.intro_description)).setText(item.getDescription());
        page.findViewById(R.id.intro_image).setTag(item.getAnimation());
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
