/*
 * Drives a three-stage login through EngineAgent: the front server first, then IM once the front
 * is connected, then FTP once IM has supplied an FTP address. Each login call returns at once.
 * Results and state changes come back later as app broadcasts, which the receiver routes to the
 * on* methods. Those methods update the three state fields, start the next stage and notify the
 * registered EventListeners. Each stage arms a Handler timeout before it waits, and its result
 * path cancels that timeout. One instance is shared through getInstance until release drops it.
 */
package com.ralberex.edu.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ralberex.edu.AnyvApplication;
import com.ralberex.engine.CommonDefine;
import com.ralberex.engine.ExtraDefine;

import java.util.ArrayList;

public class LoginHelper {
    private static final String TAG = "LoginHelper";

    /**
     * Timeout codes, one per waiting stage. Each one is removed when its answer arrives, so a
     * message that fires means there was no answer within CommonConstant.NETWORK_TIMEOUT.
     */
    private static final int LOGIN_FRONT_MSG = 1;
    private static final int LOGIN_IM_MSG = 2;
    private static final int REQ_FTP_ADDR_MSG = 3;
    private static final int LOGIN_FTP_MSG = 4;

    private String mFtpIp = ""; // ftp地址
    private int mFtpPort; // ftp端口
    /**
     * Set to true only by onFtpAddrResult when it gets a valid address, and cleared by logoutFtp.
     * While it is false, loginFtp must first ask IM for the address.
     */
    private boolean mHasFtpServer; // 是否存在ftp服务器地址

    private EngineAgent mEngineAgent;

    private String mServerIp; // 服务器ip地址
    private int mServerPort; // 服务器端口号
    private String mUserName; // 用户名
    private String mUserPwd; // 用户密码

    private int mNetworkType = ExtraDefine.FTP_NET_LOCAL; // 上传下载类型（0代表局域网，1代表互联网）
    private BroadcastReceiver mBCReceiver;

    private static LoginHelper mInstance;

    // 登录状态：0 登录中，1 已登录，2 未登录
    private int mFrontLoginState = CommonDefine.STATE_DISCONNECT; // 前台登录状态
    private int mFtpLoginState = CommonDefine.STATE_DISCONNECT; // ftp登录状态
    private int mIMLoginState = CommonDefine.STATE_DISCONNECT; // im登录状态

    /**
     * True while an IM login is pending, either queued behind the front login or waiting for the
     * IM result. While it is set, loginIM returns early and loginFtp reports CONNECTING instead of
     * DISCONNECT.
     */
    private boolean mHandlingIM = false;

    // 主事件的监听回调接口
    public interface EventListener {
        public void onFrontLoginResult(int result); // header登录回调

        public void onFrontLoginState(int state); // header状态

        public void onFtpLoginState(int state); // 返回ftp的状态
    }

    /**
     * Listeners are called in registration order. A listener added twice is called twice, and
     * unRegEventListener removes only one occurrence.
     */
    private ArrayList<EventListener> mEventListener = new ArrayList<EventListener>();

