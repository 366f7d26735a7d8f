/*
 * Draws a filled red bar one sumTab-th of the view's width. refreshRect stores the bar's index and
 * its pixel offset, then calls invalidate so that onDraw repaints the bar at its new position.
 */
package com.velnezo.newversion.view.autoscrollviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

public class TabImageView extends View{

    private static int sumTab = 3;	
    private int offset=0;
    private int index=0;
    private int width;
    private int height;
    private Paint paint = new Paint(); //创建画笔   
    
	public TabImageView(Context context) {
		super(context);
	}

	public TabImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		paint.setColor(Color.RED); //设置画笔颜色  
		paint.setAntiAlias(true); //设置抗锯齿
		paint.setDither(true); //防抖动
		paint.setStyle(Style.FILL); //设置画笔风格为FILL
		
		super.onDraw(canvas);
		
		// For example, with width 300, index 1 and offset 20, integer division gives a bar from
		// 20+300*1/3=120 to 20+300*2/3=220 pixels, spanning the full height.
		canvas.drawRect(offset+width*index/sumTab, 0, offset+width*(index+1)/sumTab, height, paint); //画填充矩形
		
	}
	
	public void refreshRect(int offset,int index) {
		this.offset=offset;
		this.index=index;
		invalidate();
	}

}
