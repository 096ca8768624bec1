/*
 * Animates three overlapping, half-transparent wave bands that scroll sideways across the view. On
 * its first measure, the view builds a row of points for each band, spaced a quarter wavelength
 * apart, with heights that alternate between centre line, trough and crest. Once start is called,
 * animHandler posts itself a message every 20 ms. Each message shifts every enabled band's points,
 * offset and phase by that band's speed, then calls invalidate. onDraw joins the points with
 * quadratic Bezier curves and fills down to the bottom edge. When a band's phase reaches one
 * wavelength, its restart method snaps the points back to their starting grid and picks a new
 * random speed.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.caltarel.meishi.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 动画水波
 */
public class WaveView extends View {
    /**
     * One list per band; each is filled once in onMeasure and afterwards only the x values change,
     * so onDraw relies on them being non-empty (get(0) on an empty list throws).
     */
    private List<WavePoint> points1;
    private List<WavePoint> points2;
    private List<WavePoint> points3;

    private float amplitude = 80;//波幅
    private float wavelength = 200;//波长
    private float centerY;//波中心

    private int width;//视图宽
    private int height;//视图高

    /**
     * Makes onMeasure build the point lists only once; later measures with a new size keep the
     * first width, height and wavelength.
     */
    private boolean initialized = false;

    private Paint firstPaint;
    private Paint secondPaint;
    private Paint thirdPaint;

    private Path firstPath;
    private Path secondPath;
    private Path thirdPath;

    /**
     * Each offset tracks the x of its band's first point: both start at -wavelength and grow by
     * the same speed each tick, so onDraw uses it as the bottom-left corner of the fill.
     */
    private float offset1;//波1水平方向偏移
    private float offset2;//波2水平方向偏移
    private float offset3;//波3水平方向偏移
    /**
     * Static, so the speeds are shared by every WaveView instance; they start at 1, 2 and 3 pixels
     * per tick, and each restart replaces one with a value in [1, 2).
     */
    public static float waveSpeed1 = 1f;//波1速率
    public static float waveSpeed2 = 2f;//波2速率
    public static float waveSpeed3 = 3f;//波3速率

    /**
     * Distance a band has moved since its last restart; the band is reset once this reaches
     * wavelength.
     */
    private float phase1;//波1偏移量
    private float phase2;//波2偏移量
    private float phase3;//波3偏移量

    private Timer timer;//动画
    private WaveTimerTask refreshTask;//动画
    private boolean running;//动画

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WaveView(Context context) {
        super(context);
        initialize();
    }

    /**
     * Seeded with 1, so each new view draws the same sequence of new speeds.
     */
    Random random = new Random(1);
    int spareCounterA = 0;
    int spareCounterB = 0;

    /**
     * Resets band 1 (points1, offset1, waveSpeed1) despite its name. Heights repeat every four
     * points, so moving the points back by about one wavelength redraws the same curve; the last
     * step can carry phase past wavelength by less than one speed, and the reset moves the band
     * back by that extra amount too.
     */
    private void restartWave3() {
        waveSpeed1 = (1 + random.nextFloat());//重新生成波的速度
        offset1 = -wavelength;
        for (int i = 0; i < points1.size(); i++) {
            WavePoint point = points1.get(i);
            // Same x formula as onMeasure: point i sits i quarter-wavelengths right of
            // -wavelength, e.g. wavelength 660 and i = 5 give 165 * 5 - 660 = 165.
            float tmpX = (i * wavelength / 4) - wavelength;
            point.setPointX(tmpX);
        }
    }

    /**
     * Same reset as the others, applied to band 2.
     */
    private void restartWave2() {
        waveSpeed2 = (1 + random.nextFloat());//重新生成波的速度
        offset2 = -wavelength;

        for (int i = 0; i < points2.size(); i++) {
            WavePoint point2 = points2.get(i);
            float tmpX = (i * wavelength / 4) - wavelength;
            point2.setPointX(tmpX);
        }
    }

    /**
     * Resets band 3 despite its name, with the same steps as the other two.
     */
    private void restartWave32() {
        waveSpeed3 = (1 + random.nextFloat());//重新生成波的速度
        offset3 = -wavelength;
        for (int i = 0; i < points3.size(); i++) {
            WavePoint point3 = points3.get(i);
            float tmpX = (i * wavelength / 4) - wavelength;
            point3.setPointX(tmpX);
        }
    }

    /**
     * 初始化
     */
    private void initialize() {
        points1 = new ArrayList<>();
        points2 = new ArrayList<>();
        points3 = new ArrayList<>();

        timer = new Timer();

        firstPaint = new Paint();
        firstPaint.setAntiAlias(true);//防止边缘的锯齿
        firstPaint.setStyle(Paint.Style.FILL);
        // Alpha 127 makes each band about half transparent, so their colours blend where bands
        // overlap.
        int color = Color.argb(127, 255, 0, 23);//波的颜色
        firstPaint.setColor(color);//颜色

        secondPaint = new Paint();
        secondPaint.setAntiAlias(true);//防止边缘的锯齿
        secondPaint.setStyle(Paint.Style.FILL);
        int color2 = Color.argb(127, 255, 40, 23);//波的颜色
        secondPaint.setColor(color2);//颜色

        thirdPaint = new Paint();
        thirdPaint.setAntiAlias(true);//防止边缘的锯齿
        thirdPaint.setStyle(Paint.Style.FILL);
        int color3 = Color.argb(127, 255, 30, 43);//波的颜色
        thirdPaint.setColor(color3);//颜色

        firstPath = new Path();
        secondPath = new Path();
        thirdPath = new Path();
    }

