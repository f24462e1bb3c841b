/*
 * Stores account and user data in a local LitePal database and rebuilds it for the repository.
 * Reads query Account or User rows plus their Profile, Region and Sets rows by uid and stitch them
 * into one object, emitting nothing when a required row is missing so the repository falls back to
 * the server. Writes try to insert each row and, when the insert throws, update the first existing
 * row with the same uid instead. Server-style methods such as SMS, login and guests return null,
 * and the repository never calls them on this source.
 */
package com.landaren.jike.domain.account.local;

import android.support.annotation.NonNull;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.account.AccountDataSource;
import com.landaren.jike.domain.account.user.Account;
import com.landaren.jike.domain.account.user.Login;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.Region;
import com.landaren.jike.domain.account.user.Sets;
import com.landaren.jike.domain.account.user.Sms;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.guests.Guests;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import rx.Observable;

/**
 * account local data source
 */
public class AccountLocalDataSource implements AccountDataSource {

    /**
     * Lazily created singleton; the class keeps no other fields, all data lives in the database.
     */
    private static AccountLocalDataSource INSTANCE;

    private AccountLocalDataSource() {
    }

    public static AccountLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Sms> getSmsCode(@NonNull String mobile, @NonNull String type) {
        // Returns null rather than an empty Observable; the repository sends this call to the
        // remote source only.
        return null;
    }

    @Override
    public Observable<Login> login(@NonNull String mobile, @NonNull String smsCode, @NonNull int type, HashMap<String, Object> extras) {
        // Like getSmsCode, returns null; login always goes to the remote source.
        return null;
    }

    @Override
    public Observable<Login> refreshToken() {
        return null;
    }

    @Override
    public Observable<User> getUser(@NonNull String uid, @NonNull String attr) {
        // A null uid gives an empty Observable, which the repository's concat treats as a cache
        // miss.
        if (uid == null) {
            return Observable.empty();
        }
        // All three tables are queried up front by uid; only the first row of each list is used.
        List<User> users = DataSupport.where("uid=?", uid).find(User.class);
        List<Profile> profiles = DataSupport.where("uid=?", uid).find(Profile.class);
        List<Region> regions = DataSupport.where("uid=?", uid).find(Region.class);

        // The user row and the profile row are both required; if either is missing the result is
        // empty and the repository asks the server. Example: a user row saved without a profile
        // still counts as not cached.
        if (null == users || users.size() <= 0) {
            return Observable.empty();
        }
        User user = users.get(0);
        if (null == user) {
            return Observable.empty();
        }
        if (null == profiles || profiles.size() <= 0) {
            return Observable.empty();
        }
        Profile profile = profiles.get(0);
        // Region is optional and is simply left unset on the profile when no region row exists.
        if (profile != null && regions != null && regions.size() > 0) {
            Region region = regions.get(0);
            profile.setRegion(region);
        }

        user.setProfile(profile);
        return Observable.just(user);
    }

    @Override
    public Observable<Account> getAccount() {

        // The uid comes from AppConfig, not from a parameter, so only the signed-in account is
        // read; with no uid this reports a miss.
        String uid = AppConfig.getInstance().getUid();

        if (uid == null) {
            return Observable.empty();
        }

        List<Account> accounts = DataSupport.where("uid=?", uid).find(Account.class);
        List<Profile> profiles = DataSupport.where("uid=?", uid).find(Profile.class);
        // Sets is optional, like Region; only the account and profile rows are required.
        List<Sets> setses = DataSupport.where("uid=?", uid).find(Sets.class);
        List<Region> regions = DataSupport.where("uid=?", uid).find(Region.class);

        if (null == accounts || accounts.size() <= 0) {
            return Observable.empty();
        }
        Account account = accounts.get(0);
        if (null == account) {
            return Observable.empty();
        }
        if (null == profiles || profiles.size() <= 0) {
            return Observable.empty();
        }
        Profile profile = profiles.get(0);
        if (profile != null && regions != null && regions.size() > 0) {
            Region region = regions.get(0);
            profile.setRegion(region);
        }

        // The profile is attached whether or not a region was found; sets are attached only when a
        // row exists.
        account.setProfile(profile);
        if (setses != null && setses.size() > 0) {
            Sets sets = setses.get(0);
            account.setSets(sets);
        }

        return Observable.just(account);
    }

    @Override
    public Observable<Account> pullAccount() {
        // Returns null; the repository's pullAccount uses the remote getAccount instead.
        return null;
    }

    @Override
    public Observable<Account> submitUser(@NonNull HashMap<String, Object> account) {
        return null;
    }

    @Override
    public Observable<Guests> getGuests(@NonNull HashMap<String, Object> device) {

        return null;
    }

