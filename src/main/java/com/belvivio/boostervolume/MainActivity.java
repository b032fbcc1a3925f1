/*
 * Runs a volume screen with a rotatable dial, a ring of dots and a needle that show and set the
 * music and ring volumes, plus silent, normal and max buttons and AdMob banner and interstitial
 * ads. Dragging the dial turns touch points into angles through getAngle and rotates the shared
 * matrix by each change. The angle becomes a fraction that goes to setMaxRingerMode, which writes
 * AudioManager and redraws the dots and button icons. setCurrentViewVolume works the other way,
 * reading the music volume back on each focus change. The angle math needs dialerWidth and
 * dialerHeight, which the first layout pass sets.
 */
package com.belvivio.boostervolume;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {

    private ImageView iv_volume_control, iv_normal, iv_silent, iv_max;
    private ImageView ivCircle;
    private AudioManager myAudioManager;
    /**
     * These defaults are replaced in onCreate by the device's real stream maxima and the derived
     * normal levels.
     */
    public int mMaxVolumeRing = 7;
    public int mMaxVolumeMusic = 15;
    public int mNormalVolumeRing = 3;
    public int mNormalVolumeMusic = 7;
    public int currentVolume = 0;

    //Give degrees of circle
    private double currentAngle = 0;
    /**
     * Set when the first interstitial loads, so only that ad is shown on its own; later loads
     * after closing just keep one ready.
     */
    private boolean isShowFullScreen = false;

    Paint paint = new Paint();

    /**
     * Holds the dial's accumulated rotation: rotateDialer adds to it, so every caller must pass a
     * change in degrees, not an absolute angle.
     */
    private Matrix matrix;

    private Bitmap imageOriginal, imageScaled;
    private DialogWaiting dialogWaiting;
    //Size of main image
    private int dialerWidth, dialerHeight;

    private InterstitialAd interstitialGoogleAd;
    private AdView adView;
    private LinearLayout layout_banner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mMaxVolumeRing = myAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        mMaxVolumeMusic = myAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Normal is just over half the maximum: a maximum of 15 gives 8, a maximum of 7 gives 4.
        mNormalVolumeRing = mMaxVolumeRing/2 +1;
        mNormalVolumeMusic = mMaxVolumeMusic/2 +1;
        // Music volume is set to index 10 on the first create only, so a recreation (e.g. on
        // rotation) keeps the level the user chose; the maximum is not checked to be at least 10.
        if (savedInstanceState == null)
            myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,10,0);

        // The layout must be set before the findViewById calls and before DialogWaiting, which
        // inflates its own view from this activity.
        setContentView(R.layout.activity_main);

        iv_volume_control = findViewById(R.id.iv_volume_control);
        ivCircle = findViewById(R.id.iv_circle);
        iv_silent = findViewById(R.id.iv_silent);
        iv_normal = findViewById(R.id.iv_normal);
        iv_max = findViewById(R.id.iv_max);
        dialogWaiting = new DialogWaiting(this);

        //Init value normal
        initViewVolume();
        loadInterstitialGoogleAd();
        addBannerAdmob();
    }

    /**
     * Loads an interstitial and shows it as soon as the first one arrives; closing an ad requests
     * the next, so one stays loaded.
     */
    private void loadInterstitialGoogleAd(){
        interstitialGoogleAd = new InterstitialAd(this);
        interstitialGoogleAd.setAdUnitId(Constant.ADMOB_FULL_SCREEN);
        interstitialGoogleAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                //Load quang cao tiep theo sau khi an full screen ads
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                interstitialGoogleAd.loadAd(adRequest);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(!isShowFullScreen){
                    isShowFullScreen = true;
                    interstitialGoogleAd.show();
                }
            }

        });
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialGoogleAd.loadAd(adRequest);
    }
    /**
     * The banner starts as GONE and becomes visible only in onAdLoaded, so no empty space shows
     * when no ad arrives.
     */
    private void addBannerAdmob() {
        //Khoi tao banner
        adView = new AdView(this);
        adView.setVisibility(View.GONE);
        adView.setAdUnitId(Constant.ADMOB_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        layout_banner = findViewById(R.id.layout_banner);
        layout_banner.addView(adView);
        //Load quang cao
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, including a return from another screen, so the dial and
        // icons follow volume changes made elsewhere.
        setCurrentViewVolume();

    }

    @Override
    protected void onDestroy() {
        // A boost still running stops with the screen, so its callback never reaches a destroyed
        // activity.
        dialogWaiting.handler.removeCallbacks(dialogWaiting.runnable);
        dialogWaiting.alertDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Turns the music volume into a fraction, maps it onto half a turn (percent × 3.14 radians),
     * and finds the angle of a point 100 dp from the dial view's position in that direction. It
     * rotates the dial by the difference from currentAngle. For example, 8 of 15 gives 0.533 and
     * about 1.67 radians.
     */
    public void setCurrentViewVolume() {
        //Get current sound level
        currentVolume = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("currentVolume", "" + currentVolume);

        float percent = ((float) currentVolume) / mMaxVolumeMusic;
        //Show view current volume
        drawCircle(percent);
        float angle = percent * 3.14f;
        // A zero currentAngle is treated as not yet set, so it is seeded from the view's own
        // position before the first rotation.
        if (currentAngle == 0)
            currentAngle = getAngle(iv_volume_control.getX(), iv_volume_control.getY());

        Log.d("currentAngle", iv_volume_control.getX() + "-" + iv_volume_control.getY());
        Log.d("currentAngle", iv_volume_control.getPivotX() + "-" + iv_volume_control.getPivotY());
        Log.d("currentAngle", iv_volume_control.getWidth() + "-" + iv_volume_control.getHeight());
        Log.d("currentAngle", iv_volume_control.getLeft() + "-" + iv_volume_control.getRight());
        float xPoint = 0f;
        float yPoint = 0f;
        // At exactly empty or full, the view's own position is used instead of the 100 dp offset.
        if (percent == 0 || percent == 1) {
            xPoint = iv_volume_control.getX();
            yPoint = iv_volume_control.getY();
        } else {
            xPoint = (float) (iv_volume_control.getX() + Util.dipToPixel(this, 100) * Math.cos(angle));
            yPoint = (float) (iv_volume_control.getY() + Util.dipToPixel(this, 100) * Math.sin(angle));
        }

        float degreePost = (float) getAngle(xPoint, yPoint);
        // The change is applied first and currentAngle updated afterwards, because the matrix
        // keeps earlier rotations.
        rotateDialer((float) (currentAngle - degreePost));
        currentAngle = degreePost;
        //Change color of image parallel icon
        changeImageButton(percent);
    }

    /**
     * Decodes the dial image and resets the matrix. The scaled bitmap is built only once the view
     * has a size, since getWidth and getHeight are zero before layout.
     */
    public void initViewVolume() {
        //Draw volume background
        imageOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.volume_control);
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }

        //Check touch event on Guide image
        iv_volume_control.setOnTouchListener(new MyOnTouchListener());
        iv_volume_control.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // method called more than once, but the values only need to be initialized one time
                if (dialerHeight == 0 || dialerWidth == 0) {
                    dialerHeight = iv_volume_control.getHeight();
                    dialerWidth = iv_volume_control.getWidth();
                    //Scale main image equal same width and height of guide view
                    Matrix resize = new Matrix();
                    // Both axes scale to the view's smaller side, giving a square: a 300×400 view
                    // and a 600×600 image give 0.5 both ways.
                    resize.postScale((float) Math.min(dialerWidth, dialerHeight) / imageOriginal.getWidth(), (float) Math.min(dialerWidth, dialerHeight)
                            / imageOriginal.getHeight());
                    imageScaled = Bitmap.createBitmap(imageOriginal, 0, 0, imageOriginal.getWidth(), imageOriginal.getHeight(), resize, false);

                    iv_volume_control.setImageBitmap(imageScaled);
                    iv_volume_control.setImageMatrix(matrix);
                }
            }
        });
    }


    /**
     * Draws 18 dots of radius 5 on a 90 px circle in a 200×200 bitmap, starting at the top (-90°)
     * and stepping 20° clockwise. Dot i is coloured selected when 20i/350 ≤ percent. At 0.5 that
     * is dots 0 to 8; at 0 only the first dot is selected; at 1 all 18 are.
     */
    public void drawCircle(float percent) {
        //Create bitmap with empty
        Bitmap b = Bitmap
                .createBitmap(200, 200, Bitmap.Config.ARGB_8888);

        //Init canvas
        Canvas c = new Canvas(b);

        int centerX = 100;
        int centerY = 100;
        int radius = 5;
        int start = -90;
        int end = 270;

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        int myColorSelect = getResources().getColor(R.color.colorSelect);
        int myColorUnSelect = getResources().getColor(R.color.colorUnSelect);

        int startAngle = start;

        while (startAngle < end) {
            double x = centerX + 90 * Math.cos((startAngle * Math.PI) / 180);
            double y = centerY + 90 * Math.sin((startAngle * Math.PI) / 180);
            if ((float) (startAngle + 90) / 350 <= percent)
                p.setColor(myColorSelect);
            else
                p.setColor(myColorUnSelect);
            c.drawCircle((float) x, (float) y, radius, p);
            startAngle = startAngle + 20;
        }

        ivCircle.setImageBitmap(b);
        // The needle angle comes from currentVolume, not from percent. Volume 0 gives 450 and full
        // volume gives 100, which rotationImageVolume clamps to 3 and 0.1 radians.
        rotationImageVolume(360 - ((float) currentVolume) / mMaxVolumeMusic * 350 + 90);
    }

    /**
     * For max, setCurrentViewVolume below runs at once while the waiting dialog is still counting,
     * so the dial keeps the old level; the finish callback redraws only the dots and icons. For
     * silent, the final setCurrentViewVolume redraws from the actual stream volume.
     */
    public void Onclick(View view) {
        switch (view.getId()) {
            case R.id.iv_max:
                dialogWaiting.showDialog(new DialogWaiting.OnFinish() {
                    @Override
                    public void finish() {
                        showMessageSuccess();
                        // With percent 1, both volumes come out as maximum + 2 and are clamped to
                        // the maximum.
                        setMaxRingerMode(0,1);
                    }
                });
                break;
            case R.id.iv_normal:
                setMaxRingerMode(0,(float)mNormalVolumeMusic/mMaxVolumeMusic);
                break;
            case R.id.iv_silent:
                setMaxRingerMode(1,mNormalVolumeRing);
                break;
            default:
        }
        setCurrentViewVolume();

    }

    // mode 0 sets music and ring volumes from percent, mode 1 switches the ringer mode and mutes both
    public void setMaxRingerMode(int mode,float percent) {
        int ringVolume = (int)(mMaxVolumeRing * percent + 2);
        int musicVolume = (int)(mMaxVolumeMusic * percent + 2);
        if(ringVolume > mMaxVolumeRing) ringVolume = mMaxVolumeRing;
        if(musicVolume > mMaxVolumeMusic) musicVolume = mMaxVolumeMusic;
        switch (mode){
            case 0:
                // FLAG_ALLOW_RINGER_MODES lets the change move the ringer mode; FLAG_PLAY_SOUND
                // plays the system feedback tone.
                myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,musicVolume,AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                myAudioManager.setStreamVolume(AudioManager.STREAM_RING,ringVolume, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                break;
            case 1:
                // Passes mode itself, 1, which is the value of AudioManager.RINGER_MODE_VIBRATE.
                myAudioManager.setRingerMode(mode);
                myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                myAudioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
        }
        drawCircle(percent);
        changeImageButton(percent);
    }

    /**
     * Event coordinates are relative to the dial view, which is what getAngle expects. Angles grow
     * counterclockwise, while a positive matrix rotation turns clockwise on screen, so each delta
     * is old minus new.
     */
    public class MyOnTouchListener implements View.OnTouchListener {

        private double startAngle;

        public MyOnTouchListener() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On touch down, the dial jumps so the finger's angle becomes the reference
                    // for the following moves.
                    startAngle = getAngle(event.getX(), event.getY());
                    rotateDialer((float) (currentAngle - startAngle));
                    currentAngle = startAngle;
                    break;

                case MotionEvent.ACTION_MOVE:
                    currentAngle = getAngle(event.getX(), event.getY());
                    rotateDialer((float) (startAngle - currentAngle));
                    startAngle = currentAngle;
                    break;

                case MotionEvent.ACTION_UP:
                    currentAngle = getAngle(event.getX(), event.getY());
                    break;
            }

            // Converts the counterclockwise angle from 3 o'clock into a clockwise fraction from 12
            // o'clock. Top (90°) gives 1, 3 o'clock (0°) gives 0.25, and 9 o'clock (180°) gives
            // 0.75.
            double angleFromTop = currentAngle - 90;
            if (angleFromTop < 0)
                angleFromTop += 360;

            double clockwiseAngle = 360 - angleFromTop;
            //Settings volume
            float percent = (float) clockwiseAngle / 360;
            setMaxRingerMode(0,percent);
            rotationImageVolume(currentAngle);
            startAngle = currentAngle;

            // Returning true claims the gesture, so the view keeps receiving MOVE and UP events.
            return true;
        }

    }

    // calculate the angle formed by the crank knob (relative to the dialer center) given a coordinate along the screen (x,y)
    private double getAngle(double xPos, double yPos) {

        // move the origin to the dialer center, with y pointing up
        double x = xPos - (dialerWidth / 2d);
        // y is flipped so it points up. On a 200×200 dial, touch (200,100) gives (100,0) and 0°,
        // and touch (100,0) gives (0,100) and 90°.
        double y = dialerHeight - yPos - (dialerHeight / 2d);

        // The result always lies in [0,360): the first quadrant gives 0–90, the second and third
        // give 90–270, and the fourth gives 270–360. For example, (-100,-100) gives 180 − (−45) =
        // 225. A point exactly at the centre divides 0 by 0 and yields NaN.
        switch (getQuadrant(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            case 2:
            case 3:
                return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);

            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;

            default:
                // ignore, should never happen
                return 0;
        }
    }

    /**
     * Points on an axis go to the quadrant with the non-negative side: the positive x and y axes
     * go to 1, the negative x axis to 2.
     */
    private int getQuadrant(double x, double y) {
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    // rotate the main dial image
    private void rotateDialer(float degrees) {
        Log.d("degrees", "" + degrees);
        // Turns the dial about its centre; the integer halves drop a half pixel on odd sizes.
        matrix.postRotate(degrees, dialerWidth / 2, dialerHeight / 2);
        iv_volume_control.setImageMatrix(matrix);
    }

    /**
     * Halves the angle from the top into radians (π × fromTop / 360), clamps it to 0.1–3, and
     * draws an 80 dp line tilted upward by that amount. For example, 180° gives 90° from the top
     * and about 0.785 radians, a 45° needle.
     */
    private void rotationImageVolume(double angle) {
        double angleFromTop = angle - 90;
        if (angleFromTop < 0) angleFromTop += 360;
        double anglePi = (3.14 * angleFromTop) / 360;
        if (anglePi > 3) anglePi = 3;
        if (anglePi < 0.1) anglePi = 0.1;
        paint.setStrokeWidth(Util.dipToPixel(this, 2));
        paint.setColor(getResources().getColor(R.color.colorWhile));
        ImageView iv_percent_volume = findViewById(R.id.iv_percent_volume);
        Bitmap bitmap = Bitmap.createBitmap(iv_percent_volume.getWidth(), iv_percent_volume.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        float x1 = iv_percent_volume.getX();
        // pivotX defaults to half the view's width, so the needle normally starts at the
        // horizontal centre.
        if (iv_percent_volume.getPivotX() != 0)
            x1 = iv_percent_volume.getPivotX();
        float y1 = iv_percent_volume.getY() + iv_percent_volume.getHeight();
        float x2 = (float) (x1 + Util.dipToPixel(this, 80) * Math.cos(-anglePi));
        float y2 = (float) (y1 + Util.dipToPixel(this, 80) * Math.sin(-anglePi));
        c.drawLine(x1, y1, x2, y2, paint);

        iv_percent_volume.setImageBitmap(bitmap);
    }

    /**
     * Clears all three icons and then lights exactly one: 0 lights silent, above 0.95 lights max,
     * and anything else lights normal. For example, 15/15 lights max, while 14/15 = 0.933 lights
     * normal.
     */
    public void changeImageButton(float percent) {
        iv_silent.setImageResource(R.drawable.icon_silent);
        iv_normal.setImageResource(R.drawable.icon_normal);
        iv_max.setImageResource(R.drawable.icon_max);

        if (percent == 0){
            iv_silent.setImageResource(R.drawable.icon_silent_on);
        }
        else if ((percent) > 0.95){
            iv_max.setImageResource(R.drawable.icon_max_on);
        }
            else {
            iv_normal.setImageResource(R.drawable.icon_normal_on);
        }
    }
    /**
     * Shows a fixed confirmation message; it does not report the actual change in volume.
     */
    public void showMessageSuccess(){
        new AlertDialog.Builder(this)
                .setTitle("Success!")
                .setMessage("Sound volume increased 67%")
                .setPositiveButton(android.R.string.ok,null)
                .show();
    }
}
