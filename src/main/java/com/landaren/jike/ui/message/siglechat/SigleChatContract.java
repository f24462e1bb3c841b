/*
 * Pairs the single-chat view with its presenter under the app's MVP base types: the presenter
 * receives user choices such as a transfer, position selection and activity results, and the view
 * carries out the matching screen actions and sends image, location and amount messages.
 */
package com.landaren.jike.ui.message.siglechat;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

/**
 * MVP契约类
 */
public interface SigleChatContract {

    /**
     * Screen side of the pair; its sending methods take IM messages that are already built.
     */
    interface View extends IBaseView<Presenter> {

        void show();

        void startAddressList();

        void sendPosition(@NonNull AVIMLocationMessage message);

        void getFilePathFromAlbum(@NonNull Intent data);

        void getBitmapFromCapture(@NonNull Intent data);

        void sendAmount(@NonNull AVIMAmountMessage chatMessage);

        void turnTransferPager(@NonNull String uid, @NonNull String avatar, @NonNull String nickName);

        void sendImage(@NonNull AVIMImageMessage message);
    }

    /**
     * Takes input from the view, including forwarded activity results with their request and
     * result codes.
     */
    interface Presenter extends IBasePresenter {

        void onClickTransfer(@NonNull String uid, @NonNull String avatar, @NonNull String nickName);

        void selectPosition();

        void selectFromGeo();

        void selectFromAddressList();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
