/*
 * Shows play-history records from the AnyvDatabase singleton in an EditableListView, opens
 * PlayerActivity when a record is tapped, and in edit mode lets the user select records to delete
 * or clear them all. Callbacks from the list view route to the do* methods. Delete and clear first
 * show a confirm dialog, and its confirm button posts a message to mHandler, which runs the
 * database work later from the message queue. After every change, resetEdit zeroes the selection,
 * leaves edit mode and reloads mList from the database, so the screen follows what is stored.
 * Selection state lives on the entities themselves, which mList and the adapter share.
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
import com.ralberex.edu.utils.CommonConstant;
import com.ralberex.edu.utils.PlayRecordEntity;
import com.ralberex.edu.view.AnyvDialogConfirm;
import com.ralberex.edu.view.EditableListView;
import com.ralberex.edu.view.utils.PlayRecordAdapter;

import java.util.ArrayList;

public class PlayRecordActivity extends Activity {

    private static final String TAG = "PlayRecordActivity";

    private static final int MSG_CLEAR = 1;
    private static final int MSG_DELETE = 2;

    private ArrayList<PlayRecordEntity> mList;
    private PlayRecordAdapter mAdapter;

    private EditableListView mContentView;

    /**
     * Number of entities whose selected flag is true; doItemClick keeps it in step and resetEdit
     * sets it back to zero.
     */
    private int mSelectedCount;

    /**
     * Format string read in initView and filled with a record title when deleting that record
     * fails.
     */
    private String mDeleteFailedFormat;

    /**
     * Set while a confirm dialog exists; the dialog's cancel listener sets it back to null.
     */
    protected AnyvDialogConfirm mConfirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_record_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so records written during playback appear when returning from
        // PlayerActivity; edit mode is left first, since the reload drops the selection.
        resetEdit();
    }

    protected void closeActivity() {
        finish();
    }

    protected void doEnterEditMode() {
        mAdapter.setEditable(true);
        mContentView.refreshContent(false);
    }

    protected void doExitEditMode() {
        mAdapter.setEditable(false);
        mContentView.refreshContent(false);
    }

    /**
     * In edit mode a tap toggles the entity's flag and moves the count with it: with two rows
     * selected, tapping a selected one drops the count to 1. Outside edit mode the tap starts
     * playback of that record.
     */
    protected void doItemClick(int index) {
        if (mAdapter.isEditable()) {
            PlayRecordEntity entity = mList.get(index);
            boolean selected = entity.isSelected();
            if (selected) {
                mSelectedCount--;
            } else {
                mSelectedCount++;
            }
            entity.setSelected(!selected);
            mContentView.setSelectedCount(mSelectedCount);
            mContentView.refreshContent(false);
        } else {
            startPlayActivity(index);
        }
    }

    protected void deletePlayRecord() {
        // With nothing selected no dialog is shown, so MSG_DELETE is never posted for an empty
        // selection.
        if (mSelectedCount == 0) {
            return;
        }

        mConfirmDialog = new AnyvDialogConfirm(PlayRecordActivity.this,
                R.style.dialog_exit_tyle);

        mConfirmDialog.setTitle(R.string.delete);
        mConfirmDialog.setMessage(R.string.delete_confirm);

        mConfirmDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mConfirmDialog = null;
                    }
                });

        mConfirmDialog.setLeftBtn(R.string.confirm,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The message is posted before cancel because cancel fires the cancel
                        // listener, which sets mConfirmDialog to null.
                        mHandler.sendEmptyMessage(MSG_DELETE);
                        mConfirmDialog.cancel();
                    }
                });
        mConfirmDialog.show();

    }

    protected void deleteAll() {
        mConfirmDialog = new AnyvDialogConfirm(PlayRecordActivity.this,
                R.style.dialog_exit_tyle);

        mConfirmDialog.setTitle(R.string.clear);
        mConfirmDialog.setMessage(R.string.clear_confirm);

        mConfirmDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mConfirmDialog = null;
                    }
                });

        mConfirmDialog.setLeftBtn(R.string.confirm,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same order as in deletePlayRecord: post first, then cancel, which sets
                        // the field to null.
                        mHandler.sendEmptyMessage(MSG_CLEAR);
                        mConfirmDialog.cancel();
                    }
                });
        mConfirmDialog.show();

    }

    protected void doDeleteAll() {
        // mList is cleared only when the database reports success, but resetEdit reloads the list
        // from the database in both cases.
        boolean ret = AnyvDatabase.getInstance().deletePlayRecordAll();
        int id;
        if (ret) {
            mList.clear();
            id = R.string.clear_complete;
        } else {
            id = R.string.clear_failed;
        }
        resetEdit();
        toastToUser(id);
    }

    protected void doDeletePlayRecord() {
        int size = mList.size();
        AnyvDatabase ad = AnyvDatabase.getInstance();
        // First pass: each selected record is deleted by id, and any record whose delete fails is
        // unselected and named in a toast. Selecting A, B and C where B fails leaves only A and C
        // selected for the second pass.
        for (int i = 0; i < size; i++) {
            PlayRecordEntity entity = mList.get(i);
            if (entity.isSelected()) {
                boolean ret = ad.deletePlayRecordById(entity.getId());
                if (!ret) {
                    entity.setSelected(false);
                    toastToUser(String
                            .format(mDeleteFailedFormat, entity.getTitle()));
                }
            }
        }

        // Entries still selected were deleted successfully
        int i = 0;
        // i advances only when nothing is removed, because remove(i) shifts the next entry into
        // slot i.
        while (i < mList.size()) {
            PlayRecordEntity entity = mList.get(i);
            if (entity.isSelected()) {
                mList.remove(i);
            } else {
                i++;
            }
        }
        resetEdit();
        toastToUser(R.string.delete_complete);
    }

    /**
     * Also run on the first onResume, when mAdapter is still null; setPlayRecordList then creates
     * it.
     */
    private void resetEdit() {
        mSelectedCount = 0;
        mContentView.setSelectedCount(mSelectedCount);
        mContentView.exitEditMode(false);
        if (null != mAdapter) {
            mAdapter.setEditable(false);
        }
        // Reload comes last, after edit mode is off and the count is zero, so the new list is
        // shown unselected.
        setPlayRecordList();
    }

    private void initView() {
        mDeleteFailedFormat = getString(R.string.item_delete_failed);
        mContentView = (EditableListView) findViewById(R.id.contentView);
        mContentView.setTitle(R.string.play_record);
        mContentView.setEmptyResources(R.mipmap.ic_no_playrecord,
                R.string.no_play_record);
        mContentView.setUIListener(new EditableListView.UIListener() {

            @Override
            public void onClickBack() {
                closeActivity();
            }

            @Override
            public void onItemClick(int index) {
                doItemClick(index);

            }

            @Override
            public void onClickDelete() {
                deletePlayRecord();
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

    /**
     * The first call builds the adapter around the loaded list and attaches it. Later calls hand
     * the new list to the existing adapter and refresh the view.
     */
    private void setPlayRecordList() {
        mList = AnyvDatabase.getInstance().getPlayRecordList();
        if (null == mAdapter) {
            mAdapter = new PlayRecordAdapter(mList, getLayoutInflater());
            mContentView.setAdapter(mAdapter);
        } else {
            mAdapter.setList(mList);
            mContentView.refreshContent(true);
        }
    }

    private void toastToUser(int stringId) {
        Toast.makeText(this, stringId, Toast.LENGTH_SHORT).show();
    }

    private void toastToUser(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives MSG_CLEAR and MSG_DELETE from the confirm buttons; any other code is ignored.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLEAR:
                    doDeleteAll();
                    break;
                case MSG_DELETE:
                    doDeletePlayRecord();
                    break;
                default:
                    break;
            }
        }

    };

    private void startPlayActivity(int index) {
        PlayRecordEntity entity = mList.get(index);

        Intent intent = new Intent(this, PlayerActivity.class);
        // Tells PlayerActivity that playback was started from the play record list.
        intent.putExtra("video_src", CommonConstant.VIDEO_SRC_PLAY_RECORD);
        intent.putExtra("video_title", entity.getTitle());
        intent.putExtra("url", entity.getUrl());
        // The record id is sent as the cwid extra.
        intent.putExtra("cwid", entity.getId());
        int time = entity.getTime();
        // A stored time of -1 is sent as position 0.
        if (-1 == time) {
            time = 0;
        }
        intent.putExtra("video_pos", time);
        startActivity(intent);
    }
}
