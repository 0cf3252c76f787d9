/*
 * Fetches a list of app banners from a server with a Volley POST and hands it back through a
 * callback that the calling context itself implements. loadCategories builds the URL, sends
 * category_type as a form field, and on reply checks the status flag, caches the raw text in
 * preferences, then passes the data array to parseCategories to build AppBanner objects. Every
 * path ends by calling onCategoriesLoaded, with a list on success. The listener field is shared
 * state, reassigned from the context just before each callback.
 */
package brasalia.videocollage.splashexit.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import brasalia.videocollage.splashexit.model.AppBanner;
import brasalia.videocollage.splashexit.util.AppConfig;

public class CategoryLoader {


    /**
     * Set from the context right before each callback rather than through a constructor or setter,
     * so it stays null until a load finishes.
     */
    CategoryCallback listener;

    public interface CategoryCallback {
        void onCategoriesLoaded(ArrayList<AppBanner> apps);
    }

    /**
     * Reads three string keys from each entry, in array order. An empty array gives an empty list,
     * not null. If any entry lacks a key or is not an object, the JSONException is caught and null
     * is returned, so entries already parsed are dropped; for example, two entries where the
     * second has no "banner" yield null.
     */
    public ArrayList<AppBanner> parseCategories(JSONArray array) {
        ArrayList<AppBanner> categoryArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AppBanner banner = new AppBanner();
                banner.setName(array.getJSONObject(i).getString("application_name"));
                banner.setPackageName(array.getJSONObject(i).getString("package_name"));
                banner.setBanner(array.getJSONObject(i).getString("banner"));

                categoryArrayList.add(banner);
            }
            return categoryArrayList;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The context must implement CategoryCallback, since every outcome casts it to deliver the
     * result. category_url is a path appended to AppConfig.appBaseUrl.
     */
    public void loadCategories(final Context context, String category_url, final String category_type){
        try {
            // A new queue is created for each call.
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // Plain concatenation, so no separator is inserted between the base and the path.
            String url = AppConfig.appBaseUrl + category_url;
            // The request runs asynchronously, and Volley delivers both listeners on the main
            // thread, so the callback arrives after loadCategories has returned.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The queue serves this one request, so its threads end once the answer is in.
                            requestQueue.stop();
                            try {
                                ArrayList<AppBanner> apps;
                                Log.e("H Category", " hr " + response);
                                if (response != null) {
                                    // Text that is not JSON throws here and is handled by the
                                    // catch below.
                                    JSONObject json = new JSONObject(response);
                                    if (json != null) {
                                        // The response text is stored as soon as status is true,
                                        // before the data array is parsed, for the offline path.
                                        if (json.getBoolean("status")) {
                                            AppConfig.putStringPref(context, "server_category_get_json", response);
                                            // Throws if "data" is missing or not an array; the
                                            // response has already been cached by then.
                                            JSONArray dataArray = json.getJSONArray("data");
                                            if (dataArray != null) {
                                                listener = (CategoryCallback) context;
                                                apps = parseCategories(dataArray);
                                                // apps may be null here when an entry fails to
                                                // parse.
                                                listener.onCategoriesLoaded(apps);
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Null tells the caller the load failed: a null response, a false
                                // status, a network error or any exception all end this way.
                                listener = (CategoryCallback) context;
                                listener.onCategoriesLoaded(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (CategoryCallback) context;
                                listener.onCategoriesLoaded(null);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestQueue.stop();
                            listener = (CategoryCallback) context;
                            listener.onCategoriesLoaded(null);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Sent as the form-encoded POST body.
                    params.put("category_type", category_type);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if building or queueing the request fails; the callback then runs
            // synchronously, before loadCategories returns.
            listener = (CategoryCallback) context;
            listener.onCategoriesLoaded(null);
        }
    }
}
