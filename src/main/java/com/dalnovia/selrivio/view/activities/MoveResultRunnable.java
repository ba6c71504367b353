/*
 * Carries a sendMove reply back to the main thread. A true first element leads to reason 5, a null
 * second element to reason 6, and any other reply applies the opponent's move.
 */
package com.dalnovia.selrivio.view.activities;

import android.util.Pair;

import com.dalnovia.selrivio.model.Move;

class MoveResultRunnable implements Runnable {
    final BluetoothGamePlayActivity activity;
    final Pair result;
    
    MoveResultRunnable(final BluetoothGamePlayActivity activity, final Pair result) {
        this.activity = activity;
        this.result = result;
    }
    
    @Override
    public void run() {
        if ((Boolean)this.result.first) {
            this.activity.showGameOver(5);
        }
        else if (this.result.second == null) {
            this.activity.showGameOver(6);
        }
        else {
            this.activity.playMove((Move)this.result.second);
        }
    }
}
