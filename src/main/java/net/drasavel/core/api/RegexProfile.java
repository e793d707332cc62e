/*
 * A Spring condition annotation that admits a bean only where some active profile matches a
 * pattern, the counterpart of PreventProfile but with no equality mode.
 */
package net.drasavel.core.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * The bean is registered only when an active profile fully matches one of the regular expressions.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Conditional(RegexProfile.RegexProfileCondition.class)
public @interface RegexProfile {
    String[] value();

    class RegexProfileCondition implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            String[] regexes = (String[]) metadata.getAnnotationAttributes(RegexProfile.class.getName()).get("value");
            for (String profile : context.getEnvironment().getActiveProfiles()) {
                for (String regex : regexes) {
                    // String.matches must cover the whole profile, so "atlas.*" admits "atlas-2"
                    // while "las" does not; with no active profile the loops never run and the
                    // bean is skipped.
                    if (profile.matches(regex)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
