/*
 * Shows the apps in AppConfig.hotApps as a two-column vertical grid and opens the store page of
 * the app the user taps. onCreateView hands the shared static list to a CategoryAdapter and
 * registers this fragment as its click listener. onItemClick then uses the clicked position as an
 * index into that same list. So hotApps must be filled before the view is created and must keep
 * its order while the grid is shown.
 */
package brasalia.videocollage.splashexit.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import brasalia.videocollage.R;
import brasalia.videocollage.splashexit.adapter.CategoryAdapter;
import brasalia.videocollage.splashexit.util.AppConfig;

public class HotFragment extends Fragment implements CategoryAdapter.OnItemClickListener {
    RecyclerView recyclerView;

    /**
     * Builds a view intent for the market scheme with the package name after the id= key; the
     * existing catch swaps in the web store address for the same package.
     */
    private void openAppInStore(String name, String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app installed: open the store page in the browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean longClick) {
        // The position comes from the adapter built on this same list, so it indexes hotApps
        // directly; a position past the end would throw IndexOutOfBoundsException.
        String packageName =AppConfig.hotApps.get(position).getPackageName();
        openAppInStore(AppConfig.hotApps.get(position).getPackageName(),packageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_hot, container, false);
        this.recyclerView = (RecyclerView) viewGroup.findViewById(R.id.category_recycle_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutFrozen(true);
        // Two columns with vertical scrolling: five apps lay out as rows of 2, 2 and 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(new CategoryAdapter(getActivity(), AppConfig.hotApps, this));
        return viewGroup;
    }
}
