/*
 * Reads and writes the app's login, capture, audio and miscellaneous settings in one app-private
 * SharedPreferences file. Each getter returns its default until the key is written, and each
 * setter writes through commit, whose boolean result is ignored. Keys are string resources
 * resolved on every call, so renaming a key resource orphans any value already saved under the old
 * name.
 */
package com.ralberex.edu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralberex.edu.AnyvApplication;
import com.ralberex.edu.R;
import com.ralberex.engine.AnyvAudioEngine;
import com.ralberex.engine.CommonDefine;

public class PreferenceUtil {
    /**
     * Both fields are set once in the static block, which runs on first use of the class. The
     * application instance must already exist by then.
     */
    private static final Context mContext;
    private static final SharedPreferences mPreference;

    private static final String DEFAULT_SERVER = "";
    /**
     * Kept as a string because LoginHelper parses it with Integer.parseInt; a saved port that does
     * not parse leaves its port at 0.
     */
    private static final String DEFAULT_PORT = "9000";

    static {
        mContext = AnyvApplication.getApplicationInstance().getApplicationContext();
        // The file name is itself a string resource.
        mPreference = mContext.getSharedPreferences(mContext.getString(R.string.pref_name_key),
                Context.MODE_PRIVATE);
    }

    /**
     * 用户名
     */
    public static String getUserName() {
        // LoginHelper's constructor reads the user name and password once. Saving new values here
        // does not update an existing LoginHelper, which keeps its own copies until setUserInfo is
        // called.
        return mPreference.getString(mContext.getString(R.string.pref_user_name_key), "");
    }

    /**
     * 密码
     */
    public static String getPwd() {
        return mPreference.getString(mContext.getString(R.string.pref_pwd_key), "");
    }

    /**
     * 服务器地址
     */
    public static String getServerAddress() {
        // LoginHelper copies this when it is built. onFtpAddrResult tests that copy to choose the
        // LAN or internet FTP address.
        return mPreference.getString(mContext.getString(R.string.pref_server_key),
                DEFAULT_SERVER);
    }

    /**
     * Stored and returned as text. savePortAddress accepts any string, so a caller that needs a
     * number must parse it.
     */
    public static String getPortAddress() {
        return mPreference.getString(mContext.getString(R.string.pref_port_key), DEFAULT_PORT);
    }

    public static void saveServerAddress(String addr) {
        mPreference.edit().putString(mContext.getString(R.string.pref_server_key), addr).commit();
    }

    public static void savePortAddress(String port) {
        mPreference.edit().putString(mContext.getString(R.string.pref_port_key), port).commit();
    }

    public static void saveUserName(String username) {
        mPreference.edit().putString(mContext.getString(R.string.pref_user_name_key), username)
                .commit();
    }

    public static void savePwd(String pwd) {
        mPreference.edit().putString(mContext.getString(R.string.pref_pwd_key), pwd).commit();
    }

    public static int getCameraId() {
        // Defaults to the front capture device when no camera has been chosen.
        return mPreference.getInt(mContext.getString(R.string.pref_capture_index_key),
                CommonDefine.CAP_DEV_FRONT);
    }

