/*
 * Displays one college notice passed in the launching intent as a serialized IndexTipBean under
 * the key "tip". The title, click count, source and add time are written into text views. The
 * content is rendered as HTML through Html.fromHtml, with a URLImageGetter for images and a
 * movement method for clickable links.
 */
package org.ixrelia.jkxy.view;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import org.ixrelia.jkxy.R;
import org.ixrelia.jkxy.bean.IndexTipBean;
import org.ixrelia.jkxy.utils.URLImageGetter;

/**
 * 学院公告详情界面
 * 
 */
public class IndexTipDetailActivity extends BaseActivity {
    private TextView tip_detail_title, tip_detail_content, tip_detail_clickTotal, tip_detail_srcFrom, tip_detail_addTime;
    private TextView tv_top_title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_index_tip_detail);
        
        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        tv_top_title.setText("学院公告-详情页面");
        
        // The intent must carry this bean; every field read below dereferences it and its getters'
        // results.
        IndexTipBean tip = (IndexTipBean) getIntent().getSerializableExtra("tip");
        
        tip_detail_content = (TextView) findViewById(R.id.tip_detail_content);
        tip_detail_clickTotal = (TextView) findViewById(R.id.tip_detail_clickTotal);
        tip_detail_srcFrom = (TextView) findViewById(R.id.tip_detail_srcFrom);
        tip_detail_addTime = (TextView) findViewById(R.id.tip_detail_addTime);
        tip_detail_title = (TextView) findViewById(R.id.tip_detail_title);
        
        tip_detail_title.setText(tip.getTitle().toString());
        tip_detail_clickTotal.setText(tip.getClickTotal().toString());
        tip_detail_srcFrom.setText("来源：" + tip.getSrcFrom().toString());
        tip_detail_addTime.setText(tip.getAddTime().toString());
        // The outer Html.fromHtml call uses this getter for each img tag it parses.
        URLImageGetter imageGetter = new URLImageGetter(tip_detail_content, this);  
        // Makes link spans in the content respond to taps.
        tip_detail_content.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned text = Html.fromHtml("<!doctype html><html>" + "<head>" + "<meta http-equiv=Content-Type content='text/html; charset=gb2312'>" + "</head>" + "<body>" + Html.fromHtml(tip.getContent()) + "</body>"  + "</html>", imageGetter, null);  
        tip_detail_content.setText(text);
    }
    
}
