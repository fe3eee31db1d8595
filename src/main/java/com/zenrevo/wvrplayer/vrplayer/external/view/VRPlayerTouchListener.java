/*
 * Turns drags into yaw changes on the player's renderer, reading X in the landscape rotations and
 * Y in the portrait ones. All state is the view's lastTouchPos: a press clears it, and each move
 * applies the difference from the last sample before storing the new one.
 */
package com.zenrevo.wvrplayer.vrplayer.external.view;

import android.view.MotionEvent;
import android.view.View;

import com.zenrevo.wvrplayer.vrplayer.external.event.VideoConstantValue;

final class VRPlayerTouchListener implements View.OnTouchListener {
    private VRPlayerView view;

    VRPlayerTouchListener(VRPlayerView view) {
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        float pos;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Zero means no previous sample, so the first move of a gesture only records its
                // position; a sample landing exactly on 0 is treated the same way.
                view.lastTouchPos = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (view.displayHelper != null) {
                    // The sign depends on rotation: in landscape-left, a move from x 100 to 130
                    // yaws by +30, while landscape-right gives -30. Any other rotation value
                    // changes nothing.
                    switch (view.displayHelper.getScreenRotation()) {
                        case VideoConstantValue.ORIENTATION_LANDSCAPE_LEFT:
                            pos = event.getX(0);
                            // Yaw moves only in single view, but the position is still stored, so
                            // switching modes mid-drag causes no jump.
                            if (view.lastTouchPos != 0 && view.renderer != null && view.renderer.isSingleView()) {
                                view.renderer.adjustYaw(pos - view.lastTouchPos);
                            }
                            view.lastTouchPos = pos;
                            break;
                        case VideoConstantValue.ORIENTATION_PORTRAIT:
                            pos = event.getY(0);
                            if (view.lastTouchPos != 0 && view.renderer != null && view.renderer.isSingleView()) {
                                view.renderer.adjustYaw(view.lastTouchPos - pos);
                            }
                            view.lastTouchPos = pos;
                            break;
                        case VideoConstantValue.ORIENTATION_LANDSCAPE_RIGHT:
                            pos = event.getX(0);
                            if (view.lastTouchPos != 0 && view.renderer != null && view.renderer.isSingleView()) {
                                view.renderer.adjustYaw(view.lastTouchPos - pos);
                            }
                            view.lastTouchPos = pos;
                            break;
                        case VideoConstantValue.ORIENTATION_PORTRAIT_UPSIDEDOWN:
                            pos = event.getY(0);
                            if (view.lastTouchPos != 0 && view.renderer != null && view.renderer.isSingleView()) {
                                view.renderer.adjustYaw(pos - view.lastTouchPos);
                            }
                            view.lastTouchPos = pos;
                            break;
                    }
                }
                break;
        }
        return false;
    }
}
