/*
 * Lets a tester choose a backend network preset, a location preset and whether traffic is
 * encrypted, then applies that choice. initViews builds both lists from the static preset arrays
 * and preselects the rows that match the current NetConfig values and the "LOCATION" preference.
 * Tapping a row only moves the adapter's selection. Nothing takes effect until the title bar's
 * save item, handled in initListeners: it copies the chosen network into NetConfig's static fields
 * and persists them through PrefsUtil. It also stores the location and broadcasts
 * "action_change_location" when the location setting may have changed.
 */
package com.jallelor.bluegogo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.DebugLocationAdapter;
import com.jallelor.bluegogo.adapter.DebugNetworkAdapter;
import com.jallelor.bluegogo.libcommon.bean.BGDebugLocationConfigBean;
import com.jallelor.bluegogo.libcommon.bean.BGDebugNetworkConfigBean;
import com.jallelor.bluegogo.libcommon.config.NetConfig;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 调试配置信息页面
 */

public class BGDebugConfigActivity extends LoadingActivity {

    /**
     * Each preset is one comma-separated string passed whole to BGDebugNetworkConfigBean.
     * Restoring the selection compares the bean's fields with NetConfig, so a preset edited here
     * stops matching values saved from its earlier form.
     */
    public static final String[] networkPresets = new String[]{
            "正式,https://api.bikeshare.example,/action,tcp://mqtt.bikeshare.example:1883",
            "测试,http://203.0.113.10:8080,/backend_http,tcp://203.0.113.10:1883",
            "测试,http://203.0.113.11:8080,/backend_http,tcp://203.0.113.11:1883",
            "测试,http://203.0.113.12:8080,/backend_http,tcp://203.0.113.12:1883"
    };
    /**
     * Each string goes whole to BGDebugLocationConfigBean and is also the exact value saved under
     * the "LOCATION" preference, so restoring the selection is a plain string comparison. Index 0
     * is special on save: it is stored as an empty string rather than as its text.
     */
    public static final String[] locationPresets = new String[]{
            "真实定位, , , ",
            "模拟深圳,0755,22.547323,114.060381",
            "模拟广州,020,23.131411,113.262173",
            "模拟佛山,0757,23.021258,113.121629",
            "模拟成都,028,30.586811,104.057809",
            "模拟南京,025,32.055494,118.801351",
            "模拟西安,029,34.342085,108.955260",
            "模拟北京,010,39.9967,116.480847"
    };

    private BGTitleBar titleBar;

    private Switch encryptSwitch;

    /**
     * networkConfigs and networkAdapter hold the same beans in the same order, so an adapter
     * selection index is also an index into this list and into networkPresets.
     */
    private List<BGDebugNetworkConfigBean> networkConfigs;
    private DebugNetworkAdapter networkAdapter;
    private ListView networkListView;

    /**
     * Same index alignment as the network list: an index from locationAdapter also indexes
     * locationPresets directly, which the save handler relies on.
     */
    private List<BGDebugLocationConfigBean> locationConfigs;
    private DebugLocationAdapter locationAdapter;
    private ListView locationListView;

    /**
     * 打开此页面公共入口
     *
     * @param context
     */
    public static void start(Context context) {
        // Starts the page with no extras; everything it shows is read from NetConfig and
        // preferences in onCreate.
        Intent i = new Intent(context, BGDebugConfigActivity.class);
        context.startActivity(i);
    }

