/*
 * Sidebar line whose ordinary hide()/show() do nothing, so hideAll, showAll and clear leave it
 * visible; only hideIP/showIP toggle it.
 */
package net.drasavel.bukkit.service.player.sidebar;

class DisplayScoreIP extends DisplayScore {
    public DisplayScoreIP(final SideBar sideBar , final String line , final int priority) {
        super(sideBar, line, priority);
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    public void hideIP() {
        super.hide();
    }

    public void showIP() {
        super.show();
    }
}
