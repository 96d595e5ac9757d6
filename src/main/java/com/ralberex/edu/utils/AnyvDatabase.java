/*
 * Keeps the app's local SQLite data behind one lazily created instance of an SQLiteOpenHelper
 * subclass. Shared tables hold saved accounts with passwords, server addresses with ports, and the
 * names that own per-user tables. Each per-user table name is a prefix plus mTabPostfix, one table
 * for collected videos and one for play records. All collect and record methods read mTabPostfix,
 * so it must name a user whose tables createTablesForUser has already built. Each public method
 * opens its own handle and closes it before returning, except insertServer and insertAccount when
 * they are given one.
 */
package com.ralberex.edu.utils;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralberex.edu.AnyvApplication;

import java.util.ArrayList;

public class AnyvDatabase extends SQLiteOpenHelper {
	private static final String TAG = "AnyvDatabase";
	private static final String DATABASE_NAME = "anyvedu.db";
	/**
	 * When the stored file has a lower version than this, SQLiteOpenHelper calls onUpgrade instead
	 * of onCreate.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String OPEN_FAILED = "open db failed";
	
	private static final String TABLE_USER = "tab_user";
	private static final String TAB_ACCOUNT = "tab_account";
	private static final String TAB_SERVER = "tab_server";
	/**
	 * These prefixes end in an underscore and are completed with mTabPostfix, so user "42" gets
	 * tab_video_collect_42 and tab_video_record_42.
	 */
	private static final String TAB_VIDEO_COLLECT = "tab_video_collect_";
	private static final String TAB_VIDEO_RECORD = "tab_video_record_";
	
	private static final String ACCOUNT = "account";
	private static final String PWD = "pwd";
	private static final String _USER_NAME = "user_name";
	private static final String SERVER = "server";
	private static final String PORT = "port";
	
	private static final String VIDEO_TITLE = "video_title";
	private static final String VIDEO_URL = "video_url";
	private static final String COLLECT_TIME = "collect_time";
	private static final String VIDEO_THUMBNAIL = "video_thumbnail";
	private static final String VIDEO_POSITION = "video_pos";
	private static final String RECORD_TIME = "record_time";
	private static final String ID = "id";
	
	/**
	 * Suffix of the per-user table names used by every collect and record query. It starts as the
	 * stored user id and is replaced on each createTablesForUser call.
	 */
	private String mTabPostfix;
	private static AnyvDatabase mInstance;
	
	/**
	 * Creates the single instance on first call. The constructor needs the application context, so
	 * the application object must exist by then.
	 */
	public static AnyvDatabase getInstance() {
		if(mInstance == null) mInstance = new AnyvDatabase();
		return mInstance;
	}
	
