/*
 * Debug screen for picking the server environment, the encryption flag and a simulated location,
 * and for opening a typed H5 URL. initViews turns the two static string tables into list beans,
 * preselects the entry that matches the current ApiConfig values or else fills the custom fields,
 * and preselects the saved DEBUG_LOCATION. bindListeners wires saving, URL opening and the custom
 * row. Saving writes the choice into the static ApiConfig fields and into PrefsUtil. Position -1
 * in the network adapter stands for the custom environment throughout.
 */
package com.jallelor.bluegogo.module.other.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.e;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.jallelor.bluegogo.ApplicationCn;
import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.base.BaseActivity;
import com.jallelor.bluegogo.businessservice.openurl.UrlOpener;
import com.jallelor.bluegogo.libcommon.bean.BGDebugLocationConfigBean;
import com.jallelor.bluegogo.libcommon.bean.BGDebugNetworkConfigBean;
import com.jallelor.bluegogo.libcommon.config.ApiConfig;
import com.jallelor.bluegogo.libcommon.utils.PrefsUtil;
import com.jallelor.bluegogo.libcommon.utils.ToastUtils;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;
import com.jallelor.bluegogo.module.other.adapter.LocationConfigAdapter;
import com.jallelor.bluegogo.module.other.adapter.NetworkConfigAdapter;

import java.util.ArrayList;
import java.util.List;

public class BGDebugConfigActivity extends BaseActivity {

    private BGTitleBar titleBar;
    private EditText h5UrlEdit;
    private Button goButton;

    /**
     * Starts from ApiConfig.isEncrypt and is written back only when saving.
     */
    private Switch encryptSwitch;

    /**
     * Tapping this row selects the custom environment; selectorImage shows whether it is the
     * active choice.
     */
    private RelativeLayout customLayout;
    private ImageView selectorImage;

    private EditText httpEdit;
    private EditText mqttEdit;

    private List<BGDebugNetworkConfigBean> networkConfigBeans;
    private NetworkConfigAdapter networkAdapter;
    private ListView networkListView;

    private List<BGDebugLocationConfigBean> locationConfigBeans;
    private LocationConfigAdapter locationAdapter;
    private ListView locationListView;

    /**
     * Each entry goes to BGDebugNetworkConfigBean and holds, in order, a label (production, gray
     * or test), HTTP base URL, project path and MQTT URI, the last three matching the getters
     * compared in initViews.
     */
    public static final String[] networkConfigs = new String[] {
            "正式,https://api.bikeshare.example,/action,tcp://mqtt.bikeshare.example:1883",
            "灰度,https://gray-api.bikeshare.example,/action,tcp://mqtt.bikeshare.example:1883",
            "测试,http://203.0.113.10:8080,/bikeshare_backend_http,tcp://203.0.113.10:1883",
            "测试,http://203.0.113.11:8080,/bikeshare_backend_http,tcp://203.0.113.11:1883",
            "测试,http://203.0.113.12:8080,/bikeshare_backend_http,tcp://203.0.113.12:1883",
            "测试,http://203.0.113.13:8080,/bikeshare_backend_http,tcp://203.0.113.13:1883"
    };

