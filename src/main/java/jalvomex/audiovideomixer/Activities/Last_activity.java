/*
 * Ends the app's flow with a yes/no screen: "yes" returns RESULT_OK and "no" closes without
 * setting a result. The back key does nothing. When a network is available, a background thread
 * asks ApiClient for a JSON list of apps. It fills three parallel static lists on MediaHelper and
 * shows them in a grid whose items open each app's link.
 */
package jalvomex.audiovideomixer.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalvomex.audiovideomixer.R;
import jalvomex.audiovideomixer.adapters.AppGridAdapter;
import jalvomex.audiovideomixer.utils.ApiClient;
import jalvomex.audiovideomixer.utils.MediaHelper;

public class Last_activity extends Activity {

    TextView yesButton, noButton;
    GridView appGrid;
    CardView gridCard;
    boolean hasLoaded = false;

    /**
     * Clears the shared lists before deciding, so the data is rebuilt each time this screen is
     * created.
     */
    private void refreshApps() {
        MediaHelper.appIcons.clear();
        MediaHelper.appNames.clear();
        MediaHelper.appLinks.clear();

        if (MediaHelper.appIcons.size() > 0) {
            showApps();
        } else {
            fetchApps();
        }
    }

    private void bindViews() {
        yesButton = findViewById(R.id.btnYes);
        noButton = findViewById(R.id.btnNo);
        appGrid = findViewById(R.id.grid_More_Apps);
        gridCard = findViewById(R.id.cardviewGrid);
    }

    /**
     * The request runs on a new thread so the network call stays off the UI thread.
     */
    private void fetchApps() {

        MediaHelper.appIcons.clear();
        MediaHelper.appNames.clear();
        MediaHelper.appLinks.clear();

        new Thread(new Runnable() {
            @Override
            public void run() {

                ApiClient.request("", "jalvomex_splash/357/2", false, new ApiClient.ApiCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        System.out.println("Response-" + response);
                        System.out.println("Code-" + code);
                        try {
                            JSONObject mainObj = new JSONObject(response);
                            // Expects {"data":[{"app_name","app_link","app_icon"},...]}. A missing
                            // key throws JSONException, which ends the loop, keeps the entries
                            // already added and skips showApps.
                            JSONArray dataArray = mainObj.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject appObj = dataArray.getJSONObject(i);
                                String appName = appObj.getString("app_name");
                                String appLink = appObj.getString("app_link");
                                String appIconUrl = appObj.getString("app_icon");
                                System.out.println("photo_url -" + appName);
                                System.out.println("photo_url -" + appLink);
                                System.out.println("photo_url -" + appIconUrl);
                                // All three lists are appended together, so index i in each refers
                                // to the same app. The grid position relies on that when indexing
                                // appLinks.
                                MediaHelper.appIcons.add(appIconUrl);
                                MediaHelper.appNames.add(appName);
                                MediaHelper.appLinks.add(appLink);
                            }
                            showApps();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String response) {

                    }
                });
            }
        }).start();
    }

    /**
     * May be called from the request thread, so only setAdapter is moved to the UI thread.
     */
    private void showApps() {
        final AppGridAdapter adapter = new AppGridAdapter(Last_activity.this, MediaHelper.appLinks, MediaHelper.appIcons, MediaHelper.appNames);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appGrid.setAdapter(adapter);
            }
        });
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Uri uri = Uri.parse(MediaHelper.appLinks.get(position));
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Last_activity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns false when there is no active network, and true while it is connected or still
     * connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last);

        bindViews();

        if (isNetworkAvailable()) {
            refreshApps();
        } else {
            // Offline, the app grid is hidden and only the yes/no buttons remain.
            gridCard.setVisibility(View.GONE);
        }
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                Last_activity.this.finish();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Last_activity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
