package net.drasavel.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * The bean is not registered when an active profile matches one of the values: as a regular
 * expression when {@code regex} (the default, so {@code @PreventProfile("atlas.*")} means the atlas
 * servers), otherwise by equality.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Conditional(PreventProfile.PreventProfileCondition.class)
public @interface PreventProfile {
    String[] value();

    boolean regex() default true;

    class PreventProfileCondition implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            Map<String, Object> attributes = metadata.getAnnotationAttributes(PreventProfile.class.getName());
            boolean regex = (Boolean) attributes.get("regex");
            for (String profile : context.getEnvironment().getActiveProfiles()) {
                for (String value : (String[]) attributes.get("value")) {
                    if (regex ? profile.matches(value) : profile.equals(value)) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
