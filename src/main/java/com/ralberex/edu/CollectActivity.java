/*
 * Lists the user's saved items from AnyvDatabase in an EditableListView and lets the user play,
 * select and delete them. The view's callbacks drive everything: an item tap plays the item or, in
 * edit mode, toggles its selection; the delete and clear buttons open a confirm dialog whose
 * confirm button posts a message to mHandler, which runs the database deletion. After any
 * deletion, and on every resume, resetEdit clears the selection, leaves edit mode and reloads the
 * list from the database, so the database is the source of the shown list.
 */
package com.ralberex.edu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralberex.edu.utils.AnyvDatabase;
import com.ralberex.edu.utils.CWCollectEntity;
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.view.AnyvDialogConfirm;
import com.ralberex.edu.view.EditableListView;
import com.ralberex.edu.view.utils.CollectAdapter;

import java.util.ArrayList;

public class CollectActivity extends Activity{
    private static final String TAG = "CollectActivity";
    private static final int MSG_CLEAR = 1;
    private static final int MSG_DELETE = 2;
    private EditableListView mContentView;
    private ArrayList<CWCollectEntity> mList;
    private CollectAdapter mAdapter;
    /**
     * Count of entries in mList whose selected flag is set; doItemClick keeps it in step and
     * resetEdit sets it back to zero.
     */
    private int mSelectedCount;
    private String mDeleteFailedFormat;
    protected AnyvDialogConfirm mConfirmDialog;
    /**
     * Created on the thread that builds the activity, so a confirm click queues the deletion to
     * run there after the click handler has returned and cancelled the dialog.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR:
                    doDeleteAll();
                    break;
                case MSG_DELETE:
                    doDeleteCollect();
                    break;
                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload drops the selection, so edit mode is left with it.
        resetEdit();
    }

    protected void deleteCollect() {
        // With nothing selected the delete button does nothing and no dialog opens.
        if (mSelectedCount != 0) {
            mConfirmDialog = new AnyvDialogConfirm(this, R.style.dialog_exit_tyle);
            mConfirmDialog.setTitle(R.string.delete);
            mConfirmDialog.setMessage(R.string.delete_confirm);
            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mConfirmDialog = null;
                }
            });
            mConfirmDialog.setLeftBtn(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.sendEmptyMessage(MSG_DELETE);
                    mConfirmDialog.cancel();
                }
            });
            mConfirmDialog.show();
        }
    }

    protected void deleteAll() {
        // Clearing asks for confirmation even when nothing is selected or the list is empty.
        mConfirmDialog = new AnyvDialogConfirm(this, R.style.dialog_exit_tyle);
        mConfirmDialog.setTitle(R.string.clear);
        mConfirmDialog.setMessage(R.string.clear_confirm);
        mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mConfirmDialog = null;
            }
        });
        mConfirmDialog.setLeftBtn(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(MSG_CLEAR);
                mConfirmDialog.cancel();
            }
        });
        mConfirmDialog.show();
    }

    //UIListener接口回调方法
    protected void doEnterEditMode() {
        mAdapter.setEditable(true);
        mContentView.refreshContent(false);
    }

    protected void doExitEditMode() {
        mAdapter.setEditable(false);
        mContentView.refreshContent(false);
    }

    protected void doItemClick(int position) {
        if (mAdapter.isEditable()) {
            // 已经进入编辑模式
            CWCollectEntity entity = mList.get(position);
            // Toggles the entry and the count together; with 2 selected, tapping a selected entry
            // unflags it and the count becomes 1.
            boolean isSelected = entity.isSelected();
            if (isSelected) {
                mSelectedCount --;
            } else {
                mSelectedCount ++;
            }
            entity.setSelected(!isSelected);
            mContentView.setSelectedCount(mSelectedCount);
            mContentView.refreshContent(false);
        } else {
            // 进入播放界面
            startPlayActivity(position);
        }
    }

    protected void doDeleteCollect() {
        int count = mList.size();
        AnyvDatabase db = AnyvDatabase.getInstance();
        boolean ret;
        CWCollectEntity entity;
        // The first pass deletes each selected entry from the database; an entry whose delete
        // fails is unflagged so the next pass keeps it.
        for (int i = 0; i < count; i++) {
            entity = mList.get(i);
            if (entity.isSelected()) {
                ret = db.deleteCollectById(entity.getId());
                if (!ret) {
                    entity.setSelected(false);
                    toastToUser(String.format(mDeleteFailedFormat, entity.getTitle()));
                }
            }
        }
        int i = 0;
        // The index is not advanced after a removal, because the next entry shifts into slot i:
        // for [A, B, C] with A and B selected, i stays 0 twice, leaving [C].
        while (i < mList.size()) {
            entity = mList.get(i);
            if (entity.isSelected()) {
                mList.remove(i);
                continue;
            }
            i ++;
        }
        // resetEdit then reloads mList from the database, so the shown list matches the rows
        // actually left.
        resetEdit();
        toastToUser(R.string.delete_complete);
    }

    protected void doDeleteAll() {
        boolean ret = AnyvDatabase.getInstance().deleteCollectAll();
        // Starts as the failure message and is replaced only when the database clear succeeds; the
        // list is reset either way.
        int resId = R.string.clear_failed;
        if (ret) {
            // 成功清空，更新界面
            mList.clear();
            resId = R.string.clear_complete;
        }
        resetEdit();
        toastToUser(resId);
    }

    private void resetEdit() {
        // 恢复状态
        mSelectedCount = 0;
        mContentView.setSelectedCount(mSelectedCount);
        mContentView.exitEditMode(false);
        // On the first onResume no adapter exists yet; setCollectList below creates it.
        if (mAdapter != null) {
            mAdapter.setEditable(false);
        }
        setCollectList();
    }

    private void setCollectList() {
        // A fresh list from the database replaces mList, so the adapter must be given it; the
        // first call instead creates the adapter and attaches it to the view.
        mList = AnyvDatabase.getInstance().getCollectList();
        if (mAdapter == null) {
            mAdapter = new CollectAdapter(mList, getLayoutInflater());
            mContentView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(mList);
            mContentView.refreshContent(true);
        }
    }

    private void initView() {
        mDeleteFailedFormat = getString(R.string.item_delete_failed);
        mContentView = (EditableListView)findViewById(R.id.contentView);
        mContentView.setTitle(R.string.my_collect);
        mContentView.setEmptyResources(R.mipmap.ic_no_collect, R.string.no_collect);
        mContentView.setUIListener(new EditableListView.UIListener() {
            @Override
            public void onItemClick(int position) {
                doItemClick(position);
            }

            @Override
            public void onClickBack() {
                finish();
            }

            @Override
            public void onClickDelete() {
                deleteCollect();
            }

            @Override
            public void onClickClear() {
                deleteAll();
            }

            @Override
            public void onEnterEditMode() {
                doEnterEditMode();
            }

            @Override
            public void onExitEditMode() {
                doExitEditMode();
            }
        });
    }
    private void toastToUser(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
    private void toastToUser(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void startPlayActivity(int position) {
        CWCollectEntity entity = mList.get(position);
        Intent i = new Intent(this, PlayerActivity.class);
        // The player is told the item comes from the collect list and gets its title, url and id
        // as cwid.
        i.putExtra("video_src", CommonConstant.VIDEO_SRC_COLLECT);
        i.putExtra("video_title", entity.getTitle());
        i.putExtra("url", entity.getUrl());
        i.putExtra("cwid", entity.getId());
        startActivity(i);
    }
}
