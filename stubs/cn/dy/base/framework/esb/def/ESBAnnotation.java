/* Stand-in for the ESB container framework: publishes a service method under these parameter names. */
package cn.dy.base.framework.esb.def;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ESBAnnotation {
	String[] names();

	boolean req_login() default true;
}
