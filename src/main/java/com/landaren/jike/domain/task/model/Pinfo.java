/*
 * Plain profile record, with no logic, that Task holds twice, as pinfo and as ainfo.
 */
package com.landaren.jike.domain.task.model;

import com.landaren.jike.domain.account.user.Region;

public class Pinfo {
    public String nickname;
    public String avatar;
    public int gender;
    public String phone;
    public String company;
    public Region region;
}
