/*
 * Runs one screen that switches between three panels: password login, registration by phone or
 * email, and binding a QQ, WeChat or Sina identity to an account. Clicks go through onClick to
 * methods that check fields and post forms through HttpUtil, each tagged with a request code. The
 * single listener built in initData reads that code to route the reply. Verify-code replies start
 * a countdown shared by both code buttons, and any other reply is parsed as user info, saved to
 * Preferences, posted on the EventBus and ends the screen. Third-party flows store identity and
 * profile fields in shared fields before oauthLogin posts them, and a login error 104 moves to the
 * bind panel, which reuses them.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.RegisterOptVo;
import com.evtavio.ysc.dongdongdaojia.entities.UserInfoVo;
import com.evtavio.ysc.dongdongdaojia.events.LoginStatusChangedEvent;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements OnEditorActionListener so that the keyboard's send action on the wired fields starts
 * a password login.
 */
public class UserLoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Intent boolean extra. When true, a successful login or registration calls goHome(3) on the
     * application instead of finishing this activity.
     */
    public static final String FROM_REGISTERED_COUPONS = "from_registered_coupons";
    /**
     * Intent int extra read at the end of initData. Value 1 opens the registration panel on the
     * phone tab, and any other value, including a missing extra (0), leaves the login panel
     * showing.
     */
    public static final String INTENT_PARAM_TYPE = "open_type";
    /**
     * Default bus that gets LoginStatusChangedEvent after a successful login or registration.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Set once in initData from FROM_REGISTERED_COUPONS and read only when a user-info reply
     * succeeds.
     */
    private boolean isFromCoupons = false;
    /**
     * Built in initViews from Preferences. Its flag strings count as set only when they equal
     * "true" ignoring case, and RegisterExtendInfo is checked by substring for "RealName", "Sex"
     * and "Birthday". showReg and register both read it, so initViews must have filled it before
     * either runs.
     */
    private RegisterOptVo regopt;
    /**
     * The three panels. changeView fades one out and another in, and currentShowView records which
     * one is the target.
     */
    private View lyLogin, lyRegister, lyBinder;
    /**
     * Request codes are passed to http.post and handed back to the listener. 102 and 104 get
     * verify-code handling, and every other code, here 100 and 101, is parsed as a user-info
     * reply.
     */
    private static int REQUEST_LOGIN = 100;
    private static int REQUEST_REGISTER = 101;
    private static int REQUEST_SEND_VERIFY_CODE = 102;
    private static int REQUEST_SEND_EMAIL_VERIFY_CODE = 104;
    /**
     * Created in initData together with its listener, so any request method called before initData
     * would find it null.
     */
    private HttpUtil http;
    /**
     * Updated by changeView as soon as a switch starts, not when the fade-in ends, so it always
     * names the panel being moved to.
     */
    private View currentShowView;
    private RadioButton regTabLeftButton;
    private RadioButton regTabRightButton;
    /**
     * Umeng social controller shared by the three third-party flows. The SSO handlers registered
     * in initData are kept in its config and looked up again in onActivityResult.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.login");

    private ImageLoader imageLoader;
    /**
     * Options built in initData. default_pic is shown while the bound avatar loads, when its URL
     * is empty and when loading fails.
     */
    private DisplayImageOptions option;
    private ImageView avatarImageView;

    /**
     * 第三方ID
     */
    private String thirdLoginUidString;
    /**
     * 第三方昵称
     */
    private String nickNameString;
    /**
     * 第三方头像
     */
    private String avatarString;
    /**
     * 返回的登录方式（QQ，Sina，WX）
     */
    private OAuthType oAuthType;

    /**
     * 微信提供绑定帐号：用于第三方登录需要绑定
     */
    private String thirdUnionIDString;

    /**
     * Only sets the layout. Views are looked up and wired in initViews, and HTTP and platform
     * setup happen in initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
    }

    /**
     * Central click dispatcher for every view registered with this in initViews. The email code
     * button reaches it only when registration requires email validation, because only then is it
     * given this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;

            case R.id.getVerifyCodeButton:
                sendVerifyCode();
                break;

            case R.id.btnLogin:
                login();
                break;

            case R.id.btnBinder:
                loginAndBind();
                break;

            case R.id.btnAutoBinder:
                registerAndBind();
                break;

            case R.id.regTabLeftButton:
                showReg(1);
                break;

            case R.id.regTabRightButton:
                showReg(2);
                break;

            case R.id.btnRegister:
                register();
                break;


            // The switch link toggles panels: from login or binder it opens registration on the
            // phone tab, and from registration it returns to login.
            case R.id.otherTextView:
                if (lyLogin.getVisibility() == View.VISIBLE) {
                    showReg(1);
                } else if (lyRegister.getVisibility() == View.VISIBLE) {
                    showLogin();
                } else if (lyBinder.getVisibility() == View.VISIBLE) {
                    showReg(1);
                }

                break;

            case R.id.getVerifyEmailCodeButton:
                sendVerifyEmailCode();
                break;

            // The eye toggle is a CheckBox whose checked state picks visible or masked input for
            // the login password field.
            case R.id.showPwdImageView:
                EditText pwdEditText = (EditText) findViewById(R.id.etPassWord);
                if (((CheckBox) v).isChecked()) {
                    pwdEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Changing the input type moves the cursor, so these two lines put the caret back
                // after the last character.
                Editable editable = pwdEditText.getText();
                Selection.setSelection(editable, editable.length());
                break;
            case R.id.forgotPwdTextView:
                forgotPwd();
                break;

            case R.id.wxLoginImageView:
                openWx();
                break;
            case R.id.sinaLoginImageView:

                openSina();

                break;
            case R.id.qqLoginImageView:
                openQQ();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the separate password recovery screen and leaves this one on the back stack.
     */
    private void forgotPwd() {
        Intent intent = new Intent(this, ForgotPwdForIdentifyAccountActivity.class);
        startActivity(intent);
    }


    /**
     * QQ flow. The progress dialog opens before authorization. Error and cancel close it, and on
     * success it stays open until the reply to oauthLogin closes it in the HTTP listener.
     */
    private void openQQ() {
        showProgressDlg();
        mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_start,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT)
                        .show();
                closeProgressDlg();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_complate, Toast.LENGTH_SHORT)
                        .show();

                // For QQ the open id comes from the authorization bundle, while nickname and
                // avatar come from the later profile request.
                thirdLoginUidString = value.getString("openid").toString();

                mController.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.QQ,
                        new UMDataListener() {
                            @Override
                            public void onStart() {
                                Toast.makeText(UserLoginActivity.this,
                                        R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                // Needs status 200 and a non-null profile map. Any other result is
                                // logged and ends the wait without a login request.
                                if (status == 200 && info != null) {

                                    // oAuthType is set here because oauthLogin, loginAndBind and
                                    // registerAndBind all send its name.
                                    oAuthType = OAuthType.QQ;
                                    nickNameString = info.get("screen_name").toString();
                                    avatarString = info.get("profile_image_url").toString();

                                    oauthLogin();
                                } else {
                                    Log.d("TestData", "发生错误：" + status);
                                    closeProgressDlg();
                                }
                            }
                        });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_cancel, Toast.LENGTH_SHORT)
                        .show();
                closeProgressDlg();
            }
        });
    }

    /**
     * WeChat flow. Unlike QQ and Sina, the progress dialog opens only once authorization
     * completes, and both the open id and the union id are read from the profile map.
     */
    private void openWx() {
        mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_start,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT)
                        .show();
                closeProgressDlg();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                showProgressDlg();
                Toast.makeText(mContext, R.string.toast_auth_complate, Toast.LENGTH_SHORT)
                        .show();

                mController.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.WEIXIN,
                        new UMDataListener() {
                            @Override
                            public void onStart() {
                                Toast.makeText(UserLoginActivity.this,
                                        R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete(int status, Map<String, Object> info) {
                                // Needs status 200 and a non-null map. The keys nickname,
                                // headimgurl, openid and unionid are read with toString, so each
                                // must be present in the map.
                                if (status == 200 && info != null) {

                                    oAuthType = OAuthType.WEIXIN;
                                    nickNameString = info.get("nickname").toString();
                                    avatarString = info.get("headimgurl").toString();
                                    thirdLoginUidString = info.get("openid").toString();
                                    // Only this flow assigns the union id. QQ and Sina requests
                                    // send whatever value the field holds, which is null unless a
                                    // WeChat flow ran first in this activity.
                                    thirdUnionIDString = info.get("unionid").toString();

                                    oauthLogin();
                                } else {
                                    Log.d("TestData", "发生错误：" + status);
                                    closeProgressDlg();
                                }
                            }
                        });
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_cancel, Toast.LENGTH_SHORT)
                        .show();
                closeProgressDlg();

            }
        });
    }

    /**
     * Sina flow. The authorization bundle must contain a non-empty uid before the profile is
     * requested, and otherwise a failure toast is shown and the dialog closes.
     */
    private void openSina() {
        showProgressDlg();
        mController.doOauthVerify(UserLoginActivity.this, SHARE_MEDIA.SINA,
                new UMAuthListener() {

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // The bundle's uid is only checked here. The uid that gets stored is read
                        // again from the profile map further down.
                        if (value != null
                                && !(TextUtils.isEmpty(value.getString("uid")))) {
                            mController.getPlatformInfo(UserLoginActivity.this,
                                    SHARE_MEDIA.SINA, new UMDataListener() {
                                        @Override
                                        public void onStart() {
                                            Toast.makeText(UserLoginActivity.this,
                                                    R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onComplete(int status, Map<String, Object> info) {
                                            // Same success rule as the other flows: status 200 and
                                            // a non-null map. Nickname, avatar and uid are then
                                            // taken from screen_name, profile_image_url and uid.
                                            if (status == 200 && info != null) {

                                                oAuthType = OAuthType.SINA;
                                                nickNameString = info.get("screen_name").toString();
                                                avatarString = info.get("profile_image_url").toString();
                                                thirdLoginUidString = info.get("uid").toString();

                                                oauthLogin();
                                            } else {
                                                Log.d("TestData", "发生错误：" + status);
                                                closeProgressDlg();
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(UserLoginActivity.this,
                                    R.string.toast_auth_failed, Toast.LENGTH_SHORT).show();
                            closeProgressDlg();

                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        closeProgressDlg();
                    }
                });
    }

    /**
     * SSO authorization returns to this activity as an activity result. Passing it to the handler
     * registered for that request code lets the SDK finish authorization and call the listeners
     * set in the open methods.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Reached only from a login reply with error code 104. It shows the third-party avatar stored
     * by the last flow and moves to the bind panel, whose buttons send that identity.
     */
    private void showBinder() {
        ((TextView) findViewById(R.id.tvTitle))
                .setText(getString(R.string.code_user_login_binder));
        setTitle(getString(R.string.code_user_login_binder));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.register));

        imageLoader.displayImage(avatarString, avatarImageView, option);
        changeView(currentShowView, lyBinder);
    }

    /**
     * type 1 selects the phone form and any other value selects the email form. Any running
     * countdown is stopped first, both code buttons are reset to their idle text, background and
     * enabled state, and then the panel is switched.
     */
    private void showReg(int type) {
        // Zeroing the counter and removing the queued runnable stops a countdown from a previous
        // send from updating the buttons after the panel changes.
        timeCount = 0;
        handler.removeCallbacks(runnable);
        ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("获取验证码");
        ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("获取验证码");
        findViewById(R.id.getVerifyCodeButton).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
        findViewById(R.id.getVerifyEmailCodeButton).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
        handler.removeCallbacks(runnable);
        findViewById(R.id.getVerifyCodeButton).setEnabled(true);
        findViewById(R.id.getVerifyEmailCodeButton).setEnabled(true);

        if (type == 1) {
            regTabLeftButton.setChecked(true);
            regTabRightButton.setChecked(false);
            findViewById(R.id.regPhoneView).setVisibility(View.VISIBLE);
            findViewById(R.id.regMailView).setVisibility(View.GONE);
        } else {
            regTabLeftButton.setChecked(false);
            regTabRightButton.setChecked(true);
            findViewById(R.id.regPhoneView).setVisibility(View.GONE);
            findViewById(R.id.regMailView).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.register));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.login));
        setTitle(getString(R.string.register));

        //判断是否支持手机或者邮箱注册
        regTabLeftButton.setVisibility(View.GONE);
        regTabRightButton.setVisibility(View.GONE);

        if (regopt.IsSuportPhoneRegister.equalsIgnoreCase("true") && regopt.IsSuportEmailRegister.equalsIgnoreCase("true")) {
            regTabLeftButton.setVisibility(View.VISIBLE);
            regTabRightButton.setVisibility(View.VISIBLE);
        } else if (regopt.IsSuportEmailRegister.equalsIgnoreCase("true")) {
            findViewById(R.id.regPhoneView).setVisibility(View.GONE);
            findViewById(R.id.regMailView).setVisibility(View.VISIBLE);

        }

        // The email code row and its button listener are enabled only when the server requires
        // email validation.
        if (regopt.IsValidEmail.equalsIgnoreCase("true")) {
            findViewById(R.id.ly_regmailcode).setVisibility(View.VISIBLE);
            findViewById(R.id.getVerifyEmailCodeButton).setOnClickListener(this);
        }

        changeView(currentShowView, lyRegister);
    }

    /**
     * Sets the window title and on-screen title to login, relabels the switch link to register,
     * and fades to the login panel.
     */
    private void showLogin() {
        setTitle(getString(R.string.login));
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.login));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.register));
        changeView(currentShowView, lyLogin);
    }

    /**
     * fromView fades from alpha 1 to 0.3 over 500 ms. When the fade ends it is hidden and a
     * SwapViews is posted to fade toView in, so a full switch takes about one second.
     */
    private void changeView(final View fromView, final View toView) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0.3f);
        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.INVISIBLE);
                // Posting to toView's queue starts the fade-in after this callback returns rather
                // than inside the ending animation.
                toView.post(new SwapViews(toView));
            }
        });
        fromView.startAnimation(anim);
        currentShowView = toView;
    }

    /**
     * Third-party login sends only the platform name, open id and union id to the login action
     * with REQUEST_LOGIN. On success the reply is handled like a password login, and error 104
     * leads to showBinder.
     */
    private void oauthLogin() {
        //隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The password field's token is used only to find the window whose soft keyboard should be
        // hidden.
        imm.hideSoftInputFromWindow(findViewById(R.id.etPassWord).getWindowToken(), 0);//强制隐藏键盘

        String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl)
                .append("/AppShop/AppShopHandler.ashx?action=login").toString();
        Map<String, String> params = new HashMap<String, String>();
        // name() sends "QQ", "WEIXIN" or "SINA" as the oauthType value.
        params.put("oauthType", oAuthType.name());
        params.put("oauthOpenId", thirdLoginUidString);
        params.put("UnionID", thirdUnionIDString);
        http.post(url, REQUEST_LOGIN, params);
        showProgressDlg();
    }

    /**
     * Countdown seconds, shared by the phone and email code buttons. A successful send sets it to
     * 120 and the runnable counts it down.
     */
    private int timeCount = 0;
    /**
     * Created with the activity on the main thread, so posted ticks run on the UI thread and can
     * change views.
     */
    Handler handler = new Handler();
    /**
     * Each tick lowers timeCount and writes it to both code buttons. Starting from 120, the first
     * tick a second later shows "119秒", and the tick that reaches 0 shows "0秒" and then puts both
     * buttons back to their retry text and enabled state. That makes 120 ticks, about two minutes.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeCount = timeCount - 1;
            ((TextView) findViewById(R.id.getVerifyCodeButton)).setText(String.valueOf(timeCount) + "秒");
            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText(String.valueOf(timeCount) + "秒");

            // It only reposts itself while time is left. Reaching 0 ends the chain.
            if (timeCount > 0) {
                handler.postDelayed(this, 1000);
            } else {
                ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("重新获取");
                ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("重新获取");
                findViewById(R.id.getVerifyCodeButton).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
                findViewById(R.id.getVerifyEmailCodeButton).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
                handler.removeCallbacks(runnable);
                findViewById(R.id.getVerifyCodeButton).setEnabled(true);
                findViewById(R.id.getVerifyEmailCodeButton).setEnabled(true);

            }
        }
    };

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {

        //隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.etRegPhone).getWindowToken(), 0);//强制隐藏键盘

        // Only emptiness is checked here. The phone number format is checked later by
        // StringUtil.isMobileNo in register.
        String strPhone = ((EditText) findViewById(R.id.etRegPhone)).getText().toString().trim();
        if (strPhone.isEmpty()) {
            ((EditText) findViewById(R.id.etRegPhone)).setError(getString(R.string.code_user_login_phone_error));
        } else {
            // The phone number is placed in the query string and the params map is null. The reply
            // goes to the REQUEST_SEND_VERIFY_CODE branch, which starts the countdown.
            String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl).append("/AppShop/AppShopHandler.ashx?action=SendVerifyCode&Phone=").append(strPhone).toString();
            http.post(url, REQUEST_SEND_VERIFY_CODE, null);
            showProgressDlg();
        }
    }

    /**
     * 发送邮箱验证码
     */
    private void sendVerifyEmailCode() {

        //隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.etRegMail).getWindowToken(), 0);//强制隐藏键盘

        // Only emptiness is checked here. The address format is checked later by
        // StringUtil.isEmail in register.
        String strMail = ((EditText) findViewById(R.id.etRegMail)).getText().toString().trim();
        if (strMail.isEmpty()) {
            ((EditText) findViewById(R.id.etRegMail)).setError(getString(R.string.code_user_login_phone_error));
        } else {
            // The address is sent as the value query parameter. The reply goes to the
            // REQUEST_SEND_EMAIL_VERIFY_CODE branch of the listener.
            String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl).append("/AppShop/AppShopHandler.ashx?action=SendEmailVerifyCode&value=").append(strMail).toString();
            http.post(url, REQUEST_SEND_EMAIL_VERIFY_CODE, null);
            showProgressDlg();
        }
    }

    /**
     * Password login. Both values are trimmed, the name is checked before the password, and the
     * first empty one gets an inline error while no request is sent.
     */
    private void login() {
        //隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.etPassWord).getWindowToken(), 0);//强制隐藏键盘

        String strUserName = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
        String strUserPwd = ((EditText) findViewById(R.id.etPassWord)).getText().toString().trim();
        if (strUserName.isEmpty()) {
            ((EditText) findViewById(R.id.etUserName)).setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            ((EditText) findViewById(R.id.etPassWord)).setError(getString(R.string.code_user_login_pwd_error));
        } else {
            String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl)
                    .append("/AppShop/AppShopHandler.ashx?action=login").toString();
            // Only userName and password are posted. A success reply goes through the same
            // user-info branch as third-party login.
            Map<String, String> params = new HashMap<String, String>();
            params.put("userName", strUserName);
            params.put("password", strUserPwd);
            http.post(url, REQUEST_LOGIN, params);
            showProgressDlg();
        }
    }

    /**
     * Works like login but reads the bind panel's fields and also sends the third-party type, open
     * id, union id, nickname and avatar captured earlier. oAuthType must be set, which holds when
     * the panel was reached through showBinder after a third-party flow.
     */
    private void loginAndBind() {
        //隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.etPassWord).getWindowToken(), 0);//强制隐藏键盘

        String strUserName = ((EditText) findViewById(R.id.etBinderUserName)).getText().toString().trim();
        String strUserPwd = ((EditText) findViewById(R.id.etBinderPassWord)).getText().toString().trim();
        if (strUserName.isEmpty()) {
            ((EditText) findViewById(R.id.etBinderUserName)).setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            ((EditText) findViewById(R.id.etBinderPassWord)).setError(getString(R.string.code_user_login_pwd_error));
        } else {
            String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl)
                    .append("/AppShop/AppShopHandler.ashx?action=login").toString();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userName", strUserName);
            params.put("password", strUserPwd);
            params.put("oauthType", oAuthType.name());
            params.put("oauthOpenId", thirdLoginUidString);
            params.put("UnionID", thirdUnionIDString);
            params.put("oauthNickName", nickNameString);
            params.put("oauthAvatar", avatarString);
            http.post(url, REQUEST_LOGIN, params);
            showProgressDlg();
        }
    }

    /**
     * The mode is picked by which form is visible: the phone form gives type 0 and anything else
     * gives type 1 (email). Extended fields are checked first, in the order RealName, Sex,
     * Birthday, each returning on the first empty one. The if-chain below then checks account
     * fields and stops at the first failure. Only when all checks pass is the registration posted.
     */
    private void register() {

        int type = 0;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        String strUserName;
        String strUserPwd;
        String strUserPwdAgain;
        String strCode;

        //手机注册
        if (findViewById(R.id.regPhoneView).getVisibility() == View.VISIBLE) {
            //隐藏输入法键盘
            type = 0;
            imm.hideSoftInputFromWindow(findViewById(R.id.etRegPassWord).getWindowToken(), 0);
            strUserName = ((EditText) findViewById(R.id.etRegPhone)).getText().toString().trim();
            strUserPwd = ((EditText) findViewById(R.id.etRegPassWord)).getText().toString().trim();
            strUserPwdAgain = ((EditText) findViewById(R.id.etRegPassWordAgain)).getText().toString().trim();
            strCode = ((EditText) findViewById(R.id.etRegVerifyCode)).getText().toString().trim();

        }
        //邮箱注册
        else {
            //隐藏输入法键盘
            type = 1;
            // The email code is read before the branch's other fields, and read again below only
            // when email validation is on.
            strCode = ((EditText) findViewById(R.id.etRegVerifyEmailCode)).getText().toString().trim();
            imm.hideSoftInputFromWindow(findViewById(R.id.etRegPassWord1).getWindowToken(), 0);
            strUserName = ((EditText) findViewById(R.id.etRegMail)).getText().toString().trim();
            strUserPwd = ((EditText) findViewById(R.id.etRegPassWord1)).getText().toString().trim();
            strUserPwdAgain = ((EditText) findViewById(R.id.etRegPassWordAgain1)).getText().toString().trim();

            if (regopt.IsValidEmail.equalsIgnoreCase("true")) {
                strCode = ((EditText) findViewById(R.id.etRegVerifyEmailCode)).getText().toString().trim();
            }
        }

        String strRealName = "";
        String strSex = "";
        String strBirthDay = "";
        // The extended fields are required only when their keyword appears in RegisterExtendInfo.
        // Otherwise they stay empty strings and are left out of the request.
        if (regopt.RegisterExtendInfo.contains("RealName")) {
            strRealName = ((EditText) findViewById(R.id.etRegRealName)).getText().toString().trim();
            if (strRealName.isEmpty()) {
                ((EditText) findViewById(R.id.etRegRealName)).setError("真实姓名不能为空");
                return;
            }
        }
        if (regopt.RegisterExtendInfo.contains("Sex")) {
            strSex = ((TextView) findViewById(R.id.etRegSex)).getText().toString().trim();
            if (strSex.isEmpty()) {
                ((TextView) findViewById(R.id.etRegSex)).setError("请选择");
                return;
            }
        }
        if (regopt.RegisterExtendInfo.contains("Birthday")) {
            strBirthDay = ((TextView) findViewById(R.id.etRegBirthDay)).getText().toString().trim();
            if (strBirthDay.isEmpty()) {
                ((TextView) findViewById(R.id.etRegBirthDay)).setError("请选择");
                return;
            }
            // Turns the picker's text into dashes. For example "2000年1月2日" becomes "2000-1月2日",
            // then "2000-1-2日", then "2000-1-2-", and that last string is sent as Birthday.
            strBirthDay = strBirthDay.replace("年", "-");
            strBirthDay = strBirthDay.replace("月", "-");
            strBirthDay = strBirthDay.replace("日", "-");
        }

        // Order of checks: phone or email format for the active mode, then the phone verify code,
        // then an empty password, then a repeat that differs. Only the first failing field is
        // marked.
        if (type == 0 && !StringUtil.isMobileNo(strUserName)) {
            EditText sender = ((EditText) findViewById(R.id.etRegPhone));
            // Making the field focusable in touch mode and then requesting focus puts the cursor
            // there so its error popup is shown on it.
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_phone_error));
        } else if (type == 1 && !StringUtil.isEmail(strUserName)) {
            EditText sender = ((EditText) findViewById(R.id.etRegMail));
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_email_error));
        } else if (type == 0 && strCode.isEmpty()) {
            EditText sender = ((EditText) findViewById(R.id.etRegVerifyCode));
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_verify_code_error));
        } else if (strUserPwd.isEmpty()) {
            EditText sender;
            if (type == 0) {
                sender = ((EditText) findViewById(R.id.etRegPassWord));
            } else {
                sender = ((EditText) findViewById(R.id.etRegPassWord1));
            }
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_pwd_error));

        } else if (!strUserPwdAgain.equals(strUserPwd)) {
            EditText sender;
            if (type == 0) {
                sender = ((EditText) findViewById(R.id.etRegPassWordAgain));

            } else {
                sender = ((EditText) findViewById(R.id.etRegPassWordAgain1));
            }
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_pwd_error1));
        } else {
            String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl)
                    .append("/AppShop/AppShopHandler.ashx?action=regiester").toString();
            // Collects the URL plus the non-password fields for the verbose log line after the
            // post. It is not what gets sent.
            String urlForLog = url;
            Map<String, String> params = new HashMap<String, String>();
            params.put("userName", strUserName);
            params.put("password", strUserPwd);
            urlForLog += "&userName=" + strUserName;
            if (regopt.RegisterExtendInfo.contains("RealName")) {
                params.put("RealName", strRealName);
                urlForLog += "&strRealName=" + strRealName;
            }
            if (regopt.RegisterExtendInfo.contains("Sex")) {
                params.put("Sex", strSex);
                urlForLog += "&Sex=" + strSex;
            }
            if (regopt.RegisterExtendInfo.contains("Birthday")) {
                params.put("Birthday", strBirthDay);
                urlForLog += "&Birthday=" + strBirthDay;
            }
            // The verify code is sent for phone registration, and for email registration only when
            // email validation is required, which uses the same verifyCode parameter.
            if (type == 0 || (type == 1 && regopt.IsValidEmail.equalsIgnoreCase("true"))) {//跟手机注册用一个
                Log.v("eeee", strCode);
                params.put("verifyCode", strCode);
                urlForLog += "&verifyCode=" + strCode;
            }
            // REQUEST_REGISTER makes a success post LoginStatusChangedEvent(true, true) and skip
            // the login toast.
            http.post(url, REQUEST_REGISTER, params);
            Log.v("eeeee", urlForLog);
            showProgressDlg();
        }
    }

    /**
     * Creates an account from the third-party identity alone: no fields are read or checked. It
     * posts type, ids, nickname and avatar to the register action, and like loginAndBind it needs
     * oAuthType set by an earlier flow.
     */
    private void registerAndBind() {
        //隐藏输入法键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(R.id.etPassWord).getWindowToken(), 0);//强制隐藏键盘
            String url = new StringBuilder().append(app.getAppConfig().BaseHttpUrl)
                    .append("/AppShop/AppShopHandler.ashx?action=regiester").toString();
            Map<String, String> params = new HashMap<String, String>();
            params.put("oauthType", oAuthType.name());
            params.put("oauthOpenId", thirdLoginUidString);
            params.put("UnionID", thirdUnionIDString);
            params.put("oauthNickName", nickNameString);
            params.put("oauthAvatar", avatarString);
            http.post(url, REQUEST_REGISTER, params);
            showProgressDlg();
    }

    /**
     * Caches the panels, loads registration options from Preferences into regopt, and wires every
     * click and editor listener this screen uses. It then shows or hides registration rows to
     * match those options.
     */
    @Override
    protected void initViews() {
        lyLogin = findViewById(R.id.lyLogin);
        lyRegister = findViewById(R.id.lyRegister);
        lyBinder = findViewById(R.id.lyBinder);

        // Login is the starting panel, so the first changeView fades it out.
        currentShowView = lyLogin;
        regopt = new RegisterOptVo();
        // These preference values are later compared with equalsIgnoreCase or contains, so they
        // must not be null.
        regopt.IsSuportPhoneRegister = Preferences.getIsSuportPhoneRegister();
        regopt.IsSuportEmailRegister = Preferences.getIsSuportEmailRegister();
        regopt.IsValidEmail = Preferences.getIsValidEmail();
        regopt.RegisterExtendInfo = Preferences.getRegisterExtendInfo();

        findViewById(R.id.btnBinder).setOnClickListener(this);
        findViewById(R.id.btnAutoBinder).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.showPwdImageView).setOnClickListener(this);
        findViewById(R.id.otherTextView).setOnClickListener(this);

        avatarImageView = (ImageView) lyBinder.findViewById(R.id.avatarImageView);

        findViewById(R.id.wxLoginImageView).setOnClickListener(this);
        findViewById(R.id.sinaLoginImageView).setOnClickListener(this);
        findViewById(R.id.qqLoginImageView).setOnClickListener(this);
        // The phone code button is always wired. The email code button is wired only further down
        // when IsValidEmail is true. The four editor listeners that follow make the send action on
        // the login fields and on the phone and password registration fields run login.
        findViewById(R.id.getVerifyCodeButton).setOnClickListener(this);

        ((EditText) findViewById(R.id.etUserName)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etPassWord)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegPhone)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegPassWord)).setOnEditorActionListener(this);

        regTabLeftButton = (RadioButton) findViewById(R.id.regTabLeftButton);
        // The phone tab starts checked, matching showReg(1), which the registration link and the
        // open_type extra both use.
        regTabLeftButton.setChecked(true);
        regTabLeftButton.setOnClickListener(this);

        regTabRightButton = (RadioButton) findViewById(R.id.regTabRightButton);
        regTabRightButton.setOnClickListener(this);

        findViewById(R.id.forgotPwdTextView).setOnClickListener(this);

        //判断是否支持手机或者邮箱注册
        regTabLeftButton.setVisibility(View.GONE);
        regTabRightButton.setVisibility(View.GONE);
        // When both modes are supported, only the left tab and the phone form are made visible
        // here, and showReg later makes both tabs visible. With email only, the email form
        // replaces the phone form.
        if (regopt.IsSuportPhoneRegister.equalsIgnoreCase("true") && regopt.IsSuportEmailRegister.equalsIgnoreCase("true")) {
            regTabLeftButton.setVisibility(View.VISIBLE);
            findViewById(R.id.regPhoneView).setVisibility(View.VISIBLE);
        } else if (regopt.IsSuportEmailRegister.equalsIgnoreCase("true")) {
            findViewById(R.id.regPhoneView).setVisibility(View.GONE);
            findViewById(R.id.regMailView).setVisibility(View.VISIBLE);
        }

        if (regopt.IsValidEmail.equalsIgnoreCase("true")) {
            findViewById(R.id.ly_regmailcode).setVisibility(View.VISIBLE);
            findViewById(R.id.getVerifyEmailCodeButton).setOnClickListener(this);
        }

        // Each extended field row is shown only when its keyword is in RegisterExtendInfo,
        // matching the checks in register.
        if (regopt.RegisterExtendInfo.contains("RealName")) {
            findViewById(R.id.ly_regrealname).setVisibility(View.VISIBLE);
        }

        if (regopt.RegisterExtendInfo.contains("Sex")) {
            findViewById(R.id.ly_regsex).setVisibility(View.VISIBLE);
            // Sex is picked from a dialog, not typed. The keyboard is hidden first so it does not
            // cover the dialog.
            findViewById(R.id.etRegSex).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //隐藏输入法键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
                    showSexSel();
                }
            });
        }

        if (regopt.RegisterExtendInfo.contains("Birthday")) {
            findViewById(R.id.ly_regbirthday).setVisibility(View.VISIBLE);
            findViewById(R.id.etRegBirthDay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on today's date, and its result is written as
                    // year年month月day日, the form register converts to dashes.
                    Calendar calendar = Calendar.getInstance();
                    // monthOfYear counts from 0, so picking March gives 2 and the text shows "3月".
                    DatePickerDialog dateDialog = new DatePickerDialog(UserLoginActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // monthOfYear 从 0 开始
                            ((TextView) findViewById(R.id.etRegBirthDay)).setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dateDialog.show();
                }
            });
        }
    }

    /**
     * Reads the coupon flag, builds the avatar display options, registers the WeChat and QQ
     * handlers with the social SDK, sets the Sina SSO handler, creates the HTTP helper with its
     * reply listener, and opens registration when open_type is 1.
     */
    @Override
    protected void initData() {
        isFromCoupons = getIntent().getBooleanExtra(FROM_REGISTERED_COUPONS, false);

        option = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.default_pic)
                .showImageOnLoading(R.drawable.default_pic)
                .showImageOnFail(R.drawable.default_pic).cacheOnDisc(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        //添加微信
        UMWXHandler wxHandler = new UMWXHandler(this,
                "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        // Adding the handlers to the SDK lets doOauthVerify use the WeChat and QQ platforms.
        wxHandler.addToSocialSDK();

        // 添加QQ平台
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
                "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();

        // 添加新浪微博平台
        mController.getConfig().setSsoHandler(
                new SinaSsoHandler());

        // One listener serves every request on this screen and routes by the code given to
        // http.post.
        http = new HttpUtil(mContext, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                showToast(R.string.oper_time_out);
                closeProgressDlg();
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                // The dialog is closed before routing, so every success reply ends the wait
                // whatever branch runs.
                closeProgressDlg();

                if (RequestCode == REQUEST_SEND_VERIFY_CODE) {

                    JSONTokener parser = new JSONTokener(content);
                    JSONObject json = null;
                    try {
                        json = (JSONObject) parser.nextValue();

                        // Two reply shapes are accepted: a nested Success object with Status and
                        // Msg, or flat status and msg fields. For example
                        // {"Success":{"Status":"true"}} starts the countdown,
                        // {"Success":{"Status":"false","Msg":"x"}} shows x, and {"status":"true"}
                        // also starts it.
                        if (json.has("Success") && json.getJSONObject("Success").getString("Status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("120秒");
                            findViewById(R.id.getVerifyCodeButton).setEnabled(false);
                            // Sets 120 seconds and queues the first tick a second later, while the
                            // button already shows "120秒" and is disabled.
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else if (json.has("Success")) {
                            showToast(json.getJSONObject("Success").getString("Msg"));
                        } else if (json.getString("status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("120秒");
                            findViewById(R.id.getVerifyCodeButton).setEnabled(false);
                            findViewById(R.id.getVerifyCodeButton).setBackgroundResource(R.drawable.reg_verify_code_button_bgs);
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else {
                            showToast(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (RequestCode == REQUEST_SEND_EMAIL_VERIFY_CODE) {
                    JSONTokener parser = new JSONTokener(content);
                    JSONObject json = null;
                    try {
                        json = (JSONObject) parser.nextValue();

                        // Same two reply shapes as the phone branch, but the email code button
                        // shows the countdown. The shared runnable still writes the same count to
                        // both buttons.
                        if (json.has("Success") && json.getJSONObject("Success").getString("Status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("120秒");
                            findViewById(R.id.getVerifyEmailCodeButton).setEnabled(false);
                            findViewById(R.id.getVerifyEmailCodeButton).setBackgroundResource(R.drawable.reg_verify_code_button_bgs);
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else if (json.has("Success")) {
                            showToast(json.getJSONObject("Success").getString("Msg"));
                        } else if (json.getString("status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("120秒");
                            findViewById(R.id.getVerifyEmailCodeButton).setEnabled(false);

                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else {
                            showToast(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other request code, login or register, is read as user info.
                    // DataParser.getUserInfo reports a server-side failure as HiDataException.
                    try {
                        UserInfoVo user = DataParser.getUserInfo(content);
                        // Member info and session token are stored before the event goes out, so
                        // handlers of that event can already read them from Preferences.
                        Preferences.setMemberinfo(user);
                        Preferences.setAccessToken(user.SessionToken);
                        // Registration posts the two-argument event with its second flag true and
                        // shows no toast. Login posts the one-argument event and shows the login
                        // success toast.
                        if (RequestCode == REQUEST_REGISTER) {
                            eventBus.post(new LoginStatusChangedEvent(true, true));
                        } else {
                            eventBus.post(new LoginStatusChangedEvent(true));
                            showToast(R.string.login_success);
                        }
                        // RESULT_OK is set whether the activity finishes here or the coupon path
                        // goes home.
                        setResult(RESULT_OK);

                        if (isFromCoupons) {
                            ((HiApplication) getApplication()).goHome(3);
                        } else {
                            finish();
                        }
                    } catch (HiDataException ex) {
                        // For any login request, error code 104 opens the bind panel instead of
                        // showing a toast. The panel's buttons then send the third-party fields
                        // captured by the flow.
                        if (RequestCode == REQUEST_LOGIN && ex.ErrorCode == 104) {
                            showBinder();
                        } else {
                            showToast(ex.Message);
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Transport errors show the helper's message and close the dialog, and the form stays
            // as it was.
            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                showToast(ErrorMsg);
                closeProgressDlg();
            }
        });

        // showReg reads regopt and the tab buttons, so this call relies on initViews having run.
        int type = getIntent().getIntExtra(INTENT_PARAM_TYPE, 0);
        if (type == 1) {
            showReg(1);
        }
    }

    /**
     * Only IME_ACTION_SEND is consumed, by running a password login. Other actions return false so
     * the default handling goes ahead.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            login();
            return true;
        }

        return false;
    }

    /**
     * Its names are sent as the oauthType parameter. fromString looks them up by exact,
     * case-sensitive text, so "QQ" gives QQ while "qq", unknown text or null gives null.
     */
    public enum OAuthType {
        WEIXIN, SINA, QQ;

        /**
         * Filled once when the enum loads. toString is not overridden, so the keys are the
         * constant names.
         */
        private static final Map<String, OAuthType> stringToEnum = new HashMap<String, OAuthType>();

        static {
            for (OAuthType type : values())
                stringToEnum.put(type.toString(), type);
        }

        public static OAuthType fromString(String symbol) {
            return stringToEnum.get(symbol);
        }
    }

    /**
     * Second half of changeView. It makes the target panel visible and fades it from 0.3 back to
     * full opacity over 500 ms.
     */
    private final class SwapViews implements Runnable {
        private final View sender;

        public SwapViews(View view) {
            sender = view;
        }

        public void run() {
            sender.setVisibility(View.VISIBLE);
            AlphaAnimation anim = new AlphaAnimation(0.3f, 1f);
            // Keeps the final alpha of 1 once the animation ends.
            anim.setFillAfter(true);
            anim.setDuration(500);
            sender.startAnimation(anim);
        }
    }

    /**
     * Builds a sex picker dialog as wide as the screen. The content is set on the window after
     * show(), since AlertDialog builds its own layout when first shown and would replace content
     * set earlier.
     */
    private void showSexSel() {

        AlertDialog alertDlg = new AlertDialog.Builder(UserLoginActivity.this).create();
        // Touches outside do not close it, so the user must pick an option or go back.
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.show();
        Window win = alertDlg.getWindow();
        win.setContentView(R.layout.ly_dialog_sexs);

        // The chosen label is written to etRegSex, and register sends that text as the Sex value.
        win.findViewById(R.id.tvMale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.etRegSex)).setText("男");
                alertDlg.dismiss();
            }
        });

        win.findViewById(R.id.tvFemale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.etRegSex)).setText("女");
                alertDlg.dismiss();
            }
        });

        // Clearing these flags lets the dialog window take focus and work with the soft keyboard,
        // and the keyboard is asked to show.
        win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Width is the default display's width in pixels. The height stays at the dialog's current
        // layout height.
        int width = display.getWidth();
        win.setGravity(Gravity.CENTER);
        win.setLayout(width, win.getAttributes().height);
    }
}
