/*
 * Declares the account operations that the repository and both of its sources implement: reads and
 * server calls that return RxJava Observables, and void save methods that persist results. The
 * repository wraps one remote and one local instance of this same interface, so every source must
 * supply every method, even those it never serves.
 */
package com.landaren.jike.domain.account;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.guests.Guests;

import java.util.HashMap;

import rx.Observable;

/**
 * Main entry point for accessing account data
 */
public interface AccountDataSource {

    Observable<Sms> getSmsCode(@NonNull String mobile, @NonNull String type);

    Observable<Login> login(@NonNull String mobile, @NonNull String smsCode, @NonNull int type, HashMap<String, Object> extras);

    Observable<Login> refreshToken();

    Observable<User> getUser(@NonNull String uid, @NonNull String attr);

    Observable<Account> getAccount();

    Observable<Account> pullAccount();

    Observable<Account> submitUser(@NonNull HashMap<String, Object> account);

    Observable<Guests> getGuests(@NonNull HashMap<String,Object> device);

    Observable<NoDataModel> sigout();

    /**
     * Save methods return nothing; the repository calls them from doOnNext hooks as fetched items
     * pass through, and sends most of them to both sources.
     */
    void saveLogin(@NonNull Login login);

    void saveAccount(@NonNull Account account);

    void saveUser(@NonNull User user);

    void saveGuests(@NonNull Guests guests);

    void saveUpdateUser(@NonNull Account account);

    void saveUpdateAccount(@NonNull Account account);

    Observable<User> getServeUser(@NonNull String uid);

    Observable<String> postCollectUser(@NonNull String uid);

    Observable<String> deleteCollectUser(@NonNull String uid);

    Observable<String> patchInstallationid(@NonNull HashMap<String,String> para);

}
