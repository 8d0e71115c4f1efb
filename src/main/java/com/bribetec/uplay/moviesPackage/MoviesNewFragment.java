/*
 * Fetches the movies the server lists under movieType=new and shows them as a grid that can be
 * filtered by name. onCreateView looks up the views, queues the request, lays out the grid and
 * attaches an adapter of type "new" over dataList; onResponse fills that list and notifies the
 * adapter. Each edit to the search text replaces the adapter with one over the matching items, or
 * over dataList when the text is empty, and the response re-applies any query already typed.
 * onDestroyView cancels the request so its listeners don't run against a destroyed view.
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

public class MoviesNewFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * After a search this points to an adapter over a filtered copy, so the notify in onResponse
     * alone would not add new items; the re-set query covers that.
     */
    private MoviesLoadAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * One per instance, and reassigned on each onCreateView.
     */
    private List<MoviesLoadData> dataList;
    AVLoadingIndicatorView loadingMovies;
    View view;
    /**
     * Made visible for a status other than "ok" or for an unreadable status or data key; a network
     * error leaves it unchanged.
     */
    TextView tvMoviesAvailable;
    EditText search;
    ImageButton ibtnSearch;

    public MoviesNewFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_movies_load, container, false);
        loadingMovies = view.findViewById(R.id.loadingMovies);
        tvMoviesAvailable = view.findViewById(R.id.tv_movies_available);
        search = view.findViewById(R.id.et_movies_search);
        ibtnSearch = view.findViewById(R.id.ibtn_movies_search);

        recyclerView = view.findViewById(R.id.rv_movies_load);
        dataList = new ArrayList<>();
        // Queued before the adapter below is created; Volley posts the response to the main thread
        // afterwards, so onResponse finds adapter set.
        getMoviesData();

        setLayoutForRecycler();
        // Wraps dataList by reference, so entries that onResponse appends appear once it calls
        // notifyDataSetChanged.
        adapter = new MoviesLoadAdapter(getContext(), dataList, "new");

        recyclerView.setAdapter(adapter);

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setVisibility(View.VISIBLE);
                search.requestFocus();
                // Forces the soft keyboard up for the field that was just focused.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                ibtnSearch.setVisibility(View.GONE);
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                List<MoviesLoadData> filteredList;
                // Keeps names containing the lowercased text: with the names "Avatar" and "Dune",
                // typing "UN" becomes "un" and keeps only "Dune". Empty text falls back to
                // dataList itself.
                if (s.length() > 0){
                    filteredList = new ArrayList<>();
                    String queryString=s.toString().toLowerCase();

                    for (int i =0; i<dataList.size() ; i++){
                        String namelowercase = dataList.get(i).getName().toLowerCase();
                        if (namelowercase.contains(queryString)){
                            filteredList.add(dataList.get(i));
                        }
                    }
                }
                else filteredList = dataList;
                // Rebuilt on every keystroke, and again by the response while a query is typed.
                adapter = new MoviesLoadAdapter(getContext(), filteredList, "new");

                // The new adapter's lastPosition starts at -1, so the rebound cards replay their
                // entry animation.
                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }


    private void getMoviesData() {

        // The movieType=new query picks this list; the base address comes from the mainUrl string
        // resource.
        String url = getString(R.string.mainUrl) + "?packageName=movies&movieType=new";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Any status other than "ok" shows tvMoviesAvailable over an empty list; a
                    // missing status or data key reaches the outer catch and does the same.
                    if (response.getString("status").equals("ok")) {
                        JSONArray moviesArray = response.getJSONArray("data");
                        for (int i = 0; i < moviesArray.length(); i++) {
                            // A failure on one entry is logged and skipped without stopping the
                            // loop.
                            try {
                                JSONObject moviesObject = moviesArray.getJSONObject(i);

                                // All seven keys must be present and "id" must read as an int, or
                                // getInt or getString throws.
                                MoviesLoadData data = new MoviesLoadData(moviesObject.getInt("id"),
                                        moviesObject.getString("name"),
                                        moviesObject.getString("image"),
                                        moviesObject.getString("image_back"),
                                        moviesObject.getString("trailer"),
                                        moviesObject.getString("link"),
                                        moviesObject.getString("details"));
                                dataList.add(data);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else tvMoviesAvailable.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvMoviesAvailable.setVisibility(View.VISIBLE);
                }
                // Reached after both the success path and a caught parse failure, so the spinner
                // goes away once any response arrives.
                loadingMovies.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // A query typed while the list loaded is applied to it again.
                if (search.length() > 0) {
                    // Re-setting the same text fires onTextChanged, which filters the now-loaded
                    // dataList; the cursor is then moved back to the end.
                    search.setText(search.getText().toString());
                    search.setSelection(search.length());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A failed request only hides the spinner, leaving the grid empty.
                loadingMovies.setVisibility(View.GONE);
            }
        });
        // Shares the tag with the collection list, so either onDestroyView cancels both.
        jsonObjectRequest.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        loadingMovies.setVisibility(View.VISIBLE);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only if the host activity isn't recreated for this change; the grid is rebuilt with
        // a column count for the new width.
        setLayoutForRecycler();
    }

    private void setLayoutForRecycler() {
        // Columns are the width divided by 135 dp; for example, 600 dp gives 4 columns, and a
        // narrower width still gets one column.
        int numberOfColumns = Math.max(1, getContext().getResources().getConfiguration().screenWidthDp / 135);
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled requests don't call their listeners, so nothing writes to this fragment's old
        // views.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");

    }
}
