/*
 * Hosts eight tabs under a custom row of bottom buttons, each built from an icon, a label and a
 * clickable layout; each tab runs a code-entry screen started from an Intent that names its code
 * type. onCreate builds the Intents, binds the views and adds the tabs, and only then registers a
 * tab-change listener, because the listener and the tab setup use those views and the static
 * TabHost. A button click switches tabs by tag. The tab change resets every button through
 * initBottemBtn and then marks the selected one orange, and the click handler marks it again with
 * its own icon.
 */
package com.talrero.jcctool;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrero.user.MakeAddressCodeActivity;
import com.obnemex.saoma.R;

//这个是二维码生成主界面，里面有几个选项卡
public class MakeBarCodeMainActivity extends TabActivity {

    /**
     * One Intent per tab, A to H; each carries a "kind" extra that the started activity reads to
     * choose its screen. They are built in onCreate before setupIntent hands them to the tabs.
     */
    private Intent mAIntent;
    private Intent mBIntent;
    private Intent mCIntent;
    private Intent mDIntent;
    private Intent mEIntent;
    private Intent mFIntent;
    private Intent mGIntent;
    private Intent mHIntent;
    /**
     * Static, so it is shared by every instance of this activity; setupIntent assigns it, and
     * buildTabSpec and both listeners read it, so it is null until setupIntent has run.
     */
    private static TabHost mTabHost;
    /**
     * Bottom-bar labels, icons and clickable containers, paired by name; initView fills all three
     * groups from the layout.
     */
    TextView txtTV, webTV, addressTV, cardTV, wifiTV, telTV,
            messageTV, emailTV;

