/*
 * Wraps the Retrofit API service from RetrofitUtil so that each account request becomes an
 * Observable of its payload rather than of the server envelope. Most methods flatMap the
 * BaseModel: code 0 emits data, and any other code becomes onError with text built by
 * HttpErrorUtil.requestError. The exceptions are getUser, which completes empty on failure, the
 * collect and installation calls, which emit the literal "success" and pass the raw server
 * message, and sigout, which is returned unwrapped. saveLogin and saveGuests write tokens into
 * AppConfig. All callers share one instance obtained through getInstance.
 */
package com.landaren.jike.domain.account.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.guests.Guests;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class AccountRemoteDataSource implements AccountDataSource {
    /**
     * Created lazily by getInstance; the private constructor makes getInstance the only way to get
     * an instance, so every caller shares this one.
     */
    private static AccountRemoteDataSource INSTANCE;

    /**
     * Taken from RetrofitUtil once, in the constructor; every remote call in this class goes
     * through it.
     */
    private final APIService mApi;

    private AccountRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static AccountRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountRemoteDataSource();
        }
        return INSTANCE;
    }
    @Override
    public Observable<Sms> getSmsCode(@NonNull String mobile, @NonNull String type) {
        // flatMap unwraps the BaseModel envelope, so subscribers get the Sms payload directly:
        // code 0 emits data, and any other code ends the stream with onError.
        return mApi.getSmsCode(mobile, type).flatMap(new Func1<BaseModel<Sms>, Observable<Sms>>() {
            @Override
            public Observable<Sms> call(BaseModel<Sms> jsonObject) {
                int code = jsonObject.code;
                String msg = jsonObject.msg;

                Observable observable;
                if (code == 0) {
                    observable = Observable.just(jsonObject.data);
                } else {
                    // requestError turns the code and server message into the text carried by the
                    // Throwable, so subscribers read it through getMessage().
                    msg = HttpErrorUtil.requestError(code, msg);
                    observable = Observable.error(new Throwable(msg));
                }
                return observable;
            }
        });

    }

    @Override
    public Observable<Login> login(@NonNull String mobile, @NonNull String smsCode,@NonNull int type, HashMap<String, Object> extras) {
        // The request body uses the keys mobile, smscode, type and extras; extras is put as given,
        // so a null map goes in as a null value.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("mobile",mobile);
        hashMap.put("smscode",smsCode);
        hashMap.put("type",type);
        hashMap.put("extras",extras);
        return mApi.login(hashMap).flatMap(new Func1<BaseModel<Login>, Observable<Login>>() {
            @Override
            public Observable<Login> call(BaseModel<Login> loginBaseModel) {
                Observable observable;
                if (loginBaseModel.code == 0) {
                    observable = Observable.just(loginBaseModel.data);
                } else {
                    String msg = HttpErrorUtil.requestError(loginBaseModel.code,loginBaseModel.msg);
                    observable = Observable.error(new Throwable(msg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<Login> refreshToken() {
        mApi.refreshToken();
        // Uses the same envelope unwrapping as login; the emitted Login can be passed to saveLogin
        // to store the new token.
        return mApi.refreshToken().flatMap(new Func1<BaseModel<Login>, Observable<Login>>() {
            @Override
            public Observable<Login> call(BaseModel<Login> loginBaseModel) {
                Observable observable;
                if (loginBaseModel.code ==0){
                    observable = Observable.just(loginBaseModel.data);
                }else {
                    String msg = HttpErrorUtil.requestError(loginBaseModel.code, loginBaseModel.msg);
                    observable = Observable.error(new Throwable(msg));
                }
                return observable;
            }
        });

    }

    @Override
    public Observable<User> getUser(@NonNull  String uid,@NonNull  String attr) {

        return mApi.getUser(uid,attr).flatMap(new Func1<BaseModel<User>, Observable<User>>() {
            @Override
            public Observable<User> call(BaseModel<User> accountBaseModel) {
                Observable observable;
                if(accountBaseModel.code == 0){
                    // On success the user's uid is copied into its Profile, so a Profile handed
                    // around alone still carries its owner; a null profile is skipped.
                    Profile profile = accountBaseModel.data.getProfile();
                    if (profile!=null){
                        profile.setUid(accountBaseModel.data.getUid());
                    }
                    observable = Observable.just(accountBaseModel.data);
                }else {
                    // Unlike the other unwrappers, a non-zero code here completes without emitting
                    // and without an error, so subscribers see only onCompleted.
                    observable = Observable.empty();
                }
                return observable;

            }
        });
    }

    @Override
    public Observable<Account> getAccount() {
        return   mApi.getAccount().flatMap(new Func1<BaseModel<Account>, Observable<Account>>() {
            @Override
            public Observable<Account> call(BaseModel<Account> accountBaseModel) {
                Observable observable;
                if (accountBaseModel.code == 0) {

                    observable = Observable.just(accountBaseModel.data);
                } else {

                    String msg = HttpErrorUtil.requestError(accountBaseModel.code, accountBaseModel.msg);
                    observable = Observable.error(new Throwable(msg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<Account> pullAccount() {
        return null;
    }

    @Override
    public Observable<Account> submitUser(@NonNull HashMap<String,Object> params) {
        // Copies the uid into the profile in the same way as getUser, but a failure code here
        // becomes onError instead of an empty stream.
        return mApi.submitUser(params).flatMap(new Func1<BaseModel<Account>, Observable<Account>>() {
            @Override
            public Observable<Account> call(BaseModel<Account> accountBaseModel) {
                Observable observable;
                if(accountBaseModel.code == 0){
                    Profile profile = accountBaseModel.data.getProfile();
                    if (profile!=null){
                        profile.setUid(accountBaseModel.data.getUid());
                    }
                    observable = Observable.just(accountBaseModel.data);
                }else {
                    String errMsg = HttpErrorUtil.requestError(accountBaseModel.code,accountBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return  observable;
            }
        });
    }

    @Override
    public Observable<Guests> getGuests(@NonNull HashMap<String, Object> device) {
      // Sends the device map to the registerGuests endpoint; the emitted Guests is what saveGuests
      // expects.
      return   mApi.registerGuests(device).flatMap(new Func1<BaseModel<Guests>, Observable<Guests>>() {
          @Override
          public Observable<Guests> call(BaseModel<Guests> guestsBaseModel) {
              Observable observable;
              if(guestsBaseModel.code == 0){
                  observable = Observable.just(guestsBaseModel.data);
              }else {
                  String msg = HttpErrorUtil.requestError(guestsBaseModel.code,guestsBaseModel.msg);
                  observable = Observable.error(new Throwable(msg));
              }
              return observable;
          }
      });
    }

    @Override
    public Observable<NoDataModel> sigout() {
        // Returned as is, so the caller has to check the NoDataModel code itself.
        return mApi.sigout();
    }

    @Override
    public void saveLogin(@NonNull Login login) {
        // The session is stored in AppConfig under the keys token, uid and exp.
        HashMap<String,String>  loginMap = new HashMap<>();
        loginMap.put("token", login.token);
        loginMap.put("uid", login.uid);
        // exp goes through Long.parseLong and back to a string, so "007" is stored as "7" and
        // "+3600" as "3600"; a null or non-numeric exp throws NumberFormatException before
        // anything is saved.
        long exp = Long.parseLong(login.exp);
        loginMap.put("exp", new StringBuilder().append(exp).toString());

        AppConfig.getInstance().saveConfigs(loginMap);
    }

    @Override
    public void saveAccount(@NonNull Account account) {

    }

    @Override
    public void saveUser(@NonNull User user) {

    }

    @Override
    public void saveGuests(@NonNull Guests guests) {
        // Guest sessions store gid where logins store uid, and exp is saved exactly as received,
        // without parsing.
        HashMap<String,String> guestsMap = new HashMap<>();
        guestsMap.put("token",guests.token);
        guestsMap.put("gid",guests.gid);
        guestsMap.put("exp",guests.exp);
        AppConfig.getInstance().saveConfigs(guestsMap);

    }

    @Override
    public void saveUpdateUser(@NonNull Account account) {

    }

    @Override
    public void saveUpdateAccount(@NonNull Account account) {

    }

    @Override
    public Observable<User> getServeUser(@NonNull String uid) {
       // Calls the same endpoint as getUser with a null attr, but a failure code becomes onError
       // instead of an empty stream.
       return mApi.getUser(uid,null).flatMap(new Func1<BaseModel<User>, Observable<User>>() {
            @Override
            public Observable<User> call(BaseModel<User> accountBaseModel) {
                Observable observable;
                if (accountBaseModel.code == 0){
                    Profile profile = accountBaseModel.data.getProfile();
                    if (profile!=null){
                        profile.setUid(accountBaseModel.data.getUid());
                    }
                    observable = Observable.just(accountBaseModel.data);
                }else {
                    String msg = HttpErrorUtil.requestError(accountBaseModel.code,accountBaseModel.msg);
                    observable = Observable.error(new Throwable(msg));
                }
                return  observable;
            }
        });
    }

    @Override
    public Observable<String> postCollectUser(@NonNull String uid) {
        HashMap<String,String> param = new HashMap<>();
        // The server expects the target user's id under the key suid.
        param.put("suid",uid);

        return  mApi.postCollectUser(param).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                // On failure the server msg is used unchanged, without HttpErrorUtil, and on
                // success the fixed string "success" is emitted.
                return noDataModel.code == 0?Observable.just("success"):Observable.error(new Throwable(noDataModel.msg));
            }
        });
    }

    @Override
    public Observable<String> deleteCollectUser(@NonNull String uid) {
        // The uid goes to the API directly rather than in a map, unlike postCollectUser.
        return  mApi.deleteCollectUser(uid).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                return noDataModel.code==0?Observable.just("success"):Observable.error(new Throwable(noDataModel.msg));
            }
        });
    }

    @Override
    public Observable<String> patchInstallationid(@NonNull HashMap<String, String> hashMap) {
        // The map is forwarded unchanged; the result is mapped to "success" or an error in the
        // same way as deleteCollectUser.
        return mApi.patchInstallationId(hashMap).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                return noDataModel.code==0?Observable.just("success"):Observable.error(new Throwable(noDataModel.msg));
            }
        });
    }


}
