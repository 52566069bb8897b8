/*
 * Runnable that sets the given activity's exitPending flag back to false each time it runs.
 */
package app.ui.listeners;

import kr.co.dortelor.MainActivity;

public final class ClearLockRunnable implements Runnable {
    public final MainActivity activity;
    public ClearLockRunnable(MainActivity a){ this.activity = a; }
    @Override public final void run(){ activity.exitPending = false; }
}
