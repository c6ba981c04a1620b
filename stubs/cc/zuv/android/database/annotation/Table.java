/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): names the SQLite table
 * that SmartRecord keeps an annotated class in.
 */
package cc.zuv.android.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	String name();
}
