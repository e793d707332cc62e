/*
 * Unchecked exception that carries only a caller-supplied message and no cause.
 */
package net.drasavel.bukkit.arhitecture.reward;

@SuppressWarnings("serial")
public class BadPrizeTypeException extends RuntimeException
{

	public BadPrizeTypeException(String msg)
	{
		super(msg);
	}
}
