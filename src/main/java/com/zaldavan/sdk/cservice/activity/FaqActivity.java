/*
 * Shows the help screen's FAQ categories and, for the chosen category, its FAQ list, plus entry
 * buttons, badges and system-notice dialogs. initView finds the views, using a vertical ListView
 * of categories when isLand is set and a TabLayout otherwise; initData then needs those views to
 * build the category tabs and starts the first FAQ request and the notice request. The three
 * first-load requests each OR one bit into netReqStatus when they answer, and the loading view is
 * hidden once all three bits are set. Notices become dialogs held in noticeDialogs and are shown
 * one at a time, each confirmed one being removed before the next appears.
 */
package com.zaldavan.sdk.cservice.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldavan.sdk.R;
import com.zaldavan.sdk.cservice.adapter.HorizonTabAdapter;
import com.zaldavan.sdk.cservice.adapter.SimpleTextGridViewAdapter;
import com.zaldavan.sdk.cservice.base.Constants;
import com.zaldavan.sdk.cservice.base.utils.LogUtils;
import com.zaldavan.sdk.cservice.business.BusinessRequest;
import com.zaldavan.sdk.cservice.business.RequestCallback;
import com.zaldavan.sdk.cservice.constant.SubmitEntryModelEnum;
import com.zaldavan.sdk.cservice.data.FaqItem;
import com.zaldavan.sdk.cservice.data.FaqTypeItem;
import com.zaldavan.sdk.cservice.data.SystemMsgEntity;
import com.zaldavan.sdk.cservice.data.SystemNoticeItem;
import com.zaldavan.sdk.cservice.listener.CSSExistNewReplyCallback;
import com.zaldavan.sdk.cservice.userdata.GlobalData;
import com.zaldavan.sdk.cservice.view.CommonDialog;
import com.zaldavan.sdk.cservice.view.CssRoundBtn;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaqActivity extends AbstractBaseActivity {
	// Bit flags collected in netReqStatus as the requests finish
	private static final int TAG_REQ_FAQLIST = 0x01;
	private static final int TAG_REQ_SYSTEM_NOTICE = 0x02;
	private static final int TAG_REQ_SERVICE_HISTORY = 0x04;

	/**
	 * Equals TAG_REQ_FAQLIST | TAG_REQ_SYSTEM_NOTICE | TAG_REQ_SERVICE_HISTORY, that is 0x01 |
	 * 0x02 | 0x04 = 0x07.
	 */
	private static final int TAG_ALL_REQ_DONE = 0x07;

	// 手机竖屏
	private TabLayout mTab;

	// 平板横屏
	private ListView verticalTabs;

	private HorizonTabAdapter horizonTabAdapter;

	/**
	 * A ListView in the shown code's casts and listeners is not required; any AbsListView works,
	 * because only setAdapter, setVisibility and the item click listener are used.
	 */
	private AbsListView tabsContentView;

	List<FaqTypeItem> faqTypeItems;

	private SimpleTextGridViewAdapter contentViewAdapter;

	/**
	 * Replaced by each accepted FAQ answer; positions in this list match the adapter rows, so
	 * click handlers index it directly.
	 */
	private List<FaqItem> faqs = new ArrayList<FaqItem>();

	private LinearLayout loadingView;

	private TextView nodataView;
	private CssRoundBtn qaSubmitBtn;
	private CssRoundBtn qaHistoryBtn;

	/**
	 * Keyed by notice id and kept in insertion order, so showNoticeDialog can pick the last entry;
	 * a repeated id replaces the earlier dialog.
	 */
	private Map<String, CommonDialog> noticeDialogs = new LinkedHashMap<>();

	/**
	 * Bits are only ever set, never cleared, so after the first full load it stays 0x07 and any
	 * later callback that calls checkReqStatus hides the loading view.
	 */
	private int netReqStatus;

	@Override
	public int getLayoutId() {
		return R.layout.css_activity_faq;
	}


	@Override
	public void initView() {
		super.initView();
		if (isLand) {
			verticalTabs = findViewById(R.id.css_horizontab);
		} else {
			mTab = findViewById(R.id.css_tabs);
			mTab.setSelectedTabIndicatorColor(GlobalData.getUiColor());
			mTab.setTabTextColors(getResources().getColor(R.color.css_color_text_gray), GlobalData.getUiColor());
		}

		initCommonView();

	}

	/**
	 * The submit-entry model picks the button style; for a model that is neither NORMAL nor WEAK
	 * neither method runs and the buttons keep their layout defaults with no click handlers.
	 */
	private void initCommonView() {
		qaSubmitBtn = findViewById(R.id.css_btn_submit_qa);
		qaHistoryBtn = findViewById(R.id.css_faq_rightbtn);
		if (GlobalData.getSubmitModel() == SubmitEntryModelEnum.NORMAL) {
			showNormalStyle();
		} else if (GlobalData.getSubmitModel() == SubmitEntryModelEnum.WEAK) {
			showWeakStyle();
		}

		LinearLayout recomm_search = (LinearLayout) showTitleShortSearch(true);
		showTitleBack(true);


		tabsContentView = findViewById(R.id.css_faqs_list);
		loadingView = findViewById(R.id.css_loading_layout);
		nodataView = findViewById(R.id.css_recommedfaq_nodata);
		recomm_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				startActivity(new Intent(FaqActivity.this, FaqListActivity.class));
			}
		});

		tabsContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose FAQ has an empty id, such as the padding items appended in
				// requestFaq, do nothing when tapped.
				if(TextUtils.isEmpty(faqs.get(position).id)){
					return;
				}
				goToFaqDetail(position);
			}
		});
	}

	/**
	 * Submit button visible at once and history button hidden; both still get listeners.
	 */
	private void showNormalStyle() {
		qaSubmitBtn.setVisibility(View.VISIBLE);
		qaSubmitBtn.setAlertIconVisible(View.GONE);
		qaHistoryBtn.setVisibility(View.GONE);

		showTitleSystemMsg(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaqActivity.this, SystemMsgActivity.class));
			}
		});

		qaSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaqActivity.this, FeedBackActivity.class));
			}
		});
		qaHistoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaqActivity.this, HistoryActivity.class));
			}
		});
	}

	private Handler delayShowQaBtnHandler = new Handler();
	private Runnable delayShowQaBtnRunnable = null;
	/**
	 * The submit button starts hidden and is slid in later; with a delay setting of 3 the runnable
	 * is posted for 3 * 1000 = 3000 ms.
	 */
	private void showWeakStyle() {
		qaSubmitBtn.setVisibility(View.GONE);
		qaSubmitBtn.setAlertIconVisible(View.GONE);

		delayShowQaBtnRunnable = new Runnable() {
			@Override
			public void run() {
				// Marshals the animation and visibility change onto the UI thread before touching
				// the button.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						qaSubmitBtn.startAnimation(
								AnimationUtils.loadAnimation(FaqActivity.this, R.anim.css_enter_bottom_to_up));
						qaSubmitBtn.setVisibility(View.VISIBLE);
					}
				});
			}
		};
		// 延迟一段时间后执行任务
		delayShowQaBtnHandler.postDelayed(delayShowQaBtnRunnable, GlobalData.getShowDelayTime() * 1000);
		qaHistoryBtn.setVisibility(View.GONE);

		showTitleSystemMsg(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaqActivity.this, SystemMsgActivity.class));
			}
		});

		qaSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FaqActivity.this, FeedBackActivity.class));
			}
		});
	}

	/**
	 * Runs on every return to the screen, so the history entry, new-reply flag and unread badge
	 * are refreshed each time, not only on first load.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		requestRecord();
		getNewReply();
		getSystemMsg();
	}


	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Removing the pending runnable keeps it from animating the button after the activity is
		// gone.
		if(delayShowQaBtnRunnable!=null){
			delayShowQaBtnHandler.removeCallbacks(delayShowQaBtnRunnable);
			delayShowQaBtnHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void initExtraData() {

	}


	private void getSystemMsg() {
		BusinessRequest.getSystemMsgList(new RequestCallback<ArrayList<SystemMsgEntity>>() {
			@Override
			public void onSuccess(ArrayList<SystemMsgEntity> systemMsgEntities) {
				// A null or empty list leaves the badge as it was; otherwise one unread message is
				// enough to show it, and none hides it.
				if(systemMsgEntities!=null && systemMsgEntities.size()>0){
					int unReadExist = 0;
					for(SystemMsgEntity item:systemMsgEntities){
						if(item.status.equals(Constants.SYSTEM_MSG_UNREAD)){
							unReadExist = 1;
							break;
						}
					}
					if(unReadExist ==1){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTitleSystemMsgReply(true);
							}
						});
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTitleSystemMsgReply(false);
							}
						});
				}
				}
			}

			@Override
			public void onFail(String msg, int code) {

			}
		});
	}
	/**
	 * Read by requestRecord when it builds the history entry; it is false until the first
	 * new-reply answer arrives, and the two requests are not ordered.
	 */
	private boolean newSevicesReply;
	private void getNewReply() {
		BusinessRequest.getExistNewReplyInner(new CSSExistNewReplyCallback() {
			@Override
			public void hasNewReplySuccess(boolean hasNewReply) {
				newSevicesReply = hasNewReply;
				showTitleServiceReply(hasNewReply);
			}

			@Override
			public void hasNewReplyFail(String msg) {

			}
		});
	}


	@Override
	public void initData() {

		// With no categories the screen shows error -100 and starts no FAQ or notice request, so
		// the loading view is never shown.
		faqTypeItems = GlobalData.getTypeItems();
		if (faqTypeItems != null && faqTypeItems.size() > 0) {
			if (isLand) {

				initDatainLand();

			} else {

				initDatainPort();

			}
			showLoadingView();
			// Tab index 0 is loaded first, matching the first category in both layouts.
			requestFaq(0);
			requestSystemNotice();
		} else {
			showError(-100);
		}
	}

	private void requestSystemNotice() {

		BusinessRequest.getSystemNoticeList(new RequestCallback<ArrayList<SystemNoticeItem>>() {
			@Override
			public void onSuccess(final ArrayList<SystemNoticeItem> systemNoticeItems) {
				// The bit is set before the dialogs are built, so the loading view can close while
				// notices are still pending.
				netReqStatus = netReqStatus | TAG_REQ_SYSTEM_NOTICE;
				checkReqStatus();


				if (systemNoticeItems != null && systemNoticeItems.size() > 0) {


					// Dialogs are created on the UI thread, then the newest one is shown.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							for (SystemNoticeItem item : systemNoticeItems) {
								CommonDialog dialog = new CommonDialog(FaqActivity.this);
								dialog.setMessage(item.content)
										.setTitle(item.title)
										.setSingle(true)
										.setPositive(getResources().getString(R.string.css_string_got_it))
										.setPositiveColor(GlobalData.getUiColor());
								noticeDialogs.put(item.id, dialog);
							}

							if (noticeDialogs.size() > 0) {

								showNoticeDialog();
							}
						}
					});
				}
			}

			@Override
			public void onFail(String msg, int code) {
				netReqStatus = netReqStatus | TAG_REQ_SYSTEM_NOTICE;
				checkReqStatus();
				LogUtils.i("requestSystemNotice onFail is " + msg);
			}
		});

	}

	private void requestRecord() {
		BusinessRequest.getExistRecord(new RequestCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean existRecord) {
				// Both answers set the history bit; a failed answer adds no history entry.
				netReqStatus = netReqStatus | TAG_REQ_SERVICE_HISTORY;
				checkReqStatus();
				if (!existRecord) {
					return;
				}

				// Passes the current new-reply flag so the title entry can mark unseen replies.
				showTitleService(true, newSevicesReply, new TitlePopListWindowListener() {
					@Override
					public void onClick() {
						startActivity(new Intent(FaqActivity.this, HistoryActivity.class));
					}
				});
			}

			@Override
			public void onFail(String msg, int code) {
				netReqStatus = netReqStatus | TAG_REQ_SERVICE_HISTORY;
				checkReqStatus();
			}
		});

	}

	/**
	 * Only the exact value 0x07 hides the loading view; for example after the FAQ and history
	 * answers the value is 0x05 and loading stays visible.
	 */
	private void checkReqStatus() {
		if (netReqStatus == TAG_ALL_REQ_DONE) {

			hideLoadingView();
		}else{
			LogUtils.i("dont hide loading ,netReqStatus : "+netReqStatus);
		}
	}

	/**
	 * Shared with DialogBtnListener, which dismisses whichever dialog was shown last.
	 */
	CommonDialog targetDialog = null;
	String targetId = "";

	/**
	 * The loop leaves the last entry in insertion order, so notices A, B, C are shown as C, then
	 * B, then A as each is confirmed.
	 */
	private void showNoticeDialog() {
		// Picks the last remaining notice
		for (Map.Entry<String, CommonDialog> entry : noticeDialogs.entrySet()) {
			targetId = entry.getKey();
			targetDialog = entry.getValue();

		}

		if (targetDialog == null) {

			return;
		}

		targetDialog.setOnClickBottomListener(new DialogBtnListener(targetId));
		targetDialog.show(this);
	}

	private void initDatainPort() {
		initTabLayout();
		initFaqList();
	}

	/**
	 * Installs a click listener with the same empty-id rule, replacing the one set in
	 * initCommonView.
	 */
	private void initFaqList() {
		tabsContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(TextUtils.isEmpty(faqs.get(position).id)){
					return;
				}
				goToFaqDetail(position);
			}
		});
	}

	/**
	 * Tab positions follow faqTypeItems order, so a tab's position is also its index into
	 * faqTypeItems for requestFaq.
	 */
	private void initTabLayout() {
		List<String> tabs = new ArrayList<>();
		for (FaqTypeItem item : faqTypeItems) {
			tabs.add(item.type);
		}
		for (String tabText : tabs) {
			mTab.addTab(mTab.newTab().setText(tabText));
		}

		mTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				requestFaq(tab.getPosition());
				if (contentViewAdapter != null) {
					contentViewAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
	}

	private void initDatainLand() {

		// In landscape the categories are list rows; a tap stores the position in the adapter,
		// redraws the rows and loads that category.
		horizonTabAdapter = new HorizonTabAdapter(FaqActivity.this, faqTypeItems);
		verticalTabs.setAdapter(horizonTabAdapter);
		verticalTabs.setSelection(0);
		verticalTabs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				horizonTabAdapter.setSelectedId(position);
				horizonTabAdapter.notifyDataSetChanged();
				requestFaq(position);
			}
		});
	}


	/**
	 * Sends the FAQ's id and title to the detail screen; position must be a valid index into faqs.
	 */
	private void goToFaqDetail(int position) {

		Intent intent = new Intent(FaqActivity.this, FaqDetailActvity.class);
		intent.putExtra(Constants.KEY_RECOMMEND_ID, faqs.get(position).id);
		intent.putExtra(Constants.KEY_RECOMMEND_NAME, faqs.get(position).title);
		startActivity(intent);
	}

	// The tab whose FAQs were asked for last: an answer for an earlier tab is dropped
	private volatile int faqTabPos;

	/**
	 * Records the requested tab before the call so a late answer for another tab can be told
	 * apart. For example, tapping tab 1 then tab 2 sets faqTabPos to 2, and tab 1's answer then
	 * returns early without touching faqs or the status bits.
	 */
	private void requestFaq(final int currentTabPos) {
		faqTabPos = currentTabPos;
		hideNodataView();
		showLoadingView();

		BusinessRequest.getFaqList(faqTypeItems.get(currentTabPos).getId(), new RequestCallback<List<FaqItem>>() {

			@Override
			public void onSuccess(List<FaqItem> faqItems) {
				if (currentTabPos != faqTabPos) {
					return;
				}
				netReqStatus = netReqStatus | TAG_REQ_FAQLIST;
				FaqActivity.this.faqs = faqItems;

				checkReqStatus();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null or empty answer hides the list and shows the no-data text;
						// otherwise a new adapter is built on the padded list.
						if(FaqActivity.this.faqs== null || FaqActivity.this.faqs.size()<=0){
							tabsContentView.setVisibility(View.GONE);
							showNodataView();
						}else{
							tabsContentView.setVisibility(View.VISIBLE);
							// Two empty trailing items; items without an id are not clickable
							FaqActivity.this.faqs.add(new FaqItem());FaqActivity.this.faqs.add(new FaqItem());
							contentViewAdapter = new SimpleTextGridViewAdapter(FaqActivity.this, FaqActivity.this.faqs);
							tabsContentView.setAdapter(contentViewAdapter);
						}
					}
				});
			}

			@Override
            public void onFail(String msg, int code) {
				// A failure still sets the FAQ bit so the loading view can close, and leaves faqs
				// and the list as they were.
				netReqStatus = netReqStatus | TAG_REQ_FAQLIST;
				checkReqStatus();
				showNodataView();
			}
		});
	}

	/**
	 * Called directly rather than through runOnUiThread, so it must run on the UI thread; its
	 * callers are initData and the tab click listeners.
	 */
	private void showLoadingView() {
		if (!loadingView.isShown()) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts to the UI thread because checkReqStatus is called from request callbacks.
	 */
	private void hideLoadingView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingView.isShown()) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showNodataView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!nodataView.isShown()) {
					nodataView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void hideNodataView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nodataView.isShown()) {
					nodataView.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * Handles the single button of a notice dialog for one notice id.
	 */
	class DialogBtnListener implements CommonDialog.OnClickBottomListener {

		private String targetId;

		public DialogBtnListener(String targetId) {
			this.targetId = targetId;
		}

		@Override
		public void onPositiveClick() {
			// Stores true under the notice id, then removes the notice from noticeDialogs and
			// dismisses it; if notices remain, the next one is shown.
			spHelper.putBoolean(targetId, true);
			noticeDialogs.remove(targetId);
			targetDialog.dismiss();
			if (noticeDialogs.size() == 0) {
				return;
			}

			showNoticeDialog();
		}

		@Override
		public void onNegtiveClick() {

		}
	}
}