    ImageView txtImage, webImage, addressImage, cardImage, wifiImage,
            telImage, emailImage, messageImage;
    LinearLayout txtLayout, webLayout, addressLayout, cardLayout,
            wifiLayout, telLayout, emailLayout, messageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, since window features cannot be added once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jcc_makebarcode_main);

        // Tab C starts a different activity; the other seven all use MakeCodeActivity and differ
        // only by the kind extra, e.g. "TXT" makes it show the text form.
        mAIntent = new Intent(this, MakeCodeActivity.class);
        mAIntent.putExtra("kind", "TXT");
        mBIntent = new Intent(this, MakeCodeActivity.class);
        mBIntent.putExtra("kind", "WEB");
        mCIntent = new Intent(this, MakeAddressCodeActivity.class);
        mCIntent.putExtra("kind", "Address");
        mDIntent = new Intent(this, MakeCodeActivity.class);
        mDIntent.putExtra("kind", "card");
        mEIntent = new Intent(this, MakeCodeActivity.class);
        mEIntent.putExtra("kind", "wifi");
        mFIntent = new Intent(this, MakeCodeActivity.class);
        mFIntent.putExtra("kind", "tel");
        mGIntent = new Intent(this, MakeCodeActivity.class);
        mGIntent.putExtra("kind", "message");
        mHIntent = new Intent(this, MakeCodeActivity.class);
        mHIntent.putExtra("kind", "email");
        // Views first, then tabs: the listener below and the click handler dereference these views
        // and mTabHost, so registering the listener before setupIntent would fail with a null
        // pointer.
        initView();
        setupIntent();
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                // Reset all eight buttons to the unselected look, then highlight the one matching
                // tabId with its plain icon and the orange #fc7301 text.
                initBottemBtn();
                if (tabId.equals("A_TAB")) {
                    txtImage.setImageResource(R.drawable.makecode_main_text);
                    txtTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("B_TAB")) {

                    webImage.setImageResource(R.drawable.makecode_main_web);
                    webTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("C_TAB")) {

                    addressImage
                            .setImageResource(R.drawable.makecode_main_address);

                    addressTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("D_TAB")) {

                    cardImage.setImageResource(R.drawable.makecode_main_card);
                    cardTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("E_TAB")) {

                    wifiImage.setImageResource(R.drawable.makecode_main_wifi);
                    wifiTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("F_TAB")) {

                    telImage.setImageResource(R.drawable.makecode_main_tel);
                    telTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("G_TAB")) {

                    messageImage
                            .setImageResource(R.drawable.makecode_main_message);
                    messageTV.setTextColor(Color.parseColor("#fc7301"));
                } else if (tabId.equals("H_TAB")) {

                } else {

                    // Reached for any tag other than A_TAB to H_TAB.
                    emailImage.setImageResource(R.drawable.makecode_main_email);
                    emailTV.setTextColor(Color.parseColor("#fc7301"));
                }
            }
        });
    }

    /**
     * Binds every bottom-bar view, so it must run after setContentView; all eight layouts share
     * one click listener that branches on the view id.
     */
    public void initView() {
        txtTV = (TextView) findViewById(R.id.txtTV);
        webTV = (TextView) findViewById(R.id.webTV);
        addressTV = (TextView) findViewById(R.id.addressTV);
        cardTV = (TextView) findViewById(R.id.cardTV);
        wifiTV = (TextView) findViewById(R.id.wifiTV);
        telTV = (TextView) findViewById(R.id.telTV);
        messageTV = (TextView) findViewById(R.id.messageTV);
        emailTV = (TextView) findViewById(R.id.emailTV);

        txtImage = (ImageView) findViewById(R.id.txtImage);
        webImage = (ImageView) findViewById(R.id.webImage);
        addressImage = (ImageView) findViewById(R.id.addressImage);
        cardImage = (ImageView) findViewById(R.id.cardImage);
        wifiImage = (ImageView) findViewById(R.id.wifiImage);
        telImage = (ImageView) findViewById(R.id.telImage);
        emailImage = (ImageView) findViewById(R.id.emailImage);
        messageImage = (ImageView) findViewById(R.id.messageImage);

        txtLayout = (LinearLayout) findViewById(R.id.txtLayout);
        webLayout = (LinearLayout) findViewById(R.id.webLayout);
        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        cardLayout = (LinearLayout) findViewById(R.id.cardLayout);
        wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
        telLayout = (LinearLayout) findViewById(R.id.telLayout);
        messageLayout = (LinearLayout) findViewById(R.id.messageLayout);
        emailLayout = (LinearLayout) findViewById(R.id.emailLayout);

        txtLayout.setOnClickListener(myOnClickListener);
        webLayout.setOnClickListener(myOnClickListener);
        addressLayout.setOnClickListener(myOnClickListener);
        cardLayout.setOnClickListener(myOnClickListener);
        wifiLayout.setOnClickListener(myOnClickListener);
        telLayout.setOnClickListener(myOnClickListener);
        messageLayout.setOnClickListener(myOnClickListener);
        emailLayout.setOnClickListener(myOnClickListener);
    }

    // 监听器
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id picks the tab. The tab switch comes first because, when the tab changes,
            // it fires onTabChanged, which resets every button; the icon and color set afterwards
            // replace that look with this handler's numbered icon, makecode_1 to makecode_8.
            switch (v.getId()) {

                case R.id.txtLayout:
                    mTabHost.setCurrentTabByTag("A_TAB");
                    txtImage.setImageResource(R.drawable.makecode_1);
                    txtTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.webLayout:
                    mTabHost.setCurrentTabByTag("B_TAB");
                    webImage.setImageResource(R.drawable.makecode_2);
                    webTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.addressLayout:
                    mTabHost.setCurrentTabByTag("C_TAB");

                    addressImage.setImageResource(R.drawable.makecode_3);
                    addressTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.cardLayout:
                    mTabHost.setCurrentTabByTag("D_TAB");
                    cardImage.setImageResource(R.drawable.makecode_4);
                    cardTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.wifiLayout:
                    mTabHost.setCurrentTabByTag("E_TAB");
                    wifiImage.setImageResource(R.drawable.makecode_5);
                    wifiTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.telLayout:
                    mTabHost.setCurrentTabByTag("F_TAB");
                    telImage.setImageResource(R.drawable.makecode_6);
                    telTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.messageLayout:
                    mTabHost.setCurrentTabByTag("G_TAB");
                    messageImage.setImageResource(R.drawable.makecode_7);
                    messageTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                case R.id.emailLayout:
                    mTabHost.setCurrentTabByTag("H_TAB");
                    emailImage.setImageResource(R.drawable.makecode_8);
                    emailTV.setTextColor(Color.parseColor("#fc7301"));
                    break;
                // Any other view id does nothing.
                default:
                    break;
            }
        }
    };

    // 初始化底部菜单
    @SuppressWarnings("deprecation")
    private void initBottemBtn() {
        // Puts every button back to its unselected state: the plain icon the tab was built with,
        // and the makecode_color resource for the text. Called first in onTabChanged so that only
        // the newly chosen button ends up highlighted.
        txtImage.setImageResource(R.drawable.makecode_main_text);
        webImage.setImageResource(R.drawable.makecode_main_web);
        addressImage.setImageResource(R.drawable.makecode_main_address);
        cardImage.setImageResource(R.drawable.makecode_main_card);
        wifiImage.setImageResource(R.drawable.makecode_main_wifi);
        telImage.setImageResource(R.drawable.makecode_main_tel);
        messageImage.setImageResource(R.drawable.makecode_main_message);
        emailImage.setImageResource(R.drawable.makecode_main_email);

        txtTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        webTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        addressTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        cardTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        wifiTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        telTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        messageTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
        emailTV.setTextColor(getResources().getColor(R.drawable.makecode_color));
    }

    private void setupIntent() {

        // Must be assigned before the buildTabSpec calls below, which read this field.
        mTabHost = this.getTabHost();

        // Tags A_TAB to H_TAB must match the strings tested in onTabChanged and passed to
        // setCurrentTabByTag; the icon ids here are the same plain icons that initBottemBtn
        // restores.
        mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc,
                R.drawable.makecode_main_text, this.mAIntent));
        mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj,
                R.drawable.makecode_main_web, this.mBIntent));
        mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_chat,
                R.drawable.makecode_main_address, this.mCIntent));
        mTabHost.addTab(buildTabSpec("D_TAB", R.string.main_cjj,
                R.drawable.makecode_main_card, this.mDIntent));
        mTabHost.addTab(buildTabSpec("E_TAB", R.string.main_grzx,
                R.drawable.makecode_main_wifi, this.mEIntent));
        mTabHost.addTab(buildTabSpec("F_TAB", R.string.main_grzx,
                R.drawable.makecode_main_tel, this.mFIntent));
        mTabHost.addTab(buildTabSpec("G_TAB", R.string.main_grzx,
                R.drawable.makecode_main_message, this.mGIntent));
        mTabHost.addTab(buildTabSpec("H_TAB", R.string.main_grzx,
                R.drawable.makecode_main_email, this.mHIntent));
    }

    /**
     * Builds one tab from a tag for lookup, the label text and icon for the default indicator, and
     * the Intent whose activity becomes the tab's content.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                 final Intent content) {
        return this.mTabHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }
    //返回
    public void back(View v) {
        // Closes this screen; the unused View parameter gives it the shape of a click handler.
        finish();
    }

}
