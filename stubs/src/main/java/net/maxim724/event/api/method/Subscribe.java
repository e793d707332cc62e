// Stand-in for the event library net.maxim724.event (not served by any registry): marks a
// one-parameter method as a subscriber of the events of that parameter's type.
package net.maxim724.event.api.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.maxim724.event.api.Priority;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    Priority priority() default Priority.NORMAL;
}
