/*
 * Static helpers shared across screens. Two checks read default shared preferences: the pro flag,
 * stored as the string "1", and a new-user window measured from an install time this class records
 * on first use. The analytics helpers go through AnalyticsTrackers and do nothing until it has
 * been initialized. The rest build a share chooser, a single-choice dialog kept in one static
 * field so it can be closed later, blurred and circular bitmaps, and the Wi-Fi hardware address.
 */
package com.zalvitec.newtification.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.NetworkInterface;
import java.util.Collections;

public class Utils {

    /**
     * Length of the new-user window in days; isNewUser turns it into milliseconds.
     */
    private static final long NEW_USER_DAYS = 3;

    /**
     * Holds only the dialog opened last; closeMultiSelect dismisses that one and clears the field.
     */
    private static AlertDialog multiSelectDialog;

    /**
     * Pro only after the backend's "you_are_pro" push has stored usuario_pro.
     */
    public static boolean isProVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is kept as text, and a missing value reads as "0", so a user stays free until
        // "1" is stored.
        return "1".equals(prefs.getString(Constant.USUARIO_PRO, "0"));
    }

    public static boolean isFreeVersion(Context context) {
        return !isProVersion(context);
    }

    /**
     * A user is new during the first days after time_install, which is stored on the first call.
     */
    public static boolean isNewUser(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long timeInstall = prefs.getLong(Constant.TIME_INSTALL, 0);
        // Zero means no install time was stored yet, so the first caller's time becomes the
        // install time and the user is new on that call.
        if (timeInstall == 0) {
            timeInstall = System.currentTimeMillis();
            prefs.edit().putLong(Constant.TIME_INSTALL, timeInstall).apply();
        }
        // The long constant keeps the product in long arithmetic: 3 × 86,400,000 = 259,200,000 ms,
        // so an install time ten days back, 864,000,000 ms, is past the window.
        return System.currentTimeMillis() - timeInstall < NEW_USER_DAYS * 24 * 60 * 60 * 1000;
    }

    public static void openMultiSelect(Context context, int arrayId, int checkedItem, DialogInterface.OnClickListener onClickListener) {
        multiSelectDialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(arrayId, checkedItem, onClickListener)
                .create();
        multiSelectDialog.show();
    }

    public static void closeMultiSelect() {
        if (multiSelectDialog != null) {
            multiSelectDialog.dismiss();
            multiSelectDialog = null;
        }
    }

    public static void sendEventAnalyticsTracker(String category, String label) {
        Tracker tracker = AnalyticsTrackers.getTracker();
        if (tracker != null) {
            // The category doubles as the action, so every event has equal category and action.
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(category).setLabel(label).build());
        }
    }

    public static void sendHitOpenActivityAnalytics(String screenName) {
        Tracker tracker = AnalyticsTrackers.getTracker();
        if (tracker != null) {
            // The screen name stays set on the tracker, so later hits also carry it until another
            // call replaces it.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void shareTextAllApps(Context context, String text, String title) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks every time, even where the user has picked a default app for plain-text
        // sends.
        context.startActivity(Intent.createChooser(sendIntent, title));
    }

    /**
     * A blurred copy of the bitmap, or null where the device can't blur it.
     */
    public static Bitmap createBlurEffect(Context context, Bitmap bitmap, float radius) {
        try {
            // The mutable ARGB_8888 copy matches Element.U8_4, four bytes a pixel, and receives
            // the blurred pixels, so the caller's bitmap is left unchanged.
            Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            RenderScript rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, blurred);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            blur.setRadius(radius);
            blur.setInput(input);
            blur.forEach(output);
            output.copyTo(blurred);
            blur.destroy();
            input.destroy();
            output.destroy();
            rs.destroy();
            return blurred;
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /**
     * The bitmap scaled into a circle of the given size in dp.
     */
    public static Bitmap getRoundedShape(Bitmap bitmap, float width, float height, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Sizes are dp times density, at least one pixel: 80 dp at density 1.5 gives 120 px.
        int targetWidth = Math.max(1, Math.round(width * density));
        int targetHeight = Math.max(1, Math.round(height * density));
        Bitmap rounded = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);
        Path path = new Path();
        // The radius is half the shorter side, so a non-square target still gets a circle, and
        // everything outside the clip stays transparent.
        path.addCircle(targetWidth / 2f, targetHeight / 2f, Math.min(targetWidth, targetHeight) / 2f, Path.Direction.CCW);
        canvas.clipPath(path);
        // The whole source is stretched into the target rectangle, so an image of another aspect
        // ratio is distorted before clipping.
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return rounded;
    }

    public static int getIconApp(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The Wi-Fi interface's hardware address, or "" where there is none.
     */
    public static String getMacAddr() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the interface named wlan0 that has a hardware address counts; others are
                // skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0") || mac == null) {
                    continue;
                }
                StringBuilder address = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits and a colon, so bytes 0x02 and
                    // 0xAB give "02:AB:" before the trailing colon is removed.
                    address.append(String.format("%02X:", b));
                }
                if (address.length() > 0) {
                    address.deleteCharAt(address.length() - 1);
                }
                return address.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
