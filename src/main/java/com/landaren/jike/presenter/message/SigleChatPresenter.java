/*
 * Presenter for a one-to-one chat screen that turns user actions into calls on its view, mostly to
 * send a location message. A location comes either from a live fix of the AMap location client,
 * passed through PositionUtil.gcj_To_Gps84 before use, or from an Address returned by another
 * screen through onActivityResult. Both paths build the message with createAVIMLocationMessage and
 * hand it to the view's sendPosition. Album and camera results go straight to the view, and
 * subscribe and unsubscribe do nothing.
 */
package com.landaren.jike.presenter.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.fragment.ChatFragment;
import com.landaren.jike.ui.message.siglechat.SigleChatContract;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.PositionUtil;
import com.landaren.jike.util.UserManager;

import java.util.HashMap;

public class SigleChatPresenter extends BasePresenter implements SigleChatContract.Presenter {
    /**
     * Every result of this presenter ends up as a call on this view; it is set once in the
     * constructor.
     */
    private SigleChatContract.View  mSigleChatView;
    

    public SigleChatPresenter(Context context, View decorView, SigleChatContract.View view) {
        super(context, decorView);
        this.mSigleChatView = view;

    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {

    }

    @Override
    public void onClickTransfer(@NonNull String uid, @NonNull String avatar,
            @NonNull String nickName) {
        mSigleChatView.turnTransferPager(uid, avatar, nickName);
    }

    @Override
    public void selectPosition() {

        mSigleChatView.show();

    }

    @Override
    public void selectFromAddressList() {
        mSigleChatView.startAddressList();

    }

    @Override
    public void selectFromGeo() {
        // The client comes from the shared AmapUtil instance, and the listener is attached before
        // startLocation so the first fix is not missed.
        final AMapLocationClient aMapLocationClient = AmapUtil.getInstance().getClient(mContext);
        aMapLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {

                AVIMLocationMessage message = null;
                Gps gps = null;
                String city = null;
                String build = null;
                String district = null;
                if (aMapLocation != null) {

                    // Error code 0 marks a successful AMap fix; any other code stops location
                    // updates without sending a message.
                    if (aMapLocation.getErrorCode() == 0) {
                        
                        city = aMapLocation.getCity();
                        build = aMapLocation.getAoiName();
                        district = aMapLocation.getDistrict();
            
                        gps = PositionUtil.gcj_To_Gps84(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());
                        // A message is sent only when the conversion returns a point, using its
                        // WgLat and WgLon rather than the raw AMap coordinates.
                        if (gps != null) {

                            message = createAVIMLocationMessage(gps.getWgLat(), gps.getWgLon(),city,district,build);
                            mSigleChatView.sendPosition(message);
                        }
                    } else {

                        aMapLocationClient.stopLocation();
                    }

                }

            }
        });
        aMapLocationClient.startLocation();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result code, such as a cancelled picker, sends nothing for every request code.
        if (resultCode == Activity.RESULT_OK) {
            Address address = null;
            AVIMLocationMessage message = null;
            // The picked address is read from the Intent extra named "address" and is sent only if
            // it and its coordinates are present.
            if (requestCode == ChatFragment.ADDRESS_RESULT_CODE && data != null && data.getExtras() != null) {
                address = (Address) data.getParcelableExtra("address");
                if (address != null) {
                    Geo geo = address.getGeo();
                    if (geo != null && geo.coordinates != null) {
                        // Coordinates are stored longitude first, so index 1 is the latitude:
                        // {120.1, 30.2} gives lat 30.2 and lng 120.1.
                        message = createAVIMLocationMessage(geo.coordinates[1],geo.coordinates[0],address.getCity(),address.getDistrict(),
                                address.getBuilding());
                        mSigleChatView.sendPosition(message);
                    }

                }
            }
            // 2: 相册选择返回
            if (requestCode == 2) {
                mSigleChatView.getFilePathFromAlbum(data);
            }

            // 1: 拍照返回
            if (requestCode == 1) {
                mSigleChatView.getBitmapFromCapture(data);
            }

        }
    }

    /**
     * The text joins city, district and building with no separator, and a null part becomes empty:
     * city "Hangzhou", null district and building "Park" give "HangzhouPark".
     */
    public AVIMLocationMessage createAVIMLocationMessage(double lat, double lng, String city, String district,String builds) {

        String location =new StringBuilder()
        .append(city == null ?"":city)
        .append(district== null?"":district)
        .append(builds== null?"":builds).toString();
        
        AVIMLocationMessage message = new AVIMLocationMessage();

        message.setLocation(new AVGeoPoint(lat, lng));

        if (location != null) {
            message.setText(location);
        }

        // The sender's nickname is stored under "nickname" only when set, and the map is attached
        // even when empty; this needs UserManager to have a current user.
        HashMap<String, Object> attributes = new HashMap<>();
        if (UserManager.getInstance().getUser().getNickname() != null) {
            attributes.put("nickname", UserManager.getInstance().getUser().getNickname());
        }
        message.setAttrs(attributes);
        return message;

    }

}