    @Override
    public Observable<NoDataModel> sigout() {
        return null;
    }

    /**
     * Login data is not stored locally, so the repository's call here has no effect.
     */
    @Override
    public void saveLogin(@NonNull Login loginRemote) {

    }

    /**
     * Requires a signed-in uid from AppConfig; without one nothing is written. Region, Profile and
     * Sets rows are stamped with that uid so getAccount can find them, while the Account row is
     * saved as received.
     */
    @Override
    public void saveAccount(@NonNull Account accountRemote) {

        String accountUid = AppConfig.getInstance().getUid();
        if (accountUid == null) {
            return;
        }
        Profile profileRemote = accountRemote.getProfile();
        Sets sets = accountRemote.getSets();
        String acct = accountRemote.getAcct();
        String exp = accountRemote.getExp();
        String edu = accountRemote.getEdu();
        Account account = accountRemote;

        if (acct != null && !"".equals(acct)) {
            account.setAcct(acct);
        }
        if (exp != null && !"".equals(exp)) {
            account.setExp(exp);
        }
        if (edu != null && !"".equals(edu)) {
            account.setEdu(edu);
        }
        // Insert first; if saveThrows fails, update the first Account row with the signed-in uid.
        // If that lookup finds nothing, the failure is swallowed and no account row is written.
        try {
            account.saveThrows();
        } catch (DataSupportException e) {
            List<Account> accounts = DataSupport.where("uid=?", accountUid).find(Account.class);
            if (accounts != null && accounts.size() > 0) {
                Account mAccount = accounts.get(0);
                account.update(mAccount.getId());
            }
        }
        // A fresh Profile is filled from the received one; it is saved only when a profile came
        // in, and only non-null fields are copied into it.
        Profile profile = new Profile();
        if (profileRemote != null) {
            Region region = profileRemote.getRegion();
            if (region != null) {
                // The region gets the account uid so that getAccount can join it to the profile on
                // read.
                region.setUid(accountUid);
                try {
                    region.saveThrows();
                } catch (DataSupportException e) {
                    List<Region> regions = DataSupport.where("uid=?", accountUid).find(Region.class);
                    if (regions != null && regions.size() > 0) {
                        Region mRegion = regions.get(0);
                        region.update(mRegion.getId());
                    }
                }
            }

            profile.setUid(accountUid);
            if (profileRemote.getNickname() != null) {
                profile.setNickname(profileRemote.getNickname());
            }
            if (profileRemote.getAvatar() != null) {
                profile.setAvatar(profileRemote.getAvatar());
            }
            if (profileRemote.getPhone() != null) {
                profile.setPhone(profileRemote.getPhone());
            }
            // Gender is copied without a null check, unlike the text fields around it.
            profile.setGender(profileRemote.getGender());
            if (profileRemote.getIntro() != null) {
                profile.setIntro(profileRemote.getIntro());
            }
            if (profileRemote.getCompany() != null) {
                profile.setCompany(profileRemote.getCompany());
            }
            if (profileRemote.getTitle() != null) {
                profile.setTitle(profileRemote.getTitle());
            }
            if (profileRemote.getCover() != null) {
                profile.setCover(profileRemote.getCover());
            }
            if (profileRemote.getBirth() != null) {
                profile.setBirth(profileRemote.getBirth());
            }
            try {
                profile.saveThrows();
            } catch (DataSupportException e) {
                List<Profile> profiles = DataSupport.where("uid=?", accountUid).find(Profile.class);
                if (profiles != null && profiles.size() > 0) {
                    Profile mProfile = profiles.get(0);
                    profile.update(mProfile.getId());
                }
            }
        }

        // Sets, when present, is saved the same insert-or-update way; a null Sets leaves any
        // stored row untouched.
        if (sets != null) {
            sets.setUid(accountUid);
            try {
                sets.saveThrows();
            } catch (DataSupportException e) {
                List<Sets> setses = DataSupport.where("uid=?", accountUid).find(Sets.class);
                if (setses != null && setses.size() > 0) {
                    Sets mSets = setses.get(0);
                    sets.update(mSets.getId());
                }
            }
        }
    }