    // 登录超时处理
    protected Handler mHandler = new Handler() {
        // Runs only when a timeout was not removed in time. Each case feeds the silence into the
        // same path a failed result would take, so listeners see a disconnect.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FRONT_MSG: {
                    onFrontLoginResult(CommonDefine.RESULT_TIMEOUT);
                } break;
                case LOGIN_IM_MSG: {
                    mHandlingIM = false;
                    onIMLoginState(CommonDefine.STATE_DISCONNECT);
                } break;
                case REQ_FTP_ADDR_MSG: {
                    // This reports a failure only if an FTP login is still waiting for its first
                    // address.
                    reqFtpAddrFailed();
                } break;
                case LOGIN_FTP_MSG: {
                    onFtpLoginState(CommonDefine.STATE_DISCONNECT);
                } break;
            }
        }
    };

    /**
     * Reads the saved server, port and credentials once. setServerInfo and setUserInfo later
     * replace them only in memory. Registering the receiver here means broadcasts reach the
     * instance from the first getInstance call.
     */
    private LoginHelper() {
        mEngineAgent = EngineAgent.getInstance();
        mServerIp = PreferenceUtil.getServerAddress();
        // The settings switch saves the port field unchecked: a stored port that does not parse
        // (empty, or too long) leaves 0, and LoginActivity sets the port it checked before login.
        try {
            mServerPort = Integer.parseInt(PreferenceUtil.getPortAddress());
        } catch (NumberFormatException e) {
            mServerPort = 0;
        }
        mUserName = PreferenceUtil.getUserName();
        mUserPwd = PreferenceUtil.getPwd();

        initBCReceiver();
    }

    public static LoginHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LoginHelper();
        }

        return mInstance;
    }

    public void regEventListener(EventListener listener) {
        mEventListener.add(listener);
    }

    public void unRegEventListener(EventListener listener) {
        mEventListener.remove(listener);
    }

    public int getFtpLoginState() {
        return mFtpLoginState;
    }

    public int getFtpNetworkType() {
        return mNetworkType;
    }

    // 设置服务器的ip和端口
    public void setServerInfo(String ip, int port) {
        mServerIp = ip;
        mServerPort = port;
    }

    // 设置用户名和密码
    public void setUserInfo(String userName, String pwd) {
        mUserName = userName;
        mUserPwd = pwd;
    }

    // 退出服务器
    public void logout() {
        // Tears down in the reverse of login order: FTP, then IM, then front. Each step skips a
        // stage that is already DISCONNECT, so a second logout makes no further engine calls.
        logoutFtp();
        logoutIM();
        logoutFront();
    }

    public int getFrontLoginState() {
        return mFrontLoginState;
    }

    // 登录服务器
    public void loginFront() {
        // A connecting or connected state is left alone, so repeated calls never start a second
        // login. Only DISCONNECT, or a state not listed here, starts one.
        switch (mFrontLoginState) {
            case CommonDefine.STATE_CONNECTING:
            case CommonDefine.STATE_CONNECTED:
            case CommonDefine.STATE_RECONNECTING:
            case CommonDefine.STATE_RECONNECTED:
                break;
            default: {
                // 设置服务器地址
                mEngineAgent.SetServerAddr(mServerIp, mServerPort);

                // A return of 0 only means the request went out. The outcome arrives later through
                // the front_login broadcast or the LOGIN_FRONT_MSG timeout.
                int nRet = mEngineAgent.login(mUserName, mUserPwd);
                if (nRet == 0) {
                    mHandler.removeMessages(LOGIN_FRONT_MSG);
                    mHandler.sendEmptyMessageDelayed(LOGIN_FRONT_MSG, CommonConstant.NETWORK_TIMEOUT);

                    onFrontLoginState(CommonDefine.STATE_CONNECTING);

                } else {
                    // A non-zero return reports RESULT_INVALIDSESSION to listeners, and
                    // onFrontLoginResult moves the front state to DISCONNECT.
                    onFrontLoginResult(CommonDefine.RESULT_INVALIDSESSION);
                }

            } break;
        }
    }

    /**
     * Order matters here. loginFront first sets the front state to CONNECTING, so loginIM queues
     * IM instead of failing it. loginFtp then sees mHandlingIM and reports CONNECTING instead of
     * DISCONNECT.
     */
    public void loginAll() {
        loginFront();
        loginIM();
        loginFtp();
    }

    private void loginFtp() {
        switch (mFtpLoginState) {
            case CommonDefine.STATE_CONNECTED:
            case CommonDefine.STATE_RECONNECTED:
            case CommonDefine.STATE_CONNECTING:
            case CommonDefine.STATE_RECONNECTING:
                break;
            default: {
                if (mHasFtpServer) {
                    doLoginFtp();

                } else {
                    switch (mIMLoginState) {
                        case CommonDefine.STATE_CONNECTED:
                        case CommonDefine.STATE_RECONNECTED: {
                            // Set before reqFtpAddr so that the address response, or its failure,
                            // finds a waiting FTP login and acts on it.
                            mFtpLoginState = CommonDefine.STATE_CONNECTING;
                            // 请求ftp地址
                            reqFtpAddr();
                        } break;
                        case CommonDefine.STATE_CONNECTING:
                        case CommonDefine.STATE_RECONNECTING: {
                            // IM is still logging in. Once it connects, onIMLoginState requests
                            // the address, and because FTP is now CONNECTING, the response starts
                            // the FTP login.
                            onFtpLoginState(CommonDefine.STATE_CONNECTING);
                        } break;
                        default: {
                            // IM is down, so FTP fails at once, unless an IM login is queued
                            // behind the front login.
                            if (!mHandlingIM) {
                                onFtpLoginState(CommonDefine.STATE_DISCONNECT);
                            } else {
                                onFtpLoginState(CommonDefine.STATE_CONNECTING);
                            }
                        } break;
                    }
                }
            } break;
        }
    }

    private void loginIM() {
        if (mHandlingIM) {
            return;
        }

        switch (mIMLoginState) {
            case CommonDefine.STATE_CONNECTING:
            case CommonDefine.STATE_RECONNECTING:
            case CommonDefine.STATE_CONNECTED:
            case CommonDefine.STATE_RECONNECTED:
                break;
            default: {
                // IM needs the front server. With front logged out it fails at once. With front
                // pending, mHandlingIM makes onFrontLoginState start it later.
                if (mFrontLoginState == CommonDefine.STATE_DISCONNECT) {
                    onIMLoginState(CommonDefine.STATE_DISCONNECT);
                } else {
                    mHandlingIM = true;
                    switch (mFrontLoginState) {
                        case CommonDefine.STATE_CONNECTED:
                        case CommonDefine.STATE_RECONNECTED: {
                            doLoginIM();
                        } break;
                    }
                }
            } break;
        }
    }

    /**
     * Clears listeners, unregisters the receiver and drops the singleton. The next getInstance
     * then builds a new instance, which rereads preferences and registers a new receiver. This
     * method does not call logout.
     */
    public void release() {
        mEventListener.clear();

        if(mBCReceiver != null) {
            Context context = AnyvApplication.getApplicationInstance().getApplicationContext();
            context.unregisterReceiver(mBCReceiver);
            mBCReceiver = null;
        }

        mInstance = null;
    }

    private void logoutFtp() {
        if (mFtpLoginState != CommonDefine.STATE_DISCONNECT) {
            mHandler.removeMessages(LOGIN_FTP_MSG);
            mFtpLoginState = CommonDefine.STATE_DISCONNECT;
            mFtpPort = 0;
            // Cleared to null, not "". mHasFtpServer is cleared with it, so a later loginFtp asks
            // for the address again instead of using this empty one.
            mFtpIp = null;
            mHasFtpServer = false;

            mEngineAgent.logoutFtp();
        }
    }

    private void logoutIM() {
        if (mIMLoginState != CommonDefine.STATE_DISCONNECT) {
            mHandler.removeMessages(LOGIN_IM_MSG);
            mIMLoginState = CommonDefine.STATE_DISCONNECT;

            mEngineAgent.logoutIm();
        }
    }

    private void logoutFront() {
        if (mFrontLoginState != CommonDefine.STATE_DISCONNECT) {
            mHandler.removeMessages(LOGIN_FRONT_MSG);
            mFrontLoginState = CommonDefine.STATE_DISCONNECT;
            mEngineAgent.logout();
        }
    }

    private void doLoginFtp() {
        // A zero return means the FTP login was started. Its outcome comes from the ftp_login
        // broadcast or the LOGIN_FTP_MSG timeout.
        int nRet = mEngineAgent.loginFtp(2, mFtpIp, mFtpPort,
                "anyvclasstest");
        if (nRet != 0) {
            onFtpLoginState(CommonDefine.STATE_DISCONNECT);
        } else {
            mHandler.removeMessages(LOGIN_FTP_MSG);
            mHandler.sendEmptyMessageDelayed(LOGIN_FTP_MSG, CommonConstant.NETWORK_TIMEOUT);

            onFtpLoginState(CommonDefine.STATE_CONNECTING);
        }
    }

    private void doLoginIM() {
        // On a zero return, the IM result arrives through the im_login broadcast. mHandlingIM
        // stays set until that result or the timeout clears it.
        int nRet = mEngineAgent.loginIm();
        if (nRet != 0) {
            mHandlingIM = false;
            onIMLoginState(CommonDefine.STATE_DISCONNECT);
        } else {
            mHandler.removeMessages(LOGIN_IM_MSG);
            mHandler.sendEmptyMessageDelayed(LOGIN_IM_MSG, CommonConstant.NETWORK_TIMEOUT);
        }
    }

    private void reqFtpAddr() {
        // The answer arrives through the im_ftp_addr_resp broadcast. This is called both from
        // loginFtp and whenever IM connects, so an address can be fetched and stored before any
        // FTP login is requested.
        int nRet = mEngineAgent.IMFtpAddrReq(0);
        if (nRet != 0) {
            reqFtpAddrFailed();
        } else {
            mHandler.removeMessages(REQ_FTP_ADDR_MSG);
            mHandler.sendEmptyMessageDelayed(REQ_FTP_ADDR_MSG, CommonConstant.NETWORK_TIMEOUT);

            // Only an FTP login that is waiting for its first address reports CONNECTING here. A
            // request made just because IM connected stays silent.
            if (!mHasFtpServer && mFtpLoginState == CommonDefine.STATE_CONNECTING) {
                onFtpLoginState(CommonDefine.STATE_CONNECTING);
            }
        }
    }

    private void reqFtpAddrFailed() {
        if (!mHasFtpServer && mFtpLoginState == CommonDefine.STATE_CONNECTING) {
            onFtpLoginState(CommonDefine.STATE_DISCONNECT);
        }
    }

    // reqFtp地址的回调
    protected void onFtpAddrResult(Intent intent) {
        // The request timeout is cancelled whether or not the response carries a usable address.
        mHandler.removeMessages(REQ_FTP_ADDR_MSG);
        String strLocalIp = intent.getStringExtra("local_ip");
        int nLocalPort = intent.getIntExtra("local_port", 0);
        String strInternetIP = intent.getStringExtra("internet_ip");
        int nInternetPort = intent.getIntExtra("internet_port", 0);

        String strFtpIP = "";
        int nFtpPort = 0;

        // 判断是否是内网地址
        if (DataUtil.isLanIP(mServerIp)) {
            strFtpIP = strLocalIp;
            nFtpPort = nLocalPort;
            mNetworkType = ExtraDefine.FTP_NET_LOCAL;
        } else {
            strFtpIP = strInternetIP;
            nFtpPort = nInternetPort;
            mNetworkType = ExtraDefine.FTP_NET_INTERNET;
        }

        boolean bSuccess = nFtpPort != 0 && DataUtil.validIPAddr(strFtpIP); // 是否获得地址

        if (bSuccess) {
            mFtpIp = strFtpIP;
            mFtpPort = nFtpPort;

            // This test reads mHasFtpServer before it is set below. So only the first valid
            // address starts a waiting FTP login, and later responses just refresh the stored
            // address and port.
            if (!mHasFtpServer && mFtpLoginState == CommonDefine.STATE_CONNECTING) {
                doLoginFtp();
            }
            mHasFtpServer = true;
        } else {
            if (!mHasFtpServer && mFtpLoginState == CommonDefine.STATE_CONNECTING) {
                onFtpLoginState(CommonDefine.STATE_DISCONNECT);
            }
        }
    }

    // 前台登录的回调
    protected void onFrontLoginResult(int errno) {
        // Reached from the front_login broadcast, from a failed login call and from the timeout
        // itself. Removing the timeout keeps it from reporting a second result.
        mHandler.removeMessages(LOGIN_FRONT_MSG);
        int state = CommonDefine.STATE_DISCONNECT;

        // Any errno other than RESULT_SUCCESS maps to DISCONNECT. That includes RESULT_TIMEOUT and
        // the -1 used when the broadcast has no result extra. Listeners receive the raw result
        // before the state change.
        if (errno == CommonDefine.RESULT_SUCCESS) {
            state = CommonDefine.STATE_CONNECTED;
        }

        // 消息传递
        notifyFrontLoginResult(errno);

        onFrontLoginState(state);
    }

    // 前台状态
    protected void onFrontLoginState(int state) {
        // The state can also come straight from a front_state broadcast.
        mFrontLoginState = state;

        switch (mFrontLoginState) {
            case CommonDefine.STATE_CONNECTED:
            case CommonDefine.STATE_RECONNECTED: {
                // Starts the IM login that loginIM queued while the front was still connecting.
                if (mHandlingIM) {
                    doLoginIM();
                }
            } break;
            case CommonDefine.STATE_DISCONNECT: {
                // A front disconnect cancels any queued IM login and fails an FTP login that is
                // still waiting for its address.
                mHandlingIM = false;

                if (!mHasFtpServer && mFtpLoginState == CommonDefine.STATE_CONNECTING) {
                    onFtpLoginState(CommonDefine.STATE_DISCONNECT);
                }

            } break;
            default: {

            } break;
        }

        notifyFrontLoginState();
    }

    protected void onIMLoginResult(int errno) {
        // Cleared before the state update so that a later loginIM can start again.
        mHandlingIM = false;

        mHandler.removeMessages(LOGIN_IM_MSG);
        int state = CommonDefine.STATE_DISCONNECT;

        if (errno == CommonDefine.RESULT_SUCCESS) {
            state = CommonDefine.STATE_CONNECTED;

            PreferenceUtil.saveNickName(mEngineAgent.getNickName());
        }

        onIMLoginState(state);
    }

    protected void onFtpLoginResult(int errno) {
        mHandler.removeMessages(LOGIN_FTP_MSG);
        // Any errno other than RESULT_SUCCESS leaves FTP in DISCONNECT. Listeners get only the new
        // state, not the result code.
        mFtpLoginState = CommonDefine.STATE_DISCONNECT;

        if (errno == CommonDefine.RESULT_SUCCESS) {
            mFtpLoginState = CommonDefine.STATE_CONNECTED;
        }

        notifyFtpLoginState();
    }

    protected void onFtpLoginState(int state) {
        mFtpLoginState = state;

        notifyFtpLoginState();
    }

    protected void onIMLoginState(int state) {
        // Listeners are not told about IM state directly. They see it only through its effect on
        // FTP.
        mIMLoginState = state;

        switch (mIMLoginState) {
            case CommonDefine.STATE_CONNECTED:
            case CommonDefine.STATE_RECONNECTED: {
                // Each IM connect or reconnect fetches the FTP address again.
                reqFtpAddr();
            } break;
            case CommonDefine.STATE_DISCONNECT: {
                if (!mHasFtpServer && mFtpLoginState == CommonDefine.STATE_CONNECTING) {
                    onFtpLoginState(CommonDefine.STATE_DISCONNECT);
                }
            } break;
            default: {

            } break;
        }
    }

    /**
     * The three notify methods call each registered listener in list order. The state versions
     * pass the field's current value.
     */
    private void notifyFrontLoginResult(int result) {
        int nCount = mEventListener.size();
        for (int i = 0; i < nCount; ++i) {
            mEventListener.get(i).onFrontLoginResult(result);
        }
    }

    private void notifyFrontLoginState() {
        int nCount = mEventListener.size();
        for (int i = 0; i < nCount; ++i) {
            mEventListener.get(i).onFrontLoginState(mFrontLoginState);
        }
    }

    private void notifyFtpLoginState() {
        int nCount = mEventListener.size();
        for (int i = 0; i < nCount; ++i) {
            mEventListener.get(i).onFtpLoginState(mFtpLoginState);
        }
    }

    private void initBCReceiver() {
        Context context = AnyvApplication.getApplicationInstance().getApplicationContext();

        mBCReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing result extra gives -1. For the three *_state actions, the extra is
                // stored directly as a state value rather than treated as a result code.
                int result = intent.getIntExtra("result", -1);

                String action = intent.getAction();
                AnyvLog.i(TAG, "action="+action);
                
                if ("anyv.broadcast.action.front_login".equals(action)) { // 前台服务器登录广播
                    onFrontLoginResult(result);
                } else if ("anyv.broadcast.action.im_login".equals(action)) { // im登录广播
                    onIMLoginResult(result);
                } else if ("anyv.broadcast.action.im_ftp_addr_resp".equals(action)) {
                    onFtpAddrResult(intent);
                } else if ("anyv.broadcast.action.ftp_login".equals(action)) {
                    onFtpLoginResult(result);
                } else if (action.equals("anyv.broadcast.action.front_state")) {
                    onFrontLoginState(result);
                } else if (action.equals("anyv.broadcast.action.ftp_state")) {
                    onFtpLoginState(result);
                } else if (action.equals("anyv.broadcast.action.im_state")) {
                    onIMLoginState(result);
                }
            }
        };

        // The filter must list every action that onReceive tests. An action left out here never
        // reaches the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("anyv.broadcast.action.front_login");
        intentFilter.addAction("anyv.broadcast.action.im_login");
        intentFilter.addAction("anyv.broadcast.action.im_ftp_addr_resp");
        intentFilter.addAction("anyv.broadcast.action.ftp_login");
        intentFilter.addAction("anyv.broadcast.action.front_state");
        intentFilter.addAction("anyv.broadcast.action.im_state");
        intentFilter.addAction("anyv.broadcast.action.ftp_state");

        // From TIRAMISU on, the form with flags is used and marks the receiver not exported, so
        // other apps cannot send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mBCReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mBCReceiver, intentFilter);
        }
    }
}
