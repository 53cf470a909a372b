// Stand-in for the Weex SDK (com.taobao.weex), whose native JS engine is not here: marks a module method that pages may call.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /** Run on the main thread. */
    boolean uiThread() default true;

    String alias() default "_";
}
