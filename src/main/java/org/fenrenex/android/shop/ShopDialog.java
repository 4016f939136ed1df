/*
 * Shows the shop as a panel with one row per product from the activity's shop, each row holding an
 * image, a title and description, a status area and an info button. Rows are kept in a map by
 * product id, so refreshButtons can switch each row's status area between the bought mark, the buy
 * button and the coming-soon image. One click handler serves every view: the close and update-all
 * buttons are matched by identity, and the product rows are told apart by tag, a Product for
 * buying and an id String for help.
 */
package org.fenrenex.android.shop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.HelpDialog;

public class ShopDialog extends Dialog implements View.OnClickListener {

    private final GamePlayActivity activity;

    private final List<Product> products;

    private final Button closeButton;

    private final Button updateAllButton;

    /**
     * Row views keyed by product id; the ids must be distinct, since a repeated id leaves only the
     * last of those rows reachable here.
     */
    private final Map<String, View> rows;

    public ShopDialog(GamePlayActivity activity) {
        super(activity, android.R.style.Theme_Panel);
        this.activity = activity;
        setContentView(R.layout.g4a_shop_dialog);
        updateAllButton = (Button) findViewById(R.id.g4a_shopDialogUpdateAll);
        updateAllButton.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.g4a_closeButton);
        closeButton.setOnClickListener(this);
        LinearLayout parent = (LinearLayout) findViewById(R.id.g4a_shopDialogContent);

        this.products = activity.getShop().getProducts();
        this.rows = new HashMap<String, View>();
        // Rows are added in list order, so the shop's order is the order on screen.
        for (Product product : products) {
            View row = createProductRow(product);
            parent.addView(row);
            rows.put(product.getId(), row);
        }

