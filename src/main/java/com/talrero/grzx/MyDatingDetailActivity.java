package com.talrero.grzx;

import com.talrero.circle.DatingDetailActivity;

/**
 * 我发布的、我参加的约会详情：与约会详情同一界面
 */
public class MyDatingDetailActivity extends DatingDetailActivity {
}
