/*
 * A full-screen map that shows the operating area of the city passed through start. onCreate
 * builds the title bar and map container first, then creates the map controller. The city is
 * loaded only once the map reports it is ready.
 */
package com.jallelor.bluegogo.module.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.map.MapViewController;

public class BGMapEnclosureActivity extends BaseActivity implements BGTitleBar.OnTitleItemActionListener {
    private FrameLayout mapContainer = null;
    private BGTitleBar titleBar = null;

    /**
     * Must run after initViews, because mapContainer is assigned there.
     */
    private void initMap(Bundle bundle) {
        this.mapViewController = MapViewController.create(this);
        this.mapViewController.setup(bundle, this.mapContainer, new MapViewController.MapReadyCallback() {
            @Override
            public void onMapReady() {
                // The city extra is read when the map becomes ready, not at creation.
                BGMapEnclosureActivity.this.mapViewController.loadCity(BGMapEnclosureActivity.this.getIntent().getStringExtra("city"));
            }
        }, false);
    }

    private void initViews() {
        this.titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        // These item ids must match the ones checked in onTitleItemAction.
        this.titleBar.setItem("ID_TITLE", View.VISIBLE, "运营区域", -1);
        this.titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);
        this.titleBar.setOnTitleItemActionListener(this);
        this.mapContainer = (FrameLayout) findViewById(R.id.mapview_container);
    }

    @Override
    public void onTitleItemAction(View view, String tag, String itemId, String value) {
        // Only the back button is handled, and it closes the screen.
        switch (itemId) {
            case "ID_LEFT_BTN_1":
                finish();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_enclosure);
        initViews();
        initMap(bundle);
    }

    public static void start(Context context, String city) {
        Intent intent = new Intent(context, BGMapEnclosureActivity.class);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }
}
