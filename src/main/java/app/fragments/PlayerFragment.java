/*
 * Hosts the bottom navigation bar and swaps the content fragments shown in R.id.fragment_dash.
 * onCreateView sets up the bar, shows HomeFragment and passes bar clicks to switchFragment.
 * switchFragment replaces the content for ordinary screens, but stacks the search screen over the
 * current one with a back-stack entry. Each switch also sets the action bar title on MainActivity,
 * and the bar's view is kept in a static field.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.EDM.TikTok.TopMusic.R;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.k;
import com.irfaan008.irbottomnavigation.l;
import com.vpapps.onlinemp3.MainActivity;
import com.vpapps.onlinemp3.OfflineMusicActivity;

public class PlayerFragment extends Fragment {

    static SpaceNavigationView bottomNavigation;
    private FragmentManager fragmentManager;

    /**
     * For the search title, the fragment at index getBackStackEntryCount() in the manager's list
     * is hidden and search is added above it, so going back shows it again. Example: with no
     * back-stack entries, index 0 is hidden. Any other title replaces the container's content
     * without a back-stack entry.
     */
    public void switchFragment(Fragment fragment, String title) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (title.equals(getString(R.string.search))) {
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, fragment, title);
            ft.addToBackStack(title);
        } else {
            ft.replace(R.id.fragment_dash, fragment, title);
        }
        ft.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        // Assigned before the first switchFragment call below, which uses it.
        fragmentManager = getFragmentManager();

        bottomNavigation = v.findViewById(R.id.space);
        bottomNavigation.m(savedInstanceState);
        bottomNavigation.f(new k(getString(R.string.home), R.mipmap.ic_home_bottom));
        bottomNavigation.f(new k(getString(R.string.recent), R.mipmap.ic_recent));
        bottomNavigation.f(new k(getString(R.string.categories), R.mipmap.ic_categories));
        bottomNavigation.f(new k(getString(R.string.latest), R.mipmap.ic_latest));

        Fragment fragment = new HomeFragment();
        String title = getString(R.string.home);
        switchFragment(fragment, title);

        bottomNavigation.setSpaceOnClickListener(new l() {
            @Override
            public void a(int itemIndex, String itemName) {

                Fragment fragment;
                String title;

                // Indexes 0 to 3 open home, recently played, categories and latest; any other
                // index returns without switching.
                switch (itemIndex) {
                    case 0:
                        fragment = new HomeFragment();
                        title = getString(R.string.home);
                        break;
                    case 1:
                        fragment = new RecentSongsFragment();
                        title = getString(R.string.recently_played);
                        break;
                    case 2:
                        fragment = new CategoriesFragment();
                        title = getString(R.string.categories);
                        break;
                    case 3:
                        fragment = new LatestFragment();
                        title = getString(R.string.latest);
                        break;
                    default:
                        return;
                }
                switchFragment(fragment, title);
            }

            @Override
            public void b() {
                // Opens OfflineMusicActivity as a separate screen rather than swapping the
                // content.
                Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(intent);
            }

            @Override
            public void c(int i, String s) {
            }

        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // The static field lets go of this view, and with it the activity, once the view is gone.
        if (bottomNavigation == getView().findViewById(R.id.space)) {
            bottomNavigation = null;
        }
        super.onDestroyView();
    }
}
