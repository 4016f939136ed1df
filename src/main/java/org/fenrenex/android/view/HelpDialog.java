/*
 * Shows a panel-styled dialog whose WebView displays either a help page bundled in the app's
 * assets or a remote tip page built from the game server endpoint. The static entry points
 * createAndShow, showTipOrHelp and createTipWithMessage build the dialog, start loading content
 * and show it. Remote loads go through loadUrlWithTimeout, and a load error, an SSL error or a
 * ten-second timeout each fall back to showLocalHelp. Local pages are read from assets, have their
 * translation tags replaced, and are loaded with a density-specific asset folder as base URL.
 * Links tapped inside the page are routed to store, mail or external viewers, or loaded in place.
 */
package org.fenrenex.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.util.ObjectCodec;

public class HelpDialog extends GameDialog implements View.OnClickListener {
   private final WebView webView;

   private final TextView titleText;

   private final ProgressBar progressBar;

   private final ImageButton closeButton;

   private final ImageButton nextTipButton;

   public HelpDialog(final FenreNexActivity activity) {
      super(activity, android.R.style.Theme_Panel);
      setContentView(R.layout.g4a_help);

      final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.copyFrom(getWindow().getAttributes());
      layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

      final double screenHeight = getContext().getResources()
            .getDisplayMetrics().heightPixels;
      // The window is sized to 85% of the screen height; for a 1280-pixel-high display this gives
      // (int)(0.85 * 1280) = 1088 pixels.
      layoutParams.height = (int) (0.85 * screenHeight);
      getWindow().setAttributes(layoutParams);

      this.titleText = (TextView) findViewById(R.id.g4a_helpTitle);
      this.webView = (WebView) findViewById(R.id.g4a_helpContent);

      final String userAgent = webView.getSettings().getUserAgentString();
      // The WebView's user agent is published through the static AdConfig.userAgent field, where
      // other code can read it.
      AdConfig.userAgent = userAgent;

      this.webView.setWebViewClient(new WebViewClient() {

         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("market:")
                  || url
                        .startsWith("https://play.google.com/store/apps/details")) {
               try {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                  activity.startActivity(intent);
               } catch (Exception ex) {
                  // ignored
               }
               return true;
            }
            // Without a mail app the exception is swallowed as well; the page is reloaded
            // afterwards.
            if (url.startsWith("mailto:")) {
               MailTo mailTo = MailTo.parse(url);
               Intent intent = createEmailIntent(activity, mailTo.getTo(),
                     mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
               try {
                  activity.startActivity(intent);
               } catch (Exception ex) {
                  // ignored
               }
               view.reload();
               return true;

            }
            if (url.endsWith("#blank")) {
               // the "#blank" suffix forces loading the page in an
               // external application
               String newUrl = url.substring(0,
                     url.length() - 6);
               // Six characters are cut because that is the length of "#blank", so
               // "page.html#blank" is opened externally as "page.html".
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                     .parse(newUrl));
               try {
                  activity.startActivity(intent);
               } catch (Exception ex) {
                  // ignored
               }
               return true;
            }
            if (url.startsWith("amzn://apps/android?p=")) {
               // Amazon Appstore links
               try {
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                  activity.startActivity(intent);
               } catch (Exception ex) {
                  // ignored
               }
               return true;
            }
            view.loadUrl(url);
            return true;
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            // Hides the spinner shown by loadUrlWithTimeout or the next-tip button; this runs for
            // every finished page, local help included.
            hideProgress();
         }

         @Override
         public void onReceivedError(WebView view, int errorCode,
               String description, String failingUrl) {
            System.err.println("ERROR: " + description);
            // Any load error replaces the content with the bundled help page.
            showLocalHelp();
         }

         @Override
         public void onReceivedSslError(WebView view,
               SslErrorHandler handler, SslError error) {
            // Cancelling refuses the page with the failed certificate before falling back to
            // bundled help.
            handler.cancel();
            showLocalHelp();
         }

      });
      // Color 0 is fully transparent, so the dialog background shows through the page.
      webView.setBackgroundColor(0);
      disableHardwareLayer(webView);
      this.closeButton = (ImageButton) findViewById(R.id.g4a_closeButton);
      this.closeButton.setOnClickListener(this);
      this.nextTipButton = (ImageButton) findViewById(R.id.g4a_nextTipButton);
      this.nextTipButton.setOnClickListener(this);

      this.progressBar = (ProgressBar) findViewById(R.id.g4a_helpContentProgress);
   }

   /**
    * Replaces each <g4a:trans>key</g4a:trans> span with the string ResourceHelper returns for key;
    * for example "Play <g4a:trans>g4a_game</g4a:trans> now" becomes "Play " + that string + "
    * now". The search resumes at the position where the value was inserted, so a value that itself
    * contains the tag is expanded again. The counter caps the loop at 10000 passes.
    */
   private String replaceTranslations(String content) {
      ResourceHelper resourceHelper = new ResourceHelper(getContext());
      final String prefix = "<g4a:trans>";
      final String suffix = "</g4a:trans>";
      int loopCounter = 0;
      int start = 0;
      StringBuilder builder = new StringBuilder(content);
      while (loopCounter++ < 10000) {
         start = builder.indexOf(prefix, start);
         if (start < 0) {
            break;
         }
         int keyStart = start + prefix.length();
         int end = builder.indexOf(suffix, keyStart);
         String key = builder.substring(keyStart, end);
         String value = resourceHelper.getString(key);
         builder.replace(start, end + suffix.length(),
               value);
      }

      return builder.toString();
   }

   /**
    * Switches the view to a software layer through reflection, so the code runs on platform
    * versions without setLayerType; there getMethod throws, the exception is swallowed and the
    * view is left unchanged.
    */
   private void disableHardwareLayer(View view) {
      final Class<? extends View> viewClass = view.getClass();
      try {
         final Method method = viewClass.getMethod("setLayerType", int.class,
               Paint.class);
         if (method != null) {
            method.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
         }
      } catch (final Exception e) {
         // intentionally left empty as the purpose is to ignore any exceptions
      }
   }

   private void loadHelpContent(String title, InputStream stream) {
      titleText.setText(title);
      try {
         DisplayMetrics metrics = new DisplayMetrics();
         getGameActivity().getWindowManager().getDefaultDisplay()
               .getMetrics(metrics);
         String folder = "img-";
         // Picks the asset image folder from screen density: low gives img-ldpi, medium gives
         // img-mdpi, and every other density, including those above high, gives img-hdpi.
         // getDensityName maps the same values differently and reports mdpi for anything but low
         // and high.
         switch (metrics.densityDpi) {
         case DisplayMetrics.DENSITY_LOW:
            folder += "ldpi";
            break;
         case DisplayMetrics.DENSITY_MEDIUM:
            folder += "mdpi";
            break;
         default:
            folder += "hdpi";
         }
         // Relative references in the page resolve against this asset folder, so an image written
         // as "a.png" is loaded from the chosen density folder.
         String baseUrl = "file:///android_asset/" + folder + "/index.html";

         // With a null stream only the title changes and the WebView keeps its current content.
         if (stream != null) {
            String content = ObjectCodec.readText(stream);
            content = replaceTranslations(content);
            webView.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8",
                  null);
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Builds the title from the g4a_game string and the package version name, installs a long-press
    * handler on the title that shows version, platform, build and package details, then loads the
    * "help" asset page. A failed lookup of the app's own package is rethrown unchecked.
    */
   private void showLocalHelp() {
      final FenreNexActivity activity = getGameActivity();
      Resources resources = activity.getResources();

      String gameTitle = new ResourceHelper(activity).getString("g4a_game");

      PackageInfo packageInfo = null;
      try {
         packageInfo = activity.getPackageManager().getPackageInfo(
               activity.getPackageName(), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
         // should never happen
         throw new RuntimeException(e);
      }
      String versionName = packageInfo.versionName;

      String title = resources.getString(R.string.g4a_help_title, gameTitle,
            versionName);
      titleText.setOnLongClickListener(new View.OnLongClickListener() {

         @Override
         public boolean onLongClick(View v) {
            int labelRes = activity.getApplicationInfo().labelRes;
            String activityName = activity.getString(labelRes);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.g4a_version_info_title);
            builder.setMessage(resources.getString(
                  R.string.g4a_version_info_message, gameTitle,
                  activityName, versionName, AdConfig.getPlatform(), AdConfig
                        .getBuild(), activity.getGameApplication().getPackageName()));
            builder.setNeutralButton(R.string.g4a_closeButton, null);
            builder.show();
            return true;
         }
      });
      loadHelpPage(title, "help");
   }

   /**
    * Local help is requested before show(), so the dialog opens with its content already loading.
    */
   public static HelpDialog createAndShow(FenreNexActivity activity) {
      HelpDialog helpDialog = new HelpDialog(activity);
      helpDialog.showLocalHelp();
      helpDialog.show();
      return helpDialog;
   }

   /**
    * Paid installs, or those that bought "ad_removal", get bundled help; all others get a remote
    * tip only when a network is connected or connecting. With no network, or no connectivity
    * service, no dialog is created and null is returned, so callers must handle null.
    */
   public static HelpDialog showTipOrHelp(FenreNexActivity activity) {
      GameApplication app = activity.getGameApplication();
      if (app.isPaidVersion() || app.isPurchased("ad_removal")) {
         return HelpDialog.createAndShow(activity);
      } else {
         boolean connected = false;
         final ConnectivityManager cnm = (ConnectivityManager) activity
               .getSystemService(Context.CONNECTIVITY_SERVICE);
         if (cnm != null) {
            final NetworkInfo network = cnm.getActiveNetworkInfo();
            if ((network != null) && (network.isConnectedOrConnecting())) {
               connected = true;
            }
         }
         if (connected) {
            return HelpDialog.createTip(activity);
         }
      }
      return null;
   }

   /**
    * Builds a help dialog for the given documentation page, message and
    * optional parameters, and shows it.
    */
   private static HelpDialog buildHelpDialog(
         FenreNexActivity activity, String message, String page,
         Map<String, String> params, boolean showNextTipButton) {
      final String size = activity.getResources().getString(
            R.string.g4a_screen_size);
      GameApplication app = activity.getGameApplication();
      String endpoint = app.getServerConfig().getEndpoint();
      // The endpoint is cut after its last slash so the help path replaces the final segment:
      // "a/b/service" becomes "a/b/" and then "a/b/help-doc/tip?game=...". An endpoint without any
      // slash yields an empty prefix.
      int lastSlashIndex = endpoint.lastIndexOf('/');
      endpoint = endpoint.substring(0, lastSlashIndex + 1);
      StringBuilder stringBuilder = new StringBuilder(endpoint).append(
            "help-doc/").append(page).append("?game=").append(
            app.getGameId()).append("&size=").append(size).append(
            "&locale=").append(Locale.getDefault().getLanguage()).append(
            "&density=").append(getDensityName(activity)).append(
            "&version=").append(app.getVersion()).append("&versionNumber=").append(
            app.getVersionNumber()).append("&logins=").append(
            app.getUserStats().getLoginCount()).append("&platform=").append(
            AdConfig.getPlatform());
      // Extra parameters follow the fixed ones; only their values are URL-encoded, keys are
      // appended as given.
      if (params != null) {
         for (Map.Entry<String, String> param : params.entrySet()) {
            try {
               stringBuilder.append('&').append(param.getKey()).append(
                     '=').append(
                     URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
         }
      }
      String url = stringBuilder.toString();
      return createDialog(activity, message, url, showNextTipButton);
   }

   private static HelpDialog createDialog(FenreNexActivity activity,
         String message, String url, boolean showNextTipButton) {
      HelpDialog helpDialog = new HelpDialog(activity);
      if (showNextTipButton) {
         helpDialog.showNextTipButton();
      }
      helpDialog.loadUrlWithTimeout(message, url);
      helpDialog.show();
      return helpDialog;
   }

   /**
    * Loads contents of url in webview with message as title and sets a
    * timeout for the load.
    */
   private void loadUrlWithTimeout(String message, String url) {
      titleText.setText(message);

      webView.loadUrl(url);
      final Handler handler = new Handler();
      // The handler is stored as the WebView's tag so onLoadTimeout can tell whether it belongs to
      // the latest load; a newer call replaces the tag, and older timeouts then do nothing.
      webView.setTag(handler);
      // The timeout check runs 10000 ms later on the looper of the calling thread.
      handler.postDelayed(new Runnable() {

         @Override
         public void run() {
            onLoadTimeout(handler);
         }
      }, 10000);
      progressBar.setVisibility(View.VISIBLE);
   }

   private static HelpDialog createTip(FenreNexActivity activity) {
      String message = activity.getResources().getString(
            R.string.g4a_tip_title);
      return buildHelpDialog(activity, message, "tip", null, true);
   }

   public static HelpDialog createTipWithMessage(
         FenreNexActivity activity, int headerMessage,
         String tipMessage) {
      String message = activity.getResources()
            .getString(headerMessage);
      Map<String, String> params = new HashMap<String, String>();
      params.put("tip", tipMessage); // tip text is added as a request param
      return buildHelpDialog(activity, message, "tip", params, false);
   }

   /**
    * Falls back to bundled help only when the page is still below 100% progress and no later load
    * has replaced the tag; a page that finished in time is left alone.
    */
   private void onLoadTimeout(Handler handler) {
      if ((webView.getProgress() != 100) && (webView.getTag() == handler)) {
         webView.stopLoading();
         showLocalHelp();
      }
   }

   private void showNextTipButton() {
      nextTipButton.setVisibility(View.VISIBLE);
   }

   /**
    * Density name sent to the server: only low and high map to their own names, and every other
    * density, medium and anything above high included, reports mdpi.
    */
   private static String getDensityName(FenreNexActivity activity) {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      switch (metrics.densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
         return "ldpi";
      case DisplayMetrics.DENSITY_HIGH:
         return "hdpi";
      default:
         return "mdpi";
      }
   }

   @Override
   public void onClick(View v) {
      if (v == closeButton) {
         System.err.println("closing help window at: "
               + System.currentTimeMillis());
         getWindow().closeAllPanels();
         cancel();
      } else {
         if (v == nextTipButton) {
            progressBar.setVisibility(View.VISIBLE);
            webView.reload();
         }
      }
   }

   /**
    * Builds a send intent for mail apps from the parts of a mailto link; the cc value is passed as
    * one string.
    */
   private static Intent createEmailIntent(Context context, String email,
         String subject, String body, String cc) {
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
      emailIntent.putExtra(Intent.EXTRA_TEXT, body);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      emailIntent.putExtra(Intent.EXTRA_CC, cc);
      emailIntent.setType("message/rfc822");

      return emailIntent;
   }

   private void hideProgress() {
      progressBar.setVisibility(View.INVISIBLE);
   }

   /**
    * Start and stop only log timestamps to standard error besides the default dialog behavior.
    */
   @Override
   protected void onStart() {
      super.onStart();
      System.err.println("HELP ON START: " + System.currentTimeMillis());
   }

   @Override
   protected void onStop() {
      super.onStop();
      System.err.println("HELP ON STOP: " + System.currentTimeMillis());
   }

   /**
    * Opens the asset "<baseName>-<language>/index.html", for example "help-de/index.html" under a
    * German locale, and falls back to "<baseName>/index.html". If both are missing the error is
    * printed and nothing is loaded.
    */
   public void loadHelpPage( String title, String baseName ) {
      String locale = Locale.getDefault().getLanguage();
      Resources resources = getContext().getResources();
      AssetManager assets = resources.getAssets();
      InputStream stream;
      try {
         String fileName = baseName + "-" + locale;
         stream = assets.open(fileName+"/index.html");
      } catch (IOException e) {
         try {
            stream = assets.open(baseName+"/index.html");
         } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
         }
      }
      loadHelpContent(title, stream);
   }
}
