/*
 * Unchecked exception carrying only a message about a reward type.
 */
package net.drasavel.bukkit.arhitecture.reward;

public class BadRewardTypeException extends RuntimeException {

    public BadRewardTypeException(String msg){
        super(msg);
    }

}
