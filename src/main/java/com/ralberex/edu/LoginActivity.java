/*
 * Collects a user's login details and a server address on one screen whose two text fields switch
 * between an account mode and a server mode, tracked by mTextId. Text watchers copy each field
 * into mUser and mPwd or into mIp and mPort, depending on the mode, so the four strings hold what
 * was last entered for each mode. The login button posts a message whose handler checks these
 * strings, saves them and starts the front login through LoginHelper. The helper's result callback
 * closes the progress dialog, records the account and server in the database and returns
 * RESULT_OK. mOnHandling links the progress dialog, the result callback and cancellation, so a
 * result that arrives after the user cancels is ignored.
 */
package com.ralberex.edu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.utils.DataUtil;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.ErrorString;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.view.AnyvDialogConfirm;
import com.ralberex.edu.view.AnyvDropDownView;
import com.ralberex.edu.view.AnyvProgressDialog;
import com.ralberex.engine.CommonDefine;

public class LoginActivity extends Activity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private static final int LOGIN = 1;

	/**
	 * login runs from this handler's message queue, after the button's click handler has returned.
	 */
	protected Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				login();
				break;
			}
		}
	};

	private AnyvDropDownView mAccountEdit;
	private EditText mPwdEdit;
	private LinearLayout mSettings;
	private ImageView mSettingsImg;
	/**
	 * Holds the string id shown on the settings toggle: R.string.server_settings means the fields
	 * show account data, and any other value (account_settings) means they show the server address
	 * and port.
	 */
	private int mTextId;
	private TextView mSettingsText;
	private String mUser;
	private String mPwd;
	private String mIp;
	private String mPort;
	protected AnyvDialogConfirm mConfirmDialog;
	protected AnyvProgressDialog mProgressDialog;
	private LoginHelper mLoginHelper;
	/**
	 * True from the start of a login until its result is handled or the progress dialog is
	 * cancelled.
	 */
	protected boolean mOnHandling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
		initLoginHelper();
		// Stays the result if the user leaves without a successful login; MainActivity exits the
		// app on any result other than RESULT_OK.
		setResult(RESULT_CANCELED);
		// Cleared on every visit and set again only in loginResult on success, so MainActivity
		// shows this screen at next start unless a login succeeded.
		PreferenceUtil.setLoginStateAtLast(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	protected void login() {
		// Checks run in order and only the first failure is shown; for example, port "8080" passes
		// the digit check while "80a" or "123456" does not.
		if (mUser.isEmpty()) {
			toastToUser(R.string.user_empty);
		} else if (mPwd.isEmpty()) {
			toastToUser(R.string.pwd_empty);
		} else if (mIp.isEmpty()) {
			toastToUser(R.string.server_ip_empty);
		} else if (!DataUtil.validIPAddr(mIp)) {
			toastToUser(R.string.invalid_ip);
		} else if (mPort.isEmpty()) {
			toastToUser(R.string.server_port_empty);
		} else if (!mPort.matches("\\d{1,5}")) {
			toastToUser(R.string.invalid_port);
		} else {
			mOnHandling = true;//正在处理登陆业务

			// A new dialog is built for each attempt, and its cancel listener is what lets the
			// user abandon a login.
			initProgressDialog();
			mProgressDialog.show();

			//保存用户当前输入的配置
			PreferenceUtil.saveUserName(mUser);
			PreferenceUtil.savePwd(mPwd);
			PreferenceUtil.saveServerAddress(mIp);
			PreferenceUtil.savePortAddress(mPort);
			mLoginHelper.setUserInfo(mUser, mPwd);
			// The check above lets through only one to five digits, which parseInt always takes.
			mLoginHelper.setServerInfo(mIp, Integer.parseInt(mPort));
			// The outcome arrives later through onFrontLoginResult, registered in initLoginHelper,
			// which calls loginResult.
			mLoginHelper.loginFront();
		}
	}

	protected void loginResult(int result) {
		// False here means the user cancelled the progress dialog, so a late result is dropped.
		if (mOnHandling) {
			//登录业务处理完毕，无论成功失败，恢复标志位为false
			mOnHandling = false;

			// Cancelling also runs the listener set in initProgressDialog, which stops the loading
			// animation and drops the dialog reference.
			mProgressDialog.cancel();
			if (result == CommonDefine.RESULT_SUCCESS) {
				PreferenceUtil.setLoginStateAtLast(true);
				AnyvDatabase.getInstance().insertAccount(null, mUser, mPwd);//记在数据库中
				AnyvDatabase.getInstance().insertServer(null, mIp, mPort);
				
				//用id来唯一标识账户
				EngineAgent agent = EngineAgent.getInstance();
				String userName = agent.getUserName();
				String userNode = agent.getUserNode();
				// For example, name "u1" and node "n2" give the id "u1_n2".
				String userId = userName + "_" + userNode;
				//保存当前账号唯一标识符，其它模块需要使用
				PreferenceUtil.saveUserId(userId);
				//创建当前用户的信息表
				boolean created = AnyvDatabase.getInstance().createTablesForUser(userId);
				// A failure to create the tables only shows a long toast; the login still
				// completes.
				if (!created) {
					toastToUserLong(R.string.storage_is_full);
				}

				//返回到MainActivity
				setResult(RESULT_OK);
				// release clears mLoginHelper, so the release call in onDestroy then does nothing.
				release();
				finish();

			} else {//error
				// The screen stays open on failure so the user can correct the input and retry.
				Toast.makeText(this, ErrorString.getErrorStringId(result), Toast.LENGTH_SHORT).show();
			}
		}
	}

	protected void clickSetting() {
		int bgImg = 0;
		int imgId = 0;
		int txColor = 0;
		int hintId = 0, valueId = 0;
		Resources res = getResources();

		//设置图片、文字。记住上次输入的内容
		if (mTextId == R.string.server_settings) {//当前是账户配置，则切换到服务器配置
			hintId = R.string.server_ip_hint;
			valueId = R.string.server_port_hint;
			bgImg = R.mipmap.ic_account_setting_bg;
			imgId = R.mipmap.ic_account_setting_img;
			txColor = res.getColor(R.color.color_white);
			mTextId = R.string.account_settings;

			//保存账户配置数据，方便重新回到账户配置界面
			PreferenceUtil.saveUserName(mUser);
			PreferenceUtil.savePwd(mPwd);

			//拿出数据库中的服务器列表
			mAccountEdit.setDropData(AnyvDatabase.getInstance().getServerList());
			//拿出新的服务器配置信息
			mAccountEdit.setText(PreferenceUtil.getServerAddress());
			//显示端口
			mPwdEdit.setText(PreferenceUtil.getPortAddress());
			// mTextId already holds the new mode, so the watcher events from setText update mIp
			// and mPort here (mUser and mPwd in the other branch).
			mPwdEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		} else {
			// The server fields are showing now; the address and port are saved, then the saved
			// account name and password are loaded back.
			hintId = R.string.account_hint;
			valueId = R.string.pwd_hint;
			bgImg = R.mipmap.ic_server_setting_bg;
			imgId = R.mipmap.ic_server_setting_img;
			txColor = res.getColor(R.color.color_blue);
			mTextId = R.string.server_settings;
			
			//保存服务器配置数据，方便重新回到服务器配置界面
			PreferenceUtil.saveServerAddress(mIp);
			PreferenceUtil.savePortAddress(mPort);

			mAccountEdit.setDropData(AnyvDatabase.getInstance().getAccountList());
			mAccountEdit.setText(PreferenceUtil.getUserName());
			mPwdEdit.setText(PreferenceUtil.getPwd());
			mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|
					InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		//设置UI
		mSettings.setBackgroundResource(bgImg);
		mSettingsImg.setImageResource(imgId);
		mSettingsText.setTextColor(txColor);
		mSettingsText.setText(mTextId);
		mAccountEdit.setHint(hintId);
		mPwdEdit.setHint(valueId);
	}

	/**
	 * Called after each edit of the second field; the current mode decides whether it is a
	 * password or a port.
	 */
	protected void pwdTextChanged() {
		String text = mPwdEdit.getText().toString();
		if (R.string.server_settings == mTextId) {//账户设置界面
			mPwd = text;
		} else {
			mPort = text;
		}
	}

	/**
	 * account is an account name in account mode and a server address in server mode; only account
	 * mode offers the extra checkbox, whose state goes to deleteAccount.
	 */
	protected void showConfirmDialog(final String account) {
		mConfirmDialog = new AnyvDialogConfirm(this, R.style.dialog_exit_tyle);

		Resources res = getResources();
		if (mTextId == R.string.server_settings) {
			mConfirmDialog.setTitle(R.string.delete_account);
			String msg = String.format(res.getString(R.string.delete_account_confirm), account);
			mConfirmDialog.setMessage(msg);
			mConfirmDialog.setExtraMsg(R.string.delete_account_extra, true);
		} else {
			mConfirmDialog.setTitle(R.string.delete_server);
			String msg = String.format(res.getString(R.string.delete_server_confirm), account);
			mConfirmDialog.setMessage(msg);
		}
		mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mConfirmDialog = null;
			}
		});

		//确认按钮事件
		mConfirmDialog.setLeftBtn(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read before cancelling, because the cancel listener clears mConfirmDialog.
				boolean checked = mConfirmDialog.isExtraMsgChecked();
				mConfirmDialog.cancel();
				doDeleteAccount(account, checked);
			}
		});
		mConfirmDialog.show();
	}

	protected void doDeleteAccount(String account, boolean checked) {
		//更新输入框下拉列表数据
		if (mAccountEdit.getText().equals(account)) {//清空当前输入的数据
			mAccountEdit.setText("");
			mPwdEdit.setText("");
		}

		//更新数据库
		AnyvDatabase db = AnyvDatabase.getInstance();
		// The drop list is reloaded from the database so the deleted entry disappears at once.
		if (mTextId == R.string.server_settings) {
			db.deleteAccount(account, checked);
			mAccountEdit.setDropData(db.getAccountList());
		} else {
			db.deleteServer(account);
			mAccountEdit.setDropData(db.getServerList());
		}
	}

	protected void accountTextChanged() {
		String text = mAccountEdit.getText();
		if (R.string.server_settings == mTextId) {//账户设置界面
			mUser = text;
		} else {//服务器设置界面
			mIp = text;
		}
	}

	/**
	 * The null check turns a second call into a no-op.
	 */
	private void release() {
		if (mLoginHelper != null) {
			mLoginHelper.release();
			mLoginHelper = null;
		}
	}

	/**
	 * Only the final front login result is acted on; the state callbacks are left empty.
	 */
	private void initLoginHelper() {
		mLoginHelper = LoginHelper.getInstance();
		mLoginHelper.regEventListener(new LoginHelper.EventListener() {
			@Override
			public void onFrontLoginState(int state) {
			}
			@Override
			public void onFtpLoginState(int state) {
			}
			@Override
			public void onFrontLoginResult(int result) {
				loginResult(result);
			}
		});
	}

	private void initProgressDialog() {
		mProgressDialog = new AnyvProgressDialog(this, R.style.dialog_exit_tyle);
		mProgressDialog.setText(R.string.logining);
		// Runs when the user backs out during login and when loginResult cancels the dialog;
		// clearing mOnHandling makes a pending result be ignored.
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mOnHandling = false;
				//用户主动取消操作
				mProgressDialog.stopLoading();
				mProgressDialog = null;
			}
		});
	}

	private void initView() {
		mAccountEdit = (AnyvDropDownView) findViewById(R.id.account);
		mPwdEdit = (EditText) findViewById(R.id.pwd);
		mSettings = (LinearLayout) findViewById(R.id.settings);
		mSettingsImg = (ImageView) findViewById(R.id.settings_img);
		mSettingsText = (TextView) findViewById(R.id.settings_text);
		Button loginBtn = (Button) findViewById(R.id.login);

		//默认显示账户配置界面
		mTextId = R.string.server_settings;
		Resources res = getResources();
		mAccountEdit.setHint(res.getText(R.string.account_hint));
		mAccountEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				res.getDimensionPixelSize(R.dimen.font_size_small));
		mAccountEdit.setHintColor(res.getColor(R.color.color_light_gray));
		mAccountEdit.setTextColor(res.getColor(R.color.color_black));

		//从配置文件中取数据，显示上次保存的数据
		mUser = PreferenceUtil.getUserName();
		mPwd = PreferenceUtil.getPwd();
		mIp = PreferenceUtil.getServerAddress();
		mPort = PreferenceUtil.getPortAddress();
		mAccountEdit.setText(mUser);
		mPwdEdit.setText(mPwd);
		mAccountEdit.setDropData(AnyvDatabase.getInstance().getAccountList());
		// Picking a drop entry fills the second field with that account's stored password or that
		// server's stored port.
		mAccountEdit.setOnItemClickListener(new AnyvDropDownView.ItemClickListener() {
			@Override
			public void onItemClicked(int pos, String text) {
				String value;
				AnyvDatabase db = AnyvDatabase.getInstance();
				if (mTextId == R.string.server_settings) {
					value = db.getAccountPassword(text);
				} else {
					value = db.getServerPort(text);
				}
				mPwdEdit.setText(value);
			}
			@Override
			public void onItemDelete(int pos, String text) {
				showConfirmDialog(text);
			}
			@Override
			public void onShowDropList() {
				if (mTextId == R.string.server_settings) {
					mAccountEdit.setDropData(AnyvDatabase.getInstance().getAccountList());
				} else {
					mAccountEdit.setDropData(AnyvDatabase.getInstance().getServerList());
				}
			}
		});
		// Both watchers act only after a change is complete, so programmatic setText calls update
		// the strings too.
		mAccountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				accountTextChanged();
			}
		});
		mPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				pwdTextChanged();
			}
		});
		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSetting();
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//通过消息处理登录
				mUIHandler.sendEmptyMessage(LOGIN);
			}
		});
	}

	private void toastToUser(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}
	private void toastToUserLong(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
	}
}
