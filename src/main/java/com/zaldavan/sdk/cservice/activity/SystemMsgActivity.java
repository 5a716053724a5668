package com.zaldavan.sdk.cservice.activity;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.SystemMsgDetailEntity;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The system messages, unread ones marked; a tapped message opens in a dialog (and is read).
 */
public class SystemMsgActivity extends AbstractBaseActivity {
    private final List<SystemMsgEntity> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_system_msg;
    }

    @Override
    protected void initExtraData() {
    }

    @Override
    public void initView() {
        super.initView();
        showTitleBack(true);
        showTitleName(true, getString(R.string.css_string_messages));
        ListView list = findViewById(R.id.css_system_msg_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> open(messages.get(position).id));
    }

    @Override
    public void initData() {
        BusinessRequest.getSystemMsgList(new RequestCallback<ArrayList<SystemMsgEntity>>() {
            @Override
            public void onSuccess(ArrayList<SystemMsgEntity> response) {
                runOnUiThread(() -> {
                    messages.clear();
                    messages.addAll(response);
                    adapter.clear();
                    for (SystemMsgEntity message : response) {
                        boolean unread = Constants.SYSTEM_MSG_UNREAD.equals(message.status);
                        adapter.add((unread ? getString(R.string.css_string_unread) : "") + message.title);
                    }
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }

    private void open(String messageId) {
        BusinessRequest.getSystemMsgDetail(messageId, new RequestCallback<SystemMsgDetailEntity>() {
            @Override
            public void onSuccess(SystemMsgDetailEntity detail) {
                runOnUiThread(() -> {
                    new CommonDialog(SystemMsgActivity.this).setTitle(detail.title).setMessage(detail.content)
                            .setSingle(true).setPositive(getString(R.string.css_string_got_it))
                            .setPositiveColor(GlobalData.getUiColor()).show(SystemMsgActivity.this);
                    initData();
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }
}
