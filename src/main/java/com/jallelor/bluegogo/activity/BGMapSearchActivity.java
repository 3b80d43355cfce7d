/*
 * Shows search suggestions while the user types. Each edit clears the list and, when the text is
 * not empty, asks MapManager for tips. Results arrive later through SearchTipsCallback, which
 * replaces the adapter's contents.
 */
package com.jallelor.bluegogo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import com.jallelor.bluegogo.R;
import com.jallelor.bluegogo.activity.base.LoadingActivity;
import com.jallelor.bluegogo.adapter.InputTipAdapter;
import com.jallelor.bluegogo.businessservice.map.MapManager;
import com.jallelor.bluegogo.libcommon.widget.BGTitleBar;

import java.util.List;

public class BGMapSearchActivity extends LoadingActivity implements TextWatcher{

    private BGTitleBar titleBar = null;
    
    private EditText keywordInput = null;

    private ListView tipsList = null;

    private InputTipAdapter tipsAdapter = null;

    private SearchTipsCallback searchCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);
        
        keywordInput = (EditText)findViewById(R.id.et_key);
        keywordInput.addTextChangedListener(this);

        tipsAdapter = new InputTipAdapter(BGMapSearchActivity.this);
        tipsList = (ListView) findViewById(R.id.lv_tips);
        tipsList.setAdapter(tipsAdapter);
        
		// One callback instance is created here and reused for every search request.
		searchCallback = new SearchTipsCallback();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	
    }

    @Override
    public void afterTextChanged(Editable s) {
    	
      // Cleared on every edit, so deleting all the text empties the list without starting a
      // search.
      tipsAdapter.clear();

      if(!TextUtils.isEmpty(s.toString())) {

          // The current text is passed as both of searchTips' string arguments.
          MapManager.getInstance().searchTips(s.toString(), s.toString(), searchCallback);
      }
    }
    
    /**
     * Only onTipsFound is overridden. It clears the adapter before adding, so each reply replaces
     * the list rather than extending it.
     */
    public class SearchTipsCallback extends MapManager.MapListener {
    	
    	@Override
        public void onTipsFound(String query, List<MapManager.SearchTip> poiItems) {
            tipsAdapter.clear();
            tipsAdapter.addItems(poiItems);
        }
    }
}
