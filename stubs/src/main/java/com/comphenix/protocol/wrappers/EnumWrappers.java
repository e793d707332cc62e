// Stand-in for ProtocolLib (4.x API): the enums of packet fields.
package com.comphenix.protocol.wrappers;

import com.comphenix.protocol.reflect.EquivalentConverter;

public final class EnumWrappers {

    public enum EntityUseAction { INTERACT, ATTACK, INTERACT_AT }

    public enum Hand { MAIN_HAND, OFF_HAND }

    public enum ItemSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }

    public enum NativeGameMode { NOT_SET, SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

    public enum PlayerInfoAction { ADD_PLAYER, UPDATE_GAME_MODE, UPDATE_LATENCY, UPDATE_DISPLAY_NAME, REMOVE_PLAYER }

    public enum ScoreboardAction { CHANGE, REMOVE }

    public enum SoundCategory { MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE }

    public enum WorldBorderAction { SET_SIZE, LERP_SIZE, SET_CENTER, INITIALIZE, SET_WARNING_TIME, SET_WARNING_BLOCKS }

    /**
     * The host keeps packet fields as the wrapper values themselves, so the generic form is the enum.
     */
    public static EquivalentConverter<ItemSlot> getItemSlotConverter() {
        return new EquivalentConverter<>() {
            @Override
            public Object getGeneric(ItemSlot specific) {
                // Passes the wrapper enum through, unlike ProtocolLib, which maps it to the
                // server's own slot enum.
                return specific;
            }

            @Override
            public ItemSlot getSpecific(Object generic) {
                return generic instanceof ItemSlot ? (ItemSlot) generic : ItemSlot.valueOf(String.valueOf(generic));
            }

            @Override
            public Class<ItemSlot> getSpecificType() {
                return ItemSlot.class;
            }
        };
    }

    private EnumWrappers() {
    }
}