    @Override
    public void saveUser(@NonNull User userRemote) {

        // The uid comes from the user itself, not AppConfig, so users other than the signed-in one
        // can be cached; a user without a uid is skipped.
        String uid = userRemote.getUid();
        if (uid == null) {
            return;
        }
        Profile profileRemote = userRemote.getProfile();
        String acct = userRemote.getAcct();
        String exp = userRemote.getExp();
        String edu = userRemote.getEdu();
        User user = userRemote;

        if (acct != null && !"".equals(acct)) {
            user.setAcct(acct);
        }
        if (exp != null && !"".equals(exp)) {
            user.setExp(exp);
        }
        if (edu != null && !"".equals(edu)) {
            user.setEdu(edu);
        }

        // Same insert-then-update-by-uid fallback as saveAccount; users carry no Sets, so only
        // User, Region and Profile rows are written.
        try {
            user.saveThrows();
        } catch (DataSupportException e) {
            List<User> users = DataSupport.where("uid=?", uid).find(User.class);
            if (users != null && users.size() > 0) {
                User mUser = users.get(0);
                user.update(mUser.getId());
            }
        }
        // The profile copy mirrors saveAccount: non-null fields plus gender, and nothing is saved
        // when the user has no profile.
        Profile profile = new Profile();
        if (profileRemote != null) {
            Region region = profileRemote.getRegion();
            if (region != null) {
                region.setUid(uid);
                try {
                    region.saveThrows();
                } catch (DataSupportException e) {
                    List<Region> regions = DataSupport.where("uid=?", uid).find(Region.class);
                    if (regions != null && regions.size() > 0) {
                        Region mRegion = regions.get(0);
                        region.update(mRegion.getId());
                    }
                }
            }

            profile.setUid(uid);
            if (profileRemote.getNickname() != null) {
                profile.setNickname(profileRemote.getNickname());
            }
            if (profileRemote.getAvatar() != null) {
                profile.setAvatar(profileRemote.getAvatar());
            }
            if (profileRemote.getPhone() != null) {
                profile.setPhone(profileRemote.getPhone());
            }
            profile.setGender(profileRemote.getGender());
            if (profileRemote.getIntro() != null) {
                profile.setIntro(profileRemote.getIntro());
            }
            if (profileRemote.getCompany() != null) {
                profile.setCompany(profileRemote.getCompany());
            }
            if (profileRemote.getTitle() != null) {
                profile.setTitle(profileRemote.getTitle());
            }
            if (profileRemote.getCover() != null) {
                profile.setCover(profileRemote.getCover());
            }
            if (profileRemote.getBirth() != null) {
                profile.setBirth(profileRemote.getBirth());
            }
            try {
                profile.saveThrows();
            } catch (DataSupportException e) {
                List<Profile> profiles = DataSupport.where("uid=?", uid).find(Profile.class);
                if (profiles != null && profiles.size() > 0) {
                    Profile mProfile = profiles.get(0);
                    profile.update(mProfile.getId());
                }
            }

        }
    }

    /**
     * Guests are not kept locally; the repository also sends them only to the remote source.
     */
    @Override
    public void saveGuests(@NonNull Guests guests) {

    }

    /**
     * Writes only the Region and Profile for the signed-in uid, never the Account row. Unlike
     * saveAccount, a null nickname, intro, company, title or birth is stored as an empty string, a
     * null phone or cover is left unset, and the avatar is not copied at all.
     */
    @Override
    public void saveUpdateUser(@NonNull Account account) {

        String accountUid = AppConfig.getInstance().getUid();
        if (accountUid == null) {
            return;
        }
        Profile profileRemote = account.getProfile();

        Profile profile = new Profile();
        if (profileRemote != null) {
            Region region = profileRemote.getRegion();
            if (region != null) {
                region.setUid(accountUid);
                try {
                    region.saveThrows();
                } catch (DataSupportException e) {
                    List<Region> regions = DataSupport.where("uid=?", accountUid).find(Region.class);
                    if (regions != null && regions.size() > 0) {
                        Region mRegion = regions.get(0);
                        region.update(mRegion.getId());
                    }
                }
            }

            profile.setUid(accountUid);
            if (profileRemote.getNickname() != null) {
                // Example: nickname null and title "cto" are stored as nickname "" and title
                // "cto".
                profile.setNickname(profileRemote.getNickname());
            } else {
                profile.setNickname("");
            }
            if (profileRemote.getPhone() != null) {
                profile.setPhone(profileRemote.getPhone());
            }
            profile.setGender(profileRemote.getGender());
            if (profileRemote.getIntro() != null) {
                profile.setIntro(profileRemote.getIntro());
            } else {
                profile.setIntro("");
            }
            if (profileRemote.getCompany() != null) {
                profile.setCompany(profileRemote.getCompany());
            } else {
                profile.setCompany("");
            }
            if (profileRemote.getTitle() != null) {
                profile.setTitle(profileRemote.getTitle());
            } else {
                profile.setTitle("");
            }
            if (profileRemote.getCover() != null) {
                profile.setCover(profileRemote.getCover());
            }
            if (profileRemote.getBirth() != null) {
                profile.setBirth(profileRemote.getBirth());
            } else {
                profile.setBirth("");
            }
            // Insert, or on failure update the first Profile row with the signed-in uid; with no
            // such row the profile is dropped.
            try {
                profile.saveThrows();
            } catch (DataSupportException e) {
                List<Profile> profiles = DataSupport.where("uid=?", accountUid).find(Profile.class);
                if (profiles != null && profiles.size() > 0) {
                    Profile mProfile = profiles.get(0);
                    profile.update(mProfile.getId());
                }
            }

        }
    }

