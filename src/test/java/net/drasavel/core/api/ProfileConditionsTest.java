package net.drasavel.core.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.drasavel.core.util.SpringUtils;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

class ProfileConditionsTest {

    @Configuration
    static class Beans {
        @Bean
        @RegexProfile("atlas.*")
        String onAtlas() {
            return "onAtlas";
        }

        @Bean
        @PreventProfile("v1_16.*")
        String notOn116() {
            return "notOn116";
        }

        @Bean
        @PreventProfile(value = "atlas", regex = false)
        String notOnExactAtlas() {
            return "notOnExactAtlas";
        }
    }

    private List<String> beans(String... profiles) {
        try (ConfigurableApplicationContext context = SpringUtils.createContext(Beans.class, getClass().getClassLoader(), null, List.of(profiles))) {
            return List.of(context.getBeanNamesForType(String.class));
        }
    }

    @Test
    void regexAndPreventProfilesFollowTheActiveProfiles() {
        assertEquals(List.of("onAtlas", "notOnExactAtlas"), beans("bukkit", "v1_16_R1", "atlas-1"));
        assertEquals(List.of("notOn116"), beans("bukkit", "v1_12_R1", "atlas"));
        assertEquals(List.of("notOnExactAtlas"), beans("bukkit", "v1_16_R1", "lobby"));
    }
}
