/*
 * Lists animated movies from the server in a grid, with a live name filter. onCreateView queues a
 * Volley GET for movieType=animation and binds an adapter to dataList. The response appends parsed
 * items and notifies the adapter, and refilters if a query was typed meanwhile. Typing replaces
 * the adapter with one over a filtered list. Network errors only hide the loading indicator, with
 * no message. The "tagData" request is cancelled in onDestroyView.
 */
package com.bribetec.uplay.moviesPackage;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bribetec.uplay.R;
import com.bribetec.uplay.VolleySingleton;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoviesAnimationFragment extends Fragment {
    ImageButton ibtnSearch;
    AVLoadingIndicatorView loadingMovies;
    TextView tvMoviesAvailable;
    View view;
    private RecyclerView recyclerView;
    EditText search;
    private GridLayoutManager gridLayoutManager;
    /**
     * Each instance has its own list; each onCreateView replaces it with a new empty list.
     */
    private List<MoviesLoadData> dataList;
    private MoviesLoadAdapter adapter;

    public MoviesAnimationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_movies_load, container, false);
        loadingMovies = view.findViewById(R.id.loadingMovies);
        tvMoviesAvailable = view.findViewById(R.id.tv_movies_available);
        search = view.findViewById(R.id.et_movies_search);
        ibtnSearch = view.findViewById(R.id.ibtn_movies_search);
        recyclerView = view.findViewById(R.id.rv_movies_load);
        dataList = new ArrayList<>();
        // Only queues the request. The adapter that the response notifies is created just below.
        getMoviesData();
        setLayoutForRecycler();
        // The adapter holds dataList itself, so items appended by the response show once it is
        // notified.
        adapter = new MoviesLoadAdapter(getContext(), dataList, "animation");
        recyclerView.setAdapter(adapter);

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals the search field, focuses it and toggles the soft keyboard. The button
                // is then hidden, and this class never shows it again.
                search.setVisibility(View.VISIBLE);
                search.requestFocus();
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                ibtnSearch.setVisibility(View.GONE);
            }
        });
        //search movies event set up
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                List<MoviesLoadData> dataListSearchCopy;
                // Case-insensitive substring match, e.g. the query "Toy" becomes "toy" and keeps
                // "Toy Story 3".
                if (charSequence.length() > 0) {
                    String charSequenceString = charSequence.toString().toLowerCase();
                    dataListSearchCopy = new ArrayList<>();
                    for (int k = 0; k < dataList.size(); k++) {
                        String tempName = dataList.get(k).getName().toLowerCase();
                        if (tempName.contains(charSequenceString)) {
                            dataListSearchCopy.add(dataList.get(k));
                        }
                    }
                } else {
                    // An empty query puts the full list back, as the same object rather than a
                    // copy.
                    dataListSearchCopy = dataList;
                }
                // The field now holds the filtered adapter; a later response filters the loaded
                // list again.
                adapter = new MoviesLoadAdapter(getContext(), dataListSearchCopy, "animation");
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }

    private void getMoviesData() {
        // movieType=animation selects this screen's category from the server named by the mainUrl
        // string resource.
        String getContentUrl = getString(R.string.mainUrl) + "?packageName=movies&movieType=animation";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, getContentUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing "status" key throws into the outer catch, which shows the
                            // empty-state text.
                            String status = response.getString("status");
                            if (status.equals("ok")) {
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    try {
                                        // A failure on one item skips only that movie; the loop
                                        // goes on with the next.
                                        JSONObject JSonObjectData = jsonArray.getJSONObject(i);
                                        MoviesLoadData data = new MoviesLoadData(
                                                JSonObjectData.getInt("id"),
                                                JSonObjectData.getString("name"),
                                                JSonObjectData.getString("image"),
                                                JSonObjectData.getString("image_back"),
                                                JSonObjectData.getString("trailer"),
                                                JSonObjectData.getString("link"),
                                                JSonObjectData.getString("details"));
                                        dataList.add(data);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Any status but "ok" shows the empty-state text and leaves the
                                // list empty.
                                tvMoviesAvailable.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tvMoviesAvailable.setVisibility(View.VISIBLE);
                        }
                        loadingMovies.setVisibility(View.GONE);
                        // If a search ran earlier, this notifies a filtered adapter, so the
                        // refilter below is what shows the new items.
                        adapter.notifyDataSetChanged();
                        // A query typed while the list loaded is applied to it again.
                        if (search.length() > 0) {
                            // Setting the same text fires onTextChanged, which rebuilds the
                            // filtered list from the loaded data. The cursor is then moved back to
                            // the end.
                            search.setText(search.getText().toString());
                            search.setSelection(search.length());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures of any kind give no message here, unlike the all-movies screen, and
                // only stop the spinner.
                loadingMovies.setVisibility(View.GONE);
            }
        });
        // Same tag as the other movie screens, so onDestroyView cancels their pending requests too.
        jsonObjectRequest.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        // The indicator stays visible until one of the two listeners hides it.
        loadingMovies.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the column count matched to the new width.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        int screenWidth = getContext().getResources().getConfiguration().screenWidthDp;
        // 135 dp per column, e.g. 540 dp gives 4; widths under 135 dp still get one
        // column.
        int numberOfColumns = Math.max(1, screenWidth / 135);
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, LinearLayoutManager.VERTICAL, false);
        // Each call sets a new manager on the RecyclerView in place of the old one.
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every queued request tagged "tagData" once the view is gone.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");
    }
}
