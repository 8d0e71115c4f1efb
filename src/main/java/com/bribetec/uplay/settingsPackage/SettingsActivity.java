/*
 * Lets the user pick the app start mode, home news source and home radio source, each from a
 * single-choice dialog. Each choice is stored as an index string in AppSharedPref and shown as the
 * matching label from a Const array. onCreate wires the rows to onClick, which routes each row to
 * its dialog, and setupUI reads the stored indices to fill the labels. On leaving, onBackPressed
 * uploads the three values as JSON when a user id is stored, then finishes with a slide animation.
 */
package com.bribetec.uplay.settingsPackage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bribetec.uplay.R;
import com.bribetec.uplay.models.Settings;
import com.bribetec.uplay.services.network.ApiService;
import com.bribetec.uplay.services.responses.CommonResponse;
import com.bribetec.uplay.utils.AppSharedPref;
import com.bribetec.uplay.utils.Const;
import com.bribetec.uplay.utils.Global;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView textViewToolBar;
    TextView textViewStart;
    TextView textViewNews;
    TextView textViewRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The layout supplies its own toolbar views, so the framework bar is hidden;
        // requireNonNull throws at once if the theme has no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        textViewToolBar = findViewById(R.id.text_view_tool_bar);
        textViewStart = findViewById(R.id.text_view_activity_settings_start);
        textViewNews = findViewById(R.id.text_view_activity_settings_news);
        textViewRadio = findViewById(R.id.text_view_activity_settings_radio);

        findViewById(R.id.image_button_tool_bar_left).setOnClickListener(this);
        findViewById(R.id.layout_activity_settings_start).setOnClickListener(this);
        findViewById(R.id.layout_activity_settings_news).setOnClickListener(this);
        findViewById(R.id.layout_activity_settings_radio).setOnClickListener(this);

        setupUI();

        // Set each time this screen opens, whether or not a setting is later changed.
        Global.IS_HOME_REFRESH = true;
    }

    @Override
    public void onBackPressed() {
        // Skips the upload when the stored user id equals AppSharedPref.NONE. The call is
        // asynchronous and the screen finishes right after it, so its outcome is never shown here.
        if (!AppSharedPref.getUserId(this).equals(AppSharedPref.NONE)) {
            saveData();
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_button_tool_bar_left:
                // The toolbar back button reuses onBackPressed, so it also triggers the upload and
                // the exit animation.
                onBackPressed();
                break;
            case R.id.layout_activity_settings_start:
                showStart();
                break;
            case R.id.layout_activity_settings_news:
                showHomeNews();
                break;
            case R.id.layout_activity_settings_radio:
                showHomeRadio();
                break;
        }
    }

    private void setupUI() {
        textViewToolBar.setText(R.string.menu_settings);
        // Stored values are index strings that parseInt turns into array positions; for example, a
        // stored "1" shows APP_START_MODES[1]. A non-numeric or out-of-range value throws here.
        textViewStart.setText(Const.APP_START_MODES[Integer.parseInt(AppSharedPref.getAppStart(this))]);
        textViewNews.setText(Const.APP_HOME_NEWS_NAMES[Integer.parseInt(AppSharedPref.getHomeNews(this))]);
        textViewRadio.setText(Const.APP_HOME_RADIO_NAMES[Integer.parseInt(AppSharedPref.getHomeRadio(this))]);
    }

    private void showStart() {
        // The stored index preselects a radio item. Picking item i closes the dialog and stores
        // String.valueOf(i), the same form that setupUI and saveData read back, and then updates
        // the label.
        new MaterialAlertDialogBuilder(this)
                .setSingleChoiceItems(Const.APP_START_MODES, Integer.parseInt(AppSharedPref.getAppStart(this)), (di, i) -> {
                    di.dismiss();
                    AppSharedPref.setAppStart(this, String.valueOf(i));
                    textViewStart.setText(Const.APP_START_MODES[i]);
                }).show();
    }

    private void showHomeNews() {
        // Same pattern as showStart, using the news names and the news preference.
        new MaterialAlertDialogBuilder(this)
                .setSingleChoiceItems(Const.APP_HOME_NEWS_NAMES, Integer.parseInt(AppSharedPref.getHomeNews(this)), (di, i) -> {
                    di.dismiss();
                    AppSharedPref.setHomeNews(this, String.valueOf(i));
                    textViewNews.setText(Const.APP_HOME_NEWS_NAMES[i]);
                }).show();
    }

    private void showHomeRadio() {
        // Same pattern as showStart, using the radio names and the radio preference.
        new MaterialAlertDialogBuilder(this)
                .setSingleChoiceItems(Const.APP_HOME_RADIO_NAMES, Integer.parseInt(AppSharedPref.getHomeRadio(this)), (di, i) -> {
                    di.dismiss();
                    AppSharedPref.setHomeRadio(this, String.valueOf(i));
                    textViewRadio.setText(Const.APP_HOME_RADIO_NAMES[i]);
                }).show();
    }

    private void saveData() {
        Settings settings = new Settings();
        settings.appStart = AppSharedPref.getAppStart(this);
        settings.news = AppSharedPref.getHomeNews(this);
        settings.radio = AppSharedPref.getHomeRadio(this);

        // Sends the three settings, serialised by Gson into one JSON string, as the settings query
        // parameter, along with the token header and user id. Both callbacks are empty, so neither
        // success nor failure changes local state.
        ApiService.service.saveSettings(AppSharedPref.getUserToken(this), AppSharedPref.getUserId(this), new Gson().toJson(settings)).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(@NonNull Call<CommonResponse> call, @NonNull Response<CommonResponse> response) {

            }

            @Override
            public void onFailure(@NonNull Call<CommonResponse> call, @NonNull Throwable t) {

            }
        });
    }
}
