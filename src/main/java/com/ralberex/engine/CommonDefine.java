/*
 * Gathers the string keys and integer codes shared by the engine's Java side: broadcast action
 * names, keys for their payloads, and media, state, operation, result and rights codes. The final
 * constants are compile-time constants copied into each class that uses them, so changing one
 * means rebuilding those classes. The non-final public static ints are read at run time and any
 * code can reassign them. Reassigning one also shifts the defaults that AudioParam, MediaInfo and
 * MixerParam pick up at construction.
 */
package com.ralberex.engine;

public class CommonDefine
{
	/**
	 * Every action below is this prefix plus a suffix; for example, ACTION_ROOM_LOGIN becomes
	 * anyv.broadcast.action.room_login. ExtraDefine builds its actions from the same prefix, so
	 * suffixes must stay unique across both classes.
	 */
	private static final String ACTION_TAG = "anyv.broadcast.action";

	/* ---------------------------- Broadcast Action ---------------------------- */
	public static final String ACTION_AV_INFO = ACTION_TAG + ".av_info";

	public static final String ACTION_FRONT_STATE = ACTION_TAG + ".front_state";

	public static final String ACTION_ROOM_LIST = ACTION_TAG + ".room_list";

	public static final String ACTION_ROOM_LOGIN = ACTION_TAG + ".room_login";

	public static final String ACTION_CLOSE_ROOM = ACTION_TAG + ".close_room";

	public static final String ACTION_USER_ENTER = ACTION_TAG + ".user_enter";

	public static final String ACTION_USER_LEAVE = ACTION_TAG + ".user_leave";

	public static final String ACTION_MIXER_PARAM = ACTION_TAG + ".mixer_param";

	public static final String ACTION_AUDIO_STATE = ACTION_TAG + ".audio_state";

	public static final String ACTION_AUDIO_SEND = ACTION_TAG + ".audio_send";

	public static final String ACTION_VIDEO_STATE = ACTION_TAG + ".video_state";

	public static final String ACTION_VIDEO_SEND = ACTION_TAG + ".video_send";

	public static final String ACTION_MEETING_CHAR = ACTION_TAG + ".meeting_char";

	public static final String ACTION_RMT_AUDIO_PARAM = ACTION_TAG + ".rmt_audio_param";

	public static final String ACTION_RMT_VIDEO_PARAM = ACTION_TAG + ".rmt_video_param";

	public static final String ACTION_IM_STATE = ACTION_TAG + ".im_state";

	public static final String ACTION_ONLINE_USERLIST = ACTION_TAG + ".online_user_list";

	public static final String ACTION_IM_USER_MESSAGE = ACTION_TAG + ".im_user_message";

	public static final String ACTION_CONF_STATE = ACTION_TAG + ".conf_state";

	public static final String ACTION_CONF_INVITE_REQ = ACTION_TAG + ".conf_invite_req";

	public static final String ACTION_CONF_INVITE_RESP = ACTION_TAG + ".conf_invite_resp";
	
	public static final String ACTION_CONF_INVITE_CONN = ACTION_TAG + ".conf_invite_conn";

	public static final String ACTION_CONF_MESSAGE = ACTION_TAG + ".conf_message";

	public static final String ACTION_VNC_STATE = ACTION_TAG + ".vnc_state";

	public static final String ACTION_IM_LOGIN = ACTION_TAG + ".im_login";

	public static final String ACTION_SET_VIDEO_PARAM = ACTION_TAG + ".set_video_param";

	public static final String ACTION_SET_AUDIO_PARAM = ACTION_TAG + ".set_audio_param";

	public static final String ACTION_FRONT_LOGIN = ACTION_TAG + ".front_login";
	
	public static final String ACTION_UPDATE_FOUND = ACTION_TAG + ".update_found";
	
	/* broadcast parameters */
	public static final String PARAM_RESULT = "result";

	public static final String PARAM_USER_ID = "user_id";

	public static final String PARAM_USER_NAME = "user_name";

