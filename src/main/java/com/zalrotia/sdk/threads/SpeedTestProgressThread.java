package com.zalrotia.sdk.threads;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.zalrotia.sdk.ui.SpeedTestProgressView;

/**
 * Класс моделирует процесс заполнения полосы прогреса
 * на Surface View
 * для отображения определения скорости интернета
 */
public class SpeedTestProgressThread extends Thread {
    private OnDrawListener onDrawListener;
    private SurfaceHolder holder;
    private int speed;
    private int progress = 0;
    /**
     * Written from the UI thread by setStop and read in run on this thread; the field is not
     * volatile.
     */
    private boolean isStop = false;

    /**
     * @param holder        объект, предоставляющий доступ к пикселям
     *                      который нужно изменть
     * @param onDrawListener объект слушателя для событий перерисовки
     *                      компонента
     * @param testSpeed     время тестирования в миллисекундах
     */
    public SpeedTestProgressThread(SurfaceHolder holder, OnDrawListener onDrawListener, int testSpeed) {
        this.holder = holder;
        this.onDrawListener = onDrawListener;
        // The bar advances one step per sleep and stops at END_ANGLE steps, so the sleep time is
        // the total test time divided by 220; e.g. 12000 ms / 220 = 54 ms per step, about 11.9 s
        // in all.
        this.speed = testSpeed / 220;
    }

    @Override
    public void run() {
        // With no holder neither onStart nor onComplete fires.
        if (holder != null) {
            onDrawListener.onStart();
            do {
                try {
                    // The flag is checked before each sleep, so a stop takes effect at most one
                    // step late and still leads to onComplete.
                    if (isStop) {
                        break;
                    }
                    Thread.sleep(speed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progress++;
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    try {
                        onDrawListener.onRedraw(canvas, progress);
                    } finally {
                        // do this in a finally so that if an exception is thrown
                        // during the above, we don't leave the Surface in an
                        // inconsistent state
                        holder.unlockCanvasAndPost(canvas);
                    }

                }
            } while (progress != SpeedTestProgressView.END_ANGLE);
            // reached also after a forced stop
            onDrawListener.onComplete();
        }
    }

    /**
     * @param isStop признак принудительной остановки тестирования
     */
    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public interface OnDrawListener {
        void onRedraw(Canvas canvas, int progress);

        void onStart();

        void onComplete();
    }
}
