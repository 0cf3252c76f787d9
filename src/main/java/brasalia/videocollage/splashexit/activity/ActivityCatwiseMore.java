/*
 * Shows a two-column grid of app banners for the category named in the launching intent, and opens
 * an app's store page when its tile is tapped. Results from CategoryLoader arrive in
 * onCategoriesLoaded and are kept in the shared AppConfig.featureApps, and onItemClick indexes
 * that list by position. refresh chooses between a network fetch and the cached JSON saved under
 * "server_category_get_json". onCreate only builds the views and does not load data, so the grid
 * stays empty until refresh or the loader callback runs. A connectivity receiver is created in
 * onResume and unregistered in onPause.
 */
package brasalia.videocollage.splashexit.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.adapter.CategoryAdapter;
import brasalia.videocollage.splashexit.util.AppConfig;
import brasalia.videocollage.splashexit.util.ReloadReceiver;
import brasalia.videocollage.splashexit.network.CategoryLoader;
import brasalia.videocollage.splashexit.model.AppBanner;

public class ActivityCatwiseMore extends AppCompatActivity implements CategoryAdapter.OnItemClickListener, CategoryLoader.CategoryCallback {


    Toolbar toolbar;

    /**
     * Read from the "category" extra in onCreate, then used as the toolbar title, as the label
     * text and as the key passed to the loader.
     */
    String category;
    TextView categoryTextView;
    private Context context;

    /**
     * Created in onCreate, so it must exist before fetchCategories or loadCachedCategories runs.
     */
    private CategoryLoader categoryLoader;


    /**
     * A new receiver is made on every onResume and released in onPause, so each registration is
     * matched by exactly one unregistration.
     */
    private ReloadReceiver connectivityReceiver;

    RecyclerView recyclerView;

    private void fetchCategories(String category) {
        // Passes this activity as the callback, so results come back through onCategoriesLoaded
        // rather than as a return value.
        categoryLoader.loadCategories(this, AppConfig.serverCategoryAppDataPath, category);
    }

    /**
     * appName is not used; only packageName builds the store URI.
     */
    private void openPlayStore(String appName, String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void showCategories(ArrayList<AppBanner> categories) {
        // Each call builds a fresh adapter, and this activity serves as both the context and the
        // click listener.
        recyclerView.setAdapter(new CategoryAdapter(this, categories, this));
    }

    private void loadCachedCategories() {
        // Expects a JSON object with a "data" array. An empty or missing preference returns
        // quietly, an empty array leaves both the grid and featureApps unchanged, and malformed
        // JSON is only logged.
        String data = AppConfig.getStringPref(this, "server_category_get_json");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jArray = jsonObject.getJSONArray("data");
                if (jArray.length() != 0) {
                    ArrayList<AppBanner> featureApps = categoryLoader.parseCategories(jArray);
                    // Stored in the shared list so that positions reported by onItemClick index
                    // the same items the adapter is drawing.
                    AppConfig.featureApps = featureApps;
                    showCategories(featureApps);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // Depends on featureApps still being the list the adapter was built from, since only the
        // position is passed in.
        String packageName = AppConfig.featureApps.get(position).getPackageName();
        openPlayStore(AppConfig.featureApps.get(position).getPackageName(), packageName);
    }

    @Override
    public void onCategoriesLoaded(ArrayList<AppBanner> apps) {
        // A null result is turned into an empty list, so the size() check in refresh and the get()
        // in onItemClick never see null.
        AppConfig.featureApps = apps == null ? new ArrayList<AppBanner>() : apps;
        showCategories(AppConfig.featureApps);
    }

    public void refresh() {
        // When online, any list already in memory is shown at once and a fresh fetch is started,
        // which replaces it when onCategoriesLoaded fires. When offline, only the cached JSON is
        // used.
        if (AppConfig.isNetworkAvailable(ActivityCatwiseMore.this)) {
            if (AppConfig.featureApps.size() > 0) {
                showCategories(AppConfig.featureApps);
            }
            fetchCategories(category);
        } else {
            loadCachedCategories();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_apps_catwise);

        categoryLoader = new CategoryLoader();

        // Requires the launching intent to carry extras; getExtras() returning null would throw
        // here.
        category = getIntent().getExtras().getString("category");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(category);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon simply closes this screen.
                finish();
            }
        });

        categoryTextView = findViewById(R.id.categorytxt);
        categoryTextView.setText(category);

        context = this;

        recyclerView = findViewById(R.id.category_recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutFrozen(true);
        // Two columns, filled row by row from top to bottom.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list when connectivity changes
        connectivityReceiver = new ReloadReceiver(this);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

}
