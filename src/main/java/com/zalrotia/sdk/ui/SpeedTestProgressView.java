package com.zalrotia.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.zalrotia.sdk.threads.SpeedTestProgressThread;
import com.zalrotia.sdk2.R;

/**
 * Класс, реализующий работу круглого
 * индикатора процесса тестрования скорости интернета
 */
public class SpeedTestProgressView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The arc starts at 160 degrees (past 9 o'clock, clockwise from 3 o'clock) and END_ANGLE is
     * its sweep, not an end position, so it ends at 380, i.e. 20 degrees.
     */
    public static final int START_ANGLE = 160;
    /**
     * Also the number of steps SpeedTestProgressThread runs, one degree of sweep per step.
     */
    public static final int END_ANGLE = 220;
    public static final int WIDTH_OF_LINE = 30;
    /**
     * Total duration in milliseconds handed to the progress thread.
     */
    public static final int TEST_SPEED = 12000;
    public static final float TOP_OFFSET = 0.11f;
    private OnTestStatusCallback statusTestCallback;
    private SpeedTestProgressThread speedTestThread;
    private Point screenSize;  //точка, параметрами которой выступают
    //размеры контейнера
    private int radiusOfCircle;
    private Context context;
    private RectF rect;

    public SpeedTestProgressView(Context context) {
        super(context);
        init(context);
    }

    public SpeedTestProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpeedTestProgressView(Context context, AttributeSet attrs, int
            defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Метод вычисляет позицию контейнера
     *
     * @return Прямоугольник, который представлет собой границы компонента
     */
    private RectF calcPosition() {
        // Radius is the width divided by 3.2; e.g. width 1080 gives 337, so the circle spans about
        // 62% of the width.
        radiusOfCircle = (int) (screenSize.x / 3.2f);
        RectF rect = new RectF();
        // The circle's top sits 11% of the height down; getPointOnCircle uses the same offset so
        // the end caps line up with the arc.
        rect.top = screenSize.y * TOP_OFFSET;
        rect.bottom = rect.top + radiusOfCircle * 2;
        int xLeft = screenSize.x / 2 - radiusOfCircle;
        int xRight = screenSize.x / 2 + radiusOfCircle;

        rect.left = xLeft;
        rect.right = xRight;

        return rect;
    }

    /**
     * @param canvas холст, который нужно залить
     *               фоновым цветом
     */
    private void drawBg(Canvas canvas) {
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ContextCompat.getColor(context, R.color.speed_test_bg));
            canvas.drawRect(0, 0, screenSize.x, screenSize.y, paint);
        }
    }

    /**
     * @param canvas   холст для рисования
     * @param rect     внешний контейнр, в который входит индикатор
     * @param currAngle текущий уровень индикатора
     */
    private void drawProgress(Canvas canvas, RectF rect, float currAngle) {
        Paint paint = new Paint();
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(WIDTH_OF_LINE);
        paint.setColor(ContextCompat.getColor(context, R.color.speed_test_progress));
        float angleGap = 0;
        canvas.drawArc(rect, START_ANGLE, currAngle - angleGap, false, paint);

        // draw rounded ends of the arc
        paint.setStyle(Paint.Style.FILL);
        double radian = Math.PI / 180;
        Point p1 = getPointOnCircle(radiusOfCircle, radian * START_ANGLE);
        // BUTT caps end the stroke flat; filled circles of half the line width at each end make
        // them look rounded.
        canvas.drawCircle(p1.x, p1.y, WIDTH_OF_LINE / 2, paint);

        // angleGap is 0, so the second cap sits at START_ANGLE plus the current sweep.
        double nextRadian = (currAngle + START_ANGLE) * radian - angleGap * radian;
        Point p2 = getPointOnCircle(radiusOfCircle, nextRadian);
        canvas.drawCircle(p2.x, p2.y, WIDTH_OF_LINE / 2, paint);
    }

    /**
     * @param canvas холст, который содержит фон индикаторной
     *               полосы
     * @param rect   контейнер индикатора
     */
    private void drawProgressBg(Canvas canvas, RectF rect) {
        Paint paint = new Paint();
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(WIDTH_OF_LINE);
        paint.setColor(ContextCompat.getColor(context, R.color.speed_test_progress_bg));
        canvas.drawArc(rect, START_ANGLE, END_ANGLE, false, paint);

        // draw rounded ends of the arc
        paint.setStyle(Paint.Style.FILL);
        double radian = Math.PI / 180;
        Point p1 = getPointOnCircle(radiusOfCircle, radian * START_ANGLE);
        canvas.drawCircle(p1.x, p1.y, WIDTH_OF_LINE / 2, paint);

        // The background cap goes at the full sweep end, 160 + 220 degrees.
        Point p2 = getPointOnCircle(radiusOfCircle, radian * (START_ANGLE + END_ANGLE));
        canvas.drawCircle(p2.x, p2.y, WIDTH_OF_LINE / 2, paint);
    }

    /**
     * @param radius radius of circle
     * @param angle  angle in radians
     * @return Point on the circle at the given angle
     */
    private Point getPointOnCircle(int radius, double angle) {
        Point point = new Point();
        int x = (int) (((screenSize.x / 2) + (radius) * Math.cos(angle)));
        // The centre y is the circle's top plus its radius, matching the rect from calcPosition.
        int y = (int) ((TOP_OFFSET * screenSize.y + radiusOfCircle) + (radius) * Math.sin(angle));

        point.x = x;
        point.y = y;

        return point;
    }

    /**
     * Getting info about view size
     */
    private void getScreenSize() {
        screenSize = new Point();
        // Uses the measured size, so it is only meaningful after layout; it runs from
        // surfaceChanged.
        screenSize.x = this.getMeasuredWidth();
        screenSize.y = this.getMeasuredHeight();
    }

    /**
     * Метод, инициализирующий компонент
     *
     * @param context контекст приложения
     */
    private void init(Context context) {
        this.context = context;
        getHolder().addCallback(this);
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void init(Canvas canvas) {
        if (canvas != null) {
            getScreenSize();
            // rect is first set here; reDraw and onComplete use it, so drawing before
            // surfaceChanged has run would pass a null rect.
            rect = calcPosition();
            drawBg(canvas);
            drawProgressBg(canvas, rect);
        }
    }

    /**
     * Drawing is done on the surface through lockCanvas, not in onDraw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Метод, отрисовывающий текущее состояние индикатора
     *
     * @param canvas холст, который нужно залить
     *               фоновым цветом
     * @param progress  угол поворота индикатора в градусах
     */
    public void reDraw(Canvas canvas, int progress) {
        if (canvas != null) {
            drawBg(canvas);
            drawProgressBg(canvas, rect);
            drawProgress(canvas, rect, progress);
        }
    }

    /**
     * Handles redraw events of the progress thread
     */
    private class OnRedrawCallback implements SpeedTestProgressThread.OnDrawListener {
        @Override
        public void onRedraw(Canvas canvas, int progress) {
            reDraw(canvas, progress);
        }

        @Override
        public void onStart() {
            if (statusTestCallback != null)
                statusTestCallback.onStart();
        }

        @Override
        public void onComplete() {
            if (statusTestCallback != null) {
                // The final frame shows the empty track before the listener is told the test is
                // done; with no listener the last progress frame stays.
                Canvas canvas = getHolder().lockCanvas();
                try {
                    if (canvas != null) {
                        drawBg(canvas);
                        drawProgressBg(canvas, rect);
                    }
                } finally {
                    // The unlock is wrapped on its own because a null or invalid canvas can make
                    // it throw, and that must not stop onComplete.
                    try {
                        getHolder().unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                statusTestCallback.onComplete();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Canvas canvas = holder.lockCanvas();  //get canvas for drawing
        // then lock it
        if (canvas != null) {
            init(canvas);
            holder.unlockCanvasAndPost(canvas); // unlock canvas
        }
    }

    public void startTestStream() {
        // Each call starts a new thread; stop() reaches only the most recent one.
        speedTestThread = new SpeedTestProgressThread(getHolder(), new OnRedrawCallback(), TEST_SPEED);
        speedTestThread.start();
    }

    /**
     * Остановка процесса тестирования
     */
    public void stop() {
        if (speedTestThread != null)
            speedTestThread.setStop(true);
    }

    /**
     * Задаем слушателя для событий в процессе тестирования
     *
     * @param statusTestCallback слушатель событий тестирования
     */
    public void setOnTestStatusCallback(OnTestStatusCallback statusTestCallback) {
        this.statusTestCallback = statusTestCallback;
    }

    /**
     * Интерфейс, описывающий события, происходящие во время подсчета
     * скорости интернета
     */
    public interface OnTestStatusCallback {
        void onStart();

        void onComplete();
    }
}
