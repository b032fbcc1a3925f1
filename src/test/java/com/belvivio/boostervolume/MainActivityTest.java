/*
 * Robolectric tests that drive MainActivity through its lifecycle, touch events and button clicks,
 * then check the stream volumes in the shadowed AudioManager and the pixels of the bitmaps the
 * activity draws into its image views. Each test builds a fresh activity through start(), which
 * fills the shared activity and audio fields that every helper reads, so start() must run before
 * any helper. Timed and posted work only runs when a test advances the main looper with idle() or
 * idleFor(), which lets the waiting dialog and ad callbacks be stepped in virtual time.
 */
package com.belvivio.boostervolume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Native graphics mode makes canvas drawing produce real pixels, which every getPixel check below
 * relies on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    // The colour of the placeholder icons' lit state.
    private static final int LIT = 0xFFFFC107;

    private MainActivity activity;
    private AudioManager audio;

    /**
     * setup() takes the activity through create, start, resume and visible; the controller is
     * returned so a test can recreate or tear down the same activity.
     */
    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return controller;
    }

    private void startWithFocus() {
        start();
        activity.onWindowFocusChanged(true);
    }

    private Bitmap bitmapOf(int id) {
        // Expects the view's drawable to be a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private boolean lit(int buttonId) {
        // Only the top-left pixel is sampled, so a lit icon must paint its corner in the LIT
        // colour.
        return bitmapOf(buttonId).getPixel(0, 0) == LIT;
    }

    // The dot at the given offset in degrees clockwise from the top of the ring.
    private boolean dotLit(int offset) {
        // Subtracting 90 turns "clockwise from the top" into the canvas angle, where y grows
        // downward: offset 0 gives -90 degrees and samples (100, 10), offset 90 gives 0 degrees
        // and samples (190, 100), on radius 90 around (100, 100).
        double radians = Math.toRadians(offset - 90);
        return bitmapOf(R.id.iv_circle).getPixel((int) Math.round(100 + 90 * Math.cos(radians)),
                (int) Math.round(100 + 90 * Math.sin(radians))) == activity.getColor(R.color.colorSelect);
    }

    private void touch(int action, float x, float y) {
        // The event goes straight to the dial view, so x and y are in that view's own coordinates.
        activity.findViewById(R.id.iv_volume_control).dispatchTouchEvent(
                MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private float dialDegrees() {
        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.iv_volume_control)).getImageMatrix().getValues(values);
        // For a rotation by t at uniform scale s, MSCALE_X is s cos t and MSKEW_Y is s sin t, so
        // atan2 yields t whatever the scale, in the range -180 to 180.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    private void assertOnlyLit(int buttonId) {
        // Each of the three buttons is checked, so exactly one may be lit.
        for (int id : new int[]{R.id.iv_silent, R.id.iv_normal, R.id.iv_max})
            assertEquals(id == buttonId, lit(id));
    }

    private void assertVolumes(int music, int ring) {
        assertEquals(music, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(ring, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void startSetsMusicToTenAndScalesTheDialToItsView() {
        ActivityController<MainActivity> controller = start();
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Bitmap dial = bitmapOf(R.id.iv_volume_control);
        View dialView = activity.findViewById(R.id.iv_volume_control);
        // The dial bitmap must match its view's measured size in both dimensions.
        assertEquals(dialView.getWidth(), dial.getWidth());
        assertEquals(dialView.getHeight(), dial.getHeight());
        // A recreation, as on rotation, keeps the volume the user chose.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        controller.recreate();
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void focusShowsTheCurrentVolume() {
        startWithFocus();
        // Music 10 of 15: the dots up to offset 220 are lit, the rest are not.
        assertTrue(dotLit(0));
        assertTrue(dotLit(220));
        assertFalse(dotLit(240));
        assertFalse(dotLit(340));
        assertOnlyLit(R.id.iv_normal);
    }

    @Test
    public void turningTheDialSetsTheVolumesFromTheAngle() {
        startWithFocus();
        touch(MotionEvent.ACTION_DOWN, 100, 0);
        assertVolumes(15, 7);
        float atTop = dialDegrees();
        // A quarter turn clockwise from the top is 0.25: 15 * 0.25 + 2 and 7 * 0.25 + 2.
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertVolumes(5, 3);
        // Measuring against the angle at the top cancels whatever rotation the dial had there;
        // 0.01 allows for float error.
        assertEquals(90, dialDegrees() - atTop, 0.01);
        assertTrue(dotLit(80));
        assertFalse(dotLit(100));
        // The needle now points up and to the left of its foot at the dial's centre.
        assertEquals(Color.WHITE, bitmapOf(R.id.iv_percent_volume).getPixel(70, 70));
        assertOnlyLit(R.id.iv_normal);
    }

    @Test
    public void eachQuadrantOfTheDialGivesItsOwnAngle() {
        startWithFocus();
        // 45, 135, 225 and 315 degrees give 0.125, 0.875, 0.625 and 0.375 of the music stream, plus 2.
        float[][] touches = {{150, 50, 3}, {50, 50, 15}, {50, 150, 11}, {150, 150, 7}};
        for (float[] t : touches) {
            touch(MotionEvent.ACTION_UP, t[0], t[1]);
            assertEquals((int) t[2], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Test
    public void maxRunsTheWaitingDialogThenSetsBothStreamsToTheirMaximum() {
        startWithFocus();
        activity.findViewById(R.id.iv_max).performClick();
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(waiting.isShowing());
        assertFalse(shadowOf(waiting).isCancelable());
        TextView message = waiting.findViewById(R.id.tv_message);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs the tasks already due, so the first message is on screen before the loop reads it.
        looper.idle();
        // A new message at progress 0, 30, 60 and 90.
        for (String expected : activity.getResources().getStringArray(R.array.list_message)) {
            assertEquals(expected, message.getText().toString());
            // Three seconds of virtual time per message; after the last one the same step lets the
            // run finish and close the dialog.
            looper.idleFor(Duration.ofSeconds(3));
        }
        assertEquals(DialogWaiting.maxProgress, ((ProgressBar) waiting.findViewById(R.id.progress)).getProgress());
        assertFalse(waiting.isShowing());
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(success.isShowing());
        assertEquals("Success!", shadowOf(success).getTitle().toString());
        assertVolumes(15, 7);
        assertOnlyLit(R.id.iv_max);
    }

    @Test
    public void leavingTheScreenStopsTheBoost() {
        ActivityController<MainActivity> controller = start();
        activity.findViewById(R.id.iv_max).performClick();
        AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
        // The activity is torn down while the waiting dialog is still running, so any steps still
        // queued run after destroy.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(waiting.isShowing());
        // No "Success!" dialog on the destroyed screen.
        assertSame(waiting, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void normalSetsBothStreamsToTheNormalLevel() {
        startWithFocus();
        // Both streams start at zero, so the expected values can only come from the click.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        activity.findViewById(R.id.iv_normal).performClick();
        // 8 of 15 as a fraction: 15 * 8/15 + 2 and 7 * 8/15 + 2.
        assertVolumes(10, 5);
        assertOnlyLit(R.id.iv_normal);
    }

    @Test
    public void silentVibratesAndMutesBothStreams() {
        startWithFocus();
        activity.findViewById(R.id.iv_silent).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertVolumes(0, 0);
        assertOnlyLit(R.id.iv_silent);
    }

    @Test
    public void setMaxRingerModeAddsTwoStepsEvenAtZero() {
        startWithFocus();
        // Even from zero, each stream ends two steps up: 0 + 2.
        activity.setMaxRingerMode(0, 0);
        assertVolumes(2, 2);
    }

    @Test
    public void bannerShowsOnFillAndOnlyTheFirstInterstitialIsShown() {
        // create() alone, so the ad load callbacks are still queued as main-looper tasks and the
        // banner starts hidden.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        View banner = ((LinearLayout) controller.get().findViewById(R.id.layout_banner)).getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Running the queued tasks delivers onAdLoaded, which makes the banner visible and shows
        // the interstitial.
        looper.idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        interstitial.dismiss();
        // Dismissing fires onAdClosed; after the looper runs, the shown-dialog count staying at 1
        // proves no second interstitial was shown.
        looper.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dipToPixelGivesZeroWithoutAContext() {
        // A null context yields 0 instead of a scaled value.
        assertEquals(0, Util.dipToPixel(null, 100));
    }
}
