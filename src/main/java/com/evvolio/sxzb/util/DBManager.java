/*
 * Wraps one writable SQLite database from DatabaseHelper and maps rows of NoticeTable to and from
 * NoticeInfo objects. The constructor opens the connection once and every method reuses that db,
 * so closeDB must come last; SQLiteDatabase throws on use after close. Inserts run inside a
 * transaction. Updates and deletes match rows by the _id string held in a NoticeInfo's nid. Only
 * query and getdata fill in nid, so an object needs its nid from one of those reads before it can
 * reach a row.
 */
package com.evvolio.sxzb.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvolio.sxzb.message.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

public class DBManager {

	private DatabaseHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		// getWritableDatabase can create or upgrade the schema through the helper, so building a
		// DBManager already does disk work.
		db = helper.getWritableDatabase();

	}

	/**
	 * add notice
	 * 
	 * @param noticeinfo
	 */
	public void add(NoticeInfo noticeinfo) {
		Log.d("zb", "DBManager --> add");
		db.beginTransaction(); // 开始事务
		try {
			// The leading null lets SQLite assign _id. No column list is named, so the seven
			// values must follow the table's remaining column order exactly.
			db.execSQL(
					"INSERT INTO NoticeTable VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] { noticeinfo.getUid(), noticeinfo.getName(),
							noticeinfo.getTitle(), noticeinfo.getDiscription(),
							noticeinfo.getTime(), noticeinfo.getHeadimage(), noticeinfo.getRead() });
			db.setTransactionSuccessful(); // 设置事务标志为成功，当结束事务时就会提交事务
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	/**
	 * 
	 * @param noticeInfo
	 */
	public void updateRead(NoticeInfo noticeInfo) {
		Log.d("zb", "DBManager --> updateRead");
		ContentValues cv = new ContentValues();
		cv.put("read", noticeInfo.getRead());
		// Only the read column changes. If nid matches no row, update affects zero rows and raises
		// no error.
		db.update("NoticeTable", cv, "_id = ?",
				new String[] { noticeInfo.getNid() });
	}

	/**
	 * 
	 * @param noticeInfo
	 */
	public void deleteNotice(NoticeInfo noticeInfo) {
		Log.d("zb", "DBManager --> deleteNotice");
		// Removes this one row.
		db.delete("NoticeTable", "_id = ?", new String[]{noticeInfo.getNid()});
	}

	/**
	 * query all notices, return list
	 * 
	 * @return List<NoticeInfo>
	 */
	public List<NoticeInfo> query() {
		Log.d("zb", "DBManager --> query");
		ArrayList<NoticeInfo> noticeInfolist = new ArrayList<NoticeInfo>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			NoticeInfo noticeInfo = new NoticeInfo();
			// _id is read as int but kept as a string, the form updateRead and deleteNotice
			// bind.
			noticeInfo.setNid("" + c.getInt(c.getColumnIndex("_id")));
			noticeInfo.setUid(c.getString(c.getColumnIndex("uid")));
			noticeInfo.setName(c.getString(c.getColumnIndex("name")));
			noticeInfo.setTitle(c.getString(c.getColumnIndex("title")));
			noticeInfo.setDiscription(c.getString(c.getColumnIndex("description")));
			noticeInfo.setTime(c.getString(c.getColumnIndex("time")));
			noticeInfo.setHeadimage(c.getString(c.getColumnIndex("headimage")));

			noticeInfolist.add(noticeInfo);
		}
		c.close();
		return noticeInfolist;
	}

	/**
	 * query all notices, return cursor
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor() {
		Log.d("zb", "DBManager --> queryTheCursor");
		// Returns an open cursor over every row. The caller owns it and must close it, as query
		// does after reading.
		return db.rawQuery("SELECT * FROM NoticeTable", null);
	}

	/**
	 * 根据uid查询对应的通知，按_id倒序
	 * @param uid
	 * @param id
	 * @return
	 */
	public List<NoticeInfo> getdata(String uid, String id) {
    	Log.d("zb", "DBManager --> getdata");
        List<NoticeInfo> list = new ArrayList<NoticeInfo>();
        // A null uid yields an empty list without touching the database.
        if (uid == null) {
            return list;
        }
        // Rows come back by _id descending, e.g. _id 7 before 5 before 2.
        Cursor c = db.rawQuery("SELECT * FROM NoticeTable WHERE uid = ? ORDER BY _id DESC", new String[]{uid});
        while (c.moveToNext()) {
              NoticeInfo noticeInfo= new NoticeInfo();
              noticeInfo.setNid(""+c.getInt(c.getColumnIndex("_id")));
              noticeInfo.setUid(c.getString(c.getColumnIndex("uid")));
              noticeInfo.setName(c.getString(c.getColumnIndex("name")));
              noticeInfo.setTitle(c.getString(c.getColumnIndex("title")));
              noticeInfo.setDiscription(c.getString(c.getColumnIndex("description")));
              noticeInfo.setTime(c.getString(c.getColumnIndex("time")));
              noticeInfo.setHeadimage(c.getString(c.getColumnIndex("headimage")));
              list.add(noticeInfo);
        }
        c.close();
        return list;
     }

	/**
	 * close database
	 */
	public void closeDB() {
		Log.d("zb", "DBManager --> closeDB");
		db.close();
	}
}
