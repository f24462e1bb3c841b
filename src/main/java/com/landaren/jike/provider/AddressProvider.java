/*
 * Builds URLs that carry userProvider's login key and user id, sends the address calls through a
 * shared HttpEngine, and filters each reply before it reaches the caller's AccessListener. Two
 * geocoding lookups skip HttpEngine and the login parts entirely: they build a plain query URL and
 * hand it to a fresh OkHttpClient, whose Callback gets the raw reply. userProvider, marked
 * @Dependency, has to be set before any server call, since each one reads its login key and user
 * id.
 */
package com.landaren.jike.provider;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.di.Dependency;
import com.landaren.jike.engine.HttpEngine;
import com.landaren.jike.http.UrlGenerator;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.request.AddAddressRequest;
import com.landaren.jike.model.request.UpdateAddressRequest;
import com.landaren.jike.model.response.AddAddressResponse;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetAddressByIdResponse;
import com.landaren.jike.model.response.GetAddressByUserIdResponse;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Address calls against the app server, plus two outside geocoders. A server reply reaches the
 * listener whenever there is no network error, whatever its code, except code "1101", which calls
 * userProvider.reEnter() instead.
 */
public class AddressProvider {

    @Dependency
    UserProvider userProvider;
    /**
     * Engine built from the application instance and shared by the five server calls.
     */
    private HttpEngine mEngine = new HttpEngine(JiKeApp.getInstance());

    //添加一个地址
    public void addAddress(AddAddressRequest request, final AccessListener listener) {
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_ADD_ADDRESS, userProvider.getLoginKey(), userProvider.getUserId());
        // The body's userId is overwritten with the same id the URL carries, whatever the caller
        // put there.
        request.userId = userProvider.getUserId();
        mEngine.requestPost(url, AddAddressResponse.class, request, new AccessListener<AddAddressResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, AddAddressResponse model, VolleyError error) {
                if (error == null) {
                    // Constant first, so a null code counts as "not 1101" instead of throwing.
                    if ("1101".equals(response.code)) {
                        userProvider.reEnter();
                    } else {
                        listener.onResponse(tag, response, model, error);
                    }
                }
            }
        });
    }




    /**
     * Triggers the reEnter path directly, with no request.
     */
    public void test(){
        userProvider.reEnter();
    }

    //通过id获得一个地址的详细信息
    public void getAddressById(String addressId, final AccessListener listener) {
        // The UrlGenerator constant is paired with a value array, which here holds only the
        // address id.
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_GET_ADDRESS_BY_ID, UrlGenerator.GETADDRESSBYADDRESSID, new String[]{addressId}, userProvider.getLoginKey(), userProvider.getUserId());
        mEngine.request(url, GetAddressByIdResponse.class, new AccessListener<GetAddressByIdResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, GetAddressByIdResponse model, VolleyError error) {
                if (error == null) {
                    if ("1101".equals(response.code)) {
                        userProvider.reEnter();
                    } else {
                        listener.onResponse(tag, response, model, error);
                    }
                }
            }
        });
    }

    // 删除一个地址
    public void deleteAddress(long addressId, final AccessListener listener) {
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_DEL_ADDRESS, UrlGenerator.DELADDRESS, new String[]{String.valueOf(addressId)}, userProvider.getLoginKey(), userProvider.getUserId());
        // Passes null as the model class and types the callback's model as Object, so callers get
        // no typed model from this call; the same holds for updateAddress.
        mEngine.request(url, null, new AccessListener<Object>() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                if (error == null) {
                    if ("1101".equals(response.code)) {
                        userProvider.reEnter();
                    } else {
                        listener.onResponse(tag, response, model, error);
                    }
                }
            }
        });
    }


    //更新一个已存在的地址
    public void updateAddress(UpdateAddressRequest request, final AccessListener listener) {
        String url = UrlGenerator.getLoginedPostUrl(Urls.URL_UPDATE_ADDRESS, userProvider.getLoginKey(), userProvider.getUserId());
        request.userId = userProvider.getUserId();
        mEngine.requestPost(url, null, request, new AccessListener<Object>() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                if (error == null) {
                    if ("1101".equals(response.code)) {
                        userProvider.reEnter();
                    } else {
                        listener.onResponse(tag, response, model, error);
                        // Runs after the listener and only on code "0", showing the server's
                        // message as a long toast on the application context.
                        if (response.code.equals( "0")){
                            Toast.makeText(JiKeApp.getInstance(),response.message,Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    // 通过userID获得这个用户的所有地址
    public void getAddressByUserId(int start, int count, final AccessListener listener) {
        // start and count become the two URL values in that order, e.g. start 0 and count 20 give
        // "0" and "20".
        String url = UrlGenerator.getLoginedGetUrl(Urls.URL_GET_ADDRESS_BY_USERID, UrlGenerator.GETADDRESSBYUSERID, new String[]{String.valueOf(start), String.valueOf(count)}, userProvider.getLoginKey(), userProvider.getUserId());
        mEngine.request(url, GetAddressByUserIdResponse.class, new AccessListener<GetAddressByUserIdResponse>() {
            @Override
            public void onResponse(String tag, BaseResponse response, GetAddressByUserIdResponse model, VolleyError error) {
                if (error == null) {
                    if ("1101".equals(response.code)) {
                        userProvider.reEnter();
                    } else {
                        listener.onResponse(tag, response, model, error);
                    }
                }
            }
        });
    }

    /**
     * Not sent through HttpEngine and carries no login key: city and address go to the AMap
     * geocode endpoint with JSON output, and the raw reply reaches callback on an OkHttp worker
     * thread, so any UI work there has to be posted to the main thread.
     */
    public  void  getAddressDetil(String city, String addressDetil, Callback callback){
        // getUrl pairs each name with the value in the same position: city, address, output=json,
        // then key.
        String url = UrlGenerator.getUrl("http://restapi.amap.com/v3/geocode/geo", new String[]{"city", "address", "output", "key"},
                city, addressDetil, "json", "YOUR_AMAP_KEY");
        // run only enqueues, so this catch sees only failures while building the request, such as
        // a malformed URL; network failures arrive in callback.onFailure instead.
        try {
            run(url,callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same shape as getAddressDetil but aimed at Baidu's geocoder, sending location, city and
     * address with coordtype set to wgs84ll.
     */
    public void  getBaiduAddressDetil(String location, String city, String addressStr, Callback callback){
       String url = UrlGenerator.getUrl("http://api.map.baidu.com/geocoder/v2/", new String[]{"location", "output","ak","coordtype", "city", "address"},
                location, "json", "YOUR_BAIDU_AK", "wgs84ll", city, addressStr);
        try {
            run(url,callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Builds a new client for each call; enqueue returns at once and callback receives the result
     * asynchronously.
     */
    public void run(String url, Callback callback) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(callback);
    }
}
