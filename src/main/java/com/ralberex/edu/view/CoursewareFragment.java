/*
 * Lists courseware in a pull-to-refresh grid once the FTP login supplied by the LoginHelper
 * singleton is connected. It asks EngineAgent for the list and waits for a broadcast carrying
 * JSON, which is parsed into the shared CoursewareList. The result then drives both the adapter
 * and the title text showing the chosen time range. Lifecycle steps, manual refresh and the
 * request timeout all run as messages on mHandler. Login-state callbacks and connectivity
 * broadcasts update a loading animation and a network banner. The mIsBackground, mFirstShow,
 * mListReceived and mPullToRefresh flags decide which of these events act.
 */
package com.ralberex.edu.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.edu.PlayerActivity;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.CoursewareEntity;
import com.ralberex.edu.utils.CoursewareList;
import com.ralberex.edu.utils.DataParser;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.view.utils.CWListItemAdapter;
import com.ralberex.engine.CommonDefine;
import com.ralberex.engine.ExtraDefine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class CoursewareFragment extends Fragment {

	private static final String TAG = "CoursewareFragment";

	/**
	 * These message codes share mHandler's switch with CommonConstant.MANUAL_REFRESH. That
	 * constant is assumed not to equal any of them.
	 */
	private static final int ON_RESUME = 1;
	private static final int ON_STOP = 2;

	private static final int REQ_COURSEWARE = 3;

	private static final int COURSEWARE_SPACE = 8;// dp

	private View mContentView;
	/**
	 * True until the first doOnResume runs. It selects the first-show path there and mutes
	 * connectivity broadcasts until then.
	 */
	private boolean mFirstShow = true;
	/**
	 * Starts true and is only cleared in onResume, so login and network callbacks arriving before
	 * the first resume or after onStop are ignored.
	 */
	private boolean mIsBackground = true;
	private boolean networkAvailable;

	private RelativeLayout mTopView;
	private TextView mTitle;
	private SearchCW mSearchCW;

	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private CWListItemAdapter mAdapter;

	private Context mContext;

	private EngineAgent mEngineAgent;

	private LoginHelper.EventListener mLoginEventListener;
	private LoginHelper mLoginHelper;

	private RelativeLayout mEmptyContent;
	private ImageView mEmptyImg;
	private TextView mEmptyText;

	private RelativeLayout mNetworkView;
	private TextView mNetworkText;

	private BroadcastReceiver mBCReceiver;
	private LinearLayout mHeadViewParent;
	private ImageView mHeadView;
	private Animation mAnimation;
	private LayoutInflater mLayoutInflater;

	/**
	 * mCurTimeSel is the range of the list currently shown. mTarget is the range last requested,
	 * and it becomes mCurTimeSel only when a result arrives.
	 */
	private int mCurTimeSel = ExtraDefine.FTP_SEARCH_ALL;
	private int mTarget = ExtraDefine.FTP_SEARCH_ALL;
	/**
	 * Set once any list has arrived. After that, failures keep the shown list instead of switching
	 * to the "can't get" empty view.
	 */
	private boolean mListReceived;
	/**
	 * True while a refresh indicator is showing. onRefreshComplete clears it, and the onRefresh
	 * listener skips work while it is set.
	 */
	protected boolean mPullToRefresh;

	private static int FONT_EXTRA_LARGE;
	private static int FONT_MIDDLE;

	/**
	 * Created with the constructing thread's looper, so every queued step runs back on that thread
	 * in posting order.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_RESUME:
				doOnResume();
				break;
			case ON_STOP:
				doOnStop();
				break;
			case REQ_COURSEWARE:
				reqCoursewareFailed(CommonDefine.RESULT_TIMEOUT);
				break;
			case CommonConstant.MANUAL_REFRESH:// manual pull-to-refresh
				doManualRefresh();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mEngineAgent = EngineAgent.getInstance();
		initLoginHelper();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsBackground = false;
		networkAvailable = DataUtil.checkNetwork();
		// On the first show with network, a delayed manual refresh shows the spinner, then posts
		// ON_RESUME itself. Otherwise ON_RESUME is queued directly.
		if (mFirstShow && networkAvailable) {
			mHandler.sendEmptyMessageDelayed(CommonConstant.MANUAL_REFRESH, CommonConstant.MANUAL_REFRESH_DELAY);
		} else {
			mHandler.sendEmptyMessage(ON_RESUME);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mIsBackground = true;
		mHandler.sendEmptyMessage(ON_STOP);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued resume steps and timeouts would run on the released login helper.
		mHandler.removeCallbacksAndMessages(null);
		if (mLoginHelper != null) {
			mLoginHelper.unRegEventListener(mLoginEventListener);
			mLoginEventListener = null;
			mLoginHelper = null;
		}
		closeBCReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;

		// The view and its widgets are built once per instance and reused, and the parent detach
		// lets the cached view join a new container.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.courseware_fragment, container, false);
			initView();
		}

		ViewGroup vp = (ViewGroup) mContentView.getParent();
		if (vp != null) {
			vp.removeView(mContentView);
		}

		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The mContext guard makes the receiver register only once per instance. It is
		// unregistered in onDestroy.
		if (mContext == null) {
			mContext = getActivity();

			initBCReceiver();
		}
	}

	protected void doManualRefresh() {
		mPullToRefresh = true;
		mPullRefreshListView.setRefreshing(true);
		mHandler.sendEmptyMessageDelayed(ON_RESUME, CommonConstant.ON_RESUME_DELAY);
	}

	protected void doOnResume() {
		// Without network on the first show, passing null shows the "can't get courseware" empty
		// view.
		if (!networkAvailable) {
			if (mFirstShow) {
				mFirstShow = false;
				setCoursewareList(null);
			}

			setNetworkViewState(true, R.string.no_network);
		} else {
			setNetworkViewState(false, 0);
			int loginState = mLoginHelper.getFtpLoginState();
			if (mFirstShow) {
				mFirstShow = false;
				// First show: request at once if connected, animate if a login is under way,
				// otherwise start a login whose state callback later requests the list.
				if (loginState == CommonDefine.STATE_CONNECTED || loginState == CommonDefine.STATE_RECONNECTED) {
					reqCoursewareList();
				} else if (loginState == CommonDefine.STATE_RECONNECTING || loginState == CommonDefine.STATE_CONNECTING) {
					startAnimation();
				} else {
					mLoginHelper.loginAll();
				}
			} else {
				// On later resumes, the banner and animation are redrawn from the current login
				// state. The list is re-bound from CoursewareList if one ever arrived.
				if (loginState == CommonDefine.STATE_RECONNECTING || loginState == CommonDefine.STATE_CONNECTING) {
					startAnimation();
				} else if (loginState == CommonDefine.STATE_DISCONNECT) {
					setNetworkViewState(true, R.string.courseware_server_disconnect);
				}

				if (mListReceived) {
					setCoursewareList(CoursewareList.getList());
				} else {
					setCoursewareList(null);
				}
			}
		}
	}

	protected void doOnStop() {
		stopAnimation();
	}

	protected void doSearchCW() {
		int time = mSearchCW.getTarget();
		// Called when the search popup closes. No request is made if the chosen range already
		// matches the list on screen.
		if (time != mCurTimeSel) {
			mTarget = time;
			reqCoursewareList();
		}
	}

	protected void showSearchView() {
		// The popup is created once. Its dismiss listener is what triggers a search.
		if (mSearchCW == null) {
			mSearchCW = new SearchCW(mContext);
			mSearchCW.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					doSearchCW();
				}
			});
		}

		mSearchCW.showAsDropDown(mTopView, 0, 0);
	}

	protected void onNetworkChanged() {
		// The banner follows connectivity. A login is started only when the network is back and
		// FTP is disconnected.
		if (mIsBackground) {
			return;
		}

		networkAvailable = DataUtil.checkNetwork();
		setNetworkViewState(!networkAvailable, R.string.no_network);
		if (networkAvailable && mLoginHelper.getFtpLoginState() == CommonDefine.STATE_DISCONNECT) {
			mLoginHelper.loginAll();
		}
	}

	protected void onCoursewareListResult(String jsonString) {
		// The pending REQ_COURSEWARE timeout is cancelled so it does not later report a failure
		// for a request that succeeded.
		mListReceived = true;
		mHandler.removeMessages(REQ_COURSEWARE);
		ArrayList<CoursewareEntity> list = DataParser.parseCoursewareListByJson(jsonString);
		// The shared list is emptied and refilled in place, so other readers of CoursewareList see
		// the new contents.
		CoursewareList.clear();
		CoursewareList.addAll(list);

		// The requested range now becomes the shown range, and the popup's selection is synced to
		// it.
		mCurTimeSel = mTarget;
		if (mSearchCW != null) {
			mSearchCW.setCurrentSel(mCurTimeSel);
		}
		
		onRefreshComplete(R.string.refresh_success, R.mipmap.ic_refresh_success);

		// one_week is the fallback title for any range other than 30, 90 or all.
		int title = R.string.one_week;
		switch (mCurTimeSel) {
		case ExtraDefine.FTP_SEARCH_30:
			title = R.string.one_month;
			break;
		case ExtraDefine.FTP_SEARCH_90:
			title = R.string.three_month;
			break;
		case ExtraDefine.FTP_SEARCH_ALL:
			title = R.string.all;
			break;
		}
		
		Resources res = getResources();
		String s = res.getString(R.string.tab_courseware);
		s += "(";
		s += res.getString(title);
		s += ")";
		
		SpannableString sp = new SpannableString(s);
		// The title is split at a fixed index. The first two characters get the extra-large size
		// and the rest, including the bracketed range, get the middle size. Both sizes were read
		// in initView.
		sp.setSpan(new AbsoluteSizeSpan(FONT_EXTRA_LARGE), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        sp.setSpan(new AbsoluteSizeSpan(FONT_MIDDLE), 2, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
        mTitle.setText(sp);
        
		setCoursewareList(CoursewareList.getList());
	}

	private void onRefreshComplete(int... params) {
		// Nothing happens unless a refresh indicator is showing. The flag is cleared before the
		// indicator is finished.
		if (mPullToRefresh) {
			mPullToRefresh = false;
			// With no arguments the indicator simply ends. With exactly two it shows a message
			// resource and an icon. Any other count only clears the flag.
			if (params == null || params.length == 0) {
				mPullRefreshListView.onRefreshComplete();
			} else if (params.length == 2) {
				mPullRefreshListView.onRefreshComplete(params[0], params[1]);
			}
		}
	}

	protected void refreshCourseware() {
		mPullToRefresh = true;
		// Pull-to-refresh requests directly when connected. Otherwise it ends the spinner at once,
		// and a reconnect's state callback drives any later request.
		int loginState = mLoginHelper.getFtpLoginState();
		if (loginState == CommonDefine.STATE_CONNECTED || loginState == CommonDefine.STATE_RECONNECTED) {
			reqCoursewareList();
		} else {
			onRefreshComplete();
			if (networkAvailable && loginState == CommonDefine.STATE_DISCONNECT) {
				// reconnect
				setNetworkViewState(false, 0);

				mLoginHelper.loginAll();
			}
		}
	}

	protected void ftpLoginState(int result) {
		// Ignored while stopped. The next doOnResume redraws from getFtpLoginState instead.
		if (mIsBackground) {
			return;
		}

		switch (result) {
		case CommonDefine.STATE_CONNECTING:
		case CommonDefine.STATE_RECONNECTING:
			startAnimation();
			break;
		case CommonDefine.STATE_CONNECTED:
		case CommonDefine.STATE_RECONNECTED:
			stopAnimation();

			setNetworkViewState(false, 0);

			// A list is requested on connect only if none has arrived yet. Later refreshes come
			// from the user.
			if (!mListReceived) {
				reqCoursewareList();
			}
			break;
		case CommonDefine.STATE_DISCONNECT:
			stopAnimation();
			// On disconnect, the failure empty view is shown only when no list was ever received.
			// The banner appears only if the network itself is up.
			if (!mListReceived) {
				setCoursewareList(null);
			}
			if (networkAvailable) {
				setNetworkViewState(true, R.string.courseware_server_disconnect);
			}
			onRefreshComplete(R.string.refresh_failed, R.mipmap.ic_refresh_failed);
			break;
		}
	}

	protected void reqCoursewareFailed(int result) {
		// A list already on screen stays after a failure. Only a refresh in progress is told the
		// request failed.
		if (!mListReceived) {
			setCoursewareList(null);
		}
		onRefreshComplete(R.string.refresh_failed, R.mipmap.ic_refresh_failed);
	}

	protected void startNetworkSetting() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);
	}

	protected void doItemClick(int index) {
		int loginState = mLoginHelper.getFtpLoginState();
		// The player is opened only with a live FTP login. cw_index is the tapped position in the
		// shared list.
		if (loginState == CommonDefine.STATE_CONNECTED || loginState == CommonDefine.STATE_RECONNECTED) {
			Intent intent = new Intent(mContext, PlayerActivity.class);
			intent.putExtra("video_src", CommonConstant.VIDEO_SRC_ON_DEMAND);
			intent.putExtra("cw_index", index);
			mContext.startActivity(intent);
		} else {
			toastToUser(R.string.courseware_server_disconnect);
		}
	}

	private void toastToUser(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	private void reqCoursewareList() {
		// A return of 0 means the request was accepted. Any earlier timeout is removed so a single
		// timeout counts from this latest request, and a non-zero return fails straight away.
		if (mEngineAgent.reqCoursewareList(mTarget, 1) == 0) {
			mHandler.removeMessages(REQ_COURSEWARE);
			mHandler.sendEmptyMessageDelayed(REQ_COURSEWARE, CommonConstant.NETWORK_TIMEOUT);// 20秒超时
		} else {
			reqCoursewareFailed(CommonDefine.RESULT_UNKNOWN);
		}
	}

	private void setCoursewareList(ArrayList<CoursewareEntity> list) {
		// A null list means "could not get" and an empty list means "none exist". A non-empty list
		// leaves the empty view untouched.
		if (list == null) {
			setCWEmptyContent(false);
		} else if (list.size() == 0) {
			setCWEmptyContent(true);
		}

		// The adapter is created once with an item width, and later calls only swap its list.
		if (mAdapter == null) {
			int width = 0;
	        if (DataUtil.isTablet()) {
			    // Tablets show three columns with four gaps. For example, a 1600 px screen with 8
			    // dp equal to 16 px gives (1600 - 64) / 3 = 512 px, and integer division drops any
			    // remainder.
			    width = (DataUtil.getScreenW(getActivity().getWindowManager().getDefaultDisplay()) - DataUtil.dip2px(mContext, COURSEWARE_SPACE) * 4) / 3;
			} else {
			    // Phones show two columns with three gaps. For example, 1080 px with 24 px gaps
			    // gives (1080 - 72) / 2 = 504 px.
			    width = (DataUtil.getScreenW(getActivity().getWindowManager().getDefaultDisplay()) - DataUtil.dip2px(mContext, COURSEWARE_SPACE) * 3) / 2;
			}
			mAdapter = new CWListItemAdapter(list, mLayoutInflater, width);
			mAdapter.setUIListener(new CWListItemAdapter.UIListener() {

				@Override
				public void onItemClick(int pos) {
					doItemClick(pos);
				}
			});
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setCoursewareList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void setCWEmptyContent(boolean noCW) {
		// Both cases use the same image; only the text differs.
		int msg = noCW ? R.string.no_cw : R.string.cant_get_cw;
		initEmptyContent();
		mEmptyImg.setImageResource(R.mipmap.ic_no_cw);
		mEmptyText.setText(msg);
	}

	private void initBCReceiver() {
		mBCReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("anyv.broadcast.action.ftp_cw_list")) {
					onCoursewareListResult(intent.getStringExtra("json_data"));
				} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					// Connectivity changes are handled only after the first doOnResume, which
					// checks the network itself.
					if (!mFirstShow) {
						onNetworkChanged();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("anyv.broadcast.action.ftp_cw_list");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mBCReceiver, filter);
	}

	private void closeBCReceiver() {
		// mBCReceiver is cleared after unregistering, so a second call does nothing.
		if (mBCReceiver != null) {
			mContext.unregisterReceiver(mBCReceiver);
			mBCReceiver = null;
		}
	}

	private void initLoginHelper() {
		mLoginHelper = LoginHelper.getInstance();

		// Only FTP login state is used. The listener is registered on the singleton here and
		// unregistered in onDestroy.
		mLoginEventListener = new LoginHelper.EventListener() {
			@Override
			public void onFtpLoginState(int result) {
				ftpLoginState(result);
			}

			@Override
			public void onFrontLoginState(int result) {
			}

			@Override
			public void onFrontLoginResult(int result) {
			}
		};

		mLoginHelper.regEventListener(mLoginEventListener);
	}

	private void initAnimation() {
		// Views are looked up and the animation is loaded only on first use, so stopAnimation must
		// tolerate a null mHeadViewParent.
		if (mHeadViewParent == null) {
			mHeadViewParent = (LinearLayout) mContentView.findViewById(R.id.head_parent);
			mHeadView = (ImageView) mContentView.findViewById(R.id.head_loading);

			mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
		}
	}

	private void startAnimation() {
		initAnimation();

		// The visibility check keeps repeated connecting callbacks from restarting a running
		// animation.
		if (mHeadViewParent.getVisibility() != View.VISIBLE) {
			mHeadViewParent.setVisibility(View.VISIBLE);
			mHeadView.setVisibility(View.VISIBLE);
			mHeadView.startAnimation(mAnimation);
		}
	}

	private void stopAnimation() {
		if (mHeadViewParent != null && mHeadViewParent.getVisibility() != View.GONE) {
			mHeadView.clearAnimation();
			mHeadViewParent.setVisibility(View.GONE);
			mHeadView.setVisibility(View.GONE);
		}
	}

	private void initEmptyContent() {
		if (mEmptyContent == null) {
			// The empty view is inflated without a parent and handed to the ListView, which shows
			// it while the adapter is empty.
			mEmptyContent = (RelativeLayout) mLayoutInflater.inflate(R.layout.empty_content, null);
			mEmptyImg = (ImageView) mEmptyContent.findViewById(R.id.empty_img);
			mEmptyText = (TextView) mEmptyContent.findViewById(R.id.empty_text);

			mEmptyContent.setGravity(Gravity.CENTER);
			mListView.setEmptyView(mEmptyContent);
		}
	}

	private void setNetworkViewState(boolean isOn, int id) {
		// id is read only when showing the banner, so callers that hide it pass 0.
		if (isOn) {
			mNetworkText.setText(id);
			mNetworkView.setVisibility(View.VISIBLE);
		} else {
			mNetworkView.setVisibility(View.GONE);
		}
	}

	private void initNetworkView() {
		mNetworkView = (RelativeLayout) mContentView.findViewById(R.id.network);
		mNetworkText = (TextView) mNetworkView.findViewById(R.id.waring_context);
		// Tapping the banner opens the system settings screen.
		mNetworkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startNetworkSetting();
			}
		});
	}

	private void initView() {
		initNetworkView();

		mPullRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.courseware_list);
		mPullRefreshListView.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
		mPullRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
		
		Resources res = getResources();
		mPullRefreshListView.getLoadingLayoutProxy().setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.font_size_middle));
		mPullRefreshListView.getLoadingLayoutProxy().setBKColor(res.getColor(R.color.color_refresh_bg));
		mPullRefreshListView.getLoadingLayoutProxy().setSubTextColor(Color.WHITE);
		mPullRefreshListView.getLoadingLayoutProxy().setSubTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.font_size_small));
      
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The listener skips the pull while mPullToRefresh is set, so a refresh already
				// running, for example one started by doManualRefresh, does not issue a second
				// request.
				if (!mPullToRefresh) {
					refreshCourseware();
				}
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();

		mTopView = (RelativeLayout) mContentView.findViewById(R.id.top_title);
		mTitle = (TextView) mContentView.findViewById(R.id.title);
		ImageView search = (ImageView) mContentView.findViewById(R.id.search);
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showSearchView();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSearchView();
			}
		});
		
		// These static sizes are read here, before any list result can be formatted. The receiver
		// that delivers results is registered later, in onActivityCreated.
		FONT_EXTRA_LARGE = res.getDimensionPixelSize(R.dimen.font_size_extra_large);
		FONT_MIDDLE =  res.getDimensionPixelSize(R.dimen.font_size_middle);
	}
}