    /**
     * Reached from the repository's pullAccount and submitUser: saves the Account row as
     * saveAccount does, then its Region and Profile, but turns null text fields into empty
     * strings, avatar included. Sets is not written here.
     */
    @Override
    public void saveUpdateAccount(@NonNull Account accountRemote) {
        String accountUid = AppConfig.getInstance().getUid();
        if (accountUid == null) {
            return;
        }
        String acct = accountRemote.getAcct();
        String exp = accountRemote.getExp();
        String edu = accountRemote.getEdu();
        Account account = accountRemote;
        if (acct != null && !"".equals(acct)) {
            account.setAcct(acct);
        }
        if (exp != null && !"".equals(exp)) {
            account.setExp(exp);
        }
        if (edu != null && !"".equals(edu)) {
            account.setEdu(edu);
        }
        try {
            // Insert, or on failure update the first Account row with the signed-in uid; with no
            // such row nothing is written.
            account.saveThrows();
        } catch (DataSupportException e) {
            List<Account> accounts = DataSupport.where("uid=?", accountUid).find(Account.class);
            if (accounts != null && accounts.size() > 0) {
                Account mAccount = accounts.get(0);
                account.update(mAccount.getId());
            }
        }

        Profile profileRemote = account.getProfile();
        Profile profile = new Profile();
        if (profileRemote != null) {
            Region region = profileRemote.getRegion();
            if (region != null) {
                // The region is keyed to the signed-in uid, not to any uid carried by the received
                // account.
                region.setUid(accountUid);
                try {
                    region.saveThrows();
                } catch (DataSupportException e) {
                    List<Region> regions = DataSupport.where("uid=?", accountUid).find(Region.class);
                    if (regions != null && regions.size() > 0) {
                        Region mRegion = regions.get(0);
                        region.update(mRegion.getId());
                    }
                }
            }
            profile.setUid(accountUid);
            if (profileRemote.getNickname() != null) {
                profile.setNickname(profileRemote.getNickname());
            } else {
                profile.setNickname("");
            }
            if (profileRemote.getAvatar() != null) {
                profile.setAvatar(profileRemote.getAvatar());
            } else {
                profile.setAvatar("");
            }
            if (profileRemote.getPhone() != null) {
                profile.setPhone(profileRemote.getPhone());
            }
            profile.setGender(profileRemote.getGender());
            if (profileRemote.getIntro() != null) {
                profile.setIntro(profileRemote.getIntro());
            } else {
                profile.setIntro("");
            }
            if (profileRemote.getCompany() != null) {
                profile.setCompany(profileRemote.getCompany());
            } else {
                profile.setCompany("");
            }
            if (profileRemote.getTitle() != null) {
                profile.setTitle(profileRemote.getTitle());
            } else {
                profile.setTitle("");
            }
            if (profileRemote.getCover() != null) {
                profile.setCover(profileRemote.getCover());
            }
            // Example: a null birth becomes "" here, whereas saveAccount leaves the new Profile's
            // birth unset.
            if (profileRemote.getBirth() != null) {
                profile.setBirth(profileRemote.getBirth());
            } else {
                profile.setBirth("");
            }
            try {
                profile.saveThrows();
            } catch (DataSupportException e) {
                List<Profile> profiles = DataSupport.where("uid=?", accountUid).find(Profile.class);
                if (profiles != null && profiles.size() > 0) {
                    Profile mProfile = profiles.get(0);
                    profile.update(mProfile.getId());
                }
            }
        }
    }

    @Override
    public Observable<User> getServeUser(@NonNull String uid) {
        // Returns null; the repository sends this call to the remote source only.
        return null;
    }

    @Override
    public Observable<String> postCollectUser(@NonNull String uid) {
        // Returns null; collecting a user is handled by the remote source only.
        return null;
    }

    @Override
    public Observable<String> deleteCollectUser(@NonNull String uid) {
        // Returns null; removing a collected user is handled by the remote source only.
        return null;
    }

    @Override
    public Observable<String> patchInstallationid(@NonNull HashMap<String, String> hashMap) {
        // Returns null; the repository sends installation id updates to the remote source only.
        return null;
    }
}
