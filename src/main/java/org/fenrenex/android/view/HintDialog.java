/*
 * Shows a non-cancelable dialog with a hint message and up to six quick-choice buttons, built
 * entirely in code. setHint stores the hint model and its choice nodes, colors and sets the
 * message, and reveals one button per choice; the GameTree methods expose that same model and
 * those choices. Tapping a choice dismisses the dialog and notifies the model's listeners with the
 * chosen node. The hint button asks the activity whether a hint is available, then either marks
 * one button as the hint or reports the hint as unavailable.
 */
package org.fenrenex.android.view;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.game.node.GameTree;
import org.fenrenex.game.node.ListenableNode;
import org.fenrenex.game.node.NamedNode;

/**
 * A dialog used to display hints.
 */
public class HintDialog extends GameDialog implements GameTree,
      View.OnClickListener {

   /**
    * Set by setHint and null until then; getRoot returns it as is.
    */
   private ListenableNode hintModel;

   /**
    * Each entry's index matches the index of the button that shows it in choiceButtons.
    */
   private NamedNode[] choices;

   private final TextView messageView;

   private final G4AButton[] choiceButtons;

   private final ImageButton hintButton;

   private final LinearLayout buttonsLayout;
   
   private final LinearLayout content;

   /**
    * Number of choice buttons created up front, which bounds how many choices setHint can show.
    */
   private static final int MAX_CHOICES = 6;

   /**
    * Creates a new hint dialog with the given background.
    * 
    */
   public HintDialog(FenreNexActivity activity, int backgroundRes) {
      super(activity, android.R.style.Theme_Panel);
      Resources resources = activity.getResources();
      ResourceHelper resourceHelper = new ResourceHelper(activity);
      content = new LinearLayout(activity);
      content.setBackgroundDrawable(resources.getDrawable(backgroundRes));
      content.setGravity(Gravity.CENTER);
      content.setOrientation(LinearLayout.VERTICAL);
      content.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
      // Back presses and outside touches cannot dismiss the dialog; within this class it closes
      // when a choice is picked.
      setCancelable(false);

      LinearLayout titleLayout = new LinearLayout(activity);
      titleLayout.setOrientation(LinearLayout.HORIZONTAL);
      titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
      titleLayout.setGravity(Gravity.CENTER_VERTICAL);

      // An invisible, disabled copy of the hint button balances the title row so the weighted
      // message stays centered between two equal-width sides.
      ImageButton spacerButton = new ImageButton(activity);
      spacerButton.setBackgroundResource(R.drawable.g4a_button_hint);
      spacerButton.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
      spacerButton.setVisibility(View.INVISIBLE);
      spacerButton.setEnabled(false);
      titleLayout.addView(spacerButton);

      messageView = new TextView(activity);
      messageView.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
      titleLayout.addView(messageView);
      messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
      messageView.setTextColor(0xFFFFFFFF);
      messageView.setGravity(Gravity.CENTER);
      messageView.setPadding(30, 0, 30, 10);

      this.hintButton = new ImageButton(activity);
      this.hintButton.setOnClickListener(this);
      hintButton.setBackgroundResource(R.drawable.g4a_button_hint);
      hintButton.setLayoutParams(new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
      hintButton.setId(R.id.g4a_hintButton);
      titleLayout.addView(hintButton);

      content.addView(titleLayout);

      // A one-pixel-high view with a gradient background acts as a divider under the title.
      TextView ruler = new TextView(activity);
      LinearLayout.LayoutParams rulerLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, 1);
      rulerLayoutParams.bottomMargin = 10;
      ruler.setLayoutParams(rulerLayoutParams);
      ruler.setBackgroundResource(R.drawable.g4a_divider_gradient);
      content.addView(ruler);

      this.buttonsLayout = new LinearLayout(activity);
      LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
      buttonsLayoutParams.topMargin = resourceHelper.toPixels(4);
      buttonsLayoutParams.bottomMargin = resourceHelper.toPixels(4);
      buttonsLayout.setLayoutParams(buttonsLayoutParams);
      content.addView(buttonsLayout);

      choiceButtons = new G4AButton[MAX_CHOICES];

      // All buttons start GONE and get zero base width with weight 1, so the visible choices split
      // the row evenly.
      for (int i = 0; i < MAX_CHOICES; i++) {
         choiceButtons[i] = new G4AButton(activity);
         buttonsLayout.addView(choiceButtons[i]);
         choiceButtons[i].setVisibility(View.GONE);
         choiceButtons[i].setOnClickListener(this);
         choiceButtons[i].setGravity(Gravity.CENTER);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
               LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
         lp.leftMargin = resourceHelper.toPixels(5);
         lp.rightMargin = resourceHelper.toPixels(5);
         lp.gravity = Gravity.CENTER;
         choiceButtons[i].setLayoutParams(lp);
      }
      
      setContentView(content);

      updateHintButton();      

      Window w = getWindow();
      // Shifts the window up by a tenth of the display height; on an 800-pixel display y becomes
      // -80.
      w.getAttributes().y = - w.getWindowManager().getDefaultDisplay().getHeight() / 10;
   }

   /**
    * Hide all the quick choices again.
    */
   private void hideChoices() {
      for (int i = 0; i < MAX_CHOICES; ++i) {
         choiceButtons[i].setVisibility(View.GONE);
      }
   }

   @Override
   public ListenableNode getRoot() {
      return hintModel;
   }

   @Override
   public NamedNode getNode(int index) {
      // The index must lie within the choices array given to setHint.
      return choices[index];
   }

   @Override
   public void onClick(View v) {
      // When a hint is available, the button whose index equals the hint model's size is marked as
      // the hint.
      if (v == hintButton) {
         FenreNexActivity activity = getGameActivity();
         if (activity.isHintAvailable()) {
            int n = hintModel.size();
            choiceButtons[n].setAsHint(true);
         } else {
            activity.onHintUnavailable();
         }
      }
      // Choice buttons are matched by position; the dialog is dismissed first and the listeners
      // are then told which node was picked.
      for (int i = 0; i < choices.length; ++i) {
         if (v == choiceButtons[i]) {
            dismiss();
            hintModel.notifyListeners(choices[i]);
            return;
         }
      }
   }

   /**
    * Hides all buttons, then shows and unmarks one per choice. The model's index is used directly
    * as the ARGB text color. Passing more than MAX_CHOICES choices throws
    * ArrayIndexOutOfBoundsException.
    */
   public void setHint(ListenableNode hintModel, NamedNode... choices) {
      this.hintModel = hintModel;
      this.choices = choices;
      hideChoices();
      int color = hintModel.getIndex();
      messageView.setTextColor(color);
      messageView.setText(this.hintModel.getName());
      for (int i = 0; i < this.choices.length; ++i) {
         choiceButtons[i].setVisibility(View.VISIBLE);
         choiceButtons[i].setAsHint(false);
         choiceButtons[i].setText(this.choices[i].getName());
      }
   }

}
