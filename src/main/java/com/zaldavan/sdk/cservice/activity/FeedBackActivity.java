/*
 * Fills a spinner with ticket types from the server, lets the user pick pictures that are copied
 * into the cache, and on submit sends the typed text with the chosen type. With pictures, the
 * cached files are uploaded first and the returned picture list goes into the ticket; without
 * them, an empty list goes. The submit button stays disabled from the click until a failure
 * re-enables it or success finishes the screen, so a double tap cannot send twice.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Submits a ticket: its type, the text and optional pictures (uploaded first).
 */
public class FeedBackActivity extends AbstractBaseActivity {
    static final int REQUEST_PICTURE = 1;
    /**
     * Kept in the same order as typeAdapter's labels, so a spinner position picks its item here.
     */
    private final List<FaqTypeItem> types = new ArrayList<>();
    /**
     * Paths of the copied pictures; its size also numbers the next cache file.
     */
    private final List<String> picPaths = new ArrayList<>();
    private ArrayAdapter<String> typeAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.css_activity_feedback;
    }

    @Override
    protected void initExtraData() {
    }

    @Override
    public void initView() {
        super.initView();
        showTitleBack(true);
        showTitleName(true, getString(R.string.css_string_feedback_title));
        typeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        ((Spinner) findViewById(R.id.css_feedback_type)).setAdapter(typeAdapter);
        findViewById(R.id.css_feedback_add_pic).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE));
        findViewById(R.id.css_feedback_submit).setOnClickListener(v -> submit());
    }

    @Override
    public void initData() {
        BusinessRequest.getSubmitFaqTypeList(new RequestCallback<List<FaqTypeItem>>() {
            @Override
            public void onSuccess(List<FaqTypeItem> response) {
                runOnUiThread(() -> {
                    // Types and labels are appended together so their positions stay aligned.
                    types.addAll(response);
                    for (FaqTypeItem type : response) {
                        typeAdapter.add(type.type);
                    }
                });
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                showError(errCode);
            }
        });
    }

    /** A picked picture is copied into the cache, from where it is uploaded. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled pick, another request code or a result without a content URI is ignored.
        if (requestCode != REQUEST_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The index comes from the count, so the third picture becomes css_pic_2.jpg; an existing
        // file of that name is overwritten.
        File file = new File(getCacheDir(), "css_pic_" + picPaths.size() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The path is recorded only after the whole copy succeeded; any exception, including a
            // failed open, shows its message and adds nothing.
            picPaths.add(file.getPath());
            ((TextView) findViewById(R.id.css_feedback_pics)).setText(getString(R.string.css_string_pictures, picPaths.size()));
        } catch (Exception e) {
            showError(e.getMessage());
        }
    }

    private void submit() {
        final String content = ((EditText) findViewById(R.id.css_feedback_content)).getText().toString().trim();
        if (content.isEmpty()) {
            showError(getString(R.string.css_string_content_empty));
            return;
        }
        findViewById(R.id.css_feedback_submit).setEnabled(false);
        if (picPaths.isEmpty()) {
            // No pictures means no upload; the ticket goes out with an empty list.
            send(content, new ArrayList<Picture>());
            return;
        }
        BusinessRequest.uploadPics(picPaths, new RequestCallback<Map<String, List<Picture>>>() {
            @Override
            public void onSuccess(Map<String, List<Picture>> response) {
                List<Picture> pics = response.get(Constants.JSON_PICNAME);
                // A response without the JSON_PICNAME entry is sent as no pictures.
                send(content, pics == null ? new ArrayList<Picture>() : pics);
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                failed(errCode);
            }
        });
    }

    private void send(String content, List<Picture> pics) {
        int position = ((Spinner) findViewById(R.id.css_feedback_type)).getSelectedItemPosition();
        // Position -1 (nothing selected, as before the types arrive) or one beyond the types list
        // sends type id -1 and an empty type name.
        FaqTypeItem type = position >= 0 && position < types.size() ? types.get(position) : null;
        // Only the first picture list carries the uploads; type.id must be a decimal integer
        // string for parseInt.
        BusinessRequest.feedBackN(this, "", pics, new ArrayList<Picture>(), new ArrayList<Picture>(),
                type == null ? -1 : Integer.parseInt(type.id), type == null ? "" : type.type, content,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // showError is used here to show the success message before the screen
                        // closes.
                        showError(getString(R.string.css_string_submitted));
                        finish();
                    }

                    @Override
                    public void onFail(String errMsg, int errCode) {
                        failed(errCode);
                    }
                });
    }

    private void failed(int errCode) {
        showError(errCode);
        // Re-enabling runs on the UI thread since it comes from a request callback, and it lets
        // the user try again.
        runOnUiThread(() -> findViewById(R.id.css_feedback_submit).setEnabled(true));
    }
}
