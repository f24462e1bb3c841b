// Stand-in for the LeanCloud SDK annotation com.avos.avoscloud.im.v2.AVIMMessageField: a typed-message field sent under `name` in the content JSON.
package com.avos.avoscloud.im.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AVIMMessageField {
    String name();
}