    /**
     * 初始化标题栏、加密开关和网络、定位列表
     */
    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "调试配置", -1);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "保存", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.mipmap.common_back);

        encryptSwitch = (Switch) findViewById(R.id.s_encrypt);
        encryptSwitch.setChecked(NetConfig.encrypted);

        networkConfigs = new ArrayList<BGDebugNetworkConfigBean>();

        for (String str : networkPresets) {
            networkConfigs.add(new BGDebugNetworkConfigBean(str));
        }

        networkAdapter = new DebugNetworkAdapter(this);
        networkAdapter.addItems(networkConfigs);
        networkListView = (ListView) findViewById(R.id.lv_network);
        networkListView.setAdapter(networkAdapter);
        // A row matches only on all three values NetConfig holds: the HTTP URL in clientSecret,
        // the project path in clientVersion and the MQTT URI in clientId. If several rows matched,
        // the last one would stay selected. If none match, the adapter's selection is not touched
        // here.
        for (int i = 0; i < networkConfigs.size(); i ++) {
            if (networkConfigs.get(i).getHttpUrl().equals(NetConfig.clientSecret) &&
                    networkConfigs.get(i).getHttpProjectName().equals(NetConfig.clientVersion) &&
                    networkConfigs.get(i).getMqttUri().equals(NetConfig.clientId)) {
                networkAdapter.setSelectedIndex(i);
            }
        }

        networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only marks the row; NetConfig is untouched until save, and the back item
                // discards the choice.
                networkAdapter.setSelectedIndex(position);
            }
        });

        locationConfigs = new ArrayList<BGDebugLocationConfigBean>();

        for (String str : locationPresets) {
            locationConfigs.add(new BGDebugLocationConfigBean(str));
        }

        locationAdapter = new DebugLocationAdapter(this);
        locationAdapter.addItems(locationConfigs);
        locationListView = (ListView) findViewById(R.id.lv_location);
        locationListView.setAdapter(locationAdapter);
        // Only a non-empty stored string is looked up. An empty value, as written when the first
        // row is saved, skips the loop and leaves the adapter's own default selection in place.
        if (!TextUtils.isEmpty(PrefsUtil.getString(this, "LOCATION"))) {
            for (int i = 0; i < locationPresets.length; i ++) {
                if (locationPresets[i].equals(PrefsUtil.getString(this, "LOCATION"))) {
                    locationAdapter.setSelectedIndex(i);
                }
            }
        }
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                locationAdapter.setSelectedIndex(position);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_config);

        // initViews must come first, because initListeners attaches to titleBar and its handler
        // reads the adapters and lists that initViews creates.
        initViews();
        initListeners();
    }

    /**
     * 各种监听事件
     */
    private void initListeners() {
        titleBar.setOnTitleItemActionListener(new BGTitleBar.OnTitleItemActionListener() {

            @Override
            public void onTitleItemAction(View itemView, String parent, String id, String action) {
                // The back item closes without saving; the save item applies the selection only
                // when a network row is selected.
                switch (id) {
                    case "ID_LEFT_BTN_1":
                        finish();
                        break;
                    case "ID_RIGHT_TEXT":
                        // A negative index means no network row is selected, so nothing is written
                        // and the page stays open.
                        if (networkAdapter.getSelectedIndex() < 0) {
                            ToastUtils.show("您有尚未选择的项");
                        } else {
                            // NetConfig's static fields are updated first, so the new server
                            // applies in this process at once. The same values are then written to
                            // preferences under keys named after what they hold.
                            NetConfig.encrypted = encryptSwitch.isChecked();
                            NetConfig.clientSecret = networkConfigs.get(networkAdapter.getSelectedIndex()).getHttpUrl();
                            NetConfig.clientVersion = networkConfigs.get(networkAdapter.getSelectedIndex()).getHttpProjectName();
                            NetConfig.clientId = networkConfigs.get(networkAdapter.getSelectedIndex()).getMqttUri();

                            PrefsUtil.putBoolean(BGDebugConfigActivity.this, "IS_ENCRYPT", NetConfig.encrypted);
                            PrefsUtil.putString(BGDebugConfigActivity.this, "HTTP_URL", NetConfig.clientSecret);
                            PrefsUtil.putString(BGDebugConfigActivity.this, "HTTP_PROJECT_NAME", NetConfig.clientVersion);
                            PrefsUtil.putString(BGDebugConfigActivity.this, "MQTT_URI", NetConfig.clientId);
                            // The location is written and the broadcast sent only when a simulated
                            // location is chosen or one was stored before. For example, index 0
                            // with an empty stored value skips both steps. Index 0 with a stored
                            // preset clears it to "" and still broadcasts.
                            if (locationAdapter.getSelectedIndex() != 0 ||
                                    !TextUtils.isEmpty(PrefsUtil.getString(BGDebugConfigActivity.this, "LOCATION"))) {
                                if (locationAdapter.getSelectedIndex() == 0) {
                                    PrefsUtil.putString(BGDebugConfigActivity.this, "LOCATION", "");
                                } else {
                                    PrefsUtil.putString(BGDebugConfigActivity.this, "LOCATION", locationPresets[locationAdapter.getSelectedIndex()]);
                                }
                                // The broadcast goes through LocalBroadcastManager on the
                                // application instance, so it stays within this app. It carries no
                                // extras; the new value exists only in the "LOCATION" preference.
                                Intent intent = new Intent("action_change_location");
                                LocalBroadcastManager.getInstance(ApplicationCn.getInstance()).sendBroadcast(intent);
                            }

                            ToastUtils.show("配置成功");
                            finish();
                        }
                        break;
                }
            }
        });
    }
}
