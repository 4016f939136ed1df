/*
 * Single-callback contract that receives each stage transition as a StageTransition constant.
 */
package org.fenrenex.game.lifecycle;

public interface TransitionListener {

    void onStageTransition(StageTransition transition);

}
