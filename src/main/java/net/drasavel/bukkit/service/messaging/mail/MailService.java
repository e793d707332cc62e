package net.drasavel.bukkit.service.messaging.mail;

import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.messaging.mail.gui.IndividualGuiMenuMailList;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

/**
 * Сервис реализует систему писем между игроками. Общее взаимодействие происходит через MailService, методы которого
 * выполняют задачи в цельности или получают обработанный ответ. MailService реализует mail.new, mail.clear, mail.delete
 */
@Service
public class MailService {

	/**
	 * Set in onInit for callers without injection; null before that.
	 */
	private static MailService instance;

	@Autowired
	private GuiService guiService;
	@Autowired
	private DisplayNameService displayNameService;

	@PostConstruct
	public void onInit() {
		instance = this;
		// "mail.new" carries "sender☭recipient", so index 1 is the recipient. A null session means
		// that player is not on this server, and the message is ignored.
		Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
			Session session = Session.getSession(Integer.parseInt(message.split("☭")[1]));
			if (session != null) {
				updateMail(session);
			}
		}, "mail.new");
		Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
			// "mail.clear" carries the recipient id alone.
			Session session = Session.getSession(Integer.parseInt(message));
			if (session != null) {
				updateMail(session);
			}
		}, "mail.clear");
		Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> {
			// "mail.delete" carries "recipient☭mailId", so index 0 is the recipient.
			Session session = Session.getSession(Integer.parseInt(message.split("☭")[0]));
			if (session != null) {
				updateMail(session);
			}
		}, "mail.delete");

		guiService.registerGuiPages(IndividualGuiMenuMailList.class, IndividualGuiMenuMailList::new);
	}

	/**
	 * Перезагрузит страницы GUI, которые используют mail_mails
	 *
	 * @param session игрок, почту которого следует обновить
	 */
	private void updateMail(Session session) {
		// Dropping the cached list makes the next getMails query the database again.
		session.removeMetadata("mail_mails");
		Scheduler.run(() -> guiService.reloadGuiPages(session, IndividualGuiMenuMailList.class));
	}

	/**
	 * Отправит письмо от отправителя получателю с указанным текстом
	 *
	 * @param sender    отправитель
	 * @param recipient получатель
	 * @param text      текст письма
	 */
	public void send(int sender, int recipient, String text) {
		AsyncScheduler.run(
				() -> {
					SQL.getJooq()
							.execute(
									"INSERT INTO `mail`(`sender_id`, `recipient_id`, `text`, `time`) VALUES (?,?,?,?);",
									sender, recipient, text, new Timestamp(System.currentTimeMillis()));
					// Published only after the insert, so listeners that reload read the new row.
					Redis.getJedis().publish("mail.new", sender + "☭" + recipient);
				});
	}

	/**
	 * Очистит почту у игрока
	 *
	 * @param session игрок, почту которого следует очистить
	 */
	public void clear(Session session) {
		AsyncScheduler.run(
				() -> {
					SQL.getJooq().execute("DELETE FROM `mail` WHERE `recipient_id`=?", session.getId());
					// Published after the delete, so a reload no longer sees the cleared letters.
					Redis.getJedis().publish("mail.clear", String.valueOf(session.getId()));
				});
	}

	/**
	 * Удалит одно письмо у игрока
	 *
	 * @param session игрок, у которого следует удалить письмо
	 * @param mailId  индентификатор письма
	 */
	public void deleteMail(Session session, int mailId) {
		AsyncScheduler.run(
				() -> {
					SQL.getJooq()
							.execute("DELETE FROM `mail` WHERE `recipient_id`=? AND `id`=?", session.getId(), mailId);
					Redis.getJedis().publish("mail.delete", session.getId() + "☭" + mailId);
				});
	}

	/**
	 * Метод для получения почты игрока
	 *
	 * @param session  игрок, чью почту необходимо получить
	 * @param consumer потребитель данных
	 */
	public void getMails(Session session, Consumer<List<Mail>> consumer) {
		// The list is cached per session under "mail_mails". The loader runs only when no cached
		// value exists, and the consumer is wrapped with BukkitUtils.primaryThread.
		session.getMetadata("mail_mails", BukkitUtils.primaryThread(consumer), load -> read(session.getId(), load));
	}

	/**
	 * Асинхронно получит почту игрока
	 *
	 * @param id       индентификатор игрока
	 * @param consumer потребитель данных
	 */
	private void read(int id, Consumer<List<Mail>> consumer) {
		AsyncScheduler.run(
				() -> {
					// At most 1000 letters are read. The inner join skips letters whose sender has
					// no players row.
					Result<Record> records =
							SQL.getJooq()
									.fetch(
											"SELECT `mail`.`id` AS `id`, `name`, `sender_id`, `time`, `text` \n"
													+ "FROM `mail` \n"
													+ "JOIN `players` ON `players`.`id` = `sender_id`\n"
													+ "WHERE `recipient_id`=?\n"
													+ "LIMIT 1000;",
											id);
					// Display names for all senders are fetched in one call.
					Map<Integer, String> names = displayNameService.getDisplayNames(records.map(record -> record.get("sender_id", int.class)));
					List<Mail> mails = new LinkedList<>();
					records.forEach(
							record -> {
								String name = record.get("name", String.class);
								String displayName = names.get(record.get("sender_id", int.class));
								mails.add(
										new Mail(
												name.equals("admin") ? name : displayName,
												record.get("text", String.class),
												record.get("time", Timestamp.class),
												record.get("id", int.class)));
							});
					// The list is handed back through Scheduler rather than on the async thread.
					Scheduler.run(() -> consumer.accept(mails));
				});
	}

	public GuiService getGuiService() {
		return guiService;
	}

	public DisplayNameService getDisplayNameService() {
		return displayNameService;
	}

	public static MailService getInstance() {
		return instance;
	}
}
