/*
 * Lets the user pick a renewal option from a list loaded from the server and send a renew request
 * for it. The list request runs on creation, and its callback fills the adapter. The adapter is
 * attached at once and stays empty until the answer arrives; tapping a row marks it selected.
 * Confirm sends the request for the selected row's rid, returns the selected index as result code
 * and finishes without waiting for the reply. Cancel finishes with no result set.
 */
package com.jallelor.bluegogo.activity.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.account.request.RenewRequest;
import com.jallelor.bluegogo.account.request.RenewalListRequest;
import com.jallelor.bluegogo.adapter.RenewalAdapter;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.bean.BGRenewalBean;
import com.jallelor.bluegogo.libcommon.bean.BGBaseBean;
import com.jallelor.bluegogo.libcommon.network.request.ApiCallback;
import com.jallelor.bluegogo.libcommon.network.request.ApiRequest;

import java.util.List;
import java.util.Map;

public class BGMapRenewalDialogActivity extends LoadingActivity {
    private ListView listView;
    private TextView cancelButton;
    private TextView confirmButton;
    private List<BGRenewalBean> renewals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity_renewal);
        listView = (ListView) findViewById(R.id.lv_renewal);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);

        final RenewalAdapter adapter = new RenewalAdapter(this);

        RenewalListRequest renewalListRequest = new RenewalListRequest();
        renewalListRequest.setCallback(new ApiCallback() {
            @Override
            public void onMapResult(Map<String, ?> map) {
                // The "rlist" entry is cast unchecked to a list of renewal beans; renewals stays
                // null until this runs, which the confirm handler checks.
                renewals = (List<BGRenewalBean>) map.get("rlist");
                adapter.clear();
                adapter.addItems(renewals);
            }
        });
        ApiRequest.request(renewalListRequest);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing before the list arrives, or when the selected index is not
                // below the list size, for example index 3 in a list of three.
                if (renewals == null || adapter.getSelectedIndex() >= renewals.size()) {
                    return;
                }
                RenewRequest renewRequest = new RenewRequest("34", renewals.get(adapter.getSelectedIndex()).getRid());
                renewRequest.setCallback(new ApiCallback() {
                    @Override
                    public void onBeanResult(BGBaseBean bean) {
                        super.onBeanResult(bean);
                    }
                });
                ApiRequest.request(renewRequest);
                // The caller reads the chosen row's position from the result code.
                setResult(adapter.getSelectedIndex());
                finish();
            }
        });
    }
}
