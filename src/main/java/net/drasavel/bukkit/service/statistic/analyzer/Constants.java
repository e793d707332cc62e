/*
 * Holds the pipeline name under which the read-timeout handler is installed.
 */
package net.drasavel.bukkit.service.statistic.analyzer;

public class Constants {

    public static final String TIMEOUT = "timeout";

    private Constants() {}
}
