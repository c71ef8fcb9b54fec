/*
 * TextView subclass that draws a list of Sentence objects as a vertical ticker: the sentence at
 * index is drawn near the top in its own color, and the ones after it are drawn below. updateUI
 * starts a background thread that moves index forward after each pause and sends message 0 to
 * mHandler, which calls invalidate() on the thread that created the view so onDraw repaints. list
 * and index are static, so every instance shares the same sentences and position. setList swaps
 * the list and resets index to 0, and detaching the view interrupts the thread.
 */
package com.welvotec.zyzdzs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welvotec.zyzdzs.utils.StaticFuncs;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 自定义VerticalScrollTextView垂直滚动 to use
 * 
 * <com.welvotec.zyzdzs.view.VerticalScrollTextView
        android:id="@+id/verticalScrollTextView"
        android:layout_width="match_parent"
        android:layout_height="100dp"
        android:layout_below="@+id/linear"
        android:layout_centerHorizontal="true" />
 * 
 * 
 *  1）初始化list方法：
 *  	List<Sentence> list = new ArrayList<Sentence>();
		Sentence sen=new Sentence(0,"这是一个简单的文本如何进行自定义的垂直滚动先是第一句",Color.BLUE);
		list.add(0,sen);
		sen=new Sentence(1,"这是第二句话",Color.WHITE);
		list.add(1,sen);
		sen=new Sentence(2,"这是第三句话",Color.BLUE);
		list.add(2,sen);
		sen=new Sentence(3, "这是最后一句话",Color.GREEN);
		list.add(3,sen);
		VerticalScrollTextView verticalScrollTv=(VerticalScrollTextView) findViewById(R.id.verticalScrollTextView);
		verticalScrollTv.setList(list);
		verticalScrollTv.updateUI();
 * 
 *  2）获取当前list方法：
 *  	VerticalScrollTextView verticalScrollTv=(VerticalScrollTextView) findViewById(R.id.verticalScrollTextView);
 *  	verticalScrollTv.getList()
 *  
 * 	3)更新list
 * 	同1
 * 
 */
public class VerticalScrollTextView extends TextView {

	private TextPaint mPaint;	// 字体
	
	/**
	 * Wrap width for each StaticLayout: view width minus DY on both sides.
	 */
	private int mW;	// 获取句子占屏幕宽度
	private float mX;	// 句子的x轴偏移量

	/**
	 * View height, set in onSizeChanged and used to limit how many sentences are drawn.
	 */
	private int mY;	// 句子的y轴偏移量

	/**
	 * Used as the left inset and as extra spacing between sentences.
	 */
	private static final int DY = 20;	// y轴补偿
	/**
	 * Written by the update thread and read by onDraw; -1 stops both.
	 */
	public static int index = 0;// 句子的下标

	public float mTouchHistoryY;
	
	/**
	 * 15% of the view height; for h = 200 this is 30.
	 */
	private float middleY;

	/**
	 * Static, so a list set through one view is seen by all instances; init() adds the placeholder
	 * only while it is still null.
	 */
	private static List<Sentence> list = null;
	private Context mContext = null;
	private Thread mThread = null;	// 滚动更新线程
	
