/*
 * Shows the user-centre screen: rows open the collection, play-record and about screens, and the
 * exit row asks for confirmation before logging out. The content view is inflated once and kept in
 * a field. Each time the view is created again, it is detached from its old parent and the
 * nickname is refreshed. Logging out requires the host activity to be MainActivity; it clears the
 * login flag and restarts that activity.
 */
package com.ralberex.edu.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralberex.edu.AboutActivity;
import com.ralberex.edu.CollectActivity;
import com.ralberex.edu.MainActivity;
import com.ralberex.edu.PlayRecordActivity;
import com.ralberex.edu.R;
import com.ralberex.edu.utils.PreferenceUtil;

public class CenterOfUserFragment extends Fragment {
	
	private FragmentActivity mContext;
	private View mContentView;
	private TextView mUserInfo;
	private AnyvDialogConfirm mConfirmDialog;

	private static final String TAG = "CenterOfUserFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view and its listeners outlive the fragment's view teardown, so initView
		// runs only once.
		if (mContentView == null) {
			mContentView = inflater.inflate(R.layout.me_fragment, container, false);
			initView();
		}
		// A View can have only one parent, and adding the cached view again while still attached
		// would throw IllegalStateException.
		ViewGroup p = (ViewGroup) mContentView.getParent();
		if (p != null) {
			p.removeView(mContentView);
		}
		mUserInfo.setText(PreferenceUtil.getNickName());
		return mContentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Click handlers use mContext, which is set here and not in onCreateView.
		if (mContext == null) {
			mContext = getActivity();
		}
	}
	
	/**
	 * Casts the host to MainActivity. The login flag is cleared before the fresh MainActivity
	 * starts, so the new instance sees the user as logged out.
	 */
	protected void confirmExit(){
		MainActivity activity = (MainActivity)mContext;
		activity.release();
		activity.finish();
		PreferenceUtil.setLoginStateAtLast(false);
		activity.startActivity(new Intent(activity, MainActivity.class));
	}
	
	protected void showConfirm(){
		// The cancel listener clears the field. The confirm button calls cancel, which fires that
		// listener, before logging out.
		mConfirmDialog = new AnyvDialogConfirm(mContext, R.style.dialog_exit_tyle);
        mConfirmDialog.setTitle(R.string.logout_cur_account);
        mConfirmDialog.setMessage(R.string.logout_cur_account_msg);
        mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				mConfirmDialog = null;
			}
		});
        mConfirmDialog.setLeftBtn(R.string.confirm, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConfirmDialog.cancel();
				confirmExit();
			}
		});
        mConfirmDialog.show();
	}
	
	private void initView(){
		RelativeLayout myCollect = (RelativeLayout)mContentView.findViewById(R.id.my_collect);
		myCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(mContext, CollectActivity.class);
				mContext.startActivity(it);
			}
		});
		RelativeLayout playRecords = (RelativeLayout)mContentView.findViewById(R.id.play_records);
		playRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(mContext , PlayRecordActivity.class);
				startActivity(it);
			}
		});
		RelativeLayout about = (RelativeLayout)mContentView.findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(mContext, AboutActivity.class);
				mContext.startActivity(it);
			}
		});
		RelativeLayout exit = (RelativeLayout)mContentView.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirm();
			}
		});
		
		// Looked up last in initView, and onCreateView relies on it being set once initView has
		// run.
		mUserInfo = (TextView)mContentView.findViewById(R.id.me_info_name);
	}
}
