/*
 * Marker annotation with no members; its default CLASS retention hides it from runtime reflection.
 */
package net.drasavel.bukkit.api;

public @interface VersionDependent {
}
