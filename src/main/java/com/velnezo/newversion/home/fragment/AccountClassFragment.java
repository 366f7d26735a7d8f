/*
 * Builds a payment-category statement screen with a pie chart and four summary rows (WeChat,
 * Alipay, cash, member card). onCreateView inflates the layout, and initView binds the chart and
 * the four ClassReportLinearLayout rows, giving each a logo, a label and a fixed total. getPieData
 * then builds four slices and writes each slice's percentage back onto the matching row, and
 * showChart styles the chart and attaches the data. initView must run before getPieData, because
 * getPieData calls setPayPercent on the row fields it assigns. The chart slices and the row
 * percentages come from the same four fixed numbers, so they always agree.
 */
package com.velnezo.newversion.home.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.view.ClassReportLinearLayout;

import java.util.ArrayList;

/**
 * 财务管理  对账单 分类统计
 */
public class AccountClassFragment extends Fragment {

	private View view;
	private PieChart mChart;
	private TextView collectionMoney;
	private ClassReportLinearLayout account_weixin;
	private ClassReportLinearLayout account_alipay;
	private ClassReportLinearLayout account_crash;
	private ClassReportLinearLayout account_membercard;
	/**
	 * 在fragment中添加布局，需要重写的方法 和activity中的不一样
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_account_class, container, false);
		initView();
		// A count of 4 gives one label per category, lining up with the four entries that
		// getPieData always adds.
		PieData mPieData = getPieData(4, 100);
		showChart(mChart, mPieData);
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		collectionMoney = (TextView) view.findViewById(R.id.collection_money);
		
		mChart = (PieChart) view.findViewById(R.id.spread_pie_chart);
		
		account_weixin = (ClassReportLinearLayout) view.findViewById(R.id.account_weixin);
		account_weixin.setPayLogo(R.drawable.wechat);
		account_weixin.setPayType("微信收款");
		account_weixin.setPayTotalAccount("2500.00");
		
		account_alipay = (ClassReportLinearLayout) view.findViewById(R.id.account_alipay);
		account_alipay.setPayLogo(R.drawable.alipay);
		account_alipay.setPayType("支付宝收款");
		account_alipay.setPayTotalAccount("3000.00");
		
		account_crash = (ClassReportLinearLayout) view.findViewById(R.id.account_crash);
		account_crash.setPayLogo(R.drawable.cash);
		account_crash.setPayType("现金收款");
		account_crash.setPayTotalAccount("1800.00");
		
		account_membercard = (ClassReportLinearLayout) view.findViewById(R.id.account_membercard);
		account_membercard.setPayLogo(R.drawable.member_card);
		account_membercard.setPayType("会员卡收款");
		account_membercard.setPayTotalAccount("1800.00");
	}
	
	
	 /**
     * 显示饼状图
     * 
     * @param pieChart
     * @param pieData
     */
    private void showChart(PieChart pieChart, PieData pieData) {
        // Styling is applied before setData, so the data is drawn with these settings from the
        // first frame.
        pieChart.setHoleColorTransparent(true);

        pieChart.setHoleRadius(50f);  //半径
        // The translucent ring is 53 against a hole radius of 50, so a band 3 units wide shows
        // around the white hole.
        pieChart.setTransparentCircleRadius(53f); // 半透明圈

        pieChart.setHoleColor(Color.WHITE);
        pieChart.setDescription("");
        pieChart.setDrawCenterText(true);  //饼状图中间可以添加文字
        pieChart.setDrawHoleEnabled(true);
        pieChart.setRotationAngle(90); // 初始旋转角度
        // enable rotation of the chart by touch
        pieChart.setRotationEnabled(true); // 可以手动旋转
        // display percentage values
        pieChart.setUsePercentValues(true);  //显示成百分比

         // Center text is enabled above, but no text is set here, so only its color and size are
         // prepared.
         pieChart.setCenterTextColor(Color.RED);
         pieChart.setCenterTextSize(12f);

        // The legend is read after setData so that it lists the slice labels from this data.
        pieChart.setData(pieData);
        Legend mLegend = pieChart.getLegend();  //设置比例图
        mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);  //最右边显示
        //设置比例图的形状，默认是方形
        mLegend.setForm(Legend.LegendForm.CIRCLE);
 
        // Slices animate in over 1000 ms on each axis.
        pieChart.animateXY(1000, 1000);  //设置动画

    }

    /**
     * 
     * @param count 分成几部分
     * @param range
     */
    private PieData getPieData(int count, float range) {

        ArrayList<String> xValues = new ArrayList<String>();  //xVals用来表示每个饼块上的内容

        // Index i maps to the label at position i, matching the Entry x index used below; any
        // count above 4 adds no further labels.
        for (int i = 0; i < count; i++) {
        	if (i == 0) {
				xValues.add("微信");
			}else if (i == 1) {
				xValues.add("支付宝");
			}else if (i == 2) {
				xValues.add("现金");
			}else if (i == 3) {
				xValues.add("会员卡");
			}

        }

        ArrayList<Entry> yValues = new ArrayList<Entry>();  //yVals用来表示封装每个饼块的实际数据

        // 饼图数据  
        float wechatPercent = 27;
        // The four values sum to 100 (27 + 32 + 21 + 20), so the percentage display shows each
        // value unchanged.
        float alipayPercent = 32;
        float cashPercent = 21;
        float memberCardPercent = 20;

        // The second Entry argument is the x index that ties each value to the label at the same
        // position in xValues.
        yValues.add(new Entry(wechatPercent, 0));
        yValues.add(new Entry(alipayPercent, 1));
        yValues.add(new Entry(cashPercent, 2));
        yValues.add(new Entry(memberCardPercent, 3));
        
        // Concatenating a float yields text such as "27.0%", not "27%".
        account_weixin.setPayPercent(wechatPercent+"%");
        account_alipay.setPayPercent(alipayPercent+"%");
        account_crash.setPayPercent(cashPercent+"%");
        account_membercard.setPayPercent(memberCardPercent+"%");
        // y轴的集合
        PieDataSet pieDataSet = new PieDataSet(yValues, ""/*显示在比例图上*/);
        pieDataSet.setSliceSpace(0f); //设置个饼状图之间的距离
        pieDataSet.setValueTextSize(9f);  //设置整个饼图中文字大小

        // 饼图颜色  
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colors apply to the slices in order: index 0 gets the first color, and so on up to index
        // 3.
        colors.add(Color.rgb(137,106, 36));
        colors.add(Color.rgb(255,154,56));
        colors.add(Color.rgb(251,136, 0));
        colors.add(Color.rgb(251,118, 0));
        pieDataSet.setColors(colors);

        // densityDpi / 160 converts dp to px; for example, 480 dpi gives a factor of 3, so the 5
        // dp selection shift becomes 15 px.
        float factor = getResources().getDisplayMetrics().densityDpi / 160.0f;
        // 选中态多出的长度  
        float px = 5 * factor;
        pieDataSet.setSelectionShift(px);

        PieData pieData = new PieData(xValues, pieDataSet);
        // PercentFormatter renders each slice value with a percent sign.
        pieData.setValueFormatter(new PercentFormatter());
        return pieData;
    }

}
