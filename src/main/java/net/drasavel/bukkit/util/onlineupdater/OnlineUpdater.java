/*
 * A lazily created singleton Runnable. Each run stores the server's online player count and, when
 * sidebar updates are enabled, writes that count into the "sidebar.online" DisplaysValue of every
 * session with that permission. startTimer replaces any running timer with one that repeats every
 * given number of seconds. stopTimer cancels the timer and resets the count to 0.
 */
package net.drasavel.bukkit.util.onlineupdater;

import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.sidebar.DisplaysValue;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class OnlineUpdater implements Runnable {

	/**
	 * Declared volatile so that the double-checked locking in get publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile OnlineUpdater instance;

	public static OnlineUpdater get() {
		if (instance == null) {
			synchronized (OnlineUpdater.class) {
				if (instance == null) {
					instance = new OnlineUpdater();
				}
			}
		}
		return instance;
	}

	private BukkitTask timer;

	private int online;
	private boolean sideBarChange;

	@Override
	public void run() {
		online = Bukkit.getServer().getOnlinePlayers().size();
		if (sideBarChange) {
			Session.getSessions().forEach(session -> {
				if (session.hasPermission("sidebar.online")) {
					DisplaysValue displaysValue = (DisplaysValue) session
							.getMetadata("sidebar.online");
					// Sessions that hold the permission but have no such metadata are skipped.
					if (displaysValue != null)
						displaysValue.setValueInt(online);
				}
			});
		}
	}

	public void startTimer(int repeatTimeoutSeconds) {
		if (null != timer) {
			stopTimer();
		}
		timer = Scheduler.timer(this, repeatTimeoutSeconds, repeatTimeoutSeconds,
				TimeUnit.SECONDS);
	}

	public void stopTimer() {
		timer.cancel();
		timer = null;
		online = 0;
	}

	private OnlineUpdater() {
	}

	public void setSideBarChange(boolean sideBarChange) {
		this.sideBarChange = sideBarChange;
	}

}
