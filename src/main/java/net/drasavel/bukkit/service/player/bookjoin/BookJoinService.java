package net.drasavel.bukkit.service.player.bookjoin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.service.world.region.ConfigurableRegion;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Service
public class BookJoinService extends ConfigurableService implements Listener {

  private static final Logger log = Logger.getLogger(BookJoinService.class.getName());

  @Autowired
  private PlayerChunkService playerChunkService;
  @Autowired
  private RegionService regionService;
  @Autowired
  private BukkitServerService bukkitServerService;
  @Autowired
  private PlayerService playerService;

  /**
   * Linked and case-insensitive, so books are tried in config order and names that differ only in
   * case share one entry.
   */
  private final Map<String, Book> books = new LinkedCaseInsensitiveMap<>();
  /**
   * Global minimum gap, in hours, between any two book shows to the same player.
   */
  private int bookShowDelayHours;

  @PostConstruct
  public void onEnable() {
    // onEnable also runs on config reload, so books from the previous config are replaced as a
    // whole once the new ones are loaded.
    Map<String, Book> loaded = new LinkedCaseInsensitiveMap<>();

    Config config = getConfig();
    config.setDescription("books:\n"
        + "  default:\n"
        + "    message-key: test # ключ сообщения, по которому локализируется книга, по умолчанию 'test'\n"
        + "    skip-show-permission: drasavel.bookjoin.skip.default # право для пропуска отображения книги, по умолчанию равно drasavel.bookjoin.skip.<name>, где name - имя текущей книги\n"
        + "    show-delay-hours: 2 # задержка, с которой книга отображается (в часах), по умолчанию 2 часа\n"
        + "    show-after-registration-hours: 5 # спустя сколько часов после регистрации игрока книга может быть ему отображена (в часах), по умолчанию 5 часов\n"
        + "    disabled-regions: [] # список кодов стран, которым книгу не отобразит, по умолчанию список пуст\n"
        + "    show-regions: [] # список регионов в мире, в которых должен находиться игрок, чтобы книгу отобразило (отображение сработает если список пустой). По умолчанию пуст\n"
        + "    send-feature-statistic: false # отправлять ли статистику открытия данной книги, по умолчанию false\n"
        + "books-delay-hours: 3 # глобальный лимит отображения книг, чтобы ими не спамило. Если с момента отображения ЛЮБОЙ книги прошло времени меньше чем указано здесь - отображения не будет");

    // When disabled, books stays empty and every join returns at once. bookShowDelayHours keeps
    // its previous value.
    boolean enabled = config.getOrSet("enable", false);
    if (enabled) {
      for (String bookName : config.getKeys("books")) {
        String path = String.format("books.%s.", bookName);

        String messageKey = config.getOrSet(path + "message-key", "test");
        // A book whose Russian translation starts with "disabled" is not loaded, whatever language
        // the player uses.
        if (Message.getTranslation(messageKey, Lang.RU).startsWith("disabled")) {
          continue;
        }

        String skipShowPermission = config.getOrSet(path + "skip-show-permission", String.format("drasavel.bookjoin.skip.%s", bookName));
        int showDelayHours = config.getOrSetNumber(path + "show-delay-hours", 2).intValue();
        int showAfterRegistrationHours = config.getOrSetNumber(path + "show-after-registration-hours", 5).intValue();
        List<String> disabledRegions = config.getOrSet(path + "disabled-regions", Collections.emptyList());
        List<String> showRegions = config.getOrSet(path + "show-regions", Collections.emptyList());
        boolean sendFeatureStatistic = config.getOrSet(path + "send-feature-statistic", false);

        loaded.put(bookName, new Book(bookName, messageKey, skipShowPermission, showDelayHours,
            showAfterRegistrationHours, disabledRegions, showRegions, sendFeatureStatistic));
      }

      bookShowDelayHours = config.getOrSet("books-delay-hours", 3);
    }

    synchronized (books) {
      books.clear();
      books.putAll(loaded);
    }
  }

  @PreDestroy
  public void onDisable() {
    BukkitUtils.disablePackage(this);
  }

  @Override
  public void afterConfigReload() {
    onEnable();
  }

