/*
 * Lays out child views in a grid of three equal columns with fixed gaps, rows stacked downward.
 * onMeasure measures every child, works out each child's cell through computeLeft, computeRight
 * and computeBounds, and stores the result in childBounds. onLayout then only places each child at
 * its stored bounds, so it depends on a measure pass having run first. The cell* fields are
 * scratch state shared by computeBounds and onMeasure.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.peldevia.utillibrary.DensityUtil;

import java.util.Hashtable;

public class ChannelLinearLayout extends ViewGroup
{

	/**
	 * Gaps are in dp and go through DensityUtil.dp2px at each use; marginWidth separates columns,
	 * marginHeight separates rows.
	 */
	private int marginWidth=8;
	private int marginHeight=8;
	public ChannelLinearLayout(Context context)
	{
		super(context);
	}
	
	public ChannelLinearLayout(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}	
	
	public ChannelLinearLayout(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
	}	
	
	private static class Bounds
	{
	    int left;
	    int top;
	    int right;
	    int bottom;
	}
	
	/**
	 * Keyed by child view: written in onMeasure, read in onLayout.
	 */
	Hashtable<View,Bounds> childBounds = new Hashtable<View,Bounds>();
	
	/**
	 * The l, t, r, b arguments are not used, so stored bounds are relative to this view; a child
	 * with no entry is only logged and is not laid out.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int count = getChildCount();

        Bounds bounds;
        
        View child;

        for (int i = 0; i < count; i++)
        {
            child = getChildAt(i);

            if ((bounds = childBounds.get(child)) != null)
            {
                child.layout(bounds.left, bounds.top, bounds.right,
                        bounds.bottom);
            } else
            {
                    Log.i("MyLayout", "error");
            }
        }
		
	}

	public int getMarginHeight()
	{
		return marginHeight;
	}

	public void setMarginHeight(int marginHeight)
	{
		this.marginHeight = marginHeight;
	}

	public int getMarginWidth()
	{
		return marginWidth;
	}

	public void setMarginWidth(int marginwidth)
	{
		this.marginWidth = marginwidth;
	}
	
	/**
	 * onMeasure reads cellBottom after its loop as the measured height.
	 */
	int cellTop;
	int cellLeft;
	int cellRight;
	int cellBottom;
	
	
	/**
	 * 计算一般子控件Left
	 * @param index 控件位置
	 * @param width 可用总宽度
	 * @return Left
	 */
	private int computeLeft(int index,int width)
	{
		// Column is index % 3 and width already excludes both gaps; if the gap converts to 15 px
		// and the parent is 330 px, width is 300, so column 1 starts at 100 + 15 = 115 and column
		// 2 at 200 + 30 = 230.
		int itemCount=3;
		int l=0;
		l=index%itemCount;	    //第几列
		return l>0?(width/3*l+l*DensityUtil.dp2px(getContext(), marginWidth)):0;
	}
	
	/**
	 * 计算一般子控件Right
	 * @param index 控件位置
	 * @param width 可用总宽度
	 * @return Right
	 */
	private int computeRight(int index,int width)
	{
		int itemCount=3;
		int r=0;
		r=index%itemCount;	    //第几列
		// Same example: column 0 ends at 100, column 1 at 215, column 2 at 330, so each cell is
		// width/3 wide and the child's measured width is not used.
		return r>0?(width/3*(r+1)+r*DensityUtil.dp2px(getContext(), marginWidth)):width/3;
	}
	
	private Bounds computeBounds(int index,int childViewWidth,int childViewHeight,int parentWidth)
	{
		Bounds bounds=new Bounds();
		int itemCount=3;
		int h=0;
		// The width passed here subtracts both column gaps, converting marginWidth with dp2px as
		// the gaps do.
		cellLeft=computeLeft(index, parentWidth-DensityUtil.dp2px(getContext(), marginWidth)*2);
		
		cellRight=computeRight(index, parentWidth-DensityUtil.dp2px(getContext(), marginWidth)*2);
		
		h=childViewHeight;
		
		int r=index/itemCount;	    //行数
		
		// Row offset multiplies this child's own measured height, so rows line up only when
		// children share a height.
		cellTop=r*(getChildAt(index).getMeasuredHeight()+DensityUtil.dp2px(getContext(), marginHeight));
		
		cellBottom=cellTop+h;
		
		bounds.left = cellLeft;
        bounds.top = cellTop;
        bounds.right = cellRight;
        bounds.bottom = cellBottom;
		
		return bounds;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int count = getChildCount();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		// With no children, cellBottom stays 0 and the measured height is 0.
		cellTop=0;
		cellBottom=0;
		Bounds bounds;
		View child;
		for (int i = 0; i < count; i++)
		{
			child = getChildAt(i);
		    // A spec of 0 is UNSPECIFIED mode with size 0, so each child reports its preferred
		    // size.
		    child.measure(0, 0);
			bounds=computeBounds(i, child.getMeasuredWidth(),child.getMeasuredHeight(), widthSize);
			childBounds.put(child, bounds);
		}
		setMeasuredDimension(widthSize, cellBottom);
	}

}
