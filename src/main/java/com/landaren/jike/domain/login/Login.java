/*
 * Login reply fields, all Strings, including uid and token; extending AjaxRequestHandle lets it
 * send requests.
 */
package com.landaren.jike.domain.login;

import com.landaren.jike.domain.AjaxRequestHandle;

public class Login extends AjaxRequestHandle{

    public String exp;
    public String uid;
    public String token;
    public String _new;
    public String _filled;
}
