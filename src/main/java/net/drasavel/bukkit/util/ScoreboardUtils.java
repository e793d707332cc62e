/*
 * Builds scoreboard packets through ProtocolLib and hands them to PlayerUtils.sendPacket: score
 * lines go to one player, team packets to a collection of viewers. Team names fit in 16 characters
 * and are packed from a code, the lower-cased player name and the entity id. updateTeam calls
 * resetTeam through NMS and then sends a fresh team packet with mode 0.
 */
package net.drasavel.bukkit.util;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.util.Collection;
import java.util.List;

import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerScoreboardTeam;

import org.bukkit.entity.Player;

public final class ScoreboardUtils {

    /**
     * Fetched once when the class loads, so ProtocolLib must already be enabled the first time any
     * method here is used.
     */
    private static final ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

    /* construct team name from player and a default team info */
    public static String getTeamName(Player p){
        // Uses 65535 as the code, so every player named this way gets the same first character.
        return getTeamName(65535, p.getName(), p.getEntityId());
    }

    /* construct team name from player and a custom team info code */
    public static String getTeamName(int code, Player p) {
        return getTeamName(code, p.getName(), p.getEntityId());
    }

    /* construct team name from scratch with non-readable bits
    * (code and entity id as single chars) around the shortened lower-case name
    * */
    public static String getTeamName(int code, String playerName, int eid){
        // The capacity of 16 is the longest possible result: one code char, up to 14 name chars
        // and one id char. Both ints are cast to char, which keeps only their low 16 bits, so
        // entity ids 70 and 65606 end in the same character. Example: code 1, name "Steve" and id
        // 70 give char 1, then "steve", then 'F'.
        StringBuilder builder = new StringBuilder(16);
        builder.append((char) code);
        builder.append(playerName.length() > 14 ? playerName.toLowerCase().substring(0, 14) : playerName.toLowerCase());
        builder.append((char) eid);
        return builder.toString();
    }

    /* reset a score line in a scoreboard */
    public static void resetScore(Player p, String objectiveName, String line){

        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.SCOREBOARD_SCORE);
        // REMOVE drops the line, so no score value is written; string 0 is the entry text and
        // string 1 the objective it belongs to.
        packet.getScoreboardActions().write(0, EnumWrappers.ScoreboardAction.REMOVE);

        StructureModifier<String> scoreNames = packet.getStrings();
        scoreNames.write(0, line);
        scoreNames.write(1, objectiveName);

        PlayerUtils.sendPacket(p, packet);
    }
    /* update a score line */
    public static void updateScore(Player p, String objectiveName, String line, int score){

        PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.SCOREBOARD_SCORE);
        // Uses the same string layout as resetScore, plus the score in integer field 0.
        packet.getScoreboardActions().write(0, EnumWrappers.ScoreboardAction.CHANGE);

        StructureModifier<String> scoreNames = packet.getStrings();
        scoreNames.write(0, line);
        scoreNames.write(1, objectiveName);

        packet.getIntegers().write(0, score); // Score

        PlayerUtils.sendPacket(p, packet);
    }

    /* update a team in a scoreboard */
    public static void updateTeam(Collection<Player> view, String teamName, String displayName, String prefix, String suffix, Collection<String> entries, WrapperPlayServerScoreboardTeam.NameTagVisibility tagVisibility){
        // resetTeam runs before sendTeam, and the team is always resent with parameter mode 0
        // rather than a mode the caller chooses.
        resetTeam(view, teamName);
        sendTeam(view, teamName, displayName, prefix, suffix, entries, tagVisibility, 0);
    }

    public static void updateTeam(Collection<Player> viewers, String teamName, String displayName, String prefix,
                                  String suffix, List<String> entries){
        // This List overload fixes name tag visibility to ALWAYS.
        updateTeam(viewers, teamName, displayName, prefix, suffix, entries,
                WrapperPlayServerScoreboardTeam.NameTagVisibility.ALWAYS);
    }

    public static void sendTeam(Collection<Player> view, String teamName, String displayName, String prefix,
                                String suffix, Collection<String> entries,
                                WrapperPlayServerScoreboardTeam.NameTagVisibility tagVisibility,
                                int parameterMode){
        // getHandle passes the raw PacketContainer wrapped by the wrapper, and PlayerUtils
        // receives the whole viewer collection.
        PlayerUtils.sendPacket(view,
                createPacketSendTeam(teamName, displayName, prefix, suffix, entries, tagVisibility, parameterMode).getHandle());
    }

    public static void resetTeam(Collection<Player> view, String teamName){
        NMS.getSender().resetTeam(view, teamName);
    }

    public static WrapperPlayServerScoreboardTeam createPacketSendTeam(String teamName, String displayName, String prefix,
                                                                       String suffix, Collection<String> entries,
                                                                       WrapperPlayServerScoreboardTeam.NameTagVisibility tagVisibility,
                                                                       int parameterMode){
        // This only builds the wrapper and does not send it. The mode is copied as given, so the
        // caller picks the packet's action.
        WrapperPlayServerScoreboardTeam packet = new WrapperPlayServerScoreboardTeam();
        packet.setName(teamName);
        packet.setDisplayName(displayName);
        packet.setPrefix(prefix);
        packet.setSuffix(suffix);
        packet.setPlayers(entries);
        packet.setNameTagVisibility(tagVisibility);
        packet.setMode(parameterMode);
        return packet;
    }

    private ScoreboardUtils() {
        // Throwing here also blocks creation through reflection, not only through ordinary code.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
