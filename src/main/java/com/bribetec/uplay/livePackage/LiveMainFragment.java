/*
 * Shows live channels fetched from the server in a grid whose column count follows the screen
 * width, and lets the user play any stream address typed into a dialog. onCreateView creates the
 * shared dataList, starts the request, sets the layout and attaches a LiveAdapter over that same
 * list. The response callback appends to the list and notifies the adapter. A loading indicator is
 * shown while the request is queued and hidden on success or failure. A "no live" label appears
 * when the server reports a non-ok status or the reply cannot be read. The request carries a tag
 * so that onDestroyView can cancel it.
 */
package com.bribetec.uplay.livePackage;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bribetec.uplay.CustomToast;
import com.bribetec.uplay.MainActivity;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.bribetec.uplay.videoPlayer.VideoPlayerActivity;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMainFragment extends Fragment {

    View view;
    private RecyclerView recyclerView;
    private List<LiveData> dataList;
    private LiveAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    TextView tvLiveAvailable;
    ImageButton ibtnNetworkStream;
    AVLoadingIndicatorView loadingLive;
    CustomToast customToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_live_main, container, false);
        ((MainActivity) getActivity()).setActionBarTitle("Live");
        customToast = new CustomToast();

        loadingLive = view.findViewById(R.id.loadingLive);
        tvLiveAvailable = view.findViewById(R.id.tv_live_available);
        ibtnNetworkStream = view.findViewById(R.id.ibtn_network_stream);
        // Opens a cancellable dialog with no title for a stream address. A blank or
        // whitespace-only entry only reveals the error label and keeps the dialog open; otherwise
        // the trimmed text is used as both the title and the link for the player in live mode.
        ibtnNetworkStream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.network_stream);
                dialog.setCancelable(true);
                dialog.show();

                final EditText etNetworkStream = dialog.findViewById(R.id.et_network_stream);
                final TextView errorNetworkStream = dialog.findViewById(R.id.error_network_stream);
                final Button btnNetworkStream = dialog.findViewById(R.id.btn_network_stream);
                btnNetworkStream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!etNetworkStream.getText().toString().trim().isEmpty()) {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                            intent.putExtra("type", "live");
                            intent.putExtra("title", etNetworkStream.getText().toString().trim());
                            intent.putExtra("link", etNetworkStream.getText().toString().trim());
                            getContext().startActivity(intent);
                        } else {
                            errorNetworkStream.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        recyclerView = view.findViewById(R.id.rv_live_main);
        dataList = new ArrayList<>();
        // This call only queues the request. Its callback writes to dataList and calls adapter, so
        // both must already be assigned by the time the response is delivered.
        getLiveData();
        setLayoutForRecycler();
        adapter = new LiveAdapter(getContext(), dataList, "live");
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Requests the live package from mainUrl with packageName=live and expects JSON of the form
     * {status, data: [{id, name, image, link}, ...]}.
     */
    private void getLiveData() {
        String url = getString(R.string.mainUrl) + "?packageName=live";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("ok")) {
                        JSONArray array = response.getJSONArray("data");

                        // Each entry is parsed in its own try, so an entry missing a field is
                        // skipped and the remaining entries are still added.
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject data = array.getJSONObject(i);
                                LiveData dataSet = new LiveData(data.getInt("id"), data.getString("name"),
                                        data.getString("image"), data.getString("link"));
                                dataList.add(dataSet);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A status other than ok leaves the list empty and shows the no-live
                        // label.
                        tvLiveAvailable.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a readable status or data array is treated the same as
                    // having no live content.
                    tvLiveAvailable.setVisibility(View.VISIBLE);
                }
                // Runs on every reply that reaches this listener, including an empty one, so the
                // indicator is hidden once the server answers.
                loadingLive.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is tested before NetworkError because Volley defines it as a
                // subclass of NetworkError; if the two were swapped, lost connectivity would be
                // reported as a generic network error. Any error type not listed here shows no
                // toast but still hides the indicator.
                if (error instanceof TimeoutError) {
                    customToast.showToast(getContext(), "Timeout Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof NoConnectionError) {
                    customToast.showToast(getContext(), "No Internet Connection", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof AuthFailureError) {
                    customToast.showToast(getContext(), "Authentication Failure", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof NetworkError) {
                    customToast.showToast(getContext(), "Network Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof ServerError) {
                    customToast.showToast(getContext(), "Server Error", R.color.colorRed, Gravity.BOTTOM);
                } else if (error instanceof ParseError) {
                    customToast.showToast(getContext(), "Parse Error", R.color.colorRed, Gravity.BOTTOM);
                }
                loadingLive.setVisibility(View.GONE);
            }
        });

        // The tag lets onDestroyView cancel this request.
        request.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
        // Shown after the request is queued; either callback hides it again.
        loadingLive.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen width may differ after rotation or resizing, so the column count is
        // recomputed.
        setLayoutForRecycler();
    }

    /**
     * Builds a new grid from the current width in dp. For example, 700dp gives 700 / 300 = 2
     * columns, while 250dp gives 0, which Math.max raises to 1.
     */
    private void setLayoutForRecycler() {
        int width = getContext().getResources().getConfiguration().screenWidthDp;
        // one column per 300dp of width, at least one
        int numberOfColumns = Math.max(1, width / 300);

        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps callbacks from arriving after the fragment's view is gone.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }
}