	public static final String PARAM_NICK_NAME = "nick_name";

	public static final String PARAM_USER_INFO = "user_info";

	public static final String PARAM_ROOM_NAME = "room_name";

	public static final String PARAM_ROOM_LIST = "room_list";

	public static final String PARAM_MIX_PARAM = "mix_param";

	public static final String PARAM_MEDIA_TYPE = "media_type";

	public static final String PARAM_MEDIA_STATE = "media_state";

	public static final String PARAM_SEND_FLAG = "send_flag";

	public static final String PARAM_RMT_AUDIO_PARAM = "rmt_audio_param";

	public static final String PARAM_RMT_VIDEO_PARAM = "rmt_video_param";

	public static final String PARAM_AUDIO_PARAM = "audio_param";

	public static final String PARAM_VIDEO_PARAM = "video_param";

	public static final String PARAM_USER_LIST = "user_list";

	public static final String PARAM_SRC_USER_ID = "src_user_id";

	public static final String PARAM_DST_USER_ID = "dst_user_id";
	
	public static final String PARAM_USER_NODE = "user_node";

	public static final String PARAM_OPERATION = "operation";

	public static final String PARAM_INVITE_TYPE="invite_type";

	public static final String PARAM_MESSAGE = "message";

	public static final String PARAM_COLOR = "color";

	public static final String PARAM_DURATION = "duration";

	public static final String PARAM_ROLL_TIME = "roll_time";

	public static final String PARAM_MEDIA_ID = "media_id";

	public static final String PARAM_MEDIA_NAME = "media_name";

	/* extern parameters */
	public static int DEFAULT_MEDIA_ID = 0;

	public static final int CONF_INVITE_PERMANENT = 1;

	public static final int CONF_INVITE_TEMPORARY = 2;
	
	/**
	 * Frame rate bounds are 1 to 30 and bitrate bounds are 10 to 4096. None are final, so they can
	 * be changed at run time.
	 */
	public static int MIN_FRAME_RATE = 1;

	public static int MAX_FRAME_RATE = 30;

	public static int MIN_BITRATE = 10;

	public static int MAX_BITRATE = 4096;

	/**
	 * FEC modes run 0 to 2. AudioParam starts at AUDIO_FEC_LOW (1), while MixerParam starts at
	 * AUDIO_FEC_NO (0).
	 */
	public static int AUDIO_FEC_NO = 0;

	public static int AUDIO_FEC_LOW = 1;

	public static int AUDIO_FEC_NORMAL = 2;

	/**
	 * Audio codec ids are not contiguous (5, 6, 8), so compare against these constants rather than
	 * treating them as a range.
	 */
	public static int AUDIO_CODEC_G7221_12K = 5;

	public static int AUDIO_CODEC_G7221_24K = 6;

	public static int AUDIO_CODEC_AMRWB_6K = 8;

	/**
	 * Video codec 6 has the same value as AUDIO_CODEC_G7221_24K, so an id only identifies a codec
	 * together with its media type.
	 */
	public static int VIDEO_CODEC_H264 = 3;
	
	public static int VIDEO_CODEC_VPX = 6;

	public static final int MEDIA_TYPE_AUDIO = 1;

	public static final int MEDIA_TYPE_VIDEO = 2;

	public static final int MEDIA_SOURCE_TYPE_LOCAL_RTSP = 1;

	public static final int MEDIA_SOURCE_TYPE_REMOTE_RTSP = 2;

	/**
	 * MediaInfo uses these three codes for both its media state and its receive state, starting
	 * each at MEDIA_STATE_NONE.
	 */
	public static final int MEDIA_STATE_NONE = 0;

	public static final int MEDIA_STATE_WAITING = 1;

	public static final int MEDIA_STATE_DONE = 2;

	/**
	 * These values, 1 to 3, match the codes listed on IMUserInfo's terminal type field.
	 */
	public static final int TERMINAL_TYPE_DESKTOP = 1;

	public static final int TERMINAL_TYPE_HARDWARE = 2;
	
