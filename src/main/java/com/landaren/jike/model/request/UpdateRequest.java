/*
 * Request body for updating a user's profile fields.
 */
package com.landaren.jike.model.request;

public class UpdateRequest extends BaseRequest {
    public String company;
    public String cityId;
    public String provinceId;
    public Integer roleType;
    public String title;
    public String intro;
    public long id;
    public String nickName;
    public int status;
    public Integer gender;


    /**
     * The single id argument fills both the inherited userId and this class's own id field; status
     * is left at 0, and roleType and gender stay boxed so null can be passed.
     */
    public UpdateRequest(int id, Integer roleType, String nickname, Integer gender, String company, String title, String intro, String provinceId, String cityId) {
        this.userId = id;
        this.id = id;
        this.roleType = roleType;
        this.nickName = nickname;
        this.gender = gender;
        this.company = company;
        this.title = title;
        this.intro = intro;
        this.provinceId = provinceId;
        this.cityId = cityId;
    }
}
