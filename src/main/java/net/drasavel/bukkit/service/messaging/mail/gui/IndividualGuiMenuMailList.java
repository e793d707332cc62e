/*
 * Lists the session's mails in pages of 45, newest first. The constructor fetches the mails once
 * to set the page count and then sets the init flag. Each later page load fetches the mails again
 * and fills that page with mail icons.
 */
package net.drasavel.bukkit.service.messaging.mail.gui;

import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.messaging.mail.Mail;
import net.drasavel.bukkit.service.messaging.mail.MailService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuMailList extends IndividualGuiMenuPages {
	private static final Logger log = Logger.getLogger(IndividualGuiMenuMailList.class.getName());
	private final MailService mailService = MailService.getInstance();
	/**
	 * Stays false until the first fetch has set the page count, and onLoadPage does nothing while
	 * it is false.
	 */
	private boolean init = false;

	public IndividualGuiMenuMailList(String key, Session session) {
		super(key, session, 6, "menu.maillist", 1);
		mailService.getMails(getSession(), mails -> {
			// The page count is the ceiling of size/45, with at least one page: 0 mails give 1, 45
			// give 44/45+1 = 1, and 46 give 45/45+1 = 2.
			setCountPage(Math.max(mails.size() - 1, 0) / 45 + 1);
			init = true;
			// A page that was opened before the mails arrived was skipped by onLoadPage, so it is
			// loaded here.
			if (getCurrentPage(session) != -1) {
				onLoadPage(getPage(getCurrentPage(session), session), session);
			}
		});
	}

	@Override
	public void onLoadPage(GuiPage page, Session session) {
		if (!init) return;
		mailService.getMails(getSession(), mails -> {
			List<Mail> sort = mails
					.stream()
					.sorted(Comparator.comparingLong(Mail::getTimeMillis).reversed())
					.collect(Collectors.toList());
			String format = Message.getTranslation("формат_письмо", getSession().getLang());
			String moder = Message.getTranslation("ответ_модератора", getSession().getLang());
			int start = page.getPage() * 45;
			int pos = 0;
			// Page n takes indexes n*45 to n*45+44, capped at the list size. pos still advances
			// when an item fails, so later mails keep their slots.
			for (Mail mail : sort.subList(start, Math.min(sort.size(), start + 45))) {
				try {
					page.addItem(new GuiItemMail(page, pos, mail, format, moder));
				} catch (Exception e) {
					log.warning("Ошибка загрузки письма #" + mail.getId());
					e.printStackTrace();
				}
				pos++;
			}
		});
	}
}
