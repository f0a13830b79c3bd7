/*
 * Shows the category list as a three-column grid that loads from the server page by page, and
 * opens a category's songs when one is tapped. onCreateView binds the views, builds the grid and
 * starts the first loadCategories. The endless scroll listener starts each later load, gated by
 * the shared loading and noMoreData flags. Each CategoriesTask result is appended to categories,
 * and updateCategoryView switches between the grid and an error panel chosen from errorMessage.
 * The search box, wired in onCreateOptionsMenu, filters the current adapter as the query changes.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoriesAdapter;
import app.listeners.CategoriesCallback;
import app.listeners.ItemClickListener;
import app.models.Category;
import app.tasks.CategoriesTask;

import com.EDM.TikTok.TopMusic.R;
import com.vpapps.onlinemp3.SongByCatActivity;
import com.vpapps.utils.EndlessScrollListener;
import com.vpapps.utils.MusicHelper;
import com.vpapps.utils.RecyclerItemClickListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    private CircularProgressBar progressBar;
    private FrameLayout emptyContainer;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private CategoriesAdapter adapter;
    private MusicHelper apiHelper;
    private ArrayList<Category> categories;
    private String errorMessage;
    /**
     * True while a page request is in flight. onLoadMore sets it, and it is cleared when the task
     * ends or the device is offline, so scrolling does not start a second request on top of a
     * running one.
     */
    private Boolean loading = false;
    /**
     * Next page to request, starting at 1. It advances only when a page comes back with items, so
     * after an empty or failed page the same page is asked for again.
     */
    private int page = 1;
    /**
     * Set once a page comes back empty. From then on, reaching the end of the grid shows the
     * end-of-list marker instead of loading.
     */
    private Boolean noMoreData = false;
    /**
     * False only for the first load, when showCategories builds the adapter. For later pages it is
     * true, so the existing adapter is only notified.
     */
    private Boolean refreshing = false;
    private SearchView searchView;

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        // Filters only while the search view is expanded and an adapter exists. searchView is
        // assigned in onCreateOptionsMenu, and adapter only after the first page arrives;
        // returning true marks the change as handled.
        @Override
        public boolean onQueryTextChange(String s) {
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submission to the SearchView's default handling, since
            // filtering already follows each keystroke.
            return false;
        }
    };


    /**
     * Requests the page held in the page field from cat_list, and the task reports back through
     * onStart and onEnd. With no connection it sends no request, shows the offline panel and
     * clears loading so a later scroll can try again.
     */
    private void loadCategories() {

        if (apiHelper.isConnected()) {
            new CategoriesTask(new CategoriesCallback() {
                @Override
                public void onStart() {
                    // Only a load with nothing shown yet hides the screen behind the spinner;
                    // later pages load under the visible grid.
                    if (categories.size() == 0) {
                        categories.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String success, String status, String response, ArrayList<Category> categoryItems) {
                    // The result is dropped when the fragment is detached, because getString and
                    // the views need an activity.
                    if (getActivity() != null) {

                        // success "1" means the request worked. status "-1" then marks
                        // unauthorised access, which is shown through apiHelper without touching
                        // the list.
                        if (success.equals("1")) {
                            if (status.equals("-1")) {
                                apiHelper.showError(getString(R.string.error_unauth_access), response);
                            } else {
                                // Example: page 1 returns 12 categories, so page becomes 2, the
                                // list holds 12 and the next scroll asks for page 2.
                                if (categoryItems.size() != 0) {
                                    page = page + 1;
                                    categories.addAll(categoryItems);
                                    showCategories();
                                } else {
                                    // An empty page ends paging, and updateCategoryView shows the
                                    // no-data panel only if nothing was loaded before it.
                                    noMoreData = true;
                                    errorMessage = getString(R.string.err_no_cat_found);
                                    updateCategoryView();
                                }
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateCategoryView();
                        }

                        // Runs for every outcome, so the spinner goes away and the next scroll may
                        // load again.
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

            }, apiHelper.buildRequest("cat_list", page, "",
                    "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", null)).execute(String.valueOf(page));
        } else {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateCategoryView();
            loading = false;
        }
    }

    /**
     * The first call creates the adapter over categories and makes the grid visible. Later calls
     * only notify the adapter made on that first call.
     */
    private void showCategories() {
        if (!refreshing) {
            adapter = new CategoriesAdapter(getActivity(), categories);
            recyclerView.setAdapter(adapter);
            updateCategoryView();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the grid once anything is loaded, and otherwise rebuilds the empty panel. The panel
     * layout is picked by comparing errorMessage with the three error strings, and its retry
     * button calls loadCategories again with the current page.
     */
    public void updateCategoryView() {
        if (categories.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View itemView = null;

            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
                itemView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                itemView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                itemView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyText = itemView.findViewById(R.id.tv_empty_msg);
            emptyText.setText(errorMessage);

            itemView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCategories();
                }
            });

            emptyContainer.addView(itemView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps another screen's items out of the menu, and the search item
        // collapses its action view when closed. searchView is kept so the query listener can
        // check its state.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // A tap opens SongByCatActivity with the tapped category's id and name, and with the
        // categories label as the type. The grid's clicks below are handed to the apiHelper built
        // with this listener.
        apiHelper = new MusicHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int position, String type) {
                Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                intent.putExtra("type", getString(R.string.categories));
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                startActivity(intent);
            }
        });

        // Created before the first loadCategories, because its onStart reads the size.
        categories = new ArrayList<>();
        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyContainer = rootView.findViewById(R.id.fl_empty);
        recyclerView = rootView.findViewById(R.id.rv_cat);

        // Three columns per row: a header position takes the full span count of 3, and any other
        // item takes 1.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                apiHelper.handleItemClick(position, "");
            }
        }));

        // The page argument of onLoadMore is not used; loadCategories reads this fragment's own
        // page field. The load is posted through a Handler so it runs after the scroll callback
        // returns, and refreshing is set so the result only notifies the adapter.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    if (!loading) {
                        loading = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }
                } else {
                    adapter.showEndOfList();
                }
            }
        });

        // The first load runs with refreshing false, so its result creates the adapter.
        loadCategories();
        // Without this, onCreateOptionsMenu is not called and the search box does not appear.
        setHasOptionsMenu(true);

        return rootView;
    }

}
