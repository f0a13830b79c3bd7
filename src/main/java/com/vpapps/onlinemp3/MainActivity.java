/*
 * Builds the start screen. The dashboard (PlayerFragment) sits in R.id.fragment, and a five-entry
 * navigation drawer swaps that container's content. The action bar's home button opens the drawer
 * instead of closing the screen as BaseActivity would. Choosing an entry clears the back stack and
 * every fragment before adding the new screen, and sets the entry's title as both the action bar
 * title and the fragment tag. Back first closes an open drawer, then pops the back stack, then
 * leaves.
 */
package com.vpapps.onlinemp3;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.DownloadsFragment;
import app.fragments.FavoritesFragment;
import app.fragments.MyPlaylistFragment;
import app.fragments.PlayerFragment;
import app.fragments.PlaylistFragment;

import com.EDM.TikTok.TopMusic.R;

/**
 * The start screen: the dashboard (PlayerFragment) in R.id.fragment, and a navigation drawer,
 * opened from the action bar's home button, that swaps in the dashboard, server playlists, my
 * playlists, favourites or downloads.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    /**
     * The drawer labels, which openEntry also uses as the new fragment's tag and title.
     */
    private String[] titles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through BaseActivity.setContentView, which puts this layout inside the now-playing
        // frame. The lookups below therefore work only after this call.
        setContentView(R.layout.activity_main);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A DrawerArrowDrawable replaces the up arrow so the home button reads as a drawer toggle.
        getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(getSupportActionBar().getThemedContext()));

        // The order of the titles is the order of the cases in openEntry.
        titles = new String[]{getString(R.string.drawer_dashboard), getString(R.string.drawer_server_playlists),
                getString(R.string.drawer_my_playlists), getString(R.string.drawer_favourites),
                getString(R.string.drawer_downloads)};
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.lv_drawer);
        // The adapter position of each row equals its index in titles, which openEntry relies on.
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry(position);
            }
        });

        // Only on a fresh start. After recreation the FragmentManager restores the fragments
        // itself, and adding another dashboard would stack a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new PlayerFragment(), "dashboard")
                    .commit();
            getSupportActionBar().setTitle(getString(R.string.app_name));
        }
    }

    /**
     * Replaces what R.id.fragment shows with the drawer entry's screen, dropping the back stack.
     */
    private void openEntry(int position) {
        Fragment fragment;
        // Position 0, and any position not listed, opens the dashboard.
        switch (position) {
            case 1:
                fragment = new PlaylistFragment();
                break;
            case 2:
                fragment = new MyPlaylistFragment();
                break;
            case 3:
                fragment = new FavoritesFragment();
                break;
            case 4:
                fragment = new DownloadsFragment();
                break;
            default:
                fragment = new PlayerFragment();
                break;
        }
        // Valid only for positions 0 to 4, which matches the five adapter rows.
        String title = titles[position];
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops every back-stack entry synchronously, so the removal loop below sees only the
        // fragments left once the stack is gone.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The dashboard's tabs sit in the same manager, so every fragment goes, not just R.id.fragment's.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment old : fragmentManager.getFragments()) {
            transaction.remove(old);
        }
        // commit is asynchronous, so the new fragment appears after this method returns. The
        // entry's title doubles as its tag.
        transaction.add(R.id.fragment, fragment, title).commit();
        getSupportActionBar().setTitle(title);
        // Closing the drawer here saves the user a second tap after choosing.
        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Overrides BaseActivity's handling, which would finish the activity on home.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes in this order: close the drawer, else undo one back-stack step, else the
        // default behaviour that ends the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