    public static void saveCameraId(int index) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_capture_index_key), index)
                .commit();
    }

    public static int getLocalVideoFrameRate() {
        // Capture defaults are a frame rate of 15, a height of 480 and a width of 640. Each value
        // is stored and read on its own, so changing one never adjusts the others.
        return mPreference.getInt(mContext.getString(R.string.pref_capture_frame_rate_key), 15);
    }

    public static void saveLocalVideoFrameRate(int frameRate) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_capture_frame_rate_key), frameRate)
                .commit();
    }

    public static int getLocalVideoHeight() {
        return mPreference.getInt(mContext.getString(R.string.pref_capture_height_key), 480);
    }

    public static void saveLocalVideoHeight(int height) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_capture_height_key), height)
                .commit();
    }

    public static int getLocalVideoWidth() {
        return mPreference.getInt(mContext.getString(R.string.pref_capture_width_key), 640);
    }

    public static void saveLocalVideoWidth(int width) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_capture_width_key), width)
                .commit();
    }

    public static int getLocalVideoBitRate() {
        // Defaults to 512 when unset.
        return mPreference.getInt(mContext.getString(R.string.pref_capture_bit_rate_key), 512);
    }

    public static void saveLocalVideoBitRate(int bitRate) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_capture_bit_rate_key), bitRate)
                .commit();
    }

    public static int getLocalVideoCodecId() {
        // Defaults to the VPX codec.
        return mPreference.getInt(mContext.getString(R.string.pref_capture_codec_key),
                CommonDefine.VIDEO_CODEC_VPX);
    }

    public static void saveLocalVideoCodecId(int codecId) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_capture_codec_key), codecId)
                .commit();
    }

    public static int getFecMode() {
        // Defaults to the low FEC mode.
        return mPreference.getInt(mContext.getString(R.string.pref_audio_fec_key),
                CommonDefine.AUDIO_FEC_LOW);
    }

    public static void saveFecMode(int mode) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_audio_fec_key), mode).commit();
    }

    public static boolean getAecSwitchState() {
        // The AEC, AGC, ANS and VAD switches all default to true, so all four stay on until a
        // setter stores false.
        return mPreference.getBoolean(mContext.getString(R.string.pref_aec_switch_key), true);
    }

    public static void saveAecSwitchState(boolean flag) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_aec_switch_key), flag)
                .commit();
    }

    public static boolean getAgcSwitchState() {
        return mPreference.getBoolean(mContext.getString(R.string.pref_agc_switch_key), true);
    }

    public static void saveAgcSwitchState(boolean flag) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_agc_switch_key), flag)
                .commit();
    }

    public static int getAgcMode() {
        // Defaults to kFixedDigital. The mode is stored separately from the AGC switch, so it is
        // kept while the switch is off.
        return mPreference.getInt(mContext.getString(R.string.pref_agc_mode_key),
                AnyvAudioEngine.AgcMode.kFixedDigital);
    }

    public static void saveAgcMode(int mode) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_agc_mode_key), mode).commit();
    }

    public static boolean getAnsSwitchState() {
        return mPreference.getBoolean(mContext.getString(R.string.pref_ans_switch_key), true);
    }

    public static void saveAnsSwitchState(boolean flag) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_ans_switch_key), flag)
                .commit();
    }

    public static int getAnsMode() {
        // Defaults to kModerate and, like the AGC mode, is kept separately from its switch.
        return mPreference.getInt(mContext.getString(R.string.pref_ans_mode_key),
                AnyvAudioEngine.AnsLevel.kModerate);
    }

    public static void saveAnsMode(int mode) {
        mPreference.edit().putInt(mContext.getString(R.string.pref_ans_mode_key), mode).commit();
    }

    public static boolean getVadSwitchState() {
        return mPreference.getBoolean(mContext.getString(R.string.pref_vad_switch_key), true);
    }

    public static void saveVadSwitchState(boolean flag) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_vad_switch_key), flag)
                .commit();
    }

    public static boolean isFirstRunLiveRoom() {
        // Stays true until saveFirstRunLiveRoom(false) is stored.
        return mPreference.getBoolean(mContext.getString(R.string.pref_first_run_liveroom), true);
    }

    public static void saveFirstRunLiveRoom(boolean flag) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_first_run_liveroom), flag)
                .commit();
    }

    public static String getAPKFileName() {
        return mPreference.getString(mContext.getString(R.string.pref_apk_file_key), "");
    }

    public static void setAPKFileName(String name) {
        mPreference.edit().putString(mContext.getString(R.string.pref_apk_file_key), name)
                .commit();
    }

    public static boolean isHardDecode() {
        // Hardware decoding defaults to off.
        return mPreference.getBoolean(mContext.getString(R.string.pref_is_hd), false);
    }

    public static void saveHardDecode(boolean flag) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_is_hd), flag)
                .commit();
    }

    /**
     * The primitive from getBoolean is autoboxed, so the result is never null. It defaults to
     * true.
     */
    public static Boolean isFirstLaunch() {
        return mPreference.getBoolean(mContext.getString(R.string.pref_first_launch_key), true);
    }

    public static void setFirstLaunch(boolean bVal) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_first_launch_key), bVal)
                .commit();
    }

    public static Boolean getLoginStateAtLast() {
        // Boxed the same way. It is false until setLoginStateAtLast(true) is saved.
        return mPreference.getBoolean(mContext.getString(R.string.pref_login_state_at_last_key), false);
    }

    public static void setLoginStateAtLast(boolean bVal) {
        mPreference.edit().putBoolean(mContext.getString(R.string.pref_login_state_at_last_key), bVal)
                .commit();
    }

    public static String getUserId() {
        return mPreference.getString(mContext.getString(R.string.pref_user_id_key), "");
    }

    public static void saveUserId(String userId) {
        mPreference.edit().putString(mContext.getString(R.string.pref_user_id_key), userId)
                .commit();
    }

    public static void saveNickName(String nickName) {
        // LoginHelper writes this after each successful IM login, using the engine's nickname.
        mPreference.edit().putString(mContext.getString(R.string.pref_nick_name_key), nickName)
                .commit();
    }

    public static String getNickName() {
        return mPreference.getString(mContext.getString(R.string.pref_nick_name_key), "");
    }

    public static void saveLastUpdateTime(long lastTime) {
        mPreference.edit().putLong(mContext.getString(R.string.pref_last_update_time), lastTime)
                .commit();
    }

    public static long getLastUpdateTime() {
        // Returns 0 when no update time has been saved.
        return mPreference.getLong(mContext.getString(R.string.pref_last_update_time), 0);
    }
}
