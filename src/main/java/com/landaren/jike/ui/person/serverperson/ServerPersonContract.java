/*
 * Declares the presenter and view pair for a person's profile screen, in the same presenter/view
 * split as PersonContract. The presenter takes a uid to load the person, to load their service
 * details, or to add or remove a collect mark for that user. The view receives the user, verifier
 * URLs, service list, collect state and call or chat details, plus completion callbacks for each
 * load.
 */
package com.landaren.jike.ui.person.serverperson;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.ui.person.PersonContract;

import java.util.List;

public interface ServerPersonContract {

    interface Presenter extends PersonContract.Presenter{

        //获取人的详细信息
        void getPerson(@NonNull String uid);

        //获取人的服务详情
        void getServiceDetails(@NonNull String uid);

        void postCollectUser(@NonNull String uid);

        void deleteCollectUser(@NonNull String uid);
    }

    /**
     * The view also supplies the uid through getUid, next to the uid values the presenter's
     * methods take directly.
     */
    interface View extends PersonContract.View {

        void setBottomLinear(boolean isServer);

        void setNoCommentView();

        void setAccount(User user);

        void setCommentView(User user);

        void setVerifier(List<String> urls);

        void putItems(List<ServiceDetail> list);

        void onLoadServiceComplete();

        void onLoadPersonComplete();

        void onCollectSuccess();

        void onDeleteCollectSuccess();

        void isShowMyServices(int visibility);

        void setCollectStatus(boolean isCollect);

        void showCallView(int call, String phone, String uid);

        void showChatView(int chat, String uid);

        String getUid();
    }
}
