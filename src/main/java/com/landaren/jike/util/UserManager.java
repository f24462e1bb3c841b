package com.landaren.jike.util;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressGeo;
import com.landaren.jike.domain.message.model.Message;
import com.landaren.jike.domain.message.model.PushMessage;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserManager {
	private Profile mUser;
	private static UserManager INSTANCE;

	private UserManager() {
	}

	public static UserManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserManager();
		}
		return INSTANCE;
	}

	/**
	 * 获取数据库中的用户对象数据，默认是取第一组，如果是多个需要注意
	 * 
	 * @return
	 */
	public Profile getUser() {
		if (mUser != null && mUser.getUid() != null)
			return mUser;
		String uid = AppConfig.getInstance().getUid();
		if (uid != null) {
			List<Profile> users = DataSupport.where("uid=?", uid).find(Profile.class);
			if (users != null && users.size() > 0) {
				mUser = users.get(0);
				return mUser;
			}
		}
		return new Profile();
	}

	public String getMyMoible() {
		String phone = getLocalMobile();
		if (phone == null) {
			Account account = AccountRepository.getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance()).pullAccount()
					.subscribeOn(Schedulers.newThread())
					.toBlocking()
					.firstOrDefault(null);
			if (account != null)
			phone = account.getMobile();
		}
		return phone;
	}

	public String getLocalMobile() {
		String uid = AppConfig.getInstance().getUid();
		List<Account> accounts = DataSupport.where("uid=?", uid).find(Account.class);
		if (accounts != null && accounts.size() > 0){
			Account account = accounts.get(0);
			return account.getMobile();
		}
		return null;
	}

	/**
	 * 清除数据库中信息--当前的用户信息
	 */
	public void clearUser() {
		clearAddress();
		Wallet.deleteAll(Wallet.class, "uid=?", AppConfig.getInstance().getUid());
		PushMessage.deleteAll(PushMessage.class);

		List<String> configName = new ArrayList<>();
		configName.add("uid");
		configName.add("token");
		configName.add("passset");
		configName.add("addressUat");
		configName.add("push_count");
		configName.add("exp");
		AppConfig.getInstance().removeConfigs(configName);

		mUser = new Profile();
		JiKeApp.getInstance().unReadMessages.clear();
		AVImClientManager.getInstance().close();
		Message.deleteAll(Message.class);
	}

	/**
	 * 清除用户本地地址信息
	 */
	public void clearAddress() {
		Address.deleteAll(Address.class);
		AddressGeo.deleteAll(AddressGeo.class);

		List<String> configName = new ArrayList<>();
		configName.add("addressUat");
		AppConfig.getInstance().removeConfigs(configName);
	}
}