    /**
     * Entry 0 is the real-location choice with blank fields and the rest are labelled simulated
     * cities. The whole string, not just its label, is saved under DEBUG_LOCATION and compared on
     * reload, so editing an entry stops an earlier saved choice from matching.
     */
    public static final String[] locationConfigs = new String[] {
            "真实定位, , , ",
            "模拟深圳,440304,22.547323,114.060381",
            "模拟广州,440112,23.131411,113.262173",
            "模拟佛山,440604,23.021258,113.121629",
            "模拟成都,510104,30.586811,104.057809",
            "模拟南京,320102,32.055494,118.801351",
            "模拟西安,610116,34.342085,108.955260",
            "模拟北京,110105,39.9967,116.480847"
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, BGDebugConfigActivity.class));
    }

    private void initViews() {
        titleBar = (BGTitleBar) findViewById(R.id.title_bar);
        titleBar.setItem("ID_TITLE", View.VISIBLE, "调试配置", -1);
        titleBar.setItem("ID_RIGHT_TEXT", View.VISIBLE, "保存", -1);
        titleBar.setItem("ID_LEFT_BTN_1", View.VISIBLE, null, R.drawable.common_titlebar_back);

        h5UrlEdit = (EditText) findViewById(R.id.et_h5);
        goButton = (Button) findViewById(R.id.btn_go);

        encryptSwitch = (Switch) findViewById(R.id.s_encrypt);
        encryptSwitch.setChecked(ApiConfig.isEncrypt);

        customLayout = (RelativeLayout) findViewById(R.id.rl_custom);
        selectorImage = (ImageView) findViewById(R.id.iv_selector);

        httpEdit = (EditText) findViewById(R.id.et_http);
        mqttEdit = (EditText) findViewById(R.id.et_mqtt);

        networkConfigBeans = new ArrayList<>();
        for (int i = 0; i < networkConfigs.length; i++) {
            networkConfigBeans.add(new BGDebugNetworkConfigBean(networkConfigs[i]));
        }
        networkAdapter = new NetworkConfigAdapter(this);
        networkAdapter.setData(networkConfigBeans);
        networkListView = (ListView) findViewById(R.id.lv_network);
        networkListView.setAdapter(networkAdapter);

        // 如果当前的环境是设置的列表中的一个，则选择该项，否则选择自定义环境
        for (int i = 0; i < networkConfigBeans.size(); i++) {
            // There is no break, so if several entries matched, the last one would stay selected.
            if (networkConfigBeans.get(i).getHttpUrl().equals(ApiConfig.httpUrl)
                    && networkConfigBeans.get(i).getHttpProjectName().equals(ApiConfig.httpProjectName)
                    && networkConfigBeans.get(i).getMqttUri().equals(ApiConfig.mqttUri)) {
                networkAdapter.setSelectedPosition(i);
            }
        }
        // When no table entry matched, the current values go into the custom fields, with base URL
        // and project name joined into one string, and the custom selector is lit.
        if (-1 == networkAdapter.getSelectedPosition()) {
            httpEdit.setText(ApiConfig.httpUrl + ApiConfig.httpProjectName);
            mqttEdit.setText(ApiConfig.mqttUri);
            selectorImage.setImageResource(R.drawable.common_selector_enabled);
        }

        networkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a list entry dims the custom selector; the custom row's handler does the
                // reverse by setting -1.
                networkAdapter.setSelectedPosition(i);
                selectorImage.setImageResource(R.drawable.common_selector_disabled);
            }
        });

        locationConfigBeans = new ArrayList<>();
        for (int i = 0; i < locationConfigs.length; i++) {
            locationConfigBeans.add(new BGDebugLocationConfigBean(locationConfigs[i]));
        }
        locationAdapter = new LocationConfigAdapter(this);
        locationAdapter.setData(locationConfigBeans);
        locationListView = (ListView) findViewById(R.id.lv_location);
        locationListView.setAdapter(locationAdapter);

        // TextUtils.isEmpty also covers null, so with no saved value the loop is skipped and the
        // adapter keeps its own starting selection.
        if (!TextUtils.isEmpty(PrefsUtil.getString(BGDebugConfigActivity.this, "DEBUG_LOCATION"))) {
            for (int i = 0; i < locationConfigs.length; i++) {
                if (locationConfigs[i].equals(PrefsUtil.getString(BGDebugConfigActivity.this, "DEBUG_LOCATION"))) {
                    locationAdapter.setSelectedPosition(i);
                }
            }
        }

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                locationAdapter.setSelectedPosition(position);
            }
        });
    }

    private void bindListeners() {
        titleBar.setOnTitleItemActionListener(new BGTitleBar.OnTitleItemActionListener() {
            @Override
            public void onTitleItemAction(View view, String text, String tag, String param) {
                // Only these two tags are handled; any other tag does nothing.
                switch (tag) {
                    case "ID_LEFT_BTN_1":
                        finish();
                        break;
                    case "ID_RIGHT_TEXT":
                        // The static ApiConfig fields change at once, and the same values are also
                        // stored in prefs below.
                        ApiConfig.isEncrypt = encryptSwitch.isChecked();
                        if (-1 == networkAdapter.getSelectedPosition()) { // 自定义环境
                            ApiConfig.httpUrl = httpEdit.getText().toString();
                            // The project name is cleared because the custom field already holds
                            // base URL and project path joined, as filled in initViews, so the
                            // whole text becomes httpUrl.
                            ApiConfig.httpProjectName = "";
                            ApiConfig.mqttUri = mqttEdit.getText().toString();
                        } else { // 选择环境列表中的某项
                            // The selected position is looked up again for each of the three
                            // fields; all three come from the same bean.
                            ApiConfig.httpUrl = networkConfigBeans.get(networkAdapter.getSelectedPosition()).getHttpUrl();
                            ApiConfig.httpProjectName = networkConfigBeans.get(networkAdapter.getSelectedPosition()).getHttpProjectName();
                            ApiConfig.mqttUri = networkConfigBeans.get(networkAdapter.getSelectedPosition()).getMqttUri();
                        }

                        PrefsUtil.putBoolean(BGDebugConfigActivity.this, "IS_ENCRYPT", ApiConfig.isEncrypt);

                        PrefsUtil.putString(BGDebugConfigActivity.this, "HTTP_URL", ApiConfig.httpUrl);
                        PrefsUtil.putString(BGDebugConfigActivity.this, "HTTP_PROJECT_NAME", ApiConfig.httpProjectName);
                        PrefsUtil.putString(BGDebugConfigActivity.this, "MQTT_URI", ApiConfig.mqttUri);

                        // Skips the write and the notice only when real location is selected and
                        // the saved value is already empty. For example, switching from a
                        // simulated city back to entry 0 stores "" and still sends
                        // ACTION_DEBUG_LOCATION.
                        if (!(0 == locationAdapter.getSelectedPosition()
                                && TextUtils.isEmpty(PrefsUtil.getString(BGDebugConfigActivity.this, "DEBUG_LOCATION")))) {
                            if (0 == locationAdapter.getSelectedPosition()) {
                                PrefsUtil.putString(BGDebugConfigActivity.this, "DEBUG_LOCATION", "");
                            } else {
                                // Stores the whole table string for the chosen position, which
                                // initViews later matches exactly.
                                PrefsUtil.putString(BGDebugConfigActivity.this, "DEBUG_LOCATION", locationConfigs[locationAdapter.getSelectedPosition()]);
                            }
                            Intent intent = new Intent("ACTION_DEBUG_LOCATION");
                            // The application instance, not this activity, is passed to e.a for
                            // sending the intent.
                            e.a(ApplicationCn.getInstance())
                                    .a(intent);
                        }

                        ToastUtils.show("配置成功");
                        BGDebugConfigActivity.this.finish();
                        break;
                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is ignored; anything else is handed to UrlOpener exactly as typed.
                if (!TextUtils.isEmpty(h5UrlEdit.getText().toString())) {
                    UrlOpener.open(h5UrlEdit.getText().toString(), BGDebugConfigActivity.this);
                }
            }
        });

        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is the custom-environment marker that the save handler checks.
                networkAdapter.setSelectedPosition(-1);
                selectorImage.setImageResource(R.drawable.common_selector_enabled);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_config);

        // initViews must run first because bindListeners uses the views and adapters it creates.
        initViews();
        bindListeners();
    }
}
