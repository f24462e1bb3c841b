/*
 * Serializable service record that also carries the owner's avatar URL and nickname and a list of
 * images. Its only constructor fills the two category ids, the price, unit, service time and
 * service area, plus name and desc. Every other field keeps its Java default until it is set
 * directly.
 */
package com.landaren.jike.model;

import java.io.Serializable;
import java.util.List;

public class JikeService implements Serializable {

    public int id;
    public int userId;
    public String title;
    public String company;
    public String intro;
    public String name;
    public String desc;
    public int price;
    public String unit;
    public String serviceTime;
    public String serviceArea;
    public String city;
    public double longitude;
    public double latitude;
    public int isAuthentic;
    public long createTime;
    public int firstCategoryId;
    public int secondCategoryId;
    public String visitCount;

    public int skillCertify;

    public String userAvatarUrl;
    public String nickName;
    public List<Img> serviceImgs;

    /**
     * The title and intro arguments are stored in name and desc, so the title and intro fields
     * stay null after construction.
     */
    public JikeService(int firstCategoryId, int secondCategoryId, String title, String intro, int price, String unit, String serviceTime, String serviceArea) {
        this.firstCategoryId = firstCategoryId;
        this.secondCategoryId = secondCategoryId;
        this.name = title;
        this.desc = intro;
        this.price = price;
        this.unit = unit;
        this.serviceTime = serviceTime;
        this.serviceArea = serviceArea;

    }

}
