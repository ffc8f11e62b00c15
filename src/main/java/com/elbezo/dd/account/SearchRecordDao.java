/*
 * Keeps a search history in the recored table through the shared DbHelper connection. save deletes
 * any row with the same content and then inserts it again, clear empties the table, and list
 * returns the ten rows with the highest id. Null content is ignored, and failures are printed and
 * swallowed, so callers see no error and list falls back to an empty list.
 */
package com.elbezo.dd.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordDao {

	/**
	 * 保存搜索记录
	 */
	public static void save(Context context, String content){
		if(content != null){
			try {
				DbHelper db = DbHelper.getInstance(context);
				// sqlEscapeString wraps the content in single quotes and doubles any quote inside
				// it, so the text is matched as one literal.
				String sql = "select * from recored where content= " + DatabaseUtils.sqlEscapeString(content);
				Cursor cursor = db.query(sql);
				if(cursor != null && cursor.getCount() > 0){
					sql = "delete from recored where content = " + DatabaseUtils.sqlEscapeString(content);
					db.execute(sql);
				}
				if(cursor != null){
					cursor.close();
				}
				ContentValues values = new ContentValues();
				values.put("content", content);
				db.insert("recored", values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 清空搜索记录
	 */
	public static void clear(Context context){
		try {
			DbHelper db = DbHelper.getInstance(context);
			String sql = "delete from recored";
			db.execute(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static List<SearchRecord> list(Context context){
		List<SearchRecord> searchList = new ArrayList<SearchRecord>();
		try {
			DbHelper db = DbHelper.getInstance(context);
			// Rows come back in descending id order and at most ten are read; with no rows the
			// empty list is returned.
			String sql = "select * from recored order by id desc LIMIT 10";
			Cursor cursor = db.query(sql);
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()) {
					SearchRecord temp = new SearchRecord();
					temp.setContent(cursor.getString(cursor.getColumnIndex("content")));
					searchList.add(temp);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchList;
	}
	
}
