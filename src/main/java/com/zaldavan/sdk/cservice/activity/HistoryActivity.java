/*
 * Lists the user's tickets and lets one be opened in a detail view that replaces the list.
 * initData loads the list, both at start and on each pull to refresh. Tapping a row fetches that
 * ticket's detail, and openId then names the ticket that the solved, rating and delete buttons act
 * on. After a successful action the list reloads, and the detail either reloads or, after a
 * delete, closes.
 */
package com.zaldavan.sdk.cservice.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.HistoryItem;
import com.zaldavan.sdk.cservice.data.OrderDetail;
import com.zaldavan.sdk.cservice.data.Picture;
import com.zaldavan.sdk.cservice.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tickets (pull to refresh); a tapped ticket shows its text, pictures and replies and
 * can be marked solved, rated or deleted.
 */
public class HistoryActivity extends AbstractBaseActivity {
    /**
     * Same order as the adapter's rows, so a tapped position picks its ticket here.
     */
    private final List<HistoryItem> tickets = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private RefreshLayout refreshLayout;
    private View detailView;
    /**
     * Set only when a detail is shown, so the action buttons act on the last shown ticket; it is 0
     * before any.
     */
    private long openId;

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_history;
    }

    @Override
    protected void initExtraData() {
    }

    @Override
    public void initView() {
        super.initView();
        showTitleBack(true);
        showTitleName(true, getString(R.string.css_string_my_tickets));
        refreshLayout = findViewById(R.id.css_history_refresh);
        // Each refresh reruns initData, which stops the refresh indicator whether the load
        // succeeds or fails.
        refreshLayout.setOnRefreshListener(this::initData);
        detailView = findViewById(R.id.css_history_detail);
        ListView list = findViewById(R.id.css_history_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> openDetail(tickets.get(position).id));
        findViewById(R.id.css_history_finish).setOnClickListener(
                v -> BusinessRequest.fqaFinish(String.valueOf(openId), afterAction(false)));
        findViewById(R.id.css_history_good).setOnClickListener(
                v -> BusinessRequest.evaluateWorkOrder(String.valueOf(openId), true, afterAction(false)));
        findViewById(R.id.css_history_bad).setOnClickListener(
                v -> BusinessRequest.evaluateWorkOrder(String.valueOf(openId), false, afterAction(false)));
        findViewById(R.id.css_history_delete).setOnClickListener(
                v -> BusinessRequest.delete(String.valueOf(openId), afterAction(true)));
    }

    @Override
    public void initData() {
        BusinessRequest.getHistoryList(0, new RequestCallback<ArrayList<HistoryItem>>() {
            @Override
            public void onSuccess(ArrayList<HistoryItem> response) {
                runOnUiThread(() -> {
                    // The list and the rows are rebuilt from scratch, keeping their positions
                    // aligned.
                    tickets.clear();
                    tickets.addAll(response);
                    adapter.clear();
                    for (HistoryItem ticket : response) {
                        // For type Bug, content Crash and status open, the row reads Bug: Crash
                        // (open).
                        adapter.add(ticket.type + ": " + ticket.content + " (" + ticket.status + ")");
                    }
                    refreshLayout.finishRefresh();
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
                runOnUiThread(() -> refreshLayout.finishRefresh());
            }
        });
    }

    private void openDetail(long questionId) {
        BusinessRequest.getDetail(questionId, new RequestCallback<OrderDetail>() {
            @Override
            public void onSuccess(OrderDetail detail) {
                runOnUiThread(() -> showDetail(detail));
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }

    private void showDetail(OrderDetail detail) {
        // Recorded before rendering so that actions and reloads target this ticket.
        openId = detail.id;
        StringBuilder text = new StringBuilder(detail.type + " (" + detail.status + ")\n" + detail.content);
        for (String reply : detail.replies) {
            // Each reply follows a blank line and a > marker.
            text.append("\n\n> ").append(reply);
        }
        ((TextView) findViewById(R.id.css_history_detail_text)).setText(text);
        LinearLayout pics = findViewById(R.id.css_history_detail_pics);
        // Pictures of a previously opened ticket are removed first so they do not pile up.
        pics.removeAllViews();
        for (Picture picture : detail.pics) {
            ImageView image = new ImageView(this);
            image.setContentDescription(picture.getPicName());
            // Each picture gets a 96 dp wide slot at the row's full height, which Glide then
            // fills.
            pics.addView(image, new LinearLayout.LayoutParams(dp2px(this, 96), LinearLayout.LayoutParams.MATCH_PARENT));
            Glide.with(this).load(picture.getUrl()).into(image);
        }
        showDetail(true);
    }

    /**
     * Shows one of the detail and the list and hides the other.
     */
    private void showDetail(boolean show) {
        detailView.setVisibility(show ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /** After an action the list reloads; the detail reloads too, or closes when the ticket is gone. */
    private RequestCallback<String> afterAction(final boolean closeDetail) {
        return new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(() -> {
                    // A deleted ticket has nothing to reload, so its detail closes; otherwise the
                    // detail is fetched again to show the new state.
                    if (closeDetail) {
                        showDetail(false);
                    } else {
                        openDetail(openId);
                    }
                    initData();
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                // On failure the detail and the list stay as they are.
                showError(errCode);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open detail and only leaves the screen from the list.
        if (detailView.getVisibility() == View.VISIBLE) {
            showDetail(false);
        } else {
            super.onBackPressed();
        }
    }
}
