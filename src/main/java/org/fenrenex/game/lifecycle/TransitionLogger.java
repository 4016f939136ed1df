/*
 * Formats each stage transition as the logger name, then two spaces of indent per stage ordinal,
 * then the constant name. The finished line goes to the subclass's output method.
 */
package org.fenrenex.game.lifecycle;

public abstract class TransitionLogger implements TransitionListener {

    private final String name;

    public TransitionLogger(String name) {
        this.name = name;
    }

    private void log(String text, int nesting) {
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < nesting; i++) {
            prefix.append("  ");
        }
        output(name + " - " + prefix.toString() + text);
    }

    @Override
    public void onStageTransition(StageTransition transition) {
        // The indent comes from the stage ordinal, e.g. GAME has ordinal 3, so GAME_END is printed
        // after the name with six spaces.
        log(transition.toString(), transition.getStage().ordinal());
    }

    protected abstract void output(String text);

}
