/*
 * Shows a paged grid of photos from the Unsplash API, either the general photo list or the results
 * of a text search. Both fetch methods append up to 30 items per page to dataList and refresh the
 * adapter. The scroll listener raises pageNo and calls whichever method isSearch selects once the
 * last item is fully visible. The loading indicator doubles as the in-flight flag: it is shown
 * when a request is queued and hidden on success or error. Starting a search cancels requests
 * tagged "tagData", resets to page 1 and clears the list, and onDestroyView cancels the same tag.
 * An image opens another app by package name, falling back to its store page.
 */
package com.bribetec.uplay.photosPackage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bribetec.uplay.CustomToast;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosMainFragment extends Fragment {

    CustomToast customToast;
    /**
     * This field is static, so it is shared by every instance of the fragment. onCreateView
     * replaces it with a new list each time the view is built. The adapter holds that same list,
     * so items added by the response callbacks appear after notifyDataSetChanged.
     */
    private static List<PhotosData> dataList;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private PhotosAdapter adapter;
    /**
     * The 1-based page number sent to the API. The scroll listener raises it, and a new search
     * resets it to 1.
     */
    private int pageNo;
    /**
     * Selects which fetch method the scroll listener calls for the next page. Once a search sets
     * it to true, it stays true for the life of this view.
     */
    boolean isSearch;
    AVLoadingIndicatorView loadingPhotos;
    TextView tvPhotosAvailable;
    EditText etPhotosSearch;
    Button btnPhotosSearch;
    View view;

    public PhotosMainFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //initial paging state
        pageNo = 1;
        isSearch = false;
        view = inflater.inflate(R.layout.fragment_photos_main, container, false);
        //setActionBarTitle
        ((MainActivity)requireActivity()).setActionBarTitle("Photos");

        customToast = new CustomToast();
        //assign viewId's
        loadingPhotos = view.findViewById(R.id.loadingPhotos);
        tvPhotosAvailable = view.findViewById(R.id.tv_photos_available);
        etPhotosSearch = view.findViewById(R.id.et_photos_search);
        btnPhotosSearch = view.findViewById(R.id.btn_photos_search);
        recyclerView = view.findViewById(R.id.rv_photos_main);

        dataList = new ArrayList<>();
        // The request is only queued here. Its callback runs later, so by then the adapter created
        // below is set and can be notified.
        getPhotosData();

        setLayoutForRecycler();
        adapter = new PhotosAdapter(getContext(),dataList,"photos");
        recyclerView.setAdapter(adapter);
        //load the next page when the last item is fully visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // This runs on every scroll event. The loader is shown while a request is pending,
                // so no other page is asked for until it comes, even while the last item stays
                // fully visible or the list is still empty (size - 1 is then -1, NO_POSITION).
                int lastPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                if(lastPosition == dataList.size() - 1 && loadingPhotos.getVisibility() != View.VISIBLE){
                    // pageNo is raised before the call because both fetch methods read it when
                    // building their URL.
                    pageNo++;
                    if(isSearch)
                        getSearchPhotosData();
                    else
                        getPhotosData();
                }
            }
        });

        //editText searchAction
        etPhotosSearch.setOnEditorActionListener((textView, i, keyEvent) -> {
            if(i == EditorInfo.IME_ACTION_SEARCH){
                // Paging is reset, a pending request dropped and the list emptied so a new query
                // starts again from page 1.
                VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll("tagData");
                pageNo = 1;
                isSearch = true;
                dataList.clear();
                getSearchPhotosData();
                //close the keyboard
                InputMethodManager imm= (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                return true;
            }
            return false;
        });
        //BtnPhotosSearch
        btnPhotosSearch.setOnClickListener(v -> {
            // Same steps as the keyboard search action above, for a tap on the button.
            VolleySingleton.getInstance(getContext()).getRequestQueue().cancelAll("tagData");
            pageNo = 1;
            isSearch = true;
            dataList.clear();
            getSearchPhotosData();
            //close the keyboard
            InputMethodManager imm= (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        });

        //Open Walls App
        view.findViewById(R.id.image_view_fragment_photo_main_wallsapp).setOnClickListener(v -> {
            openWallsApp();
        });
        return view;
    }

    private void getPhotosData() {
        // Each call asks for 30 photos of page pageNo; for example, pageNo 3 asks for the 61st to
        // 90th photos in the API's order. The client id comes from a string resource.
        String url = "https://api.unsplash.com/photos/?client_id=" + getString(R.string.photosAppId) + "&per_page=30&page="+pageNo;

        JsonArrayRequest jsonRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    for(int i=0; i<response.length(); i++){
                        try {
                            // An entry missing any of these fields throws, is logged and skipped,
                            // and the other entries in the page are still added.
                            JSONObject objects = response.getJSONObject(i);
                            JSONObject jObjUrls = objects.getJSONObject("urls");
                            JSONObject jObjUser = objects.getJSONObject("user");
                            // The first argument is the index within this page, so it restarts at
                            // 0 on every page rather than matching the item's place in dataList.
                            PhotosData data = new PhotosData(i,jObjUrls.getString("full"),jObjUrls.getString("regular")
                                    ,jObjUrls.getString("small"),jObjUser.getString("name"),jObjUser.getString("username"));
                            dataList.add(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Hiding the loader clears the in-flight state that the scroll listener
                    // checks, so the next page can be asked for.
                    loadingPhotos.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                },
                error -> {
                    // The order matters: in Volley, NoConnectionError is a subclass of
                    // NetworkError, so it is tested first to get its own message. An error of none
                    // of these types shows no toast but still hides the loader below.
                    if (error instanceof TimeoutError) {
                        //TimeoutError
                        customToast.showToast(getContext(),"Timeout Error", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof NoConnectionError) {
                        //NoConnection
                        customToast.showToast(getContext(),"No Internet Connection", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof AuthFailureError) {
                        //AuthFailureError
                        customToast.showToast(getContext(),"Authentication Failure", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof NetworkError) {
                        //NetworkError
                        customToast.showToast(getContext(),"Network Error", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof ServerError) {
                        //ServerError
                        customToast.showToast(getContext(),"Server Error", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof ParseError) {
                        //ParseError
                        customToast.showToast(getContext(),"Parse Error", R.color.colorRed,Gravity.BOTTOM);
                    }
                    // The loader is hidden on error too; otherwise the scroll listener would never
                    // ask for another page.
                    loadingPhotos.setVisibility(View.GONE);
                }
        );
        // The shared tag lets onDestroyView cancel both kinds of request in one call.
        jsonRequest.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonRequest);
        // The loader is shown after queueing. Volley delivers the response later, so this runs
        // before either callback hides it again.
        loadingPhotos.setVisibility(View.VISIBLE);
    }

    private void getSearchPhotosData() {
        String url = "https://api.unsplash.com/search/photos/?client_id=" + getString(R.string.photosAppId)
                + "&per_page=30&page="+pageNo+"&query="+Uri.encode(etPhotosSearch.getText().toString());
        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                response -> {
                    try {
                        // Search responses wrap the photos in a "results" array, unlike the plain
                        // array returned by the list endpoint.
                        JSONArray jsonArray = response.getJSONArray("results");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject objects = jsonArray.getJSONObject(i);
                            JSONObject jObjUrls = objects.getJSONObject("urls");
                            JSONObject jObjUser = objects.getJSONObject("user");
                            PhotosData data = new PhotosData(i,jObjUrls.getString("full"),jObjUrls.getString("regular")
                                    ,jObjUrls.getString("small"),jObjUser.getString("name"),jObjUser.getString("username"));
                            dataList.add(data);
                        }
                    } catch (JSONException e) {
                        // Unlike the list fetch, one bad entry ends the loop here; entries read
                        // before it stay in dataList.
                        e.printStackTrace();
                    }
                    // dataList holds every page so far, so the message only shows when the first
                    // page of a search is empty. An empty later page leaves the earlier results
                    // showing.
                    if(dataList.size() == 0){
                        tvPhotosAvailable.setText("No Photos");
                        tvPhotosAvailable.setVisibility(View.VISIBLE);
                    }
                    else
                        tvPhotosAvailable.setVisibility(View.GONE);
                    loadingPhotos.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                },
                error -> {
                    if (error instanceof TimeoutError) {
                        //TimeoutError
                        customToast.showToast(getContext(),"Timeout Error", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof NoConnectionError) {
                        //NoConnection
                        customToast.showToast(getContext(),"No Internet Connection", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof AuthFailureError) {
                        //AuthFailureError
                        customToast.showToast(getContext(),"Authentication Failure", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof NetworkError) {
                        //NetworkError
                        customToast.showToast(getContext(),"Network Error", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof ServerError) {
                        //ServerError
                        customToast.showToast(getContext(),"Server Error", R.color.colorRed,Gravity.BOTTOM);
                    } else if (error instanceof ParseError) {
                        //ParseError
                        customToast.showToast(getContext(),"Parse Error", R.color.colorRed,Gravity.BOTTOM);
                    }
                    loadingPhotos.setVisibility(View.GONE);
                }
        );
        jsonRequest.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonRequest);
        loadingPhotos.setVisibility(View.VISIBLE);
    }

    //onchange config (rotate)
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        //one column per 175dp of screen width
        int screenWidth = requireContext().getResources().getConfiguration().screenWidthDp;
        // One column per 175dp of width; for example, 411dp / 175 gives 2 columns. A width under
        // 175dp still gets one column.
        int spanCounter = Math.max(1, screenWidth / 175);
        // The field is replaced, not just the RecyclerView's manager, because the scroll listener
        // reads gridLayoutManager. This way a rebuilt layout after a configuration change is the
        // one it queries.
        gridLayoutManager = new GridLayoutManager(getContext(),spanCounter, RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    //cancel pending requests
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelled requests do not deliver their callbacks, so no response touches views after
        // they are gone.
        VolleySingleton.getInstance(getActivity()).getRequestQueue()
                .cancelAll("tagData");
    }

    //open walls App Method
    private void openWallsApp() {
        try {
            // When the package is not installed, the launch intent is null and starting it fails.
            // Any exception here leads to the store page through a market: URI, and if no app
            // handles that, to the same page on the web.
            Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage("com.bribetec.wallsapp");
            requireContext().startActivity(launchIntent);
        }
        catch (Exception e){
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.bribetec.wallsapp")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.bribetec.wallsapp")));
            }
        }
    }
}
