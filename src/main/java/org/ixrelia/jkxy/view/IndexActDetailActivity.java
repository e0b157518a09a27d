/*
 * Shows the campus activity detail layout and sets its top bar title; the screen reads no intent
 * data and loads nothing else.
 */
package org.ixrelia.jkxy.view;

import android.os.Bundle;
import android.widget.TextView;

import org.ixrelia.jkxy.R;

/**
 * 校园活动详情界面
 * 
 */
public class IndexActDetailActivity extends BaseActivity {
    private TextView tv_top_title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkxy_index_act_detail);
        
        tv_top_title = (TextView)findViewById(R.id.tv_top_title);
        tv_top_title.setText("校园活动-详情页面");
    }
    
}
