/*
 * Turns every user row from UserDao into a UserAccount copy for the account list, and hands saving
 * straight to UserDao together with the application's current user fields.
 */
package com.elbezo.dd.data;

import android.content.Context;

import com.elbezo.dd.account.User;
import com.elbezo.dd.account.UserDao;
import com.elbezo.dd.view.components.DDApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录账号的保存与读取，数据存于 UserDao 的用户表；保存的账号按密码方式登录。
 */
public class AccountStore {

	public static List<UserAccount> loadAccounts(Context context) {
		List<UserAccount> accounts = new ArrayList<UserAccount>();
		// One account per row, in the order UserDao.list returns them; an empty table gives an
		// empty list.
		for (User user : UserDao.list(context)) {
			UserAccount account = new UserAccount();
			account.setUserId(user.getUserId());
			account.setMobile(user.getMobile());
			account.setPassword(user.getPassword());
			account.setNickName(user.getNickName());
			account.setHeadIcon(user.getHeadIcon());
			account.setJob(user.getJob());
			account.setLevel(user.getLevel());
			account.setUserLevel(user.getUserLevel());
			account.setHonor(user.getHonor());
			account.setRecommendedCode(user.getRecommendedCode());
			// Every loaded account gets type "1", password login; verificationCode stays null.
			account.setLoginType("1");
			accounts.add(account);
		}
		return accounts;
	}

	public static void saveAccount(Context context, DDApplication app) {
		UserDao.save(context, app);
	}
}
