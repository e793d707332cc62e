/*
 * Time-window condition: isPerform is true while start time plus the required duration is still
 * after now, or after a given time; other argument counts give false.
 */
package net.drasavel.bukkit.arhitecture.needcause;

import java.util.concurrent.TimeUnit;

public class NeedCauseGameTime extends NeedCause {

  private long needTime;

  private TimeUnit timeUnit;

  public NeedCauseGameTime(String cause, long needTime, TimeUnit timeUnit) {
    super(cause);
    this.needTime = needTime;
    this.timeUnit = timeUnit;
  }

  @Override
  public boolean isPerform(Object... data) {

    if ( data.length == 1) {
      // Each element must be a boxed Long; an Integer here throws ClassCastException.
      long startTime = (long) data[0];

      return startTime + timeUnit.toMillis(needTime) > System.currentTimeMillis();
    }

    if ( data.length == 2) {
      long startTime = (long) data[0];
      long compareTime = (long) data[1];

      // Example: needTime 5 MINUTES is 300000 ms; start 1000 and compare 200000 give 301000 >
      // 200000, so true.
      return startTime + timeUnit.toMillis(needTime) > compareTime;
    }


    return false;
  }
}
