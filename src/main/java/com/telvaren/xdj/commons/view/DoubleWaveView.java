/*
 * Draws two filled sine waves that scroll sideways at different speeds near the bottom edge.
 * onSizeChanged samples one period of each wave per pixel column, and onDraw paints every column
 * as a vertical line from the curve down to the bottom, then advances both offsets. While
 * animation is on, each draw queues a task on a single background thread that sleeps and then
 * requests the next frame, so the frames chain from onDraw.
 */
package com.telvaren.xdj.commons.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telvaren.xdj.appframework.R;
import com.telvaren.xdj.commons.util.DensityUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DoubleWaveView extends View {

    private Paint mWavePaint;
    // 波形的移动速度
    private int TRANSLATE_X_SPEED_ONE = 7;
    private int TRANSLATE_X_SPEED_TWO = 5;
    //波峰
    private int STRETCH_FACTOR_A = 0;
    // 波形图在Y轴的基准点
    private int OFFSET_Y;
    private DrawFilter mDrawFilter;

    private boolean isAnim = true;

    // 用于保存波纹一的y值
    private float[] mYPositionsOne;
    // 用于保存波纹二的y值
    private float[] mYPositionsTwo;

    // 两条波纹在x轴上的偏移量
    private int mXOneOffset;
    private int mXTwoOffset;

    private int mTotalWidth, mTotalHeight;

    private float mCycleFactorW;

    private int mXOffsetSpeedOne;
    private int mXOffsetSpeedTwo;

    /**
     * The 0x88 alpha makes the default colour half-transparent, so where the two waves overlap the
     * fill looks denser.
     */
    private int WAVE_PAINT_COLOR = 0x881e90ff;// 第一层波浪颜色
    private int WaveHeight;

    public DoubleWaveView(Context context) {
        this(context, null);
    }

    public DoubleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DoubleWaveView, defStyleAttr, 0);
        int len = typedArray.getIndexCount();
        for (int i = 0; i < len; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.DoubleWaveView_peakValue) {
                // The 30dp default only applies when the attribute is present but has no dimension
                // value; without the attribute the peak stays 0.
                STRETCH_FACTOR_A = typedArray.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, getResources().getDisplayMetrics()));
            } else if (attr == R.styleable.DoubleWaveView_waveColor) {
                WAVE_PAINT_COLOR = typedArray.getColor(attr, WAVE_PAINT_COLOR);
            } else if (attr == R.styleable.DoubleWaveView_speedOne) {
                TRANSLATE_X_SPEED_ONE =  typedArray.getInteger(attr, 7);
            } else if (attr == R.styleable.DoubleWaveView_speedTwo) {
                TRANSLATE_X_SPEED_TWO =  typedArray.getInteger(attr, 5);
            } else if (attr == R.styleable.DoubleWaveView_waveHeight) {
                // As with the peak, the 100dp default applies only when the attribute is given
                // without a dimension; without the attribute, WaveHeight stays 0.
                WaveHeight =  typedArray.getDimensionPixelSize(attr,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics()));
            }
        }
        typedArray.recycle();

        mXOffsetSpeedOne = DensityUtil.dip2px(context, TRANSLATE_X_SPEED_ONE);
        mXOffsetSpeedTwo = DensityUtil.dip2px(context, TRANSLATE_X_SPEED_TWO);

        // 初始化画笔
        mWavePaint = new Paint();
        // 去除画笔锯齿
        mWavePaint.setAntiAlias(true);

        // 设置风格为实线
        mWavePaint.setStyle(Paint.Style.FILL);

        // 设置画笔颜色
        mWavePaint.setColor(WAVE_PAINT_COLOR);

        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        singleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 从canvas层面去除绘制时锯齿
        canvas.setDrawFilter(mDrawFilter);

        int STARTX = 0;
        int index = 0;
        int index2 = 0;
        // Before onSizeChanged runs, mTotalWidth is 0, so the loop is skipped and the still-null
        // arrays are never read.
        for (int i = STARTX; i < mTotalWidth; i++) {
            // One sine period spans exactly the width, so column i reads sample i+offset and then
            // wraps to the start of the array. With width 360 and offset 100, columns 0..259 read
            // samples 100..359 and columns 260..359 read samples 0..99, so the seam is continuous.
            if(i + mXOneOffset < mTotalWidth) {
                canvas.drawLine(i, mTotalHeight - mYPositionsOne[i + mXOneOffset] - WaveHeight, i,
                        mTotalHeight, mWavePaint);
            }else{
                canvas.drawLine(i, mTotalHeight - mYPositionsOne[index] - WaveHeight, i, mTotalHeight, mWavePaint);
                index++;
            }

            if(i + mXTwoOffset < mTotalWidth) {
                canvas.drawLine(i, mTotalHeight - mYPositionsTwo[i + mXTwoOffset] - WaveHeight, i,
                        mTotalHeight, mWavePaint);
            }else{
                canvas.drawLine(i, mTotalHeight - mYPositionsTwo[index2] - WaveHeight, i, mTotalHeight, mWavePaint);
                index2++;
            }
        }

        // 改变两条波纹的移动点
        mXOneOffset += mXOffsetSpeedOne;
        mXTwoOffset += mXOffsetSpeedTwo;
        // Resetting keeps each offset at most the width, so the fallback index, which grows once
        // per wrapped column, stays inside the array.
        if(mXOneOffset >= mTotalWidth){
            mXOneOffset = 0;
        }
        if(mXTwoOffset > mTotalWidth){
            mXTwoOffset = 0;
        }
        // When isAnim is false no task is queued, and the waves freeze after this frame.
        if(isAnim){
            singleThreadExecutor.execute(mRunnable);
        }

    }

    /**
     * This runs on the executor thread, so it must call postInvalidate rather than invalidate. The
     * 30 ms sleep sets the frame gap, which gives at most about 33 frames per second.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(30);
                postInvalidate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private ExecutorService singleThreadExecutor;

    /**
     * postInvalidate restarts the loop, since frames only chain from onDraw. anim must not be
     * null, because comparing it with isAnim unboxes it.
     */
    public void setAnim(Boolean anim) {
        if(isAnim != anim){
            isAnim = anim;
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 宽度
        mTotalWidth = w;
        // 高度
        mTotalHeight = h;
        // 用于保存原始波纹的y值
        mYPositionsOne = new float[mTotalWidth];
        mYPositionsTwo = new float[mTotalWidth];

        // 将周期定为view总宽度
        mCycleFactorW = (float) (2 * Math.PI / mTotalWidth);
        for (int i = 0; i < mTotalWidth; i++) {
            // Both waves have amplitude STRETCH_FACTOR_A and a period equal to the width. Wave one
            // is wave two shifted left by five times the peak in pixels, for example 150 px for a
            // 30 px peak, so their crests are apart even before they move.
            mYPositionsOne[i] = (float) (STRETCH_FACTOR_A * Math.sin(mCycleFactorW * (i + STRETCH_FACTOR_A * 5)) + OFFSET_Y);
            mYPositionsTwo[i] = (float) (STRETCH_FACTOR_A * Math.sin(mCycleFactorW * i) + OFFSET_Y);
        }
    }
}
