/*
 * Read-only letter built by MailService from a database row, holding the sender name, the text,
 * the send time in milliseconds and the row id. It can format the age of the letter for a language
 * and wrap the text into colored lines of words.
 */
package net.drasavel.bukkit.service.messaging.mail;

import java.sql.Timestamp;

import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Lang;

/** Внутреняя модель данных для реализации системы писем @see MailService */
public class Mail {

	private final String name;
	private final String text;
	private final long time;
	private final int id;

	Mail(String name, String text, Timestamp time, int id) {
		this.name = name;
		// Carriage returns are stripped so only "\n" breaks lines; text and time must be non-null.
		this.text = text.replace("\r", "");
		this.time = time.getTime();
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public String getSender() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getTime(Lang lang) {
		// For a past letter the difference is negative: sent 90 s ago passes -90 to displaySecond.
		return TimeUtils.displaySecond((time - System.currentTimeMillis()) / 1000L, lang);
	}

	public String getFormattedText() {
		return wrapLines(text);
	}

	private String wrapLines(String text) {
		// Each word gets the §f color prefix. The sixth word starts a new line and resets the
		// counter, so 12 words give lines of 5, 6 and 1 words.
		String[] split = text.split(" ");
		StringBuilder sb = new StringBuilder();
		int wordNumber = 0;
		for (String s : split) {
			if (wordNumber < 5) {
				sb.append("§f").append(s).append(" ");
				wordNumber++;
			} else {
				sb.append(" \n§f").append(s).append(" ");
				wordNumber = 0;
			}
		}

		return sb.toString();
	}

	public long getTimeMillis() {
		return time;
	}
}
