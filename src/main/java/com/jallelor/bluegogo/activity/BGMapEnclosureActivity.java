/*
 * Shows a full-screen map of the operating area for the city given to start. initViews has
 * MapManager create a MapView and attach it to the container, and the activity forwards its pause,
 * resume and destroy callbacks to that view. The area is drawn on the first onResume rather than
 * in onCreate, using the "city" intent extra.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

public class BGMapEnclosureActivity extends LoadingActivity implements BGTitleBar.OnTitleItemActionListener {

    private BGTitleBar titleBar = null;
    private FrameLayout mapContainer = null;
    private MapView mapView = null;
    /**
     * Set after the first showEnclosure call, so later resumes, such as returning from another
     * screen, do not draw the area again.
     */
    private boolean cityLoaded = false;

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "运营区域", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);
        titleBar.setOnTitleItemActionListener(this);

        mapContainer = (FrameLayout) findViewById(R.id.mapview_container);
        // The map view is created in code with MATCH_PARENT parameters so it fills
        // mapview_container.
        mapView = MapManager.getInstance().createMapView(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MapManager.getInstance().addMapView(mapView, mapContainer, 0);
    }

    /**
     * 打开此页面公共入口
     * @param context
     */
    public static void start(Context context, String city) {
        Intent i = new Intent(context, BGMapEnclosureActivity.class);
        // The city goes in the "city" extra that onResume reads; starting the activity any other
        // way leaves that extra null.
        i.putExtra("city", city);
        context.startActivity(i);
    }

    @Override
    public void onTitleItemAction(View itemView, String parent, String id, String action) {
        // Only the back item is handled; other title items are ignored.
        switch (id) {
            case "ID_LEFT_BTN_1":
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarded so the map view is torn down with the activity; mapView is assigned in
        // initViews during onCreate.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (!cityLoaded) {
            MapManager.getInstance().showEnclosure(mapView, getIntent().getStringExtra("city"));
            cityLoaded = true;
        }
    }
}
