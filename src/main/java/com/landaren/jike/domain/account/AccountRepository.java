/*
 * Puts a remote and a local account source behind one singleton. Server-only calls pass straight
 * to the remote source. Login and token refresh store the returned Login through both sources.
 * User and account reads try the local store first, fall back to the server, and cache what it
 * returns. Writes run inside doOnNext, before the subscriber receives each item, and an exception
 * thrown there reaches the subscriber as an error.
 */
package com.landaren.jike.domain.account;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.guests.Guests;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;

/**
 * Concrete implementation to load account
 */
public class AccountRepository implements AccountDataSource {

    /**
     * Set once by the first getInstance call and never reset in this class.
     */
    private static AccountRepository INSTANCE = null;

    private final AccountDataSource mAccountRemoteDataSource;

    private final AccountDataSource mAccountLocalDataSource;

    private AccountRepository(@NonNull AccountDataSource accountRemoteDataSource,
                              @NonNull AccountDataSource accountLocalDataSource) {
        mAccountRemoteDataSource = accountRemoteDataSource;
        mAccountLocalDataSource = accountLocalDataSource;
    }

    /**
     * The two sources are used only on the first call; later calls return the existing instance
     * and ignore whatever they pass.
     */
    public static AccountRepository getInstance(AccountDataSource accountRemoteDataSource,
                                                AccountDataSource accountLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new AccountRepository(accountRemoteDataSource, accountLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<Sms> getSmsCode(@NonNull String mobile, @NonNull String type) {
        return mAccountRemoteDataSource.getSmsCode(mobile,type);
    }

    @Override
    public Observable<Login> login(@NonNull String mobile, @NonNull String smsCode, @NonNull int type, HashMap<String, Object> extras) {
        // saveLogin runs for each emitted Login before the subscriber sees it, writing it to the
        // remote source and then to the local one.
        return mAccountRemoteDataSource.login(mobile, smsCode, type, extras).doOnNext(new Action1<Login>() {
            @Override
            public void call(Login login) {
                saveLogin(login);
            }
        });
    }

    @Override
    public Observable<Login> refreshToken() {
        return mAccountRemoteDataSource.refreshToken().doOnNext(new Action1<Login>() {
            @Override
            public void call(Login login) {
                saveLogin(login);
            }
        });
    }

    @Override
    public Observable<User> getUser(@NonNull String uid, @NonNull String attr) {
        Observable<User> dbData = mAccountLocalDataSource.getUser(uid, attr);
        // The remote Observable is only built here; it is subscribed only if the local one
        // completes without an item.
        Observable<User> remoteData = mAccountRemoteDataSource.getUser(uid, attr).doOnNext(new Action1<User>() {
            @Override
            public void call(User user) {
                // Caches into the local source only, unlike getAccount, whose saveAccount also
                // writes to the remote source.
                mAccountLocalDataSource.saveUser(user);
            }
        });

        // concat subscribes to remoteData only after dbData completes empty, and first() stops
        // after one item, so a cached user means remoteData is never subscribed. Example: with no
        // local profile row dbData is empty, the server user is fetched and cached. If both are
        // empty, first() signals NoSuchElementException.
        return Observable.concat(dbData, remoteData).first();
    }

    @Override
    public Observable<Account> getAccount() {
        Observable<Account> dbData = mAccountLocalDataSource.getAccount();
        Observable<Account> remoteData = mAccountRemoteDataSource.getAccount().doOnNext(new Action1<Account>() {
            @Override
            public void call(Account account) {
                saveAccount(account);
            }
        });

        // Same cache-first order as getUser; a local hit needs both an account row and a profile
        // row for the signed-in uid, otherwise the server is asked.
        return Observable.concat(dbData, remoteData).first();
    }

    @Override
    public Observable<Account> pullAccount() {
        // Always goes to the server, through the remote getAccount rather than its pullAccount,
        // and stores the result with saveUpdateAccount, which writes empty strings for profile
        // text fields the server left null.
        return mAccountRemoteDataSource.getAccount().doOnNext(new Action1<Account>() {
            @Override
            public void call(Account account) {
                saveUpdateAccount(account);
            }
        });
    }

    @Override
    public Observable<Account> submitUser(@NonNull HashMap<String, Object> account) {
        return mAccountRemoteDataSource.submitUser(account).doOnNext(new Action1<Account>() {
            @Override
            public void call(Account account) {
                // The account row is written with the profile, so the next start still finds the
                // signed-in user (StartActivity.checkDirtyData).
                saveUpdateAccount(account);
            }
        });
    }

    @Override
    public Observable<Guests> getGuests(@NonNull HashMap<String, Object> device) {

        Logger.v("save guestToken getGuest");

        return mAccountRemoteDataSource.getGuests(device).doOnNext(new Action1<Guests>() {
            @Override
            public void call(Guests guests) {
                Logger.v("call save guestToken");
                // The guest result is handed only to the remote source's saveGuests; the local
                // saveGuests does nothing.
                mAccountRemoteDataSource.saveGuests(guests);
            }
        });

    }

    @Override
    public Observable<NoDataModel> sigout() {
        // Only the server is told; no local rows are removed here.
        return mAccountRemoteDataSource.sigout();
    }

    @Override
    public void saveLogin(@NonNull Login login) {
        mAccountRemoteDataSource.saveLogin(login);
        mAccountLocalDataSource.saveLogin(login);
    }

    @Override
    public void saveAccount(@NonNull Account account) {
        mAccountRemoteDataSource.saveAccount(account);
        mAccountLocalDataSource.saveAccount(account);
    }

    @Override
    public void saveUser(@NonNull User user) {
        mAccountRemoteDataSource.saveUser(user);
        mAccountLocalDataSource.saveUser(user);
    }

    @Override
    public void saveGuests(@NonNull Guests guests) {
        mAccountRemoteDataSource.saveGuests(guests);
    }

    @Override
    public void saveUpdateUser(@NonNull Account account) {
        mAccountRemoteDataSource.saveUpdateUser(account);
        mAccountLocalDataSource.saveUpdateUser(account);
    }

    @Override
    public void saveUpdateAccount(@NonNull Account account) {
        mAccountRemoteDataSource.saveUpdateAccount(account);
        mAccountLocalDataSource.saveUpdateAccount(account);
    }

    @Override
    public Observable<User> getServeUser(@NonNull String uid) {
        // Reads a user straight from the server with no local lookup or caching, unlike getUser.
        return mAccountRemoteDataSource.getServeUser(uid);
    }

    @Override
    public Observable<String> postCollectUser(@NonNull String uid) {
        return mAccountRemoteDataSource.postCollectUser(uid);
    }

    @Override
    public Observable<String> deleteCollectUser(@NonNull String uid) {
        return mAccountRemoteDataSource.deleteCollectUser(uid);
    }

    @Override
    public Observable<String> patchInstallationid(@NonNull HashMap<String, String> hashMap) {
        return mAccountRemoteDataSource.patchInstallationid(hashMap);
    }
}
