/*
 * Takes a query from the title bar's search box, on the keyboard action or the go button, and asks
 * the server for matching FAQs. The answer replaces the shown results and shows a no-data view
 * when it is empty. Tapping a result opens FaqDetailActvity with that FAQ's id and title.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.SimpleTextGridViewAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the FAQs (the title bar's search box) and opens a result.
 */
public class FaqListActivity extends AbstractBaseActivity {
    /**
     * The adapter is built over this list, so the list is changed in place with clear and addAll,
     * never replaced.
     */
    private final List<FaqItem> results = new ArrayList<>();
    private SimpleTextGridViewAdapter adapter;
    private EditText input;

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_faq_list;
    }

    @Override
    protected void initExtraData() {
    }

    @Override
    public void initView() {
        super.initView();
        showTitleBack(true);
        showTitleLargeSearch(true);
        input = findViewById(R.id.css_title_search_input);
        // Any editor action, not just search, starts a search, and returning true consumes it.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        findViewById(R.id.css_title_search_go).setOnClickListener(v -> search());
        ListView list = findViewById(R.id.css_faq_search_list);
        adapter = new SimpleTextGridViewAdapter(this, results);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, FaqDetailActvity.class);
            // The position indexes results directly, which holds because the adapter shows that
            // same list.
            intent.putExtra(Constants.KEY_RECOMMEND_ID, results.get(position).id);
            intent.putExtra(Constants.KEY_RECOMMEND_NAME, results.get(position).title);
            startActivity(intent);
        });
    }

    @Override
    public void initData() {
    }

    private void search() {
        String text = input.getText().toString().trim();
        // Blank text sends nothing and leaves the previous results shown.
        if (text.isEmpty()) {
            return;
        }
        hideSoftKeyboard();
        BusinessRequest.getFaqMatchList(text, new RequestCallback<List<FaqItem>>() {
            @Override
            public void onSuccess(List<FaqItem> faqs) {
                runOnUiThread(() -> {
                    results.clear();
                    results.addAll(faqs);
                    adapter.notifyDataSetChanged();
                    // An empty answer clears the list and shows the no-data view; a failed request
                    // leaves the old results in place.
                    findViewById(R.id.css_list_nodata).setVisibility(faqs.isEmpty() ? View.VISIBLE : View.GONE);
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }
}
