/*
 * Starts the engine, makes sure a user is logged in, then hosts three tabs of fragments. onCreate
 * finishes the app if the engine fails to start, launches LoginActivity for a result when the last
 * login flag is false, or goes straight to continueInit; onActivityResult either continues or
 * exits according to that result. continueInit builds the tab bar and adds the first fragment, and
 * onTabChanged hides and shows fragments by the index in mCurrentTab. onResume starts an update
 * check once UPDATE_CYCLE has passed since the saved time, and mIsChecking gates the check's
 * callback and lets onStop abandon it.
 */
package com.ralberex.edu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.CoursewareList;
import com.ralberex.edu.utils.EngineAgent;
import com.ralberex.edu.utils.LoginHelper;
import com.ralberex.edu.utils.PreferenceUtil;
import com.ralberex.edu.view.AnyvUpdateManager;
import com.ralberex.edu.view.CenterOfUserFragment;
import com.ralberex.edu.view.ClassroomFragment;
import com.ralberex.edu.view.CoursewareFragment;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	private static final int TAB_COUNT = 3;
	/**
	 * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000.
	 */
	private static final long UPDATE_CYCLE = 3 * 24 * 60 * 60 * 1000;
	/**
	 * Two back presses within 2000 ms exit the app.
	 */
	private static final int EXIT_LIMIT_TIME = 2000;

	private int mCurrentTab;
	private ArrayList<Fragment> mFragments;
	private TextView[] mTabs;
	private long mBackPressTime;
	/**
	 * Set on the first release so the logout and engine release run once.
	 */
	private boolean mRelease;
	private EngineAgent mEngineAgent;
	private AnyvUpdateManager mUpdateManager;
	private AnyvUpdateManager.UIListener mListener;
	/**
	 * True while an update check started by doCheckUpdate is pending.
	 */
	private boolean mIsChecking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved fragments are not brought back: continueInit builds every tab anew, and a restored
		// tab or classroom page would stand beside it, unknown to mFragments and to the pager.
		super.onCreate(null);
		mEngineAgent = EngineAgent.getInstance();
		mEngineAgent.mRecreateBySystem = false;
		setContentView(R.layout.activity_main);

		// Any non-zero return is treated as a failed start, so the activity ends without further
		// setup.
		int ret = mEngineAgent.startEngine(this);
		if (ret != 0) {
			finish();//直接结束当前Activity，意味着结束App。这样的话可以避免重复执行后续的代码逻辑
		} else if (!PreferenceUtil.getLoginStateAtLast()) {//还未登陆，启动登录界面
			startLoginActivity();
			// The flag is cleared before the guide is shown, so the guide appears on the first
			// launch only; starting it after the login screen places it on top.
			if (PreferenceUtil.isFirstLaunch()) {//首次启动，在登录界面之上显示引导页
				PreferenceUtil.setFirstLaunch(false);
				startActivity(new Intent(this, IndexActivity.class));
			}
		} else {//上次已登录，继续其它初始化工作
			continueInit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A saved time of 0 means no time has been stored yet; otherwise, with saved time T, a
		// check runs once the clock reaches T + 259,200,000.
		long last = PreferenceUtil.getLastUpdateTime();
		long current = System.currentTimeMillis();
		if (last == 0) {//首次进入，不更新，只是保存当前更新时间
			PreferenceUtil.saveLastUpdateTime(current);
		} else if (current - last >= UPDATE_CYCLE) {//大于更新周期，立即检查一次新版本
			doCheckUpdate();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CommonConstant.REQ_LOGIN_ACTIVITY) {
			if (resultCode == RESULT_OK) {//登陆成功，继续其它初始化工作
				continueInit();
			} else {//未登录，直接退出APP
				// LoginActivity returns RESULT_CANCELED unless a login succeeded.
				exitApp(true);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the app drops a pending check; mUpdateManager becomes null, so the next
		// doCheckUpdate builds a new manager and listener.
		if (mIsChecking) {//中途用户退出应用丢弃更新提示
			mIsChecking = false;
			//丢弃检查结果
			mUpdateManager.cancelCheck();
			mUpdateManager.unRegUIListener(mListener);
			mUpdateManager = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		release();
	}

	public void exitApp(boolean exit) {
		if (exit) {
			finish();
		} else {
			long curTime = System.currentTimeMillis();
			// A first press, or one more than EXIT_LIMIT_TIME after the previous, shows the hint
			// and starts a new window, so the press after it within the limit exits.
			if (mBackPressTime == 0) {
				toastToUser(R.string.prompt_press_2_exit_app);
				mBackPressTime = curTime;
			} else if (curTime - mBackPressTime > EXIT_LIMIT_TIME) {
				toastToUser(R.string.prompt_press_2_exit_app);
				mBackPressTime = curTime;
			} else {
				exitApp(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitApp(false);
	}

	public void release() {
		// onDestroy calls this, and the flag ignores any later call.
		if (!mRelease) {
			mRelease = true;
			LoginHelper loginHelper = LoginHelper.getInstance();
			loginHelper.logout();
			loginHelper.release();
			CoursewareList.clear();
			mEngineAgent.releaseEngine();
		}
	}

	protected void doCheckFinished(final int result) {
		// A result that arrives after onStop abandoned the check is ignored.
		if (mIsChecking) {
			// The time is saved whatever the result, so even a failed check waits a full cycle
			// before the next one.
			PreferenceUtil.saveLastUpdateTime(System.currentTimeMillis());
			switch (result) {
			case AnyvUpdateManager.CHECK_RESULT_FAILED://检查更新失败
				toastToUser(R.string.check_update_failed);
				break;
			case AnyvUpdateManager.CHECK_RESULT_NO_NEW://是最新版本
				toastToUser(R.string.is_last_version);
				break;
			case AnyvUpdateManager.CHECK_RESULT_NEW://有更新
				mUpdateManager.showNoticeDialog();
				break;
			}
		}
	}

	protected void doCheckUpdate() {
		mIsChecking = true;
		initUpdateManager();
		mUpdateManager.checkUpdate();
	}

	private void initUpdateManager() {
		// An existing manager is reused, so its listener is registered only once.
		if (mUpdateManager == null) {
			mUpdateManager = new AnyvUpdateManager(this);
			mListener = new AnyvUpdateManager.UIListener() {
				@Override
				public void checkFinished(int result) {
					doCheckFinished(result);
				}
			};
			mUpdateManager.regUIListener(mListener);
		}
	}

	private void continueInit() {
		//初始化tab栏
		mTabs = new TextView[TAB_COUNT];
		mTabs[0] = (TextView) findViewById(R.id.courseware);
		initTab(mTabs[0], R.color.color_blue, R.mipmap.ic_cw_sel);
		mTabs[0].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabChanged(0);
			}
		});

		mTabs[1] = (TextView) findViewById(R.id.classroom);
		initTab(mTabs[1], R.color.color_light_gray, R.mipmap.ic_cr_normal);
		mTabs[1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabChanged(1);
			}
		});

		mTabs[2] = (TextView) findViewById(R.id.me);
		initTab(mTabs[2], R.color.color_light_gray, R.mipmap.ic_me_normal);
		mTabs[2].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTabChanged(2);
			}
		});

		//初始化内容区域，按平常新建的一样
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new CoursewareFragment());
		mFragments.add(new ClassroomFragment());
		mFragments.add(new CenterOfUserFragment());
		// Only the current tab's fragment is added now; the others are added on their first visit
		// in onTabChanged.
		getSupportFragmentManager().beginTransaction().
		add(R.id.real_content, mFragments.get(mCurrentTab)).commit();
	}

	private void initTab(TextView tx, int txColor, int dwId) {
		Resources res = getResources();
		tx.setTextColor(res.getColor(txColor));
		Drawable dw = res.getDrawable(dwId);
		// setCompoundDrawables draws with the bounds already set, so they must be set first or the
		// icon does not appear.
		dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
		tx.setCompoundDrawables(null, dw, null, null);
	}

	protected void onTabChanged(int tab) {
		// Clicking the tab that is already selected does nothing.
		if (tab != mCurrentTab) {
			//1 切换tab
			//1.1 原来的tab的文字颜色恢复成默认，图片恢复成默认
			initTab(mTabs[mCurrentTab], R.color.color_light_gray, getDrawableId(mCurrentTab, false));

			//1.2 新的tab的文字颜色和图片设置成选中状态
			initTab(mTabs[tab], R.color.color_blue, getDrawableId(tab, true));

			//2 切换内容
			//2.1 隐藏原来的fragment，显示新的fragment
			Fragment fromFragment = mFragments.get(mCurrentTab);
			Fragment toFragment = mFragments.get(tab);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Fragments are hidden rather than removed, so each keeps its state; a fragment is
			// added only on its first visit.
			if (!toFragment.isAdded()) {
				transaction.hide(fromFragment).add(R.id.real_content, toFragment).commit();
			} else {
				transaction.hide(fromFragment).show(toFragment).commit();
			}

			//2.2 记录当前tab
			mCurrentTab = tab;
		}
	}

	private int getDrawableId(int tab, boolean isSelect) {
		// An index outside 0 to 2 falls back to the unselected courseware icon.
		int drawableId = R.mipmap.ic_cw_normal;
		switch (tab) {
		case 0://Courseware fragment
			drawableId = isSelect ? R.mipmap.ic_cw_sel : R.mipmap.ic_cw_normal;
			break;
		case 1://Classroom fragment
			drawableId = isSelect ? R.mipmap.ic_cr_sel : R.mipmap.ic_cr_normal;
			break;
		case 2://Center of user fragment
			drawableId = isSelect ? R.mipmap.ic_me_sel : R.mipmap.ic_me_normal;
			break;
		}
		return drawableId;
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The result comes back to onActivityResult under REQ_LOGIN_ACTIVITY.
		startActivityForResult(intent, CommonConstant.REQ_LOGIN_ACTIVITY);
	}

	private void toastToUser(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}
}
