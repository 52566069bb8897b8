/*
 * Runnable that clears the given activity's exitPending flag by setting it to false whenever it
 * runs.
 */
package app.ui.listeners;

import kr.co.dortelor.MainActivity;

public final class ResetFlagRunnable implements Runnable {
    public final MainActivity activity;
    public ResetFlagRunnable(MainActivity a){ this.activity = a; }
    @Override public final void run(){ activity.exitPending = false; }
}
