// Stand-in for LitePal's @Column: column options read by the stand-in ORM (org.litepal.crud.DataSupport).
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    boolean unique() default false;
    boolean nullable() default true;
    boolean ignore() default false;
}
