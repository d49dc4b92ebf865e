package nl.daldevio.android.cleaner.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import nl.daldevio.android.cleaner.application.App;
import nl.daldevio.android.cleaner.ui.animation.WiggleInterpolator;
import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;

import org.joda.time.LocalDate;

/**
 * Small helpers shared by the screens: network state, units, blur, keyboard, input rules and
 * the password hash.
 */
public class Utils {

    /**
     * A cleaner name needs at least this many characters, the same minimum the name screens show
     * in their error text.
     */
    private static final int CLEANER_NAME_MIN_LENGTH = 3;

    /**
     * True when the app's context has a connected network. Needs the App instance.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Converts density-independent pixels to pixels on this screen.
     */
    public static float toPix(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Scales the bitmap by scale (0.25 gives a quarter of the width and height) and box-blurs the
     * result over radius pixels, horizontally then vertically. The source is left as it is; a
     * null source, such as the drawing cache of a view that was never laid out, gives null.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        if (sentBitmap == null) {
            return null;
        }
        int width = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(sentBitmap, width, height, true);
        if (radius < 1) {
            return scaled;
        }

        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, pass, width, height, radius, true);
        boxBlur(pass, pixels, width, height, radius, false);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with the radius pixels on both sides of it along the rows (horizontal)
     * or the columns, per channel. Pixels past an edge count as the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int lineStep = horizontal ? width : 1;
        int window = 2 * radius + 1;

        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[start + Math.min(Math.max(i, 0), length - 1) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16 | (sum[2] / window) << 8 | (sum[3] / window);
                add(sum, in[start + Math.min(i + radius + 1, length - 1) * step], 1);
                add(sum, in[start + Math.max(i - radius, 0) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    /**
     * Hides the soft keyboard that the view's window shows.
     */
    public static void closeKeyboard(Activity activity, View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A well-formed e-mail address; null is not one.
     */
    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The form in which a password is stored and sent to the cloud (Basic auth as
     * "email:hash"): the SHA-256 digest of its UTF-8 bytes in lower-case hex, 64 characters.
     */
    public static String getPasswordHash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform has SHA-256
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shakes the view sideways, up to amount pixels, wiggleCount times over duration milliseconds,
     * fading out (see WiggleInterpolator).
     */
    public static void wiggleViewHorizontally(View view, int amount, int wiggleCount, int duration) {
        WiggleInterpolator interpolator = new WiggleInterpolator();
        interpolator.setWiggleCount(wiggleCount);
        TranslateAnimation wiggle = new TranslateAnimation(0, amount, 0, 0);
        wiggle.setDuration(duration);
        wiggle.setInterpolator(interpolator);
        view.startAnimation(wiggle);
    }

    /**
     * A name the cleaner can be given: long enough, not counting spaces around it. Null is not
     * valid.
     */
    public static boolean isValidCleanerName(String name) {
        return name != null && cleanerNameIsLongEnough(name.trim());
    }

    public static boolean cleanerNameIsLongEnough(String name) {
        return name.length() >= CLEANER_NAME_MIN_LENGTH;
    }

    /**
     * The full name of the day in the app's language, e.g. "Monday", "maandag".
     */
    public static String longDay(CleanerDayEnum day) {
        // CleanerDayEnum is declared Monday first and Joda numbers Monday 1 (see ScheduleUtil).
        return new LocalDate().withDayOfWeek(day.ordinal() + 1).dayOfWeek().getAsText(App.getLocale());
    }
}
