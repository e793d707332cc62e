/*
 * Class declaring no fields or methods; it holds no state.
 */
package net.drasavel.bukkit.arhitecture.needcause;

public class NeedCauseController {

}
