/*
 * Shows registry details for one name, which arrives in the "NAME" intent extra. onCreate builds
 * the toolbar, the ad and the floating button, then runs a PmlpFetcher on a one-thread executor.
 * showDetails posts the fetched result back to the main looper to fill the text view. The fields
 * link and statusMessage are shared between that result and the button. Until a fetch succeeds
 * link stays empty and a tap shows statusMessage as a snackbar; after that a tap opens link in a
 * viewer.
 */
package org.zalronex.asuma.namedays;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailsActivity extends AppCompatActivity {

    /**
     * Both views are looked up in onCreate before the fetch starts, so showDetails can use them.
     */
    TextView detailsView;
    ProgressBar progressBar;
    String link = "";
    String statusMessage = "";

    /**
     * Called on the executor thread, so every view change is posted to the main looper.
     */
    private void showDetails(PmlpFetcher result) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String text = "";
                progressBar.setVisibility(View.GONE);
                // Any positive status counts as a read; zero or a negative value shows only the
                // error text and switches the button message to the no-data string.
                if (result.status > 0) {    // normal read
                    link = result.detailsUrl;
                    // Bit 1 of status adds the registered count, parsed as an int for the level
                    // label; a null count prints the no-data string and no label.
                    if ((result.status & 1) > 0) {
                        int levelCount = result.count == null ? 0 : Integer.valueOf(result.count);
                        text += getString(R.string.details_names_registered) + ": <b>" + (result.count == null ? getString(R.string.details_no_data_available)  : result.count) + "</b><br>";
                        text += (result.count == null ? "" : getLevelLabel(levelCount)) + "<br><br>";
                    }

                    // Bit 4 of status adds the details HTML; for example status 5 shows both
                    // sections, while status 1 shows the count and the not-present message.
                    if ((result.status & 4) > 0)
                        text += result.details;
                    else
                        text += getString(R.string.details_not_present);
                    text += "<br><br>" + getString(R.string.details_copyright);
                    detailsView.setText(Html.fromHtml(text));
                } else {
                    detailsView.setText(getString(R.string.details_data_error));
                    statusMessage = getString(R.string.details_no_data_available);
                }
            }
        });
    }

    /**
     * Returns the label of the highest threshold that count strictly exceeds; for example 3000
     * passes 100, 1000 and 2500 but not 9000, giving Level3, while exactly 100 stays Level6.
     */
    public String getLevelLabel(int count) {
        String result = getString(R.string.Level6);
        if (count > 100) result = getString(R.string.Level5);
        if (count > 1000) result = getString(R.string.Level4);
        if (count > 2500) result = getString(R.string.Level3);
        if (count > 9000) result = getString(R.string.Level2);
        if (count > 19000) result = getString(R.string.Level1);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ExecutorService executor = Executors.newFixedThreadPool(1);
        MainActivity.loadLocale(this);
        MainActivity.applyTheme(this);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView adView = findViewById(R.id.adViewDetails);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        detailsView = findViewById(R.id.content);
        progressBar = findViewById(R.id.progressBardDownload);

        Intent intent = getIntent();
        final String name = intent.getStringExtra("NAME");

        getSupportActionBar().setTitle(name);
        getSupportActionBar().setSubtitle("http://www.pmlp.gov.lv");
        // The button shows this while the fetch is still running.
        statusMessage = getString(R.string.please_wait);
        Log.d("PMLP fetcher", "details on "+name);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(link == "") {
                    Snackbar.make(view, statusMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                }
            }
        });

        // The network fetch runs off the main thread, and showDetails then moves the result back
        // to it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                PmlpFetcher fetcher = new PmlpFetcher(name);
                fetcher.fetch();
                showDetails(fetcher);
            }
        });
        // The one submitted task still runs to the end, then the thread is released; no further
        // tasks are accepted.
        executor.shutdown();
    }
}
