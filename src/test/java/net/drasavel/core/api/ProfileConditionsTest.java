/*
 * Checks the RegexProfile and PreventProfile conditions. It builds a Spring context from Beans
 * with a chosen list of active profiles, then lists which of the three component classes got a
 * bean. RegexProfile keeps a bean when an active profile matches its pattern. PreventProfile drops
 * a bean when one matches. With regex = false, PreventProfile compares the name exactly.
 */
package net.drasavel.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.core.util.SpringUtils;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Component;

class ProfileConditionsTest {

    @Component
    @RegexProfile("atlas.*")
    static class OnAtlas {
    }

    @Component
    @PreventProfile("v1_16.*")
    static class NotOn116 {
    }

    @Component
    @PreventProfile(value = "atlas", regex = false)
    static class NotOnExactAtlas {
    }

    @Import({OnAtlas.class, NotOn116.class, NotOnExactAtlas.class})
    static class Beans {
    }

    private List<String> beans(String... profiles) {
        // The try-with-resources block closes each context once its beans are listed, so every
        // call starts from its own context.
        try (ConfigurableApplicationContext context = SpringUtils.createContext(Beans.class, getClass().getClassLoader(), null, List.of(profiles))) {
            return Stream.of(OnAtlas.class, NotOn116.class, NotOnExactAtlas.class)
                    .filter(type -> context.getBeanNamesForType(type).length > 0)
                    .map(Class::getSimpleName)
                    .collect(Collectors.toList());
        }
    }

    @Test
    void regexAndPreventProfilesFollowTheActiveProfiles() {
        // "atlas-1" matches atlas.* and "v1_16_R1" matches v1_16.*, so NotOn116 is dropped. No
        // profile equals "atlas", so NotOnExactAtlas stays.
        assertEquals(List.of("OnAtlas", "NotOnExactAtlas"), beans("bukkit", "v1_16_R1", "atlas-1"));
        // "atlas.*" also matches "atlas" itself; the exact check matches only it
        assertEquals(List.of("OnAtlas", "NotOn116"), beans("bukkit", "v1_12_R1", "atlas"));
        // "lobby" matches atlas.* for no profile, so OnAtlas is absent. v1_16_R1 again drops
        // NotOn116.
        assertEquals(List.of("NotOnExactAtlas"), beans("bukkit", "v1_16_R1", "lobby"));
    }
}
