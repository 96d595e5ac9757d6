/*
 * Shows the live classrooms in a pull-to-refresh list and opens the player for a tapped room.
 * Whether the list can be fetched depends on the FTP login state of the shared LoginHelper. The
 * fragment requests the list through EngineAgent, and the JSON reply arrives later as a broadcast,
 * which is parsed and handed to the adapter. Lifecycle steps, delayed refreshes and the request
 * timeout all pass through mHandler as messages. A banner reports missing network or a lost server
 * link, and a spinning header marks a login in progress.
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

import com.ralberex.edu.PlayerActivity;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.DataParser;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.LiveClassroomEntity;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.view.utils.IFragment;
import com.ralberex.edu.view.utils.LiveClsroomAdapter;
import com.ralberex.engine.CommonDefine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class LiveClsRoomFragment extends Fragment implements IFragment {

    private static final String TAG = "LiveClsRoomFragment";
    /**
     * Message codes for mHandler, which also handles CommonConstant.MANUAL_REFRESH.
     * REQ_LIVE_CLSROOM is only ever sent as a delayed timeout, so receiving it means the request
     * failed.
     */
    private static final int ON_RESUME = 1, ON_PAUSE = 2, REQ_LIVE_CLSROOM = 3;
    private View mContentView;
    private Animation mAnimation;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RelativeLayout mEmptyContent, mNetworkView;
    private LinearLayout mHeadViewParent;
    private TextView mEmptyText, mNetworkText;
    private ImageView mEmptyImg, mHeadView;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    private LiveClsroomAdapter mAdapter;

    private LoginHelper.EventListener mLoginEventListener;
    private LoginHelper mLoginHelper;
    private BroadcastReceiver mBCReceiver;
    private EngineAgent mEngineAgent;

    /**
     * The last parsed room list. It is passed to the adapter, and the index given to playLive
     * points into it.
     */
    private ArrayList<LiveClassroomEntity> mLiveClsroom = new ArrayList<>();
    /**
     * True while a pull refresh is pending. Only then does onRefreshComplete close the refresh
     * header, and the refresh listener ignores new pulls while it is set.
     */
    private boolean mPullToRefresh;
    /**
     * Stays true until the first doOnResume runs. That first pass picks the first-display path,
     * and connectivity broadcasts are ignored until then.
     */
    private boolean mFirstShow = true;
    /**
     * Set while the fragment is paused or not yet resumed. ftpLoginState and onNetworkChanged drop
     * their events while it is set.
     */
    private boolean mIsBackground = true;
    /**
     * mListReceived becomes true once any list broadcast arrives; after that, failures keep the
     * shown list instead of the "can't get" view. networkAvailable caches DataUtil.checkNetwork
     * from the last resume or connectivity change.
     */
    private boolean mListReceived, networkAvailable;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_RESUME:
                    doOnResume();
                    break;
                case ON_PAUSE:
                    doOnPause();
                    break;
                case REQ_LIVE_CLSROOM:
                    reqLiveClsroomFailed();
                    break;
                case CommonConstant.MANUAL_REFRESH:
                    doManualRefresh();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEngineAgent = EngineAgent.getInstance();
        // Registered in onCreate so it pairs with the unregistration in onDestroy.
        initLoginHelper();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // The view is inflated once and kept when the view is recreated. Detaching it from its old
        // parent is needed because a view that still has a parent cannot be added to another.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.live_clsroom_fragment,
                    container, false);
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
        // The null check registers the receiver only once per fragment instance, matching the
        // single closeBCReceiver call in onDestroy.
        if (mContext == null) {
            mContext = getActivity();
            initBCReceiver();
        }
    }

    @Override
    public void onResumeFragment() {
        mIsBackground = false;
        networkAvailable = DataUtil.checkNetwork();
        // On the first visible display with network, the chain is MANUAL_REFRESH after
        // MANUAL_REFRESH_DELAY, then doManualRefresh, then ON_RESUME after ON_RESUME_DELAY, then
        // doOnResume. This lets the refresh header show while loading; in every other case the
        // resume step is queued at once.
        if (mFirstShow && networkAvailable) {
            mHandler.sendEmptyMessageDelayed(CommonConstant.MANUAL_REFRESH, CommonConstant.MANUAL_REFRESH_DELAY);
        } else {
            mHandler.sendEmptyMessage(ON_RESUME);
        }
    }

    @Override
    public void onPauseFragment() {
        // The flag is set before the pause is queued, so login events arriving in between are
        // already dropped.
        mIsBackground = true;
        mHandler.sendEmptyMessage(ON_PAUSE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Queued resume steps and timeouts would run on the released login helper.
        mHandler.removeCallbacksAndMessages(null);
        if (mLoginHelper != null) {
            mLoginHelper.unRegEventListener(mLoginEventListener);
            mLoginHelper = null;
            mLoginEventListener = null;
        }
        closeBCReceiver();
    }

    protected void doManualRefresh() {
        // The flag is set first so that the later result, failure or timeout closes this header
        // through onRefreshComplete, and so the listener ignores pulls during the wait.
        mPullToRefresh = true;
        mPullRefreshListView.setRefreshing(true);
        mHandler.sendEmptyMessageDelayed(ON_RESUME, CommonConstant.ON_RESUME_DELAY);
    }

    // FTP login states: 1 and 4 logged in, 0 and 3 logging in, 2 failed
    protected void doOnResume() {
        // Without network on the first pass, the list is set to null so the empty view shows the
        // "can't get live" text, and the no-network banner appears.
        if (!networkAvailable) {
            if (mFirstShow) {
                mFirstShow = false;
                setClsroomList(null);
            }
            setNetworkViewState(true, R.string.no_network);
        } else {
            setNetworkViewState(false, 0);
            int ftpState = mLoginHelper.getFtpLoginState();
            // On the first pass, a connected link requests the list at once. A link still
            // connecting shows the spinner and waits for ftpLoginState. Any other state starts
            // loginAll, whose state changes come back through the login listener.
            if (mFirstShow) {
                mFirstShow = false;
                if (ftpState == CommonDefine.STATE_CONNECTED || ftpState == CommonDefine.STATE_RECONNECTED) {
                    reqLiveClsroom();
                } else if (ftpState == CommonDefine.STATE_RECONNECTING ||
                        ftpState == CommonDefine.STATE_CONNECTING) {
                    startAnimation();
                } else {
                    mLoginHelper.loginAll();
                }
            } else {
                // On later resumes no request is made; only the spinner or the disconnect banner
                // is refreshed from the current state.
                if (ftpState == CommonDefine.STATE_CONNECTING ||
                        ftpState == CommonDefine.STATE_RECONNECTING) {
                    startAnimation();
                } else if (ftpState == CommonDefine.STATE_DISCONNECT) {
                    setNetworkViewState(true, R.string.live_server_disconnect);
                }
                // Redisplays what is known: null gives the "can't get live" placeholder, and a
                // received list is shown again as it stands.
                if (!mListReceived) {
                    setClsroomList(null);
                } else {
                    setClsroomList(mLiveClsroom);
                }
            }
        }
    }

    protected void doOnPause() {
        stopAnimation();
    }

    protected void onLivingRoomList(String jsonStr) {
        // The flag is set even when parsing fails. A null parse clears the list, so the user sees
        // the "no live" text rather than "can't get". The pending timeout stays queued; when it
        // fires, mListReceived is true and mPullToRefresh is already false, so it changes nothing.
        mListReceived = true;
        ArrayList<LiveClassroomEntity> list = DataParser.parseLiveClassroomListByJson(jsonStr);
        if (list != null) {
            mLiveClsroom = list;
        } else {
            mLiveClsroom.clear();
        }
        setClsroomList(mLiveClsroom);
        onRefreshComplete(R.string.refresh_success,
                R.mipmap.ic_refresh_success);
    }

    protected void ftpLoginState(int state) {
        // Events that arrive in the background are dropped; the next doOnResume reads the state
        // again.
        if (!mIsBackground) {
            switch (state) {
                case CommonDefine.STATE_DISCONNECT:
                    stopAnimation();
                    if (!mListReceived) {
                        setClsroomList(null);
                    }
                    // The disconnect banner is shown only with network up, so it never replaces
                    // the no-network banner.
                    if (networkAvailable) {
                        setNetworkViewState(true, R.string.live_server_disconnect);
                    }
                    onRefreshComplete(R.string.refresh_failed,
                            R.mipmap.ic_refresh_failed);
                    break;
                case CommonDefine.STATE_CONNECTED:
                case CommonDefine.STATE_RECONNECTED:
                    stopAnimation();
                    setNetworkViewState(false, 0);
                    // On reconnect, a list that was already received is not requested again; only
                    // a pull refresh reloads it.
                    if (!mListReceived) {
                        reqLiveClsroom();
                    }
                    break;
                case CommonDefine.STATE_CONNECTING:
                case CommonDefine.STATE_RECONNECTING:
                    startAnimation();
                    break;
            }
        }
    }

    protected void refreshLiveClsroom() {
        mPullToRefresh = true;
        // When connected, the request's result or timeout ends the refresh. Otherwise the header
        // closes at once with no text, and a disconnected link with network triggers loginAll. The
        // list is then fetched by ftpLoginState on connect, but only if none was received.
        int ftpState = mLoginHelper.getFtpLoginState();
        if (ftpState == CommonDefine.STATE_RECONNECTED || ftpState == CommonDefine.STATE_CONNECTED) {
            reqLiveClsroom();
        } else {
            onRefreshComplete();
            if (networkAvailable && ftpState == CommonDefine.STATE_DISCONNECT) {
                setNetworkViewState(false, 0);
                mLoginHelper.loginAll();
            }
        }

    }

    /**
     * Reached when the request call fails immediately, or when the NETWORK_TIMEOUT message fires.
     */
    protected void reqLiveClsroomFailed() {
        if (!mListReceived) {
            setClsroomList(null);
        }
        onRefreshComplete(R.string.refresh_failed,
                R.mipmap.ic_refresh_failed);
    }

    protected void playLive(int index) {
        // Playing is refused unless the link is connected. The index must fall within
        // mLiveClsroom; onItemClick supplies it after subtracting the header rows.
        int ftpState = mLoginHelper.getFtpLoginState();
        if (ftpState != CommonDefine.STATE_CONNECTED && ftpState != CommonDefine.STATE_RECONNECTED) {
            toastToUser(R.string.live_server_disconnect);
        } else {
            LiveClassroomEntity entity = mLiveClsroom.get(index);
            Intent intent = new Intent(mContext, PlayerActivity.class);
            intent.putExtra("video_title", entity.getLiveName());
            intent.putExtra("video_src", CommonConstant.VIDEO_SRC_LIVE);
            intent.putExtra("ltid", entity.getTid());
            mContext.startActivity(intent);
        }
    }

    protected void startNetworkSetting() {
        // Opens the general system settings screen; the network banner's click uses this.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    protected void onNetworkChanged() {
        if (!mIsBackground) {
            // The banner shows no_network when offline and hides otherwise. When online with the
            // FTP link disconnected, the banner is hidden again and a new login starts.
            networkAvailable = DataUtil.checkNetwork();
            setNetworkViewState(!networkAvailable, R.string.no_network);
            if (networkAvailable && mLoginHelper.getFtpLoginState() == CommonDefine.STATE_DISCONNECT) {
                setNetworkViewState(false, 0);
                mLoginHelper.loginAll();
            }
        }
    }

    /**
     * Called with no arguments, it closes the header plainly. Called with two, such as
     * (R.string.refresh_failed, R.mipmap.ic_refresh_failed), they are passed as text and icon. Any
     * other count leaves the header open, but the flag is still cleared.
     */
    private void onRefreshComplete(int... params) {
        if (mPullToRefresh) {
            mPullToRefresh = false;
            if (params == null || params.length == 0) {
                mPullRefreshListView.onRefreshComplete();
            } else if (params.length == 2) {
                mPullRefreshListView.onRefreshComplete(params[0], params[1]);
            }
        }
    }

    private void toastToUser(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    private void reqLiveClsroom() {
        // A return value of 0 counts as the request being sent. Any earlier timeout is removed so
        // that only one is pending, and a new one is armed. A nonzero return fails at once.
        if (mEngineAgent.ftpLivingRoomListReq() == 0) {
            mHandler.removeMessages(REQ_LIVE_CLSROOM);
            mHandler.sendEmptyMessageDelayed(
                    REQ_LIVE_CLSROOM,
                    CommonConstant.NETWORK_TIMEOUT);
        } else {
            reqLiveClsroomFailed();
        }
    }

    /**
     * resId is read only when the banner is shown.
     */
    private void setNetworkViewState(boolean state, int resId) {
        if (state) {
            mNetworkText.setText(resId);
            mNetworkView.setVisibility(View.VISIBLE);
        } else {
            mNetworkView.setVisibility(View.GONE);
        }
    }

    private void setClsroomList(ArrayList<LiveClassroomEntity> list) {
        // A null list shows the "can't get live" text and an empty list shows "no live". A
        // non-empty list leaves the empty view untouched. The adapter is created on the first
        // call, even with a null list; later calls swap its list and notify it.
        if (list == null) {
            setLiveEmptyContent(false);
        } else if (list.size() == 0) {
            setLiveEmptyContent(true);
        }
        if (mAdapter == null) {
            mAdapter = new LiveClsroomAdapter(list, mLayoutInflater);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setClsroomList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setLiveEmptyContent(boolean empty) {
        // false gives cant_get_live (the list is unknown); true gives no_live (the list arrived
        // empty).
        int text = !empty ? R.string.cant_get_live : R.string.no_live;
        initEmptyContent();
        mEmptyImg.setImageResource(R.mipmap.ic_no_live);
        mEmptyText.setText(text);
    }

    private void initLoginHelper() {
        mLoginHelper = LoginHelper.getInstance();
        // Only FTP state changes are acted on; both front-login callbacks are left empty.
        mLoginEventListener = new LoginHelper.EventListener() {

            @Override
            public void onFtpLoginState(int state) {
                ftpLoginState(state);
            }

            @Override
            public void onFrontLoginState(int state) {

            }

            @Override
            public void onFrontLoginResult(int retcode) {

            }
        };
        mLoginHelper.regEventListener(mLoginEventListener);
    }

    private void initBCReceiver() {
        mBCReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The list broadcast carries its JSON under "json_data". Connectivity changes are
                // ignored until the first doOnResume clears mFirstShow.
                if (action.equals("anyv.broadcast.action.ftp_living_room_list")) {
                    String jsonStr = intent.getStringExtra("json_data");
                    onLivingRoomList(jsonStr);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (!mFirstShow) {
                        onNetworkChanged();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("anyv.broadcast.action.ftp_living_room_list");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity context, and removed in onDestroy through closeBCReceiver.
        mContext.registerReceiver(mBCReceiver, filter);
    }

    private void closeBCReceiver() {
        if (mBCReceiver != null) {
            mContext.unregisterReceiver(mBCReceiver);
            mBCReceiver = null;
        }
    }

    private void initEmptyContent() {
        // The empty view is inflated lazily, once, and set as the list's empty view, so the
        // ListView switches to it while the adapter has no rows.
        if (mEmptyContent == null) {
            mEmptyContent = (RelativeLayout) mLayoutInflater
                    .inflate(R.layout.empty_content, null);
            mEmptyImg = (ImageView) mEmptyContent.findViewById(R.id.empty_img);
            mEmptyText = (TextView) mEmptyContent.findViewById(R.id.empty_text);
            mEmptyContent.setGravity(Gravity.CENTER);
            mListView.setEmptyView(mEmptyContent);
        }
    }

    private void initNetworkView() {
        // Tapping the banner opens the settings screen.
        mNetworkView = (RelativeLayout) mContentView.findViewById(R.id.network);
        mNetworkText = (TextView) mNetworkView.findViewById(R.id.waring_context);
        mNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNetworkSetting();
            }
        });
    }

    private void initView() {
        initNetworkView();
        mPullRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.classroom_list);
        // Styles the text and background of the pull header's loading labels.
        mPullRefreshListView.getLoadingLayoutProxy().setTextTypeface(Typeface.DEFAULT);
        mPullRefreshListView.getLoadingLayoutProxy().setTextColor(Color.WHITE);
        Resources res = getResources();
        mPullRefreshListView.getLoadingLayoutProxy().setTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.font_size_middle));
        mPullRefreshListView.getLoadingLayoutProxy().setBKColor(res.getColor(R.color.color_refresh_bg));
        mPullRefreshListView.getLoadingLayoutProxy().setSubTextColor(Color.WHITE);
        mPullRefreshListView.getLoadingLayoutProxy().setSubTextSize(TypedValue.COMPLEX_UNIT_PX,
                res.getDimensionPixelSize(R.dimen.font_size_small));

        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull while a refresh is already pending starts no second request.
                        if (!mPullToRefresh) {
                            refreshLiveClsroom();
                        }
                    }
                });
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position counts the list's header rows, which the room list does not hold.
                playLive(position - mListView.getHeaderViewsCount());
            }
        });
    }

    private void initAnimation() {
        // The views and animation are looked up lazily, once; a non-null mHeadViewParent marks
        // them as loaded.
        if (mHeadViewParent == null) {
            mHeadViewParent = (LinearLayout) mContentView
                    .findViewById(R.id.head_parent);
            mHeadView = (ImageView) mContentView.findViewById(R.id.head_loading);
            mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.login_anim);
        }
    }

    private void startAnimation() {
        initAnimation();
        // The visibility check keeps repeated calls from restarting the animation.
        if (mHeadViewParent.getVisibility() != View.VISIBLE) {
            mHeadViewParent.setVisibility(View.VISIBLE);
            mHeadView.setVisibility(View.VISIBLE);
            mHeadView.startAnimation(mAnimation);
        }
    }

    private void stopAnimation() {
        // The null check is needed because stopAnimation can run on pause or on a login event
        // before startAnimation has loaded the views.
        if (mHeadViewParent != null && mHeadViewParent.getVisibility() != View.GONE) {
            mHeadView.clearAnimation();
            mHeadViewParent.setVisibility(View.GONE);
            mHeadView.setVisibility(View.GONE);
        }
    }
}