  /**
   * Try show book to session on player join
   *
   * @param event player join event
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void onPlayerJoinEvent(PlayerJoinEvent event) {
    // With no books loaded, a join triggers no database query.
    if (books.isEmpty()) {
      return;
    }

    tryShowBook(Session.getSession(event.getPlayer()));
  }

  /**
   * Пытается показать книгу игроку.
   * Книги перебираются в том порядке, который указан в конфиге.
   * Показ прекратится на первой же книге, которая отобразится.
   * Книга не показывается, если выполняется хотя бы одно из следующих условий: игрок пропускает книгу (у него есть право),
   * игрок из запрещенного в отображении региона, игрок не в регионе из списка показа данной книги,
   * частота показа не позволяет отобразить книгу.
   *
   * @param session сессия игрока
   */
  private void tryShowBook(Session session) {
    // Waits for the player's watched chunk, then runs the database lookup through AsyncScheduler.
    playerChunkService.runOnWatchingChunk(session, () -> AsyncScheduler.run(() -> {
      // Получаем из базы последнее время открытия каждой книги.
      // Нужно для определения частаты показа.
      Result<Record> result = SQL.getJooq().fetch("SELECT `book_name`, `last_open` FROM `player_open_books` WHERE `player_id`=?", session.getId());
      Map<String, Long> bookOpenTimes = result.intoMap(key -> key.get("book_name", String.class), value -> value.get("last_open", long.class));

      long currentTime = System.currentTimeMillis();
      int currentServerId = bukkitServerService.getServer(ServerUtils.CURRENT_SERVER_NAME).getId();
      PlayerData player = playerService.getPlayer(session.getId());

      // Проверяем, не показывали ли недавно любую из книг
      if (!bookOpenTimes.isEmpty()) {
        // Newest show of any book. Within bookShowDelayHours of it, no book is shown at all.
        long lastOpenedBookTimestamp = Collections.<Long>max(bookOpenTimes.values());
        if (currentTime - lastOpenedBookTimestamp < TimeUnit.HOURS.toMillis(bookShowDelayHours)) {
          return;
        }
      }

      // Получаем все регионы игрока, будем выбирать только конфигурационные
      List<ConfigurableRegion> regions = regionService.getRegions(session.getPlayer().getLocation())
          .stream()
          .filter(region -> region instanceof ConfigurableRegion)
          .map(ConfigurableRegion.class::cast)
          .collect(Collectors.toList());

      // Config order sets priority: the first book that passes every check is shown and the loop
      // stops.
      List<Book> bookList;
      synchronized (books) {
        bookList = new ArrayList<>(books.values());
      }
      for (Book book : bookList) {

        // Понимаем можем ли показать данную книгу
        boolean canShowBookToSession = canShowBookToSession(book, session, player,
            currentTime, bookOpenTimes.getOrDefault(book.getName(), -1L), regions);

        if (canShowBookToSession) {
          // Delayed by 40 ticks. The open time is stored only after the book has been opened.
          Scheduler.later(() -> {

            // Отправляем статистику если нужно
            if (book.isSendFeatureStatistic()) {
              Statistic.sendFeatureStatistic(session, String.format("feature.show_book.%s", book.getName()));
            }

            String message = Message.getTranslation(book.getMessageKey(), session.getLang());
            // Translations containing a JSON text component go to the JSON book opener, anything
            // else is opened as plain text.
            if (message.contains("\"text\":\"")) {
              PlayerUtils.openBookJson(session, message);
            } else {
              PlayerUtils.openBook(session, message);
            }

            AsyncScheduler.run(() -> {
              // Two-step upsert: update the existing row, and insert only when no row matched.
              int updated = SQL.getJooq().execute("UPDATE `player_open_books` "
                      + "SET `last_open` = ?, `server_id`= ? "
                      + "WHERE `player_id` = ? AND `book_name` = ?",
                  new Timestamp(System.currentTimeMillis()), currentServerId, session.getId(), book.getName());

              // Записи ещё нет - создаём её
              if (updated == 0) {
                SQL.getJooq().execute("INSERT INTO `player_open_books` (`player_id`,`server_id`,`book_name`) VALUES(?, ?, ?)",
                    session.getId(), currentServerId, book.getName());
              }
            });
          }, 40L);
          // Дальше ничего уже не нужно делать, уходим
          break;
        }
      }
    }));
  }

  /**
   * Проверяет может ли игрок увидеть книгу или нет
   *
   * @param book           книга
   * @param session        сессия
   * @param player         игрок
   * @param currentTime    текущее время (милисекунды)
   * @param lastOpenTime   время последнего открытия книги (милисекунды)
   * @param regions        регионы, в которых игрок находится сейчас
   * @return true если может отобразить данную книгу
   */
  private boolean canShowBookToSession(Book book, Session session, PlayerData player, long currentTime,
                                       long lastOpenTime, List<ConfigurableRegion> regions) {
    // Сколько часов прошло с регистрации
    long registeredHours = TimeUnit.MILLISECONDS.toHours(currentTime - player.getRegistration());
    // Сколько часов прошло со времени последнего отображения книги
    long lastOpenTimeHours = TimeUnit.MILLISECONDS.toHours(currentTime - lastOpenTime);

    // Есть ли пропуск у игрока?
    boolean sessionCanSkipBook = session.hasPermission(book.getSkipShowPermission());
    // Код страны игрока лежит в списке запрещенных регионов для данной книги?
    boolean sessionRegionDisabled = book.getDisabledRegions().contains(player.getRegion());
    // И находится ли он сейчас в регионе из которого книга обязана отобразиться
    boolean sessionInRegion = book.getShowRegions().isEmpty()
        || regions.stream().anyMatch(region -> book.getShowRegions().contains(region.getName()));
    // И зарегистрировался ли он достаточно давно, чтобы к нему уже особо не домогались книгами?
    boolean enoughTimePassed = registeredHours > book.getShowAfterRegistrationHours()
        // И сколь давно (по бд) было открытие книги
        && lastOpenTimeHours > book.getShowDelayHours();

    // Hours are truncated before the strict comparisons, so with show-delay-hours 2 a book comes
    // back only after 3 full hours (2h59m gives 2, which is not > 2). The registration check works
    // the same way. A never-opened book has lastOpenTime -1, which makes its elapsed time exceed
    // any delay.
    return !sessionCanSkipBook && !sessionRegionDisabled && sessionInRegion && enoughTimePassed;
  }
}
