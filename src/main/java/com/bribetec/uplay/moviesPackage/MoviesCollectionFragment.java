/*
 * Shows the collection movie list as a grid that can be filtered by name. onCreateView looks up
 * the views, starts the GET request, sizes the grid and attaches an adapter over dataList, which
 * the request fills when its response arrives. The search button reveals the text field, and each
 * text change swaps in a new adapter over the matching subset or, for empty text, over dataList
 * itself. When the response lands after the user has typed, the query is set again so the filter
 * runs over the loaded items, and onDestroyView cancels the pending request.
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

public class MoviesCollectionFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Replaced on every change to the search text, so onResponse notifies whichever adapter is
     * current at that moment.
     */
    private MoviesLoadAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Each instance has its own list; onCreateView replaces it with a new empty list.
     */
    private List<MoviesLoadData> dataList;
    /**
     * Visible from when the request is queued until one of its listeners runs.
     */
    AVLoadingIndicatorView loadingMovies;
    View view;
    /**
     * Made visible when the response's status is not "ok" or its status or data key cannot be
     * read.
     */
    TextView tvMoviesAvailable;
    EditText search;
    ImageButton ibtnSearch;

    public MoviesCollectionFragment() {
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
        // The request goes out before adapter exists; Volley delivers the response later on the
        // main thread, by which time onCreateView has assigned adapter.
        getMoviesData();

        setLayoutForRecycler();
        // The adapter holds this same list rather than a copy, so items that onResponse adds show
        // up after notifyDataSetChanged.
        adapter = new MoviesLoadAdapter(getContext(), dataList, "collection");

        recyclerView.setAdapter(adapter);

        ibtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals and focuses the field, forces the soft keyboard up, then hides the
                // button.
                search.setVisibility(View.VISIBLE);
                search.requestFocus();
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
                // Matching is a case-insensitive substring test on the name: typing "Sta" becomes
                // "sta", which keeps "Star" and "Last Stand" but drops "Dune". Empty text reuses
                // dataList itself, so the full list returns.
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
                // A fresh adapter starts with lastPosition -1, so the cards rebound after a
                // keystroke play their entry animation again.
                adapter = new MoviesLoadAdapter(getContext(), filteredList, "collection");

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

        String url = getString(R.string.mainUrl) + "?packageName=movies&movieType=collection";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // A status other than "ok" leaves dataList empty; a missing status or data key
                    // throws into the outer catch, which shows the same message.
                    if (response.getString("status").equals("ok")) {
                        JSONArray moviesArray = response.getJSONArray("data");
                        for (int i = 0; i < moviesArray.length(); i++) {
                            // An entry with a missing key or a wrong type is skipped, and the loop
                            // goes on with the next one.
                            try {
                                JSONObject moviesObject = moviesArray.getJSONObject(i);

                                MoviesLoadData data = new MoviesLoadData(moviesObject.getInt("id"),
                                        moviesObject.getString("name"),
                                        moviesObject.getString("image"),
                                        moviesObject.getString("image_back"),
                                        moviesObject.getString("trailer"),
                                        moviesObject.getString("movie_parts"),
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
                // Placed after the try, so the spinner is hidden whether the body parsed or not.
                loadingMovies.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // A query typed while the list loaded is applied to it again.
                if (search.length() > 0) {
                    // setText fires onTextChanged, which builds a filtered adapter from the
                    // now-filled dataList; setSelection puts the cursor back at the end.
                    search.setText(search.getText().toString());
                    search.setSelection(search.length());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the spinner is hidden here; dataList stays empty and tvMoviesAvailable is
                // left as it was.
                loadingMovies.setVisibility(View.GONE);
            }
        });
        // The new list uses the same tag, so cancelAll in either fragment's onDestroyView cancels both
        // fragments' requests.
        jsonObjectRequest.setTag("tagData");
        VolleySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
        loadingMovies.setVisibility(View.VISIBLE);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the host handles the change without being recreated;
        // rebuilding the grid gives the new width its column count.
        setLayoutForRecycler();

    }

    private void setLayoutForRecycler() {
        // One column per 135 dp of width; for example, 411 dp gives 3 columns. Below 135 dp there
        // is still one column.
        int numberOfColumns = Math.max(1, getContext().getResources().getConfiguration().screenWidthDp / 135);
        gridLayoutManager = new GridLayoutManager(getContext(), numberOfColumns, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A cancelled request delivers nothing, so no listener touches the views of this destroyed
        // layout.
        VolleySingleton.getInstance(getActivity()).getRequestQueue().cancelAll("tagData");

    }
}
