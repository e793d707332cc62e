/*
 * Holds one configured join book's settings; Lombok generates a constructor taking every final
 * field in declaration order, plus getters and toString.
 */
package net.drasavel.bukkit.service.player.bookjoin;

import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@RequiredArgsConstructor
@ToString
public class Book {

  @Getter
  private final String name;
  @Getter
  private final String messageKey;
  @Getter
  private final String skipShowPermission;
  @Getter
  private final int showDelayHours;
  @Getter
  private final int showAfterRegistrationHours;
  @Getter
  private final List<String> disabledRegions;
  /**
   * An empty list puts no restriction on where the player stands.
   */
  @Getter
  private final List<String> showRegions;
  @Getter
  private final boolean sendFeatureStatistic;

}
