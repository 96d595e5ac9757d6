/*
 * Shows the list of interactive rooms in a pull-to-refresh list and opens a room when an item is
 * tapped. The host's onResumeFragment and onPauseFragment calls become Handler messages, so
 * doOnResume and doOnPause run after the current call returns. On the first visible show with a
 * network, a delayed manual refresh runs first and then posts the resume step itself. Room lists,
 * room login results and connectivity changes arrive as broadcasts. Front-server login state
 * arrives through a LoginHelper listener. The flags mFirstShow, mListReceived, mRefresh and
 * mPullToRefresh are shared by these paths and decide which empty view, banner and refresh result
 * appear.
 */
package com.ralberex.edu.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.edu.InteractiveClassroomActivity;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.ErrorString;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.utils.RoomInfoList;
import com.ralberex.edu.view.utils.IFragment;
import com.ralberex.edu.view.utils.InteractiveClsroomAdapter;
import com.ralberex.engine.CommonDefine;
import com.ralberex.engine.RoomInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class InteractiveClsRoomFragment extends Fragment implements IFragment {
	private static final String TAG = "InteractiveClsRoomFragment";
	private Context mContext;
	private View mContentView;
	private RelativeLayout mNetworkView;
	private TextView mNetworkText;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private LayoutInflater mLayoutInflater;
	private InteractiveClsroomAdapter mAdapter;
	/**
	 * Rooms gathered across room-list broadcasts; cleared only by the first broadcast after a new
	 * request (see mRefresh), so later broadcasts for the same request append.
	 */
	private RoomInfoList mInteractiveClsroom = new RoomInfoList();
	private EngineAgent mEngineAgent;
	/**
	 * Starts true, so login-state and network events that arrive before the first onResumeFragment
	 * are ignored.
	 */
	private boolean mIsBackground = true;
	private boolean mFirstShow = true;
	/**
	 * Set by reqInteractiveClsroom; onRoomList then clears the stored rooms once before adding,
	 * and resets this flag.
	 */
	private boolean mRefresh;
	private static final int ON_RESUME = 1;
	private static final int ON_PAUSE = 2;
	private static final int REQ_INTERACTIVE_CLSROOM = 3;
	private static final int MANUAL_REFRESH = 17;

	private AnyvProgressDialog mProgressDialog;
	private LinearLayout mHeadViewParent;
	private ImageView mHeadView;
	private Animation mAnimation;
	private LoginHelper mLoginHelper;
	private LoginHelper.EventListener mLoginEventListener;
	private BroadcastReceiver mBCReceiver;
	/**
	 * True while the pull header is refreshing; the refresh listener skips new requests and
	 * onRefreshComplete acts only while this is set.
	 */
	protected boolean mPullToRefresh;
	private boolean networkAvailable;
	private ImageView mEmptyImg;
	private TextView mEmptyText;
	private RelativeLayout mEmptyContent;
	/**
	 * Once true it is never reset, so a reconnect or a failed refresh keeps showing the stored
	 * list instead of the empty view.
	 */
	private boolean mListReceived;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEngineAgent = EngineAgent.getInstance();
		initLoginHelper();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// The inflated view is kept across onCreateView calls, so initView runs once; it must be
		// detached from its old parent, or returning it would give one view two parents.
		if (mContentView == null) {
			mContentView = inflater.inflate(
					R.layout.interactive_clsrooom_fragment, container, false);
			initView();
		}
		ViewGroup parent = (ViewGroup) mContentView.getParent();
		if (parent != null) {
			parent.removeView(mContentView);
		}
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The null check makes the receiver register once, even if this callback runs again for
		// the retained view.
		if (mContext == null) {
			mContext = getActivity();
			initBCReceiver();
		}
	}

	@Override
	public void onPauseFragment() {
		mIsBackground = true;
		mHandler.sendEmptyMessage(ON_PAUSE);
	}

	@Override
	public void onResumeFragment() {
		mIsBackground = false;
		networkAvailable = DataUtil.checkNetwork();
		// On the first show with a network, MANUAL_REFRESH opens the pull header, and after
		// ON_RESUME_DELAY it posts ON_RESUME; otherwise the resume step is queued at once.
		if (mFirstShow && networkAvailable) {
			mHandler.sendEmptyMessageDelayed(MANUAL_REFRESH, CommonConstant.MANUAL_REFRESH_DELAY);
		} else {
			mHandler.sendEmptyMessage(ON_RESUME);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued resume steps and timeouts would run on the released login helper.
		mHandler.removeCallbacksAndMessages(null);
		if(null != mLoginHelper) {
			mLoginHelper.unRegEventListener(mLoginEventListener);
			mLoginHelper = null;
			mLoginEventListener = null;
		}
		closeBCReceiver();
	}

	protected void doManualRefresh() {
		// The flag is set before setRefreshing, so the refresh listener in initView skips
		// refreshInteractiveClsroom for this refresh.
		mPullToRefresh = true;
		mPullRefreshListView.setRefreshing(true);
		mHandler.sendEmptyMessageDelayed(ON_RESUME, CommonConstant.ON_RESUME_DELAY);
	}

	protected void doOnResume() {
		// No network: on the first show the "cannot get" empty view appears, and the no-network
		// banner is shown in every case.
		if (!networkAvailable) {
			if (mFirstShow) {
				mFirstShow = false;
				setClsroomList(null);
			}
			setNetworkViewState(true, R.string.no_network);
		} else {
			setNetworkViewState(false, 0);
			int frontState = mLoginHelper.getFrontLoginState();
			// First show: when connected, request the list; while connecting, show the animation
			// and let frontLoginState request the list once connected; otherwise start a login.
			if (mFirstShow) {
				mFirstShow = false;
				if (frontState == CommonDefine.STATE_CONNECTED || frontState == CommonDefine.STATE_RECONNECTED) {
					reqInteractiveClsroom();
				} else if (frontState == CommonDefine.STATE_RECONNECTING || frontState == CommonDefine.STATE_CONNECTING) {
                    startAnimation();
				} else {
                    mLoginHelper.loginAll();
				}
			} else {
				if (frontState == CommonDefine.STATE_RECONNECTING || frontState == CommonDefine.STATE_CONNECTING) {
                    startAnimation();
				}else if(frontState == CommonDefine.STATE_DISCONNECT){
					setNetworkViewState(true, R.string.inter_server_disconnect);
				}
				// mListReceived is set once any room list has arrived; until then a null list shows the
				// "cannot get" empty view rather than an empty table.
				if (mListReceived) {
					setClsroomList(mInteractiveClsroom.getRoomList());
				} else {
					setClsroomList(null);
				}
			}

		}
	}

	protected void doOnPause() {
		stopAnimation();
	}

	/**
	 * A result is handled only while a dialog exists, that is after clickItem started a login and
	 * before the dialog was cancelled; cancelling clears mProgressDialog through its cancel
	 * listener.
	 */
	protected void onRoomLoginResult(int result) {
		if (null != mProgressDialog) {
			mProgressDialog.cancel();
			if (result == CommonDefine.RESULT_SUCCESS) {
				Intent intent = new Intent(mContext,
						InteractiveClassroomActivity.class);
				startActivity(intent);
			} else {
				toastToUser(ErrorString.getErrorStringId(result));
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected void onRoomList(final Intent intent) {
		this.mListReceived = true;
		// The list arrived, so the pending timeout must not also report a failure.
		mHandler.removeMessages(REQ_INTERACTIVE_CLSROOM);
		List<RoomInfo> list = (List<RoomInfo>) intent
				.getSerializableExtra("room_list");
		// Example: one request followed by two broadcasts of 3 and 2 rooms leaves 5 rooms, because
		// only the first broadcast clears the old list.
		if (mRefresh) {
			mInteractiveClsroom.clear();
			mRefresh = false;
		}
		mInteractiveClsroom.addAll(list);
		setClsroomList(mInteractiveClsroom.getRoomList());
		onRefreshComplete(R.string.refresh_success,
				R.mipmap.ic_refresh_success);
	}

	protected void clickItem(int pos) {
		// A room login is tried only while connected to the front server; a zero return from
		// loginRoom means the login started, and the dialog then waits for the room_login
		// broadcast.
		int frontState = mLoginHelper.getFrontLoginState();
		if(frontState == CommonDefine.STATE_CONNECTED || frontState == CommonDefine.STATE_RECONNECTED){
			RoomInfo room = mInteractiveClsroom.get(pos);
			if (mEngineAgent.loginRoom(room.getRoomID(),
					room.getNodeDoMainID()) == 0) {
				initProgressDialog();
				mProgressDialog
						.setText(R.string.connect_interactive_clsroom);
				mProgressDialog.show();
			} else {
				toastToUser(R.string.cant_connect_inter_clsroom);
			}
		} else {
			toastToUser(R.string.inter_server_disconnect);
		}
	}

	protected void frontLoginState(int result) {
		// States are ignored while the fragment is in the background; doOnResume reads the current
		// state again on the next resume.
		if (!mIsBackground) {
			switch (result) {
			// 0、3：显示登录动画
			case CommonDefine.STATE_CONNECTING:
			case CommonDefine.STATE_RECONNECTING:
                startAnimation();
				break;
			// 1、4：前置服务器已登录
			case CommonDefine.STATE_CONNECTED:
			case CommonDefine.STATE_RECONNECTED:
				stopAnimation();
				setNetworkViewState(false, 0);
				// A reconnect does not fetch again once any list has arrived.
				if (!mListReceived) {
					reqInteractiveClsroom();
				}
				break;
			// 2：与前置服务器断开
			case CommonDefine.STATE_DISCONNECT:
                stopAnimation();
				if (!mListReceived) setClsroomList(null);
				// Without a network the no-network banner is already shown, so the disconnect
				// banner is not shown over it.
				if (this.networkAvailable) {
					setNetworkViewState(true, R.string.inter_server_disconnect);
				}
				onRefreshComplete(R.string.refresh_failed,
						R.mipmap.ic_refresh_failed);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called from a pull gesture. When the client is not connected, the header is closed without a
	 * result text, and a disconnected client with a network starts a new login; frontLoginState
	 * then requests the list after connecting if none has arrived.
	 */
	protected void refreshInteractiveClsroom() {
		mPullToRefresh = true;
		int frontState = mLoginHelper.getFrontLoginState();
		if (frontState == CommonDefine.STATE_RECONNECTED || frontState == CommonDefine.STATE_CONNECTED) {
			reqInteractiveClsroom();
		} else {
			onRefreshComplete();
			if (this.networkAvailable) {
				if (frontState == CommonDefine.STATE_DISCONNECT) {
					setNetworkViewState(false, 0);
					mLoginHelper.loginAll();
				}
			}
		}
	}

	/**
	 * Reached when reqRoomList returns nonzero or when the request timeout message fires.
	 */
	protected void reqInteractiveClsroomFailed() {
		if(!mListReceived)setClsroomList(null);
		onRefreshComplete(R.string.refresh_failed, R.mipmap.ic_refresh_failed);
	}

	protected void onNetworkChanged() {
		if (!mIsBackground) {
			this.networkAvailable = DataUtil.checkNetwork();
			// Shows the no-network banner when the network is lost and hides the banner when it
			// returns; with a network and a disconnected front server it also starts a login.
			setNetworkViewState(!this.networkAvailable, R.string.no_network);
			if (this.networkAvailable && mLoginHelper.getFrontLoginState() == CommonDefine.STATE_DISCONNECT) {
				setNetworkViewState(false, 0);
				mLoginHelper.loginAll();
			}
		}
	}

	protected void startNetworkSetting() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		startActivity(intent);
	}

	/**
	 * 结束下拉刷新；传入文字和图标两个资源时显示刷新结果
	 * 
	 * @param id 文字资源和图标资源
	 */
	private void onRefreshComplete(final int... id) {
		// The flag is cleared first, so only the first of a result, a failure or a timeout ends a
		// refresh; callers pass either no ids or a text id and an icon id.
		if (mPullToRefresh) {
			mPullToRefresh = false;
			if (null == id || id.length == 0) {
				mPullRefreshListView.onRefreshComplete();
			} else {
				if (id.length == 2) {
					mPullRefreshListView.onRefreshComplete(id[0], id[1]);
				}
			}
		}
	}

	private void toastToUser(int id) {
		Toast.makeText(mContext, id, Toast.LENGTH_SHORT).show();
	}

	private void initProgressDialog() {
		// A new dialog is made for each tapped room; the cancel listener nulls the field, so login
		// results that arrive after a cancel are ignored.
		mProgressDialog = new AnyvProgressDialog(mContext,
				R.style.dialog_popup_tyle);
		mProgressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						mProgressDialog.stopLoading();
						mProgressDialog = null;
					}
				});
	}

	private void setNetworkViewState(boolean show, int id) {
		if (show) {
			// The text id is read only when showing; hiding ignores it, so callers pass 0.
			mNetworkText.setText(id);
			mNetworkView.setVisibility(View.VISIBLE);
		} else {
			mNetworkView.setVisibility(View.GONE);
		}
	}

	private void setInterEmptyContent(boolean state) {
		// true selects the "no rooms" text for an empty list, false the "cannot get" text for a
		// list not yet obtained.
		int text;
		if (state) {
			text = R.string.no_inter;
		}else{
			text = R.string.cant_get_inter;
		}
		initEmptyContent();
		mEmptyImg.setImageResource(R.mipmap.ic_no_interactive);
		mEmptyText.setText(text);
	}

	private void reqInteractiveClsroom() {
		// Set before sending, so the first broadcast answering this request replaces the old rooms
		// rather than appending.
		mRefresh = true;
		if (mEngineAgent.reqRoomList() == 0) {
			// Any older timeout is removed first, so only one timeout is pending and it counts
			// from the latest request.
			mHandler.removeMessages(REQ_INTERACTIVE_CLSROOM);
			// 20 秒内未收到房间列表则视为请求失败
			mHandler.sendEmptyMessageDelayed(REQ_INTERACTIVE_CLSROOM,
					CommonConstant.NETWORK_TIMEOUT);
		} else {
			reqInteractiveClsroomFailed();
		}
	}

	private void setClsroomList(List<RoomInfo> list) {
		// null and empty lists only choose the empty-view text; the list itself is still handed to
		// the adapter, which is made on the first call and reused after that.
		if(list == null){
			setInterEmptyContent(false);
		}else if(list.size() == 0){
			setInterEmptyContent(true);
		}
		if(mAdapter == null){
			mAdapter = new InteractiveClsroomAdapter(list, mLayoutInflater);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setClsRoomList(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initLoginHelper() {
		mLoginHelper = LoginHelper.getInstance();
		// The listener is kept in a field so that onDestroy can unregister this same instance.
		mLoginEventListener = new LoginHelper.EventListener() {

			@Override
			public void onFtpLoginState(int result) {
			}

			@Override
			public void onFrontLoginState(int result) {
				frontLoginState(result);
			}

			@Override
			public void onFrontLoginResult(int result) {
			}
		};
		mLoginHelper.regEventListener(mLoginEventListener);
	}

	private void closeBCReceiver() {
		if (null != mBCReceiver) {
			mContext.unregisterReceiver(mBCReceiver);
			mBCReceiver = null;
		}
	}

	private void initBCReceiver() {
		mBCReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A missing result extra gives -1.
				int result = intent.getIntExtra("result",
						-1);
				// Room-list handling is a separate check; the room-login and connectivity actions
				// are the ones tested as alternatives.
				if (action.equals("anyv.broadcast.action.room_list")) {
					onRoomList(intent);
				}
				if (action.equals("anyv.broadcast.action.room_login")) {
					onRoomLoginResult(result);
				} else if (ConnectivityManager.CONNECTIVITY_ACTION
						.equals(action)) {
					// Network changes during the first show are left to doOnResume, which checks
					// the network itself.
					if (!mFirstShow){
						onNetworkChanged();
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("anyv.broadcast.action.room_list");
		intentFilter.addAction("anyv.broadcast.action.room_login");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		// From API 33 on the receiver is registered as not exported, so other apps cannot send it
		// the room actions; system connectivity broadcasts still reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBCReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mBCReceiver, intentFilter);
		}
	}

	/**
	 * Every lifecycle step, manual refresh and request timeout goes through this handler, which is
	 * why onDestroy can cancel them all at once.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ON_RESUME:
				doOnResume();
				break;
			case ON_PAUSE:
				doOnPause();
				break;
			case REQ_INTERACTIVE_CLSROOM:
				reqInteractiveClsroomFailed();
				break;
			case MANUAL_REFRESH:
				doManualRefresh();
				break;
			default:
				break;
			}
		}
	};

	private void initAnimation() {
		// The header views and animation are looked up once, on the first start.
		if(null == mHeadViewParent) {
			mHeadViewParent = (LinearLayout) mContentView
					.findViewById(R.id.head_parent);
			mHeadView = (ImageView) mContentView.findViewById(R.id.head_loading);
			mAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.login_anim);
		}
	}

	private void startAnimation() {		
		initAnimation();
		// Starting only when hidden keeps repeated connecting states from restarting the
		// animation.
		if (mHeadViewParent.getVisibility() != View.VISIBLE) {
			mHeadViewParent.setVisibility(View.VISIBLE);
			mHeadView.setVisibility(View.VISIBLE);
			mHeadView.startAnimation(mAnimation);
		}
	}
	
	private void stopAnimation() {
		// The null check covers a stop before any start has created the header views.
		if (mHeadViewParent != null && mHeadViewParent.getVisibility() != View.GONE) {
			mHeadView.clearAnimation();
			mHeadViewParent.setVisibility(View.GONE);
			mHeadView.setVisibility(View.GONE);
		}
	}
	 
	private void initEmptyContent(){
		// The empty view is inflated once and set as the list's empty view; later calls only
		// change its text.
		if(null == mEmptyContent) {
			mEmptyContent = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.empty_content, null);
			mEmptyImg = (ImageView) mEmptyContent.findViewById(R.id.empty_img);
			mEmptyText = (TextView) mEmptyContent.findViewById(R.id.empty_text);
			mEmptyContent.setGravity(Gravity.CENTER);
			mListView.setEmptyView(mEmptyContent);
		}
	}
	
	private void initNetworkView() {
		mNetworkView = (RelativeLayout) mContentView.findViewById(R.id.network);
		mNetworkText = (TextView) mNetworkView
				.findViewById(R.id.waring_context);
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
		mPullRefreshListView = (PullToRefreshListView) mContentView
				.findViewById(R.id.classroom_list);
		mPullRefreshListView.getLoadingLayoutProxy().setTextTypeface(
				Typeface.DEFAULT);
		mPullRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
		Resources resources = getResources();
		mPullRefreshListView
				.getLoadingLayoutProxy()
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						resources.getDimensionPixelSize(R.dimen.font_size_middle));
		mPullRefreshListView.getLoadingLayoutProxy().setBKColor(
				resources.getColor(R.color.color_refresh_bg));
		mPullRefreshListView.getLoadingLayoutProxy().setSubTextColor(
				Color.WHITE);
		mPullRefreshListView
				.getLoadingLayoutProxy()
				.setSubTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						resources.getDimensionPixelSize(R.dimen.font_size_small));

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull while a refresh is already running sends no second request.
						if(!mPullToRefresh){
							refreshInteractiveClsroom();
						}
					}
				});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts the list's header rows, which the room list does not hold.
				clickItem(position - mListView.getHeaderViewsCount());
			}
		});		
	}
}
