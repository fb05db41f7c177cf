// Stand-in for afinal's net.tsz.afinal.annotation.view.ViewInject (the afinal library is on no registry).
// Same attributes as afinal's; the app's base classes (logic/Base*) do the injection.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	public int id();

	public String click() default "";

	public String longClick() default "";

	public String itemClick() default "";

	public String itemLongClick() default "";

	public String select() default "";
}