	private AnyvDatabase() {
		super(AnyvApplication.getApplicationInstance().getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
		// The suffix comes from preferences, so after a restart the last user's tables are used
		// without calling createTablesForUser again.
		mTabPostfix = PreferenceUtil.getUserId();
	}
	
	/**
	 * Runs only when the database file is new. It creates the shared tables only; per-user tables
	 * are made later by createTablesForUser.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		// Each row names a user whose collect and record tables exist, and the primary key stops
		// the same name being registered twice.
		sql = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + " (" + _USER_NAME + " TEXT PRIMARY KEY NOT NULL); ";
		db.execSQL(sql);
		createAccountAndServerTables(db);
	}

	/**
	 * Creates the account and server tables if they are missing, then copies the credentials and
	 * server held in preferences into them through the same handle.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createAccountAndServerTables(db);
		// Passing this handle makes insertAccount and insertServer leave it open, because the
		// helper still owns it during the upgrade.
		insertAccount(db,PreferenceUtil.getUserName(),PreferenceUtil.getPwd());
		insertServer(db,PreferenceUtil.getServerAddress(),PreferenceUtil.getPortAddress());
	}
	
	/**
	 * Returns true straight away when the name is already registered, without creating or checking
	 * any tables. Otherwise it adds the name, then creates both tables. It returns false if the
	 * database can't be opened or either step throws.
	 */
	public boolean createTablesForUser(String userName) {
		boolean ret = true;
		// The suffix changes even when registration fails, so later collect and record calls go to
		// this user's table names in every case.
		mTabPostfix = userName;
		if(!isUserTableExist(userName)) {
			SQLiteDatabase db = openWriteableDatabase();
			if(db == null) {
				ret = false;
			} else {
				String sql = "insert into " + TABLE_USER + " values(?)";
				try {
					db.execSQL(sql, new Object[]{userName});
					ret = true;
				} catch(SQLException ex) {
					ex.printStackTrace();
					ret = false;
				}
				
				// If the name row could not be inserted, the tables are not created and false is
				// returned.
				if(!ret) {
					db.close();
				} else {
					try {
						// IF NOT EXISTS lets an existing table from an earlier run be kept instead
						// of raising an error.
						sql = "CREATE TABLE IF NOT EXISTS " + TAB_VIDEO_COLLECT + mTabPostfix + " (" 
								+ ID + " TEXT PRIMARY KEY NOT NULL, "
								+ VIDEO_TITLE + " TEXT, "
								+ VIDEO_URL + " TEXT, "
									+ VIDEO_THUMBNAIL + " TEXT, "
								+ COLLECT_TIME + " INTEGER)";
						db.execSQL(sql);
						sql = "CREATE TABLE IF NOT EXISTS " + TAB_VIDEO_RECORD + mTabPostfix + " (" 
								+ ID + " TEXT PRIMARY KEY NOT NULL, "
								+ VIDEO_TITLE + " TEXT, "
								+ VIDEO_URL + " TEXT, "
									+ VIDEO_THUMBNAIL + " TEXT, "
								+ VIDEO_POSITION + " INTEGER, "
								+ RECORD_TIME + " INTEGER) ";
						db.execSQL(sql);
					} catch(SQLException ex) {
						ex.printStackTrace();
						ret = false;
					}
					
					db.close();
				}
			}
		} 
		
		return ret;
	}
	
	/**
	 * 
	 * @param database 可传null，此时自行打开并关闭数据库
	 * @param server
	 * @param port
	 */
	public void insertServer(SQLiteDatabase database, String server, String port) {
		// A null or empty server or port makes the call do nothing, so no half-filled row is
		// written.
		if(server == null || server.isEmpty()) return;
		if(port == null || port.isEmpty()) return;
		SQLiteDatabase db = database;
		// When the caller passes null this method opens a handle and closes it itself. A handle
		// that was passed in stays open for its owner.
		if(db == null) {
			db = openWriteableDatabase();
			if(db == null) return;
		}
		String tabName = TAB_SERVER;
		String sql;
		
		sql = "select " + SERVER + " from " + tabName + " where " + SERVER + "=?";
		Cursor cur = db.rawQuery(sql, new String[]{server});
		// An existing server only gets its port replaced, so each server address has at most one
		// row.
		if(cur != null && cur.moveToFirst()) {
			cur.close();
			sql = "update " + tabName + " set port =? where server =?";
			try {
				db.execSQL(sql, new Object[]{port, server});
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
			
			if(database == null) {
				db.close();
			}
		} else {
			if(cur != null) cur.close();
			sql = "insert into " + tabName + " values(?,?)";
			try {
				db.execSQL(sql, new Object[]{server, port});
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
			
			if(database == null) {
				db.close();
			}
		}
	}
	
	/**
	 * Same pattern as insertServer: ignore empty input, replace the password of an existing
	 * account, or insert a new row. It closes the handle only if it opened it.
	 */
	public void insertAccount(SQLiteDatabase database, String userName, String pwd) {
		if(userName == null || userName.isEmpty()) return;
		if(pwd == null || pwd.isEmpty()) return;
		SQLiteDatabase db = database;
		if(db == null) {
			db = openWriteableDatabase();
			if(db == null) return;
		}
		String tabName = TAB_ACCOUNT;
		String sql = "select " + ACCOUNT + " from " + tabName + " where " + ACCOUNT + "=?";
		Cursor cur = db.rawQuery(sql, new String[]{userName});
		if(cur != null && cur.moveToFirst()) {
			cur.close();
			sql = "update " + tabName + " set pwd =? where account =?";
			try {
				db.execSQL(sql, new Object[]{pwd, userName});
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
			
			if(database == null) {
				db.close();
			}
		} else {
			if(cur != null) cur.close();
			sql = "insert into " + tabName + " values(?,?)";
			try {
				db.execSQL(sql, new Object[]{userName, pwd});
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
			
			if(database == null) {
				db.close();
			}
		}
	}
	
	public void deleteServer(String server) {
		// Removes the server row if present. A server that isn't stored leaves the table
		// unchanged, and a statement error is only printed.
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return;
		String sql = " delete from " + TAB_SERVER + " where " + SERVER +" =?";
		try {
			db.execSQL(sql, new String[]{server});
		} catch(SQLException ex) {
			ex.printStackTrace();
		}
		
		db.close();
	}
	
	/**
	 * 同时删除帐号下存储的所有信息
	 * @param userName
	 * @param deleteUserTables 为true时同时删除该帐号对应的用户表
	 */
	public void deleteAccount(String userName, boolean deleteUserTables) {
		// Removes the account row, and with deleteUserTables also unregisters and drops every
		// per-user table set whose name starts with userName followed by an underscore.
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return;
		String sql = " delete from " + TAB_ACCOUNT + " where " + ACCOUNT +" =?";
		Cursor cur = null;
		try {
			db.execSQL(sql, new String[]{userName});
			if(deleteUserTables) {
				// A backslash escapes LIKE's own '_' and '%' in the name, so that only this account's
				// "<name>_<node>" keys match.
				String pattern = userName.replace("\\", "\\\\").replace("%", "\\%")
						.replace("_", "\\_") + "\\_%";
				// For userName "a_b" the pattern is "a\_b\_%", which matches "a_b_7" but not
				// "axb_7" or "a_b" itself.
				sql = " select * from " + TABLE_USER + " where " + _USER_NAME + " like ? escape '\\'";
				cur = db.rawQuery(sql, new String[]{pattern});
				// The names are read into the cursor first, so the rows can be deleted before the
				// loop still uses them to drop each user's two tables.
				if(cur != null && cur.moveToFirst()) {
					sql = "delete from " + TABLE_USER + " where " + _USER_NAME + " like ? escape '\\'";
					db.execSQL(sql, new Object[]{pattern});
					do {
						int index = cur.getColumnIndex(_USER_NAME);
						String name = cur.getString(index);
						db.execSQL("DROP TABLE IF EXISTS " + TAB_VIDEO_COLLECT + name);
						db.execSQL("DROP TABLE IF EXISTS " + TAB_VIDEO_RECORD + name);
					} while(cur.moveToNext());
				}
			}
		} catch(SQLException ex) {
			ex.printStackTrace();
		} finally {
			// Runs after success or a caught SQLException, so the cursor and handle are released
			// either way.
			if(cur != null) cur.close();
			db.close();
		}
	}
	
	/**
	 * Returns null rather than an empty list when no servers are saved, as doSelectList does for
	 * any empty table.
	 */
	public ArrayList<String> getServerList() {
		return doSelectList(TAB_SERVER, SERVER);
	}
	
	public ArrayList<String> getAccountList() {
		return doSelectList(TAB_ACCOUNT, ACCOUNT);
	}
	
	/**
	 * Gives the stored port, or null if the server is unknown or the database cannot be opened.
	 */
	public String getServerPort(String server) {
		return doSelectString(TAB_SERVER, SERVER, server, PORT);
	}
	
	public String getAccountPassword(String userName) {
		return doSelectString(TAB_ACCOUNT, ACCOUNT, userName, PWD);
	}
	
	/**
	 * 课件是否被收藏
	 * @param id 课件id
	 */
	public boolean hasCollected(String id) {
		// Looks up the id in the current user's collect table and returns true only if a row is
		// found.
		SQLiteDatabase db = openReadableDatabase();
		if(db == null) return false;
		Cursor cur = db.query(TAB_VIDEO_COLLECT + mTabPostfix, new String[]{ID}, 
				ID + " = ?", new String[]{id}, null, null, null);
		if(cur == null || !cur.moveToFirst()) {
			if(cur != null) cur.close();
			db.close();
			return false;
		} else {
			cur.close();
			db.close();
			return true;
		}
	}
	
	/**
	 * 根据视频id，返回收藏夹中该视频的图片地址
	 * @param id
	 * @return 如果没有存储该视频，正返回null
	 */
	public String getThumbnailOfCollect(String id) {
		// Returns null both when the id isn't collected and when the database can't be opened.
		return doGetThumbnail(TAB_VIDEO_COLLECT + mTabPostfix, id);
	}
	
	/**
	 * 根据视频id，返回播放记录中该视频的图片地址
	 * @param id
	 * @return 如果没有存储该视频，正返回null
	 */
	public String getThumbnailOfPlayRecord(String id) {
		return doGetThumbnail(TAB_VIDEO_RECORD + mTabPostfix, id);
	}
	
	/**
	 * 增加收藏课件
	 * @param id
	 * @param videoName
	 * @param videoUrl
	 * @param videoThumbnail
	 * @param collectTime
	 * @return true：插入正常
	 * 		      false：id唯一键检查失败，或打开数据库失败
	 */
	public boolean addVideoCollect(String id, String videoName, String videoUrl, String videoThumbnail, long collectTime) {
		// A plain insert with no lookup, so a duplicate id breaks the primary key and gives false.
		boolean ret = false;
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return ret;
		ret = true;
		// The values go in by position, so their order must follow the create statement: id,
		// title, url, thumbnail, time.
		String sql = "insert into " + TAB_VIDEO_COLLECT + mTabPostfix + " values(?,?,?,?,?)";
		try {
			db.execSQL(sql, new Object[]{id, videoName, videoUrl, videoThumbnail, collectTime});
		} catch(SQLException ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
		db.close();
		
		return ret;
	}
	
	/**
	 * 向播放记录中，增加新课件记录
	 * @param id
	 * @param videoName
	 * @param videoUrl
	 * @param videoThumbnail
	 * @param currentPos
	 * @param recordTime
	 * @return true：插入正常
	 * 		      false：id唯一键检查失败，或打开数据库失败
	 */
	public boolean addPlayRecord(String id, String videoName, String videoUrl, String videoThumbnail, int currentPos, long recordTime) {
		// Insert or update: a new id stores all six columns, while an existing id only gets its
		// position and record time changed.
		boolean ret = false;
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return ret;
		ret = true;
		String tabName = TAB_VIDEO_RECORD + mTabPostfix;
		
		Cursor cur = db.query(tabName, new String[]{ID}, 
				ID + " = ?", new String[]{id}, null, null, null);
		// Title, url and thumbnail of an existing record keep the values from its first insert.
		if(cur != null && cur.moveToFirst()) {
			cur.close();
			String sql = "update " + tabName + " set " + RECORD_TIME + " =?, " 
							+ VIDEO_POSITION + " =? "
							+ " where " + ID + " =?";
			try {
				db.execSQL(sql, new Object[]{recordTime, currentPos, id});
			} catch(SQLException ex) {
				ex.printStackTrace();
				db.close();
				return false;
			}
			db.close();
		} else {
			if(cur != null) cur.close();
			// Column order follows the record table: id, title, url, thumbnail, position, record
			// time.
			String sql = "insert into " + tabName + " values(?,?,?,?,?,?)";
			try {
				db.execSQL(sql, new Object[]{id, videoName, videoUrl, videoThumbnail, currentPos, recordTime});
			} catch(SQLException ex) {
				ex.printStackTrace();
				db.close();
				return false;
			}
			db.close();
		}
		
		return ret;
	}
	
	/**
	 * 删除收藏夹中的课件
	 * @param id 课件id
	 * @return true 正常删除
	 *             false 打开数据库失败，或删除异常
	 */
	public boolean deleteCollectById(String id) {
		// Returns true even if no row had this id, since a delete that matches nothing doesn't
		// throw.
		boolean ret = false;
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return ret;
		ret = true;
		String sql = " delete from " + TAB_VIDEO_COLLECT + mTabPostfix + " where " + ID +" =?";
		try {
			db.execSQL(sql, new Object[]{id});
		} catch(SQLException ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
		db.close();
		
		return ret;
	}
	
	/**
	 * 删除收藏夹中所有课件
	 * @return true 正常删除
	 *             false 打开数据库失败，或删除异常
	 */
	public boolean deleteCollectAll() {
		boolean ret = false;
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return ret;
		ret = true;
		// Clears only the current user's collect table. The table and its tab_user entry remain.
		String sql = " delete from " + TAB_VIDEO_COLLECT + mTabPostfix;
		try {
			db.execSQL(sql);
		} catch(SQLException ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
		db.close();
		
		return ret;
	}
	
	/**
	 * 删除播放记录中的课件
	 * @param id 课件id
	 * @return true 正常删除
	 *             false 打开数据库失败，或删除异常
	 */
	public boolean deletePlayRecordById(String id) {
		boolean ret = false;
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return ret;
		ret = true;
		String sql = " delete from " + TAB_VIDEO_RECORD + mTabPostfix + " where " + ID +" =?";
		try {
			db.execSQL(sql, new Object[]{id});
		} catch(SQLException ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
		db.close();
		
		return ret;
	}
	
	/**
	 * 删除播放记录中所有播放记录
	 * @return true 正常删除
	 *             false 打开数据库失败，或删除异常
	 */
	public boolean deletePlayRecordAll() {
		boolean ret = false;
		SQLiteDatabase db = openWriteableDatabase();
		if(db == null) return ret;
		ret = true;
		String sql = " delete from " + TAB_VIDEO_RECORD + mTabPostfix;
		try {
			db.execSQL(sql);
		} catch(SQLException ex) {
			ex.printStackTrace();
			db.close();
			return false;
		}
		db.close();
		
		return ret;
	}
	
	/**
	 * 课件收藏列表
	 * @return 如果收藏夹中一个课件都没有，则返回null
	 */
	public ArrayList<CWCollectEntity> getCollectList() {
		// Returns null, not an empty list, when the table has no rows or the database can't be
		// opened.
		ArrayList<CWCollectEntity> list = null;
		String tabName = TAB_VIDEO_COLLECT + mTabPostfix;
		SQLiteDatabase db = openReadableDatabase();
		if(db == null) return null;
		// Newest first, because collect_time is sorted descending.
		String sql = " select * from " + tabName + " order by " + COLLECT_TIME + " desc";
		Cursor cur = db.rawQuery(sql, null);
		String id;
		String url;
		String title;
		long time;
		String picUrl;
		int index;
		if(cur == null) {
			db.close();
			return null;
		} else if(!cur.moveToFirst()) {
			cur.close();
			db.close();
			return null;
		}
		
		list = new ArrayList<CWCollectEntity>();
		do {
			index = cur.getColumnIndex(ID);
			id = cur.getString(index);
			index = cur.getColumnIndex(VIDEO_URL);
			url = cur.getString(index);
			index = cur.getColumnIndex(VIDEO_TITLE);
			title = cur.getString(index);
			index = cur.getColumnIndex(COLLECT_TIME);
			time = cur.getLong(index);
			index = cur.getColumnIndex(VIDEO_THUMBNAIL);
			picUrl = cur.getString(index);
			// The constructor takes url before title, the reverse of the table's column order.
			list.add(new CWCollectEntity(id, url, title, picUrl, time));
		} while(cur.moveToNext());
		cur.close();
		db.close();
		
		return list;
	}
	
	/**
	 * 课件播放记录
	 * @return 如果播放记录中没有课件记录，则返回null
	 */
	public ArrayList<PlayRecordEntity> getPlayRecordList() {
		// Rows are sorted by record_time descending, but that time is not copied into the
		// entities.
		ArrayList<PlayRecordEntity> list = null;
		String tabName = TAB_VIDEO_RECORD + mTabPostfix;
		SQLiteDatabase db = openReadableDatabase();
		if(db == null) return null;
		String sql = " select * from " + tabName + " order by " + RECORD_TIME + " desc";
		Cursor cur = db.rawQuery(sql, null);
		String id;
		String url;
		String title;
		String picUrl;
		int pos;
		int index;
		if(cur == null) {
			db.close();
			return null;
		} else if(!cur.moveToFirst()) {
			cur.close();
			db.close();
			return null;
		}
		
		list = new ArrayList<PlayRecordEntity>();
		do {
			index = cur.getColumnIndex(VIDEO_URL);
			url = cur.getString(index);
			index = cur.getColumnIndex(ID);
			id = cur.getString(index);
			index = cur.getColumnIndex(VIDEO_TITLE);
			title = cur.getString(index);
			index = cur.getColumnIndex(VIDEO_POSITION);
			pos = cur.getInt(index);
			index = cur.getColumnIndex(VIDEO_THUMBNAIL);
			picUrl = cur.getString(index);
			// Only the saved position goes into each entity, so playback can resume from it.
			list.add(new PlayRecordEntity(id, url, title, picUrl, pos));
		} while(cur.moveToNext());
		cur.close();
		db.close();
		
		return list;
	}
	
	/**
	 * Returns the selected column of the first row whose key equals conditionValue, or null when
	 * nothing matches. Table and column names are joined into the SQL as given.
	 */
	private String doSelectString(String tabName, String conditionKey, String conditionValue, String selectColName) {
		SQLiteDatabase db = openReadableDatabase();
		if(db == null) return null;
		String sql = "select " + selectColName + " from " + tabName + " where " + conditionKey + "=?";
		Cursor cur = db.rawQuery(sql, new String[]{conditionValue});
		String name;
		if(cur != null && cur.moveToFirst()) {
			int index = cur.getColumnIndex(selectColName);
			name = cur.getString(index);
			cur.close();
			db.close();
			return name;
		} else {
			if(cur != null) cur.close();
			db.close();
			return null;
		}
	}
	
	/**
	 * Reads one column of every row into a list, returning null when the table is empty.
	 */
	private ArrayList<String> doSelectList(String tabName, String colName) {
		ArrayList<String> accountList = null;
		SQLiteDatabase db = openReadableDatabase();
		if(db == null) return null;
		Cursor cur = db.rawQuery("select " + colName + " from " + tabName, null);
		String userName;
		if(cur == null || !cur.moveToFirst()) {
			if(cur != null) cur.close();
			db.close();
			return null;
		} else {
			accountList = new ArrayList<String>();
			do {
				int index = cur.getColumnIndex(colName);
				userName = cur.getString(index);
				accountList.add(userName);
			} while(cur.moveToNext());
			cur.close();
			db.close();
		}
		
		return accountList;
	}
	
	/**
	 * Returns the thumbnail of the row with this id in the given table, or null if there is none.
	 */
	private String doGetThumbnail(String tabName, String id) {
		SQLiteDatabase db = openReadableDatabase();
		if(db == null) return null;
		
		Cursor cur = db.query(tabName, new String[]{ID, VIDEO_THUMBNAIL}, 
				ID + " = ?", new String[]{id}, null, null, null);
		String url;
		if(cur == null) {
			db.close();
			return null;
		} else if(!cur.moveToFirst()) {
			cur.close();
			db.close();
			return null;
		}
		
		int index = cur.getColumnIndex(VIDEO_THUMBNAIL);
		url = cur.getString(index);
		cur.close();
		db.close();
		return url;
	}
	
	/**
	 * Builds the account and server tables. It is shared by onCreate and onUpgrade, and IF NOT
	 * EXISTS lets it run on a database that already has them.
	 */
	private void createAccountAndServerTables(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TAB_ACCOUNT + " (" 
				+ ACCOUNT + " TEXT PRIMARY KEY NOT NULL, "
				+ PWD + " TEXT)";
		db.execSQL(sql);
		sql = "CREATE TABLE IF NOT EXISTS " + TAB_SERVER + " (" 
				+ SERVER + " TEXT PRIMARY KEY NOT NULL, "
				+ PORT + " TEXT)";
		db.execSQL(sql);
	}
	
	/**
	 * Converts an open failure into null after logging it. This is why every caller checks for
	 * null before using the handle.
	 */
	private SQLiteDatabase openWriteableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
		} catch(SQLiteException ex) {
			ex.printStackTrace();
			AnyvLog.e(TAG, OPEN_FAILED);
			return db;
		}
		return db;
	}
	
	private SQLiteDatabase openReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
		} catch(SQLiteException ex) {
			ex.printStackTrace();
			AnyvLog.e(TAG, OPEN_FAILED);
			return db;
		}
		return db;
	}
	
	/**
	 * Tells createTablesForUser whether the name is already in tab_user, closing its handle before
	 * returning.
	 */
	private boolean isUserTableExist(String userName) {
		boolean ret = false;
		SQLiteDatabase db = getReadableDatabase();
		if(db == null) return ret;
		
		String sql = " select * from " + TABLE_USER + " where " + _USER_NAME + "=?";
		Cursor cur = db.rawQuery(sql, new String[]{userName});
		if(cur != null) {
			if(cur.moveToFirst()) ret = true;
			cur.close();
		}
		
		db.close();
		
		return ret;
	}
}
