/*
 * Reads the FAQ's id and name from the launching intent, titles the screen with the name, then
 * fetches the detail by id and renders its content as HTML. Either vote button sends the helpful
 * flag for the same id, and a successful vote swaps the vote row for a thanks view. Network
 * callbacks change views only through runOnUiThread, and failures go to showError with the error
 * code.
 */
package com.zaldavan.sdk.cservice.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqDetail;

/**
 * Shows the FAQ named by the KEY_RECOMMEND_ID / KEY_RECOMMEND_NAME extras and takes a helpful or
 * not helpful vote.
 */
public class FaqDetailActvity extends AbstractBaseActivity {
    private String faqId;
    private String faqName;

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_faq_detail;
    }

    @Override
    protected void initExtraData() {
        // A missing extra leaves faqId null, and it is passed on as it is to both the detail fetch
        // and the vote.
        faqId = getIntent().getStringExtra(Constants.KEY_RECOMMEND_ID);
        faqName = getIntent().getStringExtra(Constants.KEY_RECOMMEND_NAME);
    }

    @Override
    public void initView() {
        super.initView();
        showTitleBack(true);
        // Needs faqName already read, so initExtraData must have run before initView.
        showTitleName(true, faqName);
        findViewById(R.id.css_faq_helpful).setOnClickListener(v -> vote(true));
        findViewById(R.id.css_faq_unhelpful).setOnClickListener(v -> vote(false));
    }

    @Override
    public void initData() {
        BusinessRequest.getFaqDetail(this, faqId, new RequestCallback<FaqDetail>() {
            @Override
            public void onSuccess(FaqDetail detail) {
                runOnUiThread(() -> ((TextView) findViewById(R.id.css_faq_detail_content)).setText(Html.fromHtml(detail.content)));
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }

    private void vote(boolean helpful) {
        BusinessRequest.evaluateFqa(faqId, helpful, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    // Hiding the vote row keeps the user from voting twice on this screen.
                    findViewById(R.id.css_faq_vote).setVisibility(View.GONE);
                    findViewById(R.id.css_faq_thanks).setVisibility(View.VISIBLE);
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }
}