    public VerticalScrollTextView(Context context) {
        super(context);
        init();
        mContext = context;
    }
    public VerticalScrollTextView(Context context, final AttributeSet attr) {
        super(context, attr);
        init();
        mContext = context;
    }
    public VerticalScrollTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
        mContext = context;
    }
    private void init() {
        setFocusable(true);
        if(list==null){
			list = new ArrayList<Sentence>();
			Sentence sen=new Sentence(0,"暂时没有通知公告",Color.BLUE);
			list.add(0,sen);
		}
    }
    @Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x0efeffff);// 设置背景
		if(index == -1){
			return ;
		}
		if(list == null){
			return ;
		}
		if(index < list.size()){
			mPaint=new TextPaint();
			mPaint.setAntiAlias(true);
			// Text size scales with the screen: 1080 px wide gives 1080/22 = 49 (integer
			// division).
			mPaint.setTextSize(StaticFuncs.getScreenWidth(mContext)/22);
			mPaint.setColor(list.get(index).getColor());
			mPaint.setTypeface(Typeface.SANS_SERIF);
			StaticLayout layout = null;
			layout = new StaticLayout(list.get(index).getName(), mPaint, mW,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			// The first sentence is placed at middleY * 3/4 from the top; for h = 200 that is
			// 22.5.
			canvas.translate(mX, middleY/4*3);  
			layout.draw(canvas);			
			// Canvas translations add up, so each later sentence sits a further 2*middleY + DY
			// below the previous one (80 px for h = 200). Since mX equals DY, mX - DY keeps x
			// unchanged.
			for (int i = index + 1; i < list.size(); i++) {
				float tempY = middleY * 2;
				tempY += DY;
				// Compares the fixed step, not the accumulated offset, with the height left after
				// the previously drawn sentence.
				if(tempY > mY - layout.getHeight())
					// 数越小，底部的句子就越有明显的下移效果
				{
					break;
				}
				mPaint.setColor(list.get(i).getColor());
				layout = new StaticLayout(list.get(i).getName(), mPaint, mW,Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
				canvas.translate(mX - DY, tempY);
				layout.draw(canvas);											
			}
		}
	}
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);	        
        // Drawing measurements depend on the view size, so they are recomputed here rather than in
        // the constructors.
        mX= DY;
        mY= h ;
        middleY = h* 0.15f;
        mW = w - DY*2 ;
    }
	/**
	 * The returned value doubles as extra delay for the thread; -1 tells the thread to stop.
	 */
	public long updateIndex(int index) {
		if(index == -1){
			return -1 ;
		}else {
			VerticalScrollTextView.index  = index;
			return index;
		}
	}
	/**
	 * 获取list
	 * @return
	 */
	public  List<Sentence> getList() {
		return list;
	}
	/**
	 * 设置list
	 * @param mlist
	 */
	public  void setList(List<Sentence> mlist) {
		VerticalScrollTextView.index=0;
		if(mlist == null){
			list = new ArrayList<Sentence>();
			Sentence sen=new Sentence(0,"暂时没有通知公告",Color.BLUE);
			list.add(0,sen);
		}else{
			list = mlist;
		}
	}
	
	class updateThread implements Runnable {

		/**
		 * Grows by each index in turn, so with indexes 0, 1, 2 the pauses are 4000, 4001 and 4003
		 * ms.
		 */
		long time = 4000;
		int i = 0;
		@Override
		public void run() {
			while (true) {
				long sleeptime = updateIndex(i);
				time += sleeptime;// 时间累加
				// The UI can only be touched from the handler's thread, so the worker sends a
				// message instead of calling invalidate() directly.
				mHandler.sendEmptyMessage(0);// 更新ui线程
				if (sleeptime == -1) {// 如果Index == -1，返回
					return;
				} else {// 如果Index 大于等于0，就不断更新ui
					try {
						Thread.sleep(time);
						i += 1;
						// Wraps to 0 after the last sentence. The size is read from the shared
						// list on each pass, so a list replaced by setList is picked up.
						if(i >= getList().size()){
							i = 0;
						}
					} catch (InterruptedException e) {
						// An interrupt from updateUI or onDetachedFromWindow lands here during
						// sleep and ends the thread.
						return;
					}
				}
			}

		}

	}

	/**
	 * 启动滚动更新线程
	 */
	public void updateUI() {
		// A new call replaces the running thread; the view's removal ends it.
		if (mThread != null) mThread.interrupt();
		mThread = new Thread(new updateThread());
		mThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mThread != null) mThread.interrupt();
	}
	
	/**
	 * Created without a Looper, so it is bound to the thread that constructs the view, normally
	 * the main thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	
				invalidate();// 更新视图
				break;

			default:
				break;
			}
		};
	};
	
}
