package com.landaren.jike.domain.business;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.bankcard.data.Verified;
import com.landaren.jike.domain.business.model.BusinessGeneral;
import com.landaren.jike.domain.business.model.Certificates;
import com.landaren.jike.domain.business.model.GetCertificate;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * 商家入驻相关接口定义
 */

public interface BusinessDataSource {
    /**
     * 成为商家
     */
    Observable<String> enrollBusiness();

    /**
     * 查询用户实名认证
     */
    Observable<Verified> authenticationUser(@NonNull String attr);

    /**
     * 提交商家实名认证
     */
    Observable<String> postUserIdCard(@NonNull String realname, @NonNull String cardno);

    /**
     * 获取证书列表
     */
    Observable<List<Certificates>> getCertificatesList();

    /**
     * 创建证书
     */
    Observable<String> createCertificates(@NonNull HashMap<String, Object>params);

    /**
     * 编辑证书
     */
    Observable<String> editCertificates(String id, @NonNull HashMap<String, Object>params);

    /**
     * 获取商家总览（主页）
     */
    Observable<BusinessGeneral> getGeneral();

    /**
     * 获取证书
     */
    Observable<GetCertificate> getCertificate(@NonNull String id);


}
