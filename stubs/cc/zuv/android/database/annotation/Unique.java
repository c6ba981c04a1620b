/*
 * Stand-in for the maker's cc.zuv library (not served by any registry): marks a field whose
 * column SmartRecord declares UNIQUE.
 */
package cc.zuv.android.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Unique {
}