	public static final int TERMINAL_TYPE_MOBILE = 3;
	
	public static final int ROLL_TIME_CYCLE = 800000;
	
	public static int CAP_DEV_BACK = 0;
	
	public static int CAP_DEV_FRONT = 1;
	
	/**
	 * MediaInfo starts its operation code at OPERATION_NULL.
	 */
	public static final int OPERATION_NULL = 0;
	
	public static final int OPERATION_ADD = 1;
	
	public static final int OPERATION_MODIFY = 2;
	
	public static final int OPERATION_DEL = 3;
	
	/**
	 * Connection states 0 to 4 form one sequence. STATE_CONNECTING is 0, the same as an int field
	 * left at Java's default.
	 */
	public static final int STATE_CONNECTING = 0;
	
	public static final int STATE_CONNECTED = 1;
	
	public static final int STATE_DISCONNECT = 2;
	
	public static final int STATE_RECONNECTING = 3;
	
	public static final int STATE_RECONNECTED = 4;

	/**
	 * IMUserInfo's user state comment uses these same values: 0 for offline and 1 for online.
	 */
	public static final int USER_STATE_OFFLINE = 0;

	public static final int USER_STATE_ONLINE = 1;

	/**
	 * Result codes fall into groups: 0 for success and 1 for timeout, general errors 0x1001 to
	 * 0x1008, and a second run from 0x2101 to 0x2113. RESULT_RELOGIN_ROOM at 0x5000 stands apart.
	 * For example, RESULT_BUSY, 0x2113, is 8467 in decimal.
	 */
	public static final int RESULT_RELOGIN_ROOM = 0x00005000;

	public static final int RESULT_SUCCESS = 0;

	public static final int RESULT_TIMEOUT = 1;

	public static final int RESULT_UNKNOWN = 0x00001001;

	public static final int RESULT_EXCEPTION = 0x00001002;

	public static final int RESULT_SERVERERROR = 0x00001003;

	public static final int RESULT_INVALIDSESSION = 0x00001004;

	public static final int RESULT_USERNOTFOUND = 0x00001005;

	public static final int RESULT_VERIFYFAILED = 0x00001006;

	public static final int RESULT_ACCESSDENIED = 0x00001007;

	public static final int RESULT_INVALIDARG = 0x00001008;

	public static final int RESULT_PASSWORDERROR = 0x00002101;

	public static final int RESULT_ROOMNOTFOUND = 0x00002102;

	public static final int RESULT_ROOMOVERFLOW = 0x00002103;

	public static final int RESULT_APPMISMATCH = 0x00002104;

	public static final int RESULT_SRVMISMATCH = 0x00002105;

	public static final int RESULT_SRVNOTFOUND = 0x00002106;

	public static final int RESULT_SRVOVERFLOW = 0x00002107;

	public static final int RESULT_USEREXISTED = 0x00002108;

	public static final int RESULT_NEEDROOMPASSWORD = 0x00002109;

	public static final int RESULT_ROOMLOCKED = 0x0000210A;

	public static final int RESULT_ROOMOVERTIME = 0x0000210B;

	public static final int RESULT_ROOMOFF = 0x0000210C;

	public static final int RESULT_DENYKNOCK = 0x0000210D;

	public static final int RESULT_MULTIDENYKNOCK = 0x0000210E;

	public static final int RESULT_SERVERCASFAILED = 0x0000210F;

	public static final int RESULT_SERVERCASDISCONNECT = 0x00002110;

	public static final int RESULT_DENYIMINVITE = 0x00002111;

	public static final int RESULT_IMSAMEACCOUNT = 0x00002112;
	
	public static final int RESULT_BUSY = 0x00002113;
	
	/**
	 * Right levels run 0 to 3, with 0 for unknown.
	 */
	public static final int USER_RIGHT_UNKNOW = 0;
	
	public static final int USER_RIGHT_LISTENER = 1;
	
	public static final int USER_RIGHT_ATTENDER = 2;
	
	public static final int USER_RIGHT_CHAIR = 3;
}
