/*
 * Maps engine result codes from CommonDefine to the resource ids of localized error messages,
 * giving the unknown-error string for any code without a case.
 */
package com.ralberex.edu.utils;

import com.ralberex.edu.R;
import com.ralberex.engine.CommonDefine;

public class ErrorString {

	/**
	 * 得到错误String的id 错误
	 */
	public static int getErrorStringId(int errorCode) {
		
		// Stays the unknown-error id whenever no case below matches.
		int stringId = R.string.error_unkown;
		// Codes are grouped by range: 0x1003-0x1008 are connection and login errors, 0x2101-0x2112
		// are room errors; codes without a case here fall to the default.
		switch (errorCode) {
		// Each case label must be a compile-time constant int from CommonDefine, and two labels
		// with the same value would fail to compile.
		case CommonDefine.RESULT_TIMEOUT: // 登录超时
			stringId = R.string.error_time_out;
			break;
		case CommonDefine.RESULT_SERVERERROR: // 服务器错误
			stringId = R.string.error_server_error;
			break;
		// An invalid session is reported with the generic connection-failure text.
		case CommonDefine.RESULT_INVALIDSESSION: // 连接失败
			stringId = R.string.error_fail_connect;
			break;
		case CommonDefine.RESULT_USERNOTFOUND: // 用户找不到
			stringId = R.string.error_user_not_found;
			break;
		case CommonDefine.RESULT_VERIFYFAILED: // 验证失败
			stringId = R.string.error_verify_failed;
			break;
		case CommonDefine.RESULT_ACCESSDENIED: // 访问被拒绝
			stringId = R.string.error_access_denied;
			break;
		case CommonDefine.RESULT_INVALIDARG: // 参数非法
			stringId = R.string.error_invalid_arg;
			break;
		case CommonDefine.RESULT_PASSWORDERROR: // 密码错误
			stringId = R.string.error_password_error;
			break;
		case CommonDefine.RESULT_ROOMNOTFOUND: // 房间不存在
			stringId = R.string.error_room_not_found;
			break;
		case CommonDefine.RESULT_ROOMOVERFLOW: // 房间超员
			stringId = R.string.error_room_overflow;
			break;
		case CommonDefine.RESULT_NEEDROOMPASSWORD: // 需要输入密码
			stringId = R.string.error_need_room_passwd;
			break;
		case CommonDefine.RESULT_ROOMLOCKED: // 会议室已关闭
			stringId = R.string.error_room_locked;
			break;
		case CommonDefine.RESULT_ROOMOVERTIME: // 会议已经超时
			stringId = R.string.error_room_over_time;
			break;
		case CommonDefine.RESULT_ROOMOFF: // 会议已经结束
			stringId = R.string.error_room_off;
			break;
		case CommonDefine.RESULT_DENYKNOCK: // 拒绝敲门申请
			stringId = R.string.error_deny_knock;
			break;
		case CommonDefine.RESULT_MULTIDENYKNOCK: // 本次会话已经不能申请进入会议室
			stringId = R.string.error_multi_deny_knock;
			break;
		case CommonDefine.RESULT_SERVERCASFAILED: // 服务器认证出错
			stringId = R.string.error_server_cas_failed;
			break;
		case CommonDefine.RESULT_SERVERCASDISCONNECT: // 与服务器连接断开
			stringId = R.string.error_server_cas_disconnect;
			break;
		case CommonDefine.RESULT_IMSAMEACCOUNT: // 同一用户重复进入
			stringId = R.string.error_same_user;
			break;
		case CommonDefine.RESULT_RELOGIN_ROOM: // 重新登录房间
			stringId = R.string.error_relogin_room;
			break;

		default:
			break;
		}

		// Returns a resource id, not text; callers still need to resolve it through the resources.
		return stringId;
	}
}
