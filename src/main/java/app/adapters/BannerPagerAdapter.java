/*
 * Builds one row_banner page per banner. instantiateItem adds the page to the container itself and
 * returns that same view as the page's key, so isViewFromObject can compare by identity and
 * destroyItem can remove exactly that view. A click passes the page's position, together with the
 * banner label string, to MusicHelper.handleItemClick.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.models.Banner;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.utils.MusicHelper;

import java.util.ArrayList;

/**
 * The pages of the home screen's banner pager, one per banner with its name. A tap on a page is
 * handed to the helper as a banner tap.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Banner> banners;
    private MusicHelper helper;

    public BannerPagerAdapter(Context context, ArrayList<Banner> banners, MusicHelper helper) {
        this.context = context;
        this.banners = banners;
        this.helper = helper;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.row_banner, container, false);
        ((TextView) page.findViewById(R.id.tv_banner_name)).setText(banners.get(position).getName());
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the page was built, so it indexes banners
                // as the list stood then.
                helper.handleItemClick(position, context.getString(R.string.banner));
            }
        });
        // PagerAdapter requires instantiateItem to add the view itself; inflate was called with
        // attachToRoot false so it is added only once, here.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned, so the cast holds.
        container.removeView((View) object);
    }
}
