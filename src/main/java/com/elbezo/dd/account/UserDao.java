/*
 * Keeps the recently used accounts in the user table of the shared DbHelper database and reads
 * them back. save replaces any row with the same userId, writes the application's current user
 * data with the password encrypted by DesCipher under KEY, then trims the table to four rows if
 * the insert made five. list decrypts each password and reverses the order the query returns.
 * Errors are printed and swallowed in every method, so callers get no exception.
 */
package com.elbezo.dd.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.cipher.DesCipher;
import com.elbezo.dd.view.components.DDApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDao {
	
	/**
	 * Used both to encrypt in save and to decrypt in list, so rows written under one key cannot be
	 * read back under another.
	 */
	private static final String KEY = "YOUR_DES_KEY_HERE";

	/**
	 * 保存用户信息,（替换之前个相关信息）
	 */
	public static void save(Context context, DDApplication user){
		if(user != null){
			try {
				DbHelper db = DbHelper.getInstance(context);
				String sql = "select * from user where userId= " + DatabaseUtils.sqlEscapeString(String.valueOf(user.getUid()));
				Cursor cursor = db.query(sql);
				// The cursor is closed before the delete runs, and only the existence flag is
				// kept.
				boolean exists = cursor != null && cursor.getCount() > 0;
				if(cursor != null) cursor.close();
				if(exists){
					sql = "delete from user where userId = " + DatabaseUtils.sqlEscapeString(String.valueOf(user.getUid()));
					db.execute(sql);
				}
				// Only the password column is encrypted; every other value is written as plain
				// text.
				String tempPwd = DesCipher.encrypt(user.getPassword(), KEY);
				ContentValues values = new ContentValues();
				values.put("userId", user.getUid());
				values.put("mobile", user.getMobile());
				values.put("password", tempPwd);
				values.put("nickName", user.getNickName());
				values.put("headIcon", user.getHeadIcon());
				values.put("job", user.getJob());
				values.put("level", user.getLevel());
				values.put("userLevel", user.getUserLevel());
				values.put("honor", user.getHonor());
				values.put("recommendedCode", user.getRecommendedCode());
				db.insert("user", values);
				
				// Example: rows A to E in query order give list E, D, C, B, A; reversing gives A
				// first, so A is deleted and four rows remain. Only one row is removed per save.
				List<User> userList = list(context);
				if(userList.size() > 4){
					Collections.reverse(userList);
					User trimUser = userList.get(0);
					sql = "delete from user where userId = " + DatabaseUtils.sqlEscapeString(String.valueOf(trimUser.getUserId()));
					db.execute(sql);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据用户ID删除用户相关信息
	 */
	public static void deleteByUserId(Context context, String userId){
		// Null or empty ids, as judged by StringUtils.isEmpty, skip the delete entirely.
		if(!StringUtils.isEmpty(userId)){
			try {
				DbHelper db = DbHelper.getInstance(context);
				String sql = "delete from user where userId = " + DatabaseUtils.sqlEscapeString(userId);
				db.execute(sql);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static List<User> list(Context context){
		List<User> userList = new ArrayList<User>();
		try {
			DbHelper db = DbHelper.getInstance(context);
			String sql = "select * from user";
			Cursor cursor = db.query(sql);
			if (cursor!=null && cursor.getCount()>0) {
				while (cursor.moveToNext()){
					User user = new User();
					user.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
					user.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
					user.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
					user.setHeadIcon(cursor.getString(cursor.getColumnIndex("headIcon")));
					user.setJob(cursor.getString(cursor.getColumnIndex("job")));
					user.setLevel(cursor.getString(cursor.getColumnIndex("level")));
					user.setUserLevel(cursor.getString(cursor.getColumnIndex("userLevel")));
					user.setHonor(cursor.getString(cursor.getColumnIndex("honor")));
					user.setRecommendedCode(cursor.getString(cursor.getColumnIndex("recommendedCode")));
					// A password that cannot be decrypted throws, and the catch below then returns
					// whatever users were collected so far, in unreversed order.
					String tempPwd = DesCipher.decrypt(cursor.getString(cursor.getColumnIndex("password")), KEY);
					user.setPassword(tempPwd);
					userList.add(user);
				}
			}
			if (cursor != null) cursor.close();
			// The query has no ORDER BY, so this reverses whatever order SQLite returns the rows
			// in.
			Collections.reverse(userList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userList;
	}
	
}