    /**
     * Messages built here all have what 0, so clearing what-0 messages first keeps a second start
     * call from running two loops at once; the first tick comes 20 ms later.
     */
    public void start() {
        animHandler.removeMessages(0);
        running = true;
        Message message = new Message();
        message.arg1 = 1;
        animHandler.sendMessageDelayed(message, 20);
    }

    /**
     * Only clears the flag; the next queued tick sees it and returns without posting another,
     * which ends the loop. Points and offsets keep their values, so start resumes from where the
     * bands stopped.
     */
    public void stop() {
        running = false;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view, which lets handleMessage call invalidate directly.
     */
    Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignores any message whose arg1 is not 1, and ends the loop once stop has cleared
            // running.
            if (msg.arg1 != 1 || !running) {
                return;
            }

            if (enabled1) {
                //波浪移动
                phase1 += waveSpeed1;//偏移量

                offset1 += waveSpeed1;//水平方向偏移

                // Every point moves by the same amount, so the curve keeps its shape and only
                // slides right.
                for (int i = 0; i < points1.size(); i++) {
                    WavePoint point = points1.get(i);
                    point.setPointX(point.getPointX() + waveSpeed1);
                }
                // With speed 1 and wavelength 660, this reset comes after 660 ticks, at least 13.2
                // s at 20 ms per tick.
                if (phase1 >= wavelength) {
                    phase1 = 0;
                    restartWave3();
                }
            }

            if (enabled2) {
                offset2 += waveSpeed2;
                phase2 += waveSpeed2;
                for (int i = 0; i < points2.size(); i++) {
                    WavePoint point2 = points2.get(i);
                    point2.setPointX(point2.getPointX() + waveSpeed2);
                }

                if (phase2 >= wavelength) {
                    phase2 = 0;
                    restartWave2();
                }
            }

            if (enabled3) {
                offset3 += waveSpeed3;
                phase3 += waveSpeed3;
                for (int i = 0; i < points3.size(); i++) {
                    WavePoint point3 = points3.get(i);
                    point3.setPointX(point3.getPointX() + waveSpeed3);
                }

                if (phase3 >= wavelength) {
                    phase3 = 0;
                    restartWave32();
                }
            }
            //启动绘图
            invalidate();

            // Posting the next tick only after the work keeps a single message in flight.
            Message message = new Message();
            message.arg1 = 1;
            animHandler.sendMessageDelayed(message, 20);
        }
    };

    /**
     * Switch a band off: when false, the handler leaves its points alone and onDraw skips it.
     */
    boolean enabled1 = true;
    boolean enabled2 = true;
    boolean enabled3 = true;

    /**
     * Builds all three bands from the first measured size. Each band gets pts * 4 + 5 points
     * starting at x = -wavelength, so the row begins one wavelength left of the view and runs past
     * its right edge. Example: width 1080 and wavelength 660 give 1080 / 660 + 0.5 ≈ 2.14, so pts
     * is 2 and the band has 13 points from -660 to 1320.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!initialized) {
            initialized = true;
            height = getMeasuredHeight();
            width = getMeasuredWidth();
            // Places the band centre 25 dp above the middle; height / 2 is integer division, so an
            // odd height drops the half pixel.
            centerY = (height / 2) - DensityUtils.dp2px(getContext(), 25f);
            amplitude = DensityUtils.dp2px(getContext(), 35f);
            wavelength = DensityUtils.dp2px(getContext(), 220f);

            offset1 = -wavelength;
            offset2 = -wavelength;
            offset3 = -wavelength;
            int pts = (int) Math.round(width / wavelength + 0.5);

            // Draw the first & last 2 points out of the screen(will not be visible).
            for (int i = 0; i < pts * 4 + 5; i++) {
                float tmpX = (i * wavelength / 4) - wavelength;
                float tmpY;

                // Even indices sit on the band's centre line, index 1 mod 4 below it (canvas y
                // grows downward) and 3 mod 4 above. Odd points serve as Bezier control points,
                // and a quadratic's midpoint is a quarter of each end plus half the control. So
                // band 1's trough lies only (amplitude + 20 dp) / 2 below centreY.
                switch (i % 4) {
                    case 0:
                    case 2:
                        tmpY = centerY;
                        break;
                    case 1:
                        tmpY = centerY + (amplitude + DensityUtils.dp2px(getContext(), 20f));
                        break;
                    case 3:
                        tmpY = centerY - (amplitude + DensityUtils.dp2px(getContext(), 20f));
                        break;
                    default:
                        tmpY = 0;
                        break;
                }
                WavePoint point = new WavePoint(tmpX, tmpY);
                points1.add(point);
            }

            // Band 2 sits 10 dp higher than band 1 and swings less, with control points amplitude
            // + 10 dp from its own centre.
            for (int i = 0; i < pts * 4 + 5; i++) {
                float tmpX = (i * wavelength / 4) - wavelength;
                float tmpY;

                switch (i % 4) {
                    case 0:
                    case 2:
                        tmpY = centerY - DensityUtils.dp2px(getContext(), 10f);
                        break;
                    case 1:
                        tmpY = centerY - DensityUtils.dp2px(getContext(), 10f) + (amplitude + DensityUtils.dp2px(getContext(), 10f));
                        break;
                    case 3:
                        tmpY = centerY - DensityUtils.dp2px(getContext(), 10f) - (amplitude + DensityUtils.dp2px(getContext(), 10f));
                        break;
                    default:
                        tmpY = 0;
                        break;
                }
                WavePoint point = new WavePoint(tmpX, tmpY);
                points2.add(point);
            }

            // Band 3 sits 15 dp higher than band 1, with control points exactly amplitude from its
            // centre.
            for (int i = 0; i < pts * 4 + 5; i++) {
                float tmpX = (i * wavelength / 4) - wavelength;
                float tmpY;

                switch (i % 4) {
                    case 0:
                    case 2:
                        tmpY = centerY - DensityUtils.dp2px(getContext(), 15f);
                        break;
                    case 1:
                        tmpY = centerY - DensityUtils.dp2px(getContext(), 15f) + (amplitude + 0);
                        break;
                    case 3:
                        tmpY = centerY - DensityUtils.dp2px(getContext(), 15f) - (amplitude + 0);
                        break;
                    default:
                        tmpY = 0;
                        break;
                }
                WavePoint point = new WavePoint(tmpX, tmpY);
                points3.add(point);
            }
        }
    }

    /**
     * Draws the bands in order 1, 2, 3, so band 3 lands on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        WavePoint control, end;
        if (enabled1) {
            // Draw the shape using quadratic Bezier curves.
            firstPath.reset();
            firstPath.moveTo(points1.get(0).getPointX(), points1.get(0).getPointY());
            int i = 0;
            // Takes points in pairs (control, end), one half-wave per quadTo; with an odd count
            // such as 13, i stops at 12, the last index.
            while (i < points1.size() - 2) {
                control = points1.get(i + 1);
                end = points1.get(i + 2);
                firstPath.quadTo(control.getPointX(), control.getPointY(), end.getPointX(), end.getPointY());
                i += 2;
            }
            // Drops from the last curve point to the bottom edge, then runs left to offset1, the x
            // of the first point, so the fill covers everything below the curve.
            firstPath.lineTo(points1.get(i).getPointX(), height);//右下角
            firstPath.lineTo(offset1, height);//左下角
            // Drawing camvas
            canvas.drawPath(firstPath, firstPaint);
            firstPath.close();
        }

        if (enabled2) {
            // Draw the shape using Quadratic Bezier curves.
            secondPath.reset();
            secondPath.moveTo(points2.get(0).getPointX(), points2.get(0).getPointY());
            int i = 0;
            while (i < points2.size() - 2) {
                control = points2.get(i + 1);
                end = points2.get(i + 2);
                secondPath.quadTo(control.getPointX(), control.getPointY(), end.getPointX(), end.getPointY());
                i += 2;
            }
            secondPath.lineTo(points2.get(i).getPointX(), height);
            secondPath.lineTo(offset2, height);
            secondPath.close();
            // Drawing camvas
            canvas.drawPath(secondPath, secondPaint);
        }

        if (enabled3) {
            // Draw the shape using Quadratic Bezier curves.
            thirdPath.reset();
            thirdPath.moveTo(points3.get(0).getPointX(), points3.get(0).getPointY());
            int i = 0;
            while (i < points3.size() - 2) {
                control = points3.get(i + 1);
                end = points3.get(i + 2);
                thirdPath.quadTo(control.getPointX(), control.getPointY(), end.getPointX(), end.getPointY());
                i += 2;
            }
            thirdPath.lineTo(points3.get(i).getPointX(), height);
            thirdPath.lineTo(offset3, height);
            thirdPath.close();
            // Drawing camvas
            canvas.drawPath(thirdPath, thirdPaint);
        }
    }

    /**
     * 任务
     */
    class WaveTimerTask extends TimerTask {
        Handler handler;

        public WaveTimerTask(Handler handler) {
            this.handler = handler;
        }

        /**
         * obtainMessage returns a message whose arg1 is 0, so animHandler returns on it without
         * moving or drawing anything.
         */
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * WavePoint
     */
    class WavePoint {

        /**
         * Only x changes after construction; the handler and restart methods move it, while y
         * keeps the height set in onMeasure.
         */
        private float pointX;
        private float pointY;

        public float getPointX() {
            return pointX;
        }

        public void setPointX(float pointX) {
            this.pointX = pointX;

        }

        public float getPointY() {
            return pointY;
        }

        public void setPointY(float pointY) {
            this.pointY = pointY;
        }


        public WavePoint(float x, float y) {
            this.pointX = x;
            this.pointY = y;
        }
    }

}
