/*
 * Reward that grants a named content item, looked up by name whenever it is displayed or given.
 * Display names come from the case service's content service, while give() looks the name up
 * through DefaultContentService, so both must know it. Icons are cloned and relabeled per
 * language, leaving the stored icon untouched.
 */
package net.drasavel.bukkit.arhitecture.reward;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ContentReward extends Reward {

  private final ItemStack icon;
  private final String contentName;

  /**
   * Amount keeps the base default of 1.
   */
  public ContentReward(ItemStack icon, String content) {
    this.icon = icon;
    this.contentName = content;
  }

  public ContentReward(ItemStack icon, String content, int amount) {
    this.icon = icon;
    this.contentName = content;
    this.amount = amount;
  }

  @Override
  public String getName(Lang lang) {
    Content content = CaseService.getInstance().getContentService().getContent(contentName);
    // A missing content yields placeholder text with the name rather than null.
    return content == null ? "Content not found: " + contentName : content.getName(lang);
  }

  public String getContentName(){
    return contentName;
  }

  @Override
  public ItemStack getIcon(Session session) {
    ItemStack clone = icon.clone();
    ItemStackUtils.setText(clone, getName(session.getLang()));
    return clone;
  }

  public ItemStack getIcon(){
    // Returns the stored stack itself, not a copy, so changes to it show in every later icon.
    return icon;
  }

  @Override
  public ItemStack getIcon(Lang lang) {
    ItemStack clone = icon.clone();
    ItemStackUtils.setText(clone, getName(lang));
    return clone;
  }

  @Override
  public void give(Player player) {
    Content content = DefaultContentService.getInstance().getContent(contentName);
    if (content == null) {
      // Unknown content grants nothing and reports nothing.
      return;
    }
    // Grants once per unit of amount; zero or a negative amount grants nothing.
    for (int i = 0; i < amount; i++) {
      content.give(Session.getSession(player).getId());
    }
  }

  @Override
  public String toString() {
    return "ContentReward{" +
            "icon=" + icon.getType().name() +
            ", contentName='" + contentName + '\'' +
            ", amount=" + amount +
            '}';
  }
}
