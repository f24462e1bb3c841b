/*
 * Declares the edit-profile contract on top of the shared person contract: the presenter loads a
 * user by uid, sends changed fields as a key-value map and receives activity results, while the
 * view shows gender, intro, work and birthday and handles picking, cropping and saving the avatar.
 */
package com.landaren.jike.ui.person.editperson;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.landaren.jike.ui.person.PersonContract;

import java.util.HashMap;

public interface EditInformationContract {

    interface Presenter extends PersonContract.Presenter {

        void getPerson(@NonNull String uid);

        void patchPerson(@NonNull HashMap<String, Object> map);

        void onActivityResult( int requestCode,  int resultCode,  Intent data);
    }

    interface View extends PersonContract.View {

        void showGender(int gender);

        void showIntroduce(@NonNull String intro);

        void showWork(@NonNull String work);

        void showBirthday(@NonNull String birthday);

        String getUid();

        void setAvatar(@NonNull Bitmap bitmap);

        void startCrop(String url);

        String getBitmapFromAlbum(@NonNull Intent data);

        void saveAvatar();
    }

}
