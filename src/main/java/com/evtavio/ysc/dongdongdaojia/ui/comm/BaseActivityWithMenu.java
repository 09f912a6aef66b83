/*
 * Adds a drop-down navigation menu to activities built on BaseActivity. A subclass calls showMenu
 * with an anchor view: if the popup is showing it is closed, otherwise a new popup is inflated and
 * shown under the anchor. Each menu item asks the application to go home with a tab index and then
 * dismisses the popup. The back key and touches on the menu content also close it.
 */
package com.evtavio.ysc.dongdongdaojia.ui.comm;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;

/**
 *  基于有导航菜单的Activity的基类
 */
public class BaseActivityWithMenu extends BaseActivity {
    private PopupWindow mainMenuWin;
    /**
     * Item ids map to goHome indices: home 0, category 1, shopping cart 2, profile 3. Any other id
     * only dismisses the popup.
     */
    private View.OnClickListener onNavMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMenuHome:
                    ((HiApplication)getApplication()).goHome(0);
                    break;
                case R.id.tvMenuCategory:
                    ((HiApplication)getApplication()).goHome(1);
                    break;
                case R.id.tvMenuShoppingCert:
                    ((HiApplication)getApplication()).goHome(2);
                    break;
                case R.id.tvMenuProfile:
                    ((HiApplication)getApplication()).goHome(3);
                    break;
            }

            if (mainMenuWin != null && mainMenuWin.isShowing()) {
                mainMenuWin.dismiss();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * These are no-op implementations for subclasses to override.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Acts as a toggle, and a fresh view and PopupWindow are built on every opening, so no menu
     * state carries over between openings.
     */
    protected void showMenu(View view) {
        if (mainMenuWin != null && mainMenuWin.isShowing()) {
            mainMenuWin.dismiss();
        }
        else {
            View menuView = getLayoutInflater().inflate(R.layout.ly_nav_menu, null);
            menuView.findViewById(R.id.tvMenuHome).setOnClickListener(onNavMenuClickListener);
            menuView.findViewById(R.id.tvMenuCategory).setOnClickListener(onNavMenuClickListener);
            menuView.findViewById(R.id.tvMenuShoppingCert).setOnClickListener(onNavMenuClickListener);
            menuView.findViewById(R.id.tvMenuProfile).setOnClickListener(onNavMenuClickListener);
            // The final true makes the popup focusable, which lets the content view receive the
            // back key handled below.
            mainMenuWin = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mainMenuWin.setOutsideTouchable(true);
            mainMenuWin.setAnimationStyle(R.style.AnimationFade);
            mainMenuWin.setFocusable(true);
            mainMenuWin.setBackgroundDrawable(null);

            // Without touch-mode focusability the content view would not get the key events the
            // listener below relies on.
            menuView.setFocusableInTouchMode(true);
            menuView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                        if (mainMenuWin != null && mainMenuWin.isShowing()) {
                            mainMenuWin.dismiss();
                        }
                        // True is returned for both the down and the up event of back, so while
                        // the menu has focus the activity never sees the back key.
                        return true;
                    }
                    return false;
                }
            });

            menuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mainMenuWin != null && mainMenuWin.isShowing()) {
                        mainMenuWin.dismiss();
                        // This path also drops the reference, so the next showMenu rebuilds the
                        // popup. The other dismiss paths keep it, but isShowing then returns
                        // false, which also leads to a rebuild.
                        mainMenuWin = null;
                    }
                    return false;
                }
            });
            // The offsets are pixels from the anchor's bottom-left corner: 85 to the left and 2
            // down.
            mainMenuWin.showAsDropDown(view, -85, 2);
            // Once shown, the popup height is fixed to the content view's measured height, and
            // update() applies the change.
            mainMenuWin.setHeight(mainMenuWin.getContentView().getMeasuredHeight());
            mainMenuWin.update();
        }
    }
}
