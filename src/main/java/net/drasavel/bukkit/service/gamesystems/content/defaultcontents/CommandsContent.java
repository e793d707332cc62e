/*
 * Content that, when given, runs a list of console commands for an online player after filling in
 * the player's name and the current server name. Its display name is a translated message's first
 * line or, without a name key, the raw command list.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import java.util.List;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;

public class CommandsContent implements Content
{
	
	private static final Logger log = Logger.getLogger(CommandsContent.class.getName());
	
	private final String key;
	private final List<String> commands;
	private final String nameKey;
	
	public CommandsContent(String key, List<String> commands, @Nullable String nameKey)
	{
		this.key = key;
		this.commands = commands;
		this.nameKey = nameKey;
	}
	
	private String replaceParamsCommand(String command, Session session)
	{
		// For example, "give {player} diamond 1" for a player named Steve becomes "give Steve
		// diamond 1"; every occurrence of both placeholders is replaced.
		return command.replace("{player}", session.getPlayer().getName()).replace("{server}", ServerUtils.CURRENT_SERVER_NAME);
	}
	
	@Override
	public void give(int playerId)
	{
		Session session = Session.getSession(playerId);
		if (session == null)
		{
			// Without a session there is no player name to substitute, so the grant fails
			// outright.
			throw new UnsupportedOperationException("player id = " + playerId + " content = " + getName(Lang.RU));
		}
		for (String command : commands)
		{
			// A failing command is logged and the remaining commands still run.
			try
			{
				Bukkit.dispatchCommand(Bukkit.getConsoleSender(), replaceParamsCommand(command, session));
			}
			catch (Exception e)
			{
				log.severe("ошибка выполнения команды " + command + " в контенте " + getName(Lang.RU) + " для игрока " +
						   session.getPlayer().getName());
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public String getName(Lang lang)
	{
		if (nameKey != null)
		{
			return Message.getTranslation(nameKey, lang).split("\n")[0];
		}
		return commands.toString();
	}
	
	@Override
	public String getKey()
	{
		return key;
	}
}
