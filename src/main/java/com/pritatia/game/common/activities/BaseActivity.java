/*
 * Base activity that sets the window title mode before creation and manages a custom title bar
 * found by id in the subclass layout. Title accessors look up R.id.title_view lazily and cache it,
 * returning null while it is absent or the title mode is TITLE_NO. The stored title and colour are
 * reapplied in every onStart, and onResume registers the activity with AppContext as the current
 * one. Subclasses set titleOption and override setOrientation, and the title view only exists once
 * their layout is set.
 */
package com.pritatia.game.common.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.lib.R;
import com.pritatia.game.common.context.AppContext;

/**
 * 自定义Activity基类
 */

public class BaseActivity extends Activity {

    protected int themeID = R.style.AppTheme;

    /**
     * 不显示标题
     */
    public static final int TITLE_NO = 0;
    /**
     * 默认标题
     */
    public static final int TITLE_DEFAULT = 1;
    /**
     * 自定义标题
     */
    public static final int TITLE_CUSTOM = 2;

    /**
     * Read in onCreate before any window content exists, so subclasses must set it beforehand.
     * TITLE_NO hides the window title and turns off every title-view lookup; the other two values
     * behave the same here.
     */
    protected int titleOption = TITLE_DEFAULT;

    protected int titleLayout = R.layout.custom_title_view;

    /**
     * 切换账号 ID
     */
    public static final int MENU_ITEM_CHANGE_ACCOUNT = 20001;
    /**
     * 退出 ID
     */
    public static final int MENU_ITEM_EXIT = 20002;
    
    /**
     * 设置页面的方向
     */
    protected void setOrientation(){
        
    }

    /**
     * Cached title bar view; while it is null every accessor retries the lookup, and once found it
     * is never looked up again.
     */
    private View customTitleView;

    private int titleColor = Color.WHITE;

    /**
     * Current title text, first taken from the activity's own title in onCreate unless the title
     * is hidden.
     */
    private CharSequence title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // 设置页面方向
        setOrientation();

        if (titleOption == TITLE_NO)
        {
            // requestWindowFeature must happen before content is added, which is why it runs ahead
            // of super.onCreate and any subclass setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        else
        {
            title = this.getTitle();
        }

        super.onCreate(savedInstanceState);
    }

    private void initTitleView()
    {
        // The lookup finds nothing until the subclass layout containing R.id.title_view has been
        // set.
        if (titleOption != BaseActivity.TITLE_NO && customTitleView == null)
        {

            customTitleView = this.findViewById(R.id.title_view);
        }
    }
    
    public void setTitleGravity(int gravity)
    {
        initTitleView();
        if (customTitleView != null) {

            TextView titleTextView = (TextView)customTitleView.findViewById(R.id.title_text);

            titleTextView.setGravity(gravity);

        }
    }
    
    public Button getLeftTitleButton()
    {
        initTitleView();
        if (customTitleView != null) {
            return ((Button)customTitleView.findViewById(R.id.btn_left));
        }
        return null;
    }

    public View getLeftTitleDivider()
    {
        initTitleView();
        if (customTitleView != null) {
            return (customTitleView.findViewById(R.id.left_divider));
        }
        return null;
    }
    
    public Button getRightTitleButton()
    {
        initTitleView();
        if (customTitleView != null) {
            return ((Button)customTitleView.findViewById(R.id.btn_right));
        }
        return null;
    }
    
    public TextView getLeftCloseButton()
    {
        initTitleView();
        if (customTitleView != null) {
            return ((TextView)customTitleView.findViewById(R.id.tv_close));
        }
        return null;
    }
    
    /**
     * The left button and divider are used directly, so the title view must exist when this is
     * called; a click on the button closes the activity.
     */
    public void showTitleBack()
    {
        this.getLeftTitleButton().setVisibility(View.VISIBLE);
        this.getLeftTitleDivider().setVisibility(View.VISIBLE);
        this.getLeftTitleButton().setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    public void hideTitleBack() 
    {
        this.getLeftTitleButton().setVisibility(View.GONE);
        this.getLeftTitleDivider().setVisibility(View.GONE);
    }
    
    public View getRightTitleDivider()
    {
        initTitleView();
        if (customTitleView != null) {
            return customTitleView.findViewById(R.id.title_divider1);
        }
        return null;
    }

    /**
     * Pushes the stored title and colour into the title view; called from onStart, so values set
     * before the view existed take effect once it does.
     */
    private void setTitleInternal()
    {
        initTitleView();
        if (customTitleView != null) {
            TextView titleTextView = (TextView)customTitleView.findViewById(R.id.title_text);
            if (title != null) {
                titleTextView.setText(title);
            }
            // Opaque color ints are negative, so any color but 0 is applied.
            if (titleColor != 0) {
                titleTextView.setTextColor(titleColor);
            }
        }
    }
    
    /**
     * @Desc 显示进度条
     */
    public void showProgressBar()
    {
        initTitleView();
        if (customTitleView != null) {
            ProgressBar progressBar = ((ProgressBar)customTitleView.findViewById(R.id.progress_bar));
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @Desc 隐藏进度条
     */
    public void hideProgressBar()
    {
        initTitleView();
        if (customTitleView != null) {
            ProgressBar progressBar = ((ProgressBar)customTitleView.findViewById(R.id.progress_bar));
            progressBar.setVisibility(View.GONE);
        }

    }
    
    @Override
    public void setTitle(CharSequence title)
    {
        // When the title view is not found, the new title is neither stored nor passed to the
        // platform title, so the call has no effect.
        initTitleView();
        if (customTitleView != null) {
            this.title = title.toString();
            TextView titleTextView = (TextView)customTitleView.findViewById(R.id.title_text);
            if (title != null) {
                titleTextView.setText(title);
            }

        }
    }
    
    @Override
    public void setTitle(int titleId)
    {
        initTitleView();
        if (customTitleView != null) {
            this.title = this.getString(titleId);
            TextView titleTextView = (TextView)customTitleView.findViewById(R.id.title_text);
            if (title != null) {
                titleTextView.setText(title);
            }
        }
    }
    
    @Override
    public void setTitleColor(int textColor)
    {
        // The colour is stored only when the title view exists, and applied at once only when a
        // title is present; otherwise it waits for the next onStart.
        initTitleView();
        if (customTitleView != null) {
            titleColor = textColor;
            TextView titleTextView = (TextView)customTitleView.findViewById(R.id.title_text);
            if (title != null) {
                titleTextView.setTextColor(titleColor);
            }
        }
    }

    @Override
    protected void onStart()
    {
        // 设置页面方向
        setOrientation();
        super.onStart();
        // Runs after super.onStart, when the subclass layout from onCreate is in place, so the
        // title view can be found.
        setTitleInternal();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resumed activity records itself as current in the shared AppContext, so the latest
        // resumed screen is the one registered.
        AppContext.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // The account-switch item is consumed without further action, while the exit item closes
        // this activity.
        case MENU_ITEM_CHANGE_ACCOUNT:
            return true;
        case MENU_ITEM_EXIT:
            this.finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hook for page-event statistics parameters; the default returns null.
     */
    protected String getPageEventParams() {
        // 统计页面事件，获取页面参数的回调
        return null;
    }
}
