/*
 * Shows music entries in a grid. It sets MainActivity's title, creates an empty list with a
 * MusicAdapter, and sends a Volley GET to the main URL with packageName=music. The response fills
 * the list and refreshes the adapter; a non-"ok" status shows a "not available" text, and failures
 * show a toast by error type. A loading indicator is visible while the request is pending, and the
 * column count comes from the screen width.
 */
package com.bribetec.uplay.musicPackage;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicMainFragment extends Fragment {

    View view;
    private MusicAdapter adapter;
    AVLoadingIndicatorView loadingMusic;
    TextView tvMusicAvailable;
    private RecyclerView recyclerView;
    private List<MusicData> dataList;
    private GridLayoutManager gridLayoutManager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_music_main, container, false);

        // The cast requires the host activity to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle("Music");

        loadingMusic = view.findViewById(R.id.loadingMusic);
        tvMusicAvailable = view.findViewById(R.id.tv_music_available);

        recyclerView = view.findViewById(R.id.rv_music_main);
        dataList = new ArrayList<>();
        // The request goes out before the adapter exists a few lines below. Volley delivers the
        // response later on the main thread, so adapter is set by the time onResponse uses it.
        getMusicData();
        setLayoutForRecycler();

        adapter = new MusicAdapter(getContext(),dataList);
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void getMusicData()
    {
        String url = getString(R.string.mainUrl);
        url +="?packageName=music";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the status "ok" reads the data array; any other status leaves the list
                    // empty and shows the not-available text.
                    if(response.getString("status").equals("ok"))
                    {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for(int i = 0;i<jsonArray.length();i++)
                        {
                            JSONObject musicObject;
                            // A single malformed item is skipped and the rest are still added.
                            try {
                                musicObject = jsonArray.getJSONObject(i);
                                MusicData data = new MusicData(musicObject.getInt("id"),
                                        musicObject.getString("name"),
                                        musicObject.getString("image"),
                                        musicObject.getString("link")
                                );
                                dataList.add(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else
                    {
                        tvMusicAvailable.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both branches and after an outer parse failure, so the loader is
                // hidden and the adapter refreshed in every success case.
                loadingMusic.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // first to get its own message. Error types not listed show no toast but still
                // hide the loader.
                if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), "Timeout Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), "No Connection Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getActivity(), "Authentication Failure", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), "Network Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getActivity(), "Parse Error", Toast.LENGTH_SHORT).show();
                }
                loadingMusic.setVisibility(View.GONE);

            }
        });
        // The tag lets onDestroyView cancel this request so no callback runs after the view is
        // gone.
        request.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        // Shown after queuing; callbacks arrive later on the main thread, so this cannot override
        // their hiding of the loader.
        loadingMusic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutForRecycler();
    }


    private void setLayoutForRecycler()
    {
        int screenWidth = getContext().getResources().getConfiguration().screenWidthDp;
        // At 150 dp per column, a 411 dp wide screen gives 411/150 = 2 columns; below 150 dp the
        // division gives 0, which max raises to 1.
        int spanCount = Math.max(1, screenWidth/150);
        gridLayoutManager = new GridLayoutManager(getContext(), spanCount, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same tag set on the request, so a pending response cannot reach views that no longer
        // exist.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }

}
