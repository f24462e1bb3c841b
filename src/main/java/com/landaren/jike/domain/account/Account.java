/*
 * Account record of a user, with roles, settings, profile, region and status; exp, acct and edu
 * are untyped Objects. CreateUserPresenter parses replies into it and uses a fresh instance to
 * send requests.
 */
package com.landaren.jike.domain.account;

import com.landaren.jike.domain.AjaxRequestHandle;

import java.util.List;

public class Account extends AjaxRequestHandle{

    public List<Integer> roles;
    public Sets sets;
    public Profile profile;
    public String uid;
    public int status;
    public String mobile;
    public String createdAt;
    public int visit;
    public Object exp;
    public String updatedAt;
    public Object acct;
    public Region region;
    public Object edu;
}
