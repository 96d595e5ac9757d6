package com.ralberex.edu.utils;

import com.ralberex.edu.R;

public class ErrorString {

	/**
	 * 得到错误String的id 错误
	 */
	public static int getErrorStringId(int errorCode) {
		
		int stringId = R.string.error_unkown;
		// Codes are grouped by range: 4099-4104 are connection and login errors, 8449-8466 are
		// room errors; 8465 has no entry and so falls to the default.
		switch (errorCode) {
		case 1: // 登录超时
			stringId = R.string.error_time_out;
			break;
		case 4099: // 服务器错误
			stringId = R.string.error_server_error;
			break;
		case 4100: // 连接失败
			stringId = R.string.error_fail_connect;
			break;
		case 4101: // 用户找不到
			stringId = R.string.error_user_not_found;
			break;
		case 4102: // 验证失败
			stringId = R.string.error_verify_failed;
			break;
		case 4103: // 访问被拒绝
			stringId = R.string.error_access_denied;
			break;
		case 4104: // 参数非法
			stringId = R.string.error_invalid_arg;
			break;
		case 8449: // 密码错误
			stringId = R.string.error_password_error;
			break;
		case 8450: // 房间不存在
			stringId = R.string.error_room_not_found;
			break;
		case 8451: // 房间超员
			stringId = R.string.error_room_overflow;
			break;
		case 8457: // 需要输入密码
			stringId = R.string.error_need_room_passwd;
			break;
		case 8458: // 会议室已关闭
			stringId = R.string.error_room_locked;
			break;
		case 8459: // 会议已经超时
			stringId = R.string.error_room_over_time;
			break;
		case 8460: // 会议已经结束
			stringId = R.string.error_room_off;
			break;
		case 8461: // 拒绝敲门申请
			stringId = R.string.error_deny_knock;
			break;
		case 8462: // 本次会话已经不能申请进入会议室
			stringId = R.string.error_multi_deny_knock;
			break;
		case 8463: // 服务器认证出错
			stringId = R.string.error_server_cas_failed;
			break;
		case 8464: // 与服务器连接断开
			stringId = R.string.error_server_cas_disconnect;
			break;
		case 8466: // 同一用户重复进入
			stringId = R.string.error_same_user;
			break;
		case 20480: // 重新登录房间
			stringId = R.string.error_relogin_room;
			break;

		default:
			break;
		}

		return stringId;
	}
}
