/*
 * A custom dialog strip that shows a white title above (or beside) a single row of eight buttons
 * and reports which button was clicked. init builds the view tree once: the title, then a
 * FrameLayout holding the button row and an invisible dummy button. onButtonClick maps the clicked
 * button's index to the same index in items and passes that node to listener, which getRoot also
 * returns. setMessage and clear replace the title and hide every button. updateLayout re-applies
 * layout params whenever the orientation changes after construction.
 */
package org.fenrenex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.game.node.GameTree;
import org.fenrenex.game.node.ListenableNode;
import org.fenrenex.game.node.NamedNode;

public class AndroidGameDialog extends LinearLayout implements GameTree, ViewProvider {

    private TextView titleView;

    private LinearLayout contentLayout;

    private GridLayout buttonGrid;

    private Button buttons[];

    private Button dummyButton;

    private ListenableNode listener;

    private NamedNode[] items;

    public AndroidGameDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    /**
     * Hides buttons from startWith through the last index, 7; GridLayout skips GONE children, so
     * any buttons still shown split the row width between them. startWith 0 hides all eight.
     */
    private void hideButtons(int startWith) {
        for (int i = startWith; i < 8; i++) {
            buttons[i].setVisibility(View.GONE);
        }
    }

    private void init(Context context) {
        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        addView(titleView);

        OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClick(v);
            }

        };

        FrameLayout leftLayout = new FrameLayout(context);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonGrid = new GridLayout(context);
        // GridLayout ignores the column count and always lays its children in one row.
        buttonGrid.setColumnCount(0);
        buttons = new Button[8];
        for (int i = 0; i < 8; i++) {
            buttons[i] = new Button(context);
            buttons[i].setOnClickListener(onClickListener);
            buttonGrid.addView(buttons[i]);
        }
        // Only the first button gets a label here.
        buttons[0].setText("Ok");
        contentLayout.addView(buttonGrid);

        leftLayout.addView(contentLayout);

        // Measures like a normal button but reports a width of 1 pixel. Being INVISIBLE rather
        // than GONE, it still takes part in measuring, so its height keeps the FrameLayout at
        // least one button tall even when every real button is hidden.
        dummyButton = new Button(context) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                setMeasuredDimension(1, getMeasuredHeight());
            }

        };
        dummyButton.setText("Dummy");
        dummyButton.setVisibility(View.INVISIBLE);
        dummyButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 0));
        leftLayout.addView(dummyButton);
        addView(leftLayout);
        updateLayout();
    }

    /**
     * Horizontal: the title takes weight 1 and fills the width left over beside the buttons.
     * Vertical: the title is centred across the full width, and the content stretches to match the
     * parent. The horizontal branch leaves contentLayout's params as they were.
     */
    private void updateLayout() {
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
            buttonGrid.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            titleView.setGravity(Gravity.CENTER);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            buttonGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * items may hold at most eight entries, one per button; without items a click reports nothing.
     * clear() runs before notifying, so anything the listener shows is not wiped afterwards.
     */
    void onButtonClick(Object source) {
        // Only the first button matching source is handled, because of the break.
        for (int i = 0; items != null && i < items.length; i++) {
            if (buttons[i] == source) {
                clear();
                listener.notifyListeners(items[i]);
                break;
            }
        }
    }

    /**
     * Empties the title and, through setMessage, hides all buttons.
     */
    public void clear() {
        setMessage("");
    }

    @Override
    public ListenableNode getRoot() {
        return listener;
    }

    @Override
    public NamedNode getNode(int nodeId) {
        // nodeId is used directly as an array index, so it must lie within items.
        return items[nodeId];
    }

    /**
     * Hiding the buttons changes the row's size, so requestLayout forces it to be measured again.
     */
    public void setMessage(String message) {
        titleView.setText(message);
        hideButtons(0);
        requestLayout();
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        // The base constructor sets an XML orientation before init has made the views; init then
        // lays them out.
        if (titleView != null)
            updateLayout();
    }

    @Override
    public View getView() {
        return this;
    }

}
