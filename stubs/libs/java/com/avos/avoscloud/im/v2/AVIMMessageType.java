// Stand-in for the LeanCloud SDK annotation com.avos.avoscloud.im.v2.AVIMMessageType: the `_lctype` of a typed message class.
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AVIMMessageType {
    int type();
}