        // Sets each row's first status from the current purchase state.
        refreshButtons();
    }

    /**
     * Builds one horizontal row: the image, a weighted text column, a status frame stacking four
     * overlapping views of which refreshButtons shows one, and an info button. The status views
     * get fixed ids so refreshButtons can find them inside each row with findViewById.
     */
    private View createProductRow(Product product) {
        Context context = getContext();
        Resources resources = context.getResources();
        LinearLayout result = new LinearLayout(context);
        result.setOrientation(LinearLayout.HORIZONTAL);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        imageView.setImageDrawable(product.getImage());
        result.addView(imageView);

        LinearLayout textContent = new LinearLayout(context);
        textContent.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 gives the text column all the width left over after the image, the
        // status frame and the info button.
        textContent.setLayoutParams(new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1));
        textContent.setClickable(true);
        textContent.setTag(product);
        // Tapping the text buys the product, except for coming-soon items, which get no listener;
        // the view is still clickable, so the tap is consumed.
        if (!product.isComingSoon()) {
            textContent.setOnClickListener(this);
        }
        TextView title = new TextView(context);
        title.setText(product.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                .getDimension(R.dimen.g4a_shopDialogProductTitleSize));
        title.setTextColor(resources
                .getColor(R.color.g4a_shopDialogProductTitleColor));
        title.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textContent.addView(title);
        TextView text = new TextView(context);
        text.setText(product.getDescription());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources
                .getDimension(R.dimen.g4a_shopDialogProductDescriptionSize));
        text.setTextColor(resources
                .getColor(R.color.g4a_shopDialogProductDescriptionColor));
        text.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textContent.addView(text);

        result.addView(textContent);

        FrameLayout buttonContent = new FrameLayout(context);
        // Weight 0 keeps the status frame at its natural width.
        buttonContent
                .setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        0));

        ImageView check = new ImageView(context);
        check.setImageResource(R.drawable.g4a_bought);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        check.setLayoutParams(params);
        check.setId(R.id.g4a_shopDialogBought);
        buttonContent.addView(check);

        ImageButton buyButton = new ImageButton(context);
        buyButton.setBackgroundResource(R.drawable.g4a_button_shopping);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        buyButton.setPadding(20, 0, 20, 0);
        buyButton.setLayoutParams(params);
        buyButton.setId(R.id.g4a_shopDialogBuy);
        buttonContent.addView(buyButton);
        // Tagged with the Product, so a click reaches the purchase branch of onClick;
        // refreshButtons hides it for coming-soon and bought items.
        buyButton.setTag(product);
        buyButton.setOnClickListener(this);

        ProgressBar progress = new ProgressBar(context, null,
                android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progress.setLayoutParams(params);
        progress.setId(R.id.g4a_shopDialogProcessing);
        buttonContent.addView(progress);

        ImageView comingSoon = new ImageView(context);
        comingSoon.setImageResource(R.drawable.g4a_coming_soon);
        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        comingSoon.setLayoutParams(params);
        comingSoon.setId(R.id.g4a_shopDialogComingSoon);
        buttonContent.addView(comingSoon);

        result.addView(buttonContent);

        ImageButton infoButton = new ImageButton(context);
        infoButton.setBackgroundResource(R.drawable.g4a_button_info);
        infoButton.setOnClickListener(this);
        infoButton.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Tagged with the bare id String rather than the Product, which is how onClick tells a
        // help request from a purchase.
        infoButton.setTag(product.getId());
        result.addView(infoButton);

        result.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return result;
    }

    private void showProductHelp(String productId) {
        HelpDialog helpDialog = new HelpDialog(activity);
        Resources resources = activity.getResources();
        ResourceHelper helper = new ResourceHelper(activity);
        // Both names are built from the id: for an id "deck2", the title comes from the string
        // resource "g4a_product_deck2" and the page loaded is "product_deck2".
        String title = helper.getString("g4a_product_" + productId);
        title = resources.getString(R.string.g4a_shopDialogProductHelpTitle, title);
        helpDialog.loadHelpPage(title, "product_" + productId);
        helpDialog.show();
    }

    void updateAll() {
        // Runs only after the user confirms in the update-all alert.
        activity.updateAllProducts();
    }

    public void refreshButtons() {
        // Purchase state is queried from the application object on each call, so calling this
        // after a purchase completes updates the rows.
        GameApplication app = (GameApplication) getContext()
                .getApplicationContext();
        for (Product product : products) {
            View row = rows.get(product.getId());
            View bought = row.findViewById(R.id.g4a_shopDialogBought);
            View buy = row.findViewById(R.id.g4a_shopDialogBuy);
            View processing = row.findViewById(R.id.g4a_shopDialogProcessing);
            View comingSoon = row.findViewById(R.id.g4a_shopDialogComingSoon);
            // Coming soon takes priority over purchased. In that state the other three views are
            // INVISIBLE, while in the other two states the coming-soon image is GONE, which drops
            // it from the frame's layout.
            if (product.isComingSoon()) {
                bought.setVisibility(View.INVISIBLE);
                buy.setVisibility(View.INVISIBLE);
                processing.setVisibility(View.INVISIBLE);
                comingSoon.setVisibility(View.VISIBLE);
            } else if (app.isPurchased(product.getId())) {
                bought.setVisibility(View.VISIBLE);
                buy.setVisibility(View.INVISIBLE);
                processing.setVisibility(View.INVISIBLE);
                comingSoon.setVisibility(View.GONE);
            } else {
                bought.setVisibility(View.INVISIBLE);
                buy.setVisibility(View.VISIBLE);
                processing.setVisibility(View.INVISIBLE);
                comingSoon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            dismiss();
            return;
        }

        if (v == updateAllButton) {
            // Button 0 confirms and runs updateAll; any other button index does nothing.
            final GameAlertDialog alert = new GameAlertDialog(
                    activity, 2);
            alert.setTitle(R.string.g4a_shopDialogUpdateAllTitle);
            alert.setMessageRes(R.string.g4a_shopDialogUpdateAllMessage);
            alert.setButtonTextRes(0, R.string.g4a_shopDialogUpdateAll);
            alert.setButtonTextRes(1, R.string.g4a_cancelButton);
            alert.setOnButtonClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        updateAll();
                    }
                }
            });
            alert.show();
        }

        // A Product tag, from the text column or the buy button, starts a purchase by id; a String
        // tag, from the info button, opens that product's help page; views with no tag are
        // ignored.
        Object tag = v.getTag();
        if (tag != null) {
            if (tag instanceof Product) {
                Product product = (Product) tag;
                activity.buyProduct(product.getId());
            }
            else if (tag instanceof String) {
                showProductHelp((String) tag);
            }
        }
    }
}
