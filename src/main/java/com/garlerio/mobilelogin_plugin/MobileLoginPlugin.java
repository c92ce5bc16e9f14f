/*
 * Bridges a Flutter method channel named "mobilelogin_plugin" to a one-key phone-number
 * authentication helper, and builds a custom login page and a bind-number page around it. The
 * "initSdk" call has to come first: it reads the manifest meta-data, picks branding from oemId and
 * creates authHelper, which both page builders then call. Each page call passes its
 * MethodChannel.Result to every button listener and to the auth callback, and a JSON string whose
 * "function" key names the user's choice answers it. The shared action field records which button
 * answered, so that the auth callback can skip its own reply.
 */
package com.garlerio.mobilelogin_plugin;

import a.c.a.a.c.b_2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cmic.gen.sdk.view.c_2;
import com.cmic.gen.sdk.view.f;
import com.cmic.gen.sdk.view.g;
import com.cmic.gen.sdk.view.h;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** MobileLoginPlugin */
public class MobileLoginPlugin  implements FlutterPlugin, MethodChannel.MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  private MethodChannel channel;
  /**
   * Set to the application context when the plugin attaches to the engine. It is used for
   * inflating layouts, showing toasts and reading package meta-data.
   */
  private Context context = null;
  /**
   * Only the checkbox listeners passed to the builders change this field. Because it is a field, a
   * ticked box carries over to the next page build, where it is passed to the builder's
   * c(boolean). The WeChat button and both g callbacks read it.
   */
  boolean agreedPrivacy = false;//是否同意协议
  /**
   * Set by the buttons as follows: 1 is register or password login, 2 is WeChat, 3 is close or
   * code login, 4 is change number, and 5 is the bind-page back button. Only the "initSdk" handler
   * resets it to 0. The auth callbacks reply only while it is 0, so "initSdk" must run again
   * before each page for that reply to be sent.
   */
  int action = 0;//用户在页面上选择的操作，0 表示未操作
  /**
   * Set from the "isSupportWeChat" argument. When false, the WeChat button and its container are
   * hidden.
   */
  boolean supportWeChat = false;//是否支持微信登陆
  boolean supportApple = false;//是否支持苹果登陆
  /**
   * This is compared with equals, so it must stay non-null. The loginByOneKey handler assigns it
   * from the arguments map, with "" for a null value.
   */
  String lastLoginType = "";//上次登陆方式
  String userId = "";//当前登陆用户，绑定本机号码时使用
  /**
   * Holds the most recent builder and is reassigned on every page build. It refers to the same
   * object as the local builder, so later calls on that builder also change it.
   */
  c_2.b_2 uiConfig;
  /**
   * Stays null until "initSdk" succeeds. Both page builders and every button listener call it.
   */
  private a.c.a.a.c.a_2 authHelper;


  /**
   * A default that "initSdk" replaces for the two known oemIds. It is passed to several builder
   * colour arguments and colours the bind page's change-number text.
   */
  int themeColor = 0xFF46BCD5;//主题色
  /**
   * For the two known oemIds, "initSdk" reassigns this field and agreementUrl. Both URLs go into
   * the link arguments of the agreement line.
   */
  String privacyUrl = "https://news.app.example/articlePage/65b71ecb559bc0040f7f37a3";
  String agreementUrl = "https://news.app.example/articlePage/6194cd0e61232c721bf0838a";
  String agreementText = "并授权云眸获得本机号码";
  /**
   * Drawable names held as strings and passed to the builder. For the two known oemIds, "initSdk"
   * swaps them.
   */
  String loginButtonBg = "login_button_bg";//一键登陆背景图
  String loginCheckBox = "login_check";
  /**
   * This is the default when the manifest has no "oemID" meta-data. Only "AKCXKJ" and "EVVIVO"
   * change branding; any other value keeps the defaults below.
   */
  String oemId = "VSTC";

  /**
   * Holds the last auth result as a JSON string, with a "function" key added before it is sent to
   * Dart.
   */
  public String loginResult;

  /**
   * Read from manifest meta-data in "initSdk", with a leading "<package name>:" removed. appId and
   * appKey are both required there.
   */
  String appId;
  String appKey;
  String appSecret;

  //一键登陆界面
  private String buildLoginView(MethodChannel.Result result) {
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    View loginView = layoutInflater.inflate(R.layout.empty_layout, null);
    RelativeLayout relativeLayoutWechat = loginView.findViewById(R.id.rll_wechat);
    TextView texttextRegin = loginView.findViewById(R.id.btn_regin);
    TextView textViewLoginByPwd = loginView.findViewById(R.id.tv_hk_login_pwd);
    TextView textViewEvviVo = loginView.findViewById(R.id.hk_tv_app_name);
    Button fowlloginback = loginView.findViewById(R.id.bind_back_login);
    RelativeLayout relativeLayouthotkamOhter = loginView.findViewById(R.id.rll_other);
    RelativeLayout hkrllotherlogin = loginView.findViewById(R.id.rll_hk_other);

    TextView textViewHkRegin = loginView.findViewById(R.id.hk_tv_regester);
    Button hkbackButton = loginView.findViewById(R.id.fowl_bind_back_login);
    // This back button replies "close". It sets action before replying, so a later auth callback
    // sees a non-zero value and does not send a second reply.
    fowlloginback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        action = 3;
        JSONObject paramsMap = new JSONObject();
        try{
          paramsMap.put("function","close");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // Each listener sends its reply first and then calls authHelper.c(), the same order in
        // every button handler.
        result.success(paramsMap.toString());
        authHelper.c();
      }
    });

    // Register button. It replies "register" and sets action to 1, like the password and hk
    // register buttons.
    texttextRegin.setOnClickListener(new View.OnClickListener() {
      //注册按钮
      @Override
      public void onClick(View view) {
        action = 1;
        Log.e("onekey loginByOneKey","注册按钮");
        JSONObject paramsMap = new JSONObject();
        try{
          paramsMap.put("function","register");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        result.success(paramsMap.toString());
        authHelper.c();
      }
    });

    // Password login button. It is visible only in the EVVIVO branch below.
    textViewLoginByPwd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        action = 1;
        Log.e("onekey loginByOneKey","密码登录");
        JSONObject paramsMap = new JSONObject();
        try{
          paramsMap.put("function","password_login");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        result.success(paramsMap.toString());
        authHelper.c();
      }
    });

    textViewHkRegin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        action = 1;
        Log.e("onekey loginByOneKey","注册");
        JSONObject paramsMap = new JSONObject();
        try{
          paramsMap.put("function","register");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        result.success(paramsMap.toString());
        authHelper.c();
      }
    });

    // The logo button's background depends on oemId. Any oemId other than the two below keeps the
    // layout's defaults.
    Button button = loginView.findViewById(R.id.app_log);
    //第三方登陆界面UI---------------------------------------------------------------------------------------------------------------
    if (oemId != null && oemId.equals("AKCXKJ")){
      button.setBackgroundResource(R.drawable.ic_launcher_fowl);
      texttextRegin.setVisibility(View.GONE);
      fowlloginback.setVisibility(View.VISIBLE);
      relativeLayouthotkamOhter.setVisibility(View.VISIBLE);
      LinearLayout linearLayoutHxOhter = loginView.findViewById(R.id.ll_over_sea);
      linearLayoutHxOhter.setVisibility(View.GONE);
      TextView textViewOther = loginView.findViewById(R.id.othertypetv);
      textViewOther.setVisibility(View.GONE);
      RelativeLayout relativeLayoutFowl = loginView.findViewById(R.id.loginbyfowlrtl);
      relativeLayoutFowl.setVisibility(View.VISIBLE);
      hkbackButton.setBackgroundResource(R.drawable.back_button);
      hkbackButton.setVisibility(View.VISIBLE);
      hkbackButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          action = 3;
          JSONObject paramsMap = new JSONObject();
          try{
            paramsMap.put("function","close");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          result.success(paramsMap.toString());
          authHelper.c();
        }
      });

    }else if (oemId != null && oemId.equals("EVVIVO")){
      // In the EVVIVO branch, register and the AKCXKJ panels are hidden, and the password-login
      // link, the app-name text and the hk "other login" panel are shown.
      button.setBackgroundResource(R.drawable.hk_logo);
      texttextRegin.setVisibility(View.GONE);
      TextView textViewLoginInfowl = loginView.findViewById(R.id.lgoinfowltv);
      textViewLoginInfowl.setVisibility(View.GONE);
      textViewLoginByPwd.setVisibility(View.VISIBLE);
      textViewEvviVo.setVisibility(View.VISIBLE);
      Locale locale = Locale.getDefault();
      // getLanguage returns only the language code. Both zh_CN and zh_TW therefore give "zh" and
      // the Chinese name, and every other language gets the English one.
      String language = locale .getLanguage();
      if (language.startsWith("zh")){
        textViewEvviVo.setText("安瞳守护");
      }else {
        textViewEvviVo.setText("SafeLens");
      }
      fowlloginback.setVisibility(View.VISIBLE);
      relativeLayouthotkamOhter.setVisibility(View.GONE);
      LinearLayout linearLayoutHxOhter = loginView.findViewById(R.id.ll_over_sea);
      linearLayoutHxOhter.setVisibility(View.GONE);
      TextView textViewOther = loginView.findViewById(R.id.othertypetv);
      textViewOther.setVisibility(View.GONE);
      RelativeLayout relativeLayoutFowl = loginView.findViewById(R.id.loginbyfowlrtl);
      relativeLayoutFowl.setVisibility(View.GONE);
      hkrllotherlogin.setVisibility(View.VISIBLE);
      hkbackButton.setVisibility(View.VISIBLE);
      hkbackButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          action = 3;
          JSONObject paramsMap = new JSONObject();
          try{
            paramsMap.put("function","close");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          result.success(paramsMap.toString());
          authHelper.c();
        }
      });
    }
//---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    Button buttonWechat = loginView.findViewById(R.id.login_third_wechat);
    // When the agreement box is unticked, the listener only shows a toast. It leaves action at 0
    // and sends no reply, so the user can tick the box and press again.
    buttonWechat.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!agreedPrivacy){
          Toast.makeText(context, "请阅读并勾选同意《用户协议》和《隐私政策》", Toast.LENGTH_LONG).show();
        }else {
          action = 2;

          //微信登录
          JSONObject paramsMap = new JSONObject();
          try{
            paramsMap.put("function","wechat_login");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          result.success(paramsMap.toString());
          authHelper.c();
        }
      }
    });
    if (supportWeChat) {
      buttonWechat.setVisibility(View.VISIBLE);

    }else {
      buttonWechat.setVisibility(View.GONE);
      relativeLayoutWechat.setVisibility(View.GONE);
    }
    Button buttonPhone = loginView.findViewById(R.id.verification_code_login);

    // The code-login button sends the same "close" reply with action 3 as the back buttons, so the
    // Dart side receives identical replies for both.
    buttonPhone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //使用短信验证码登录
        action = 3;
        JSONObject paramsMap = new JSONObject();
        try{
          paramsMap.put("function","close");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        result.success(paramsMap.toString());
        authHelper.c();
      }
    });
    // The markers are matched against lastLoginType. "wechat" shows the WeChat marker, and
    // "verification_code" and "one_key_mobile" both show the code marker. "facebook" and any other
    // value show none.
    ImageView wechatImg = loginView.findViewById(R.id.last_type_wechat);
    ImageView codeImg = loginView.findViewById(R.id.last_type_code);
    if (lastLoginType.equals("wechat")) {
      wechatImg.setVisibility(View.VISIBLE);
    }else if (lastLoginType.equals("facebook")) {

    }else if (lastLoginType.equals("verification_code")) {
      codeImg.setVisibility(View.VISIBLE);
    }else if (lastLoginType.equals("one_key_mobile")) {
      codeImg.setVisibility(View.VISIBLE);
    }

    // Vertical offsets passed to the builder. EVVIVO moves the button down by 30 and the checkbox
    // up by 10 relative to the defaults.
    int loginButtonTop = 350;//一键登陆按钮高度
    int checkBoxTop = 330;//复选框高度
    if (oemId != null && oemId.equals("EVVIVO")){
      loginButtonTop = 380;
      checkBoxTop = 320;
    }
    // The builder is configured with the inflated view, the theme colours, the offsets chosen
    // above and the agreement settings. Its a() result is then passed to authHelper.a twice.
    c_2.b_2 uiConfigBulider  = new c_2.b_2();
    uiConfigBulider.b(themeColor, false);//页面背景
    uiConfigBulider.a(loginView);//一键登陆界面
    uiConfigBulider.g(20);//一键登录按钮宽度
    uiConfigBulider.f(-1);//一键登录按钮宽度
    uiConfigBulider.e(themeColor);//一键登陆字体颜色
    uiConfigBulider.a(25, false);
    uiConfigBulider.i(0xFF333333);
//------------------------------手机号高度-----------------------------------------------------------------
    uiConfigBulider.j(110);//手机号位置
// ------------------------------登陆按钮-----------------------------------------------------------------
    uiConfigBulider.h(loginButtonTop);//一键登陆按钮高度
    uiConfigBulider.d(themeColor);//登陆按钮颜色
//-----------------------------登陆按钮背景-------------------------------------------------------------------------
    uiConfigBulider.c(loginButtonBg);//登陆按钮背景图
    uiConfigBulider.a(" ", -1, 20, true);//登陆按钮文字
//---------------------------底部复选框距离--------------------------------------------------------------------
    uiConfigBulider.c(checkBoxTop);//复选框高度
    uiConfigBulider.c(500, 40);//复选框宽高
    // When the agreement box is unticked, the g callback's a method shows the same toast as the
    // WeChat button. Its b method does nothing.
    uiConfigBulider.a(new g() {
      @Override
      public void a(Context context, JSONObject c2Result) {
        if (!agreedPrivacy) {
          Toast.makeText(context, "请阅读并勾选同意《用户协议》和《隐私政策》", Toast.LENGTH_LONG).show();

        }
      }

      @Override
      public void b(Context context, JSONObject c2Result) {
      }
    });
    //设置返回键位置
    uiConfigBulider.d(50, 50);
    uiConfigBulider.a("");

    //设置复选框icon 选中时图标和未选中时图标
    uiConfigBulider.b(loginCheckBox);
    uiConfigBulider.e("login_uncheck"); //设置同意协议框背景
    uiConfigBulider.a(loginCheckBox, "login_uncheck", 20, 20);
    uiConfigBulider.c(agreedPrivacy);// 复选框默认是否选中

    // The agreement sentence ends with agreementText, which "initSdk" sets per oemId. The two
    // labelled links take agreementUrl and privacyUrl, and the last four string arguments are
    // empty.
    uiConfigBulider.a("我已阅读并同意用户协议隐私协议$$运营商条款$$" + agreementText, "用户协议", agreementUrl, "隐私协议", privacyUrl, "", "", "", "");
    uiConfigBulider.a(12, -10066330, themeColor, false, false);//复选框协议字体大小颜色
    // Copies each checkbox change into agreedPrivacy, which is the only way the WeChat button and
    // the g callback learn that the box was ticked.
    uiConfigBulider.a(new f() {
      @Override
      public void a(boolean checked) {
        agreedPrivacy = checked;
      }
    });
    uiConfigBulider.b(-10066330, themeColor);
    uiConfigBulider.e(30, 30);//用户协议标志位置
    uiConfigBulider.k(170);
    uiConfigBulider.b(Gravity.CENTER_HORIZONTAL);//隐私条款对齐
    uiConfigBulider.a(0);//隐私条款在xml里面的位置
    uiConfigBulider.a(true);
    uiConfigBulider.d(true);
    uiConfigBulider.b(true);
    // The field refers to the same builder object as the local variable, so the a(0, 0) and l(-1)
    // calls below also reach uiConfig.
    uiConfig = uiConfigBulider;


    authHelper.a(uiConfig.a());
    Log.e("onekey loginByOneKey","loginByOneKey");
    uiConfigBulider.a(0, 0);
    uiConfigBulider.l(-1);
    // The second a() result already includes the a(0, 0) and l(-1) calls.
    authHelper.a(uiConfigBulider.a());
    authHelper.a(appId, appKey, new b_2() {
      @Override
      public void a(int code, JSONObject authResult) {
        Log.e("onekey loginByOneKey" ,"mGenAuthnHelper.clickFunction" + action + "");
        // A non-zero action means a button has already answered this Result. Flutter allows only
        // one reply per Result, so the callback returns without replying.
        if (action != 0) {
          return;
        }
        Log.e("onekey loginByOneKey" ,"mGenAuthnHelper.loginAuth");
        try {
          if (authResult != null) {
            // The added key marks this reply as the auth result, for example {"token": ...,
            // "function": "chainlogin"}, so the Dart side can tell it from the button replies.
            // When authResult is null, nothing is sent.
            authResult.put("function", "chainlogin");
            loginResult = authResult.toString();
            Log.e("onekey loginByOneKey" ,"mListener hasToken=" + authResult.has("token"));
            // The reply is sent whether or not a token is present, and the page closes with it,
            // since its buttons cannot answer the same call again.
            authHelper.c();
            result.success(loginResult);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 3333);
    // The outcome goes back through result, and the caller ignores this return value.
    return "";
  }


  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    // The channel name must match the name the Dart side uses.
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "mobilelogin_plugin");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
    Log.e("onekey","loginByOneKey onAttachedToEngine");
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else if (call.method.equals("initSdk")) {
      // action is reset before the SDK is set up, so the next page's auth callback may reply. The
      // reply is initSdk's boolean.
      action = 0;
      result.success(initSdk(result));
    } else if (call.method.equals("loginByOneKey")) {
      try {
        // The getClass comparison accepts only an exact HashMap and rejects subclasses. For any
        // other type, including null arguments, which throw here and are caught below, no page is
        // built.
        if (call.arguments.getClass() == HashMap.class) {
          HashMap arguments = (HashMap) call.arguments;
          if (arguments.containsKey("isSupportWeChat")) {
            // The unboxing cast throws on a null or non-boolean value. The empty catch then skips
            // the remaining keys, and those fields keep their values from earlier calls.
            supportWeChat  = (boolean) arguments.get("isSupportWeChat");
            Log.e("onekey","loginByOneKey isSupportWeChat" + supportWeChat);
          }if (arguments.containsKey("isSupportApple")) {
            supportApple  = (boolean) arguments.get("isSupportApple");
            Log.e("onekey","loginByOneKey isSupportApple" + supportApple);

          }if (arguments.containsKey("lastLoginType")) {
            lastLoginType = (String) arguments.get("lastLoginType");
            // A null type (no earlier login) shows no marker, like an unknown one.
            if (lastLoginType == null) lastLoginType = "";
            Log.e("onekey","loginByOneKey lastLoginType" + lastLoginType);
          }
        }else {
          result.success(false);
          Log.e("onekey","loginByOneKey fail");
          return;
        }
      } catch (Exception e) {}
      // Runs even after a caught exception, so the page is built from whatever flags are currently
      // set.
      buildLoginView(result);
    }else if (call.method.equals("bindByOneKey")){
      Log.e("onekey","loginByOneKey bind bindByOneKey====");
      try {
        // Uses the same exact-HashMap check and the same catch-all handling as loginByOneKey.
        if (call.arguments.getClass() == HashMap.class) {
          HashMap arguments = (HashMap) call.arguments;
          if (arguments.containsKey("userId")) {
            // A missing key leaves userId from an earlier call. A non-String value throws into the
            // empty catch.
            userId = (String) arguments.get("userId");
            Log.e("onekey","loginByOneKey bind userId" + userId);
          }if (arguments.containsKey("authkey")) {
            String authKey  = (String) arguments.get("authkey");
            Log.e("onekey","loginByOneKey bind authkey" + supportApple);

          }
        } else {
          result.success(false);
          Log.e("onekey","loginByOneKey  bind fail");
          return;
        }
      } catch (Exception e) {

      }
      // Like the login page, the bind page answers result later from a button or the auth
      // callback, not at this point.
      buildBindView(result);
    } else {
      // Any other method name is reported as not implemented, so the Dart side gets a
      // MissingPluginException.
      result.notImplemented();
    }
  }
  //绑定本机号码界面---------------------------------------------------------------------------------------------------------------------------------------------
  private String buildBindView(MethodChannel.Result result) {
    LayoutInflater layoutInflater = LayoutInflater.from(context);
    // The bind page inflates its own layout and reuses the same fields, agreedPrivacy and action,
    // as the login page.
    View bindView = layoutInflater.inflate(R.layout.bind_layout, null);
    RelativeLayout relativeLayoutChangePhone = bindView.findViewById(R.id.bing_phone);
    TextView textViewChangePhone = bindView.findViewById(R.id.change_iphone);
    // Only AKCXKJ changes this page. It recolours the change-number text and shows its own panels
    // and a back button that replies "close" with action 3.
    if (oemId != null && oemId.equals("AKCXKJ")){
      textViewChangePhone.setTextColor(themeColor);
      RelativeLayout relativeLayoutFowlBind =  bindView.findViewById(R.id.loginbyfowlrtl_bind);
      relativeLayoutFowlBind.setVisibility(View.VISIBLE);
      RelativeLayout relativeLayoutFowltext =  bindView.findViewById(R.id.rll_bindtext_byfowl);
      relativeLayoutFowltext.setVisibility(View.VISIBLE);
      Button buttonFowlBack = bindView.findViewById(R.id.fowl_bind_back_login_bind);
      buttonFowlBack.setVisibility(View.VISIBLE);
      buttonFowlBack.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          action = 3;
          JSONObject paramsMap = new JSONObject();
          try{
            paramsMap.put("function","close");
          } catch (JSONException e) {
            e.printStackTrace();
          }
          result.success(paramsMap.toString());
          authHelper.c();
        }
      });
    }
    // This button replies "change_phone_number" with action 4, and the auth callback then skips
    // its reply.
    textViewChangePhone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {//更换本机号码
        JSONObject paramsMap = new JSONObject();
        action = 4;
        try{
          paramsMap.put("function","change_phone_number");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        result.success(paramsMap.toString());
        authHelper.c();

      }
    });

    ImageView backButton = bindView.findViewById(R.id.bind_back);
    // The back image replies "close" like the other close buttons, but sets action to 5.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        action = 5;
        JSONObject paramsMap = new JSONObject();
        try{
          paramsMap.put("function","close");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        result.success(paramsMap.toString());
        authHelper.c();
      }
    });

    // The builder is set up much like the login page's. Differences include the literal d(String)
    // text, h(300), c(220) and k(30), and no oemId-dependent offsets.
    c_2.b_2 uiConfigBulider  = new c_2.b_2();
    uiConfigBulider.a(bindView);//设置授权页
    uiConfigBulider.b(themeColor, false);//授权页背景颜色

    uiConfigBulider.g(20);//按钮数字宽
    uiConfigBulider.f(-1);//按钮字体宽
    uiConfigBulider.e(themeColor);//按钮字体颜色
    uiConfigBulider.a(25, false);
    uiConfigBulider.i(0xFF333333);
    uiConfigBulider.h(300);//一键登陆按钮高度
    uiConfigBulider.d("本机号码一键绑定");//登陆按钮显示内容
    uiConfigBulider.d(themeColor);
    uiConfigBulider.c(loginButtonBg);//登陆按钮背景图
    uiConfigBulider.a(" ", -1, 20, true);//登陆按钮文字
    uiConfigBulider.c(220);//复选框高度
    uiConfigBulider.c(500, 40);//复选框宽高
    uiConfigBulider.d(50, 50);//返回键位置
    uiConfigBulider.a("");

    // When the agreement box is unticked, the g callback's a method logs the agreement state and
    // shows the toast. Its b method does nothing.
    uiConfigBulider.a(new g() {
      @Override
      public void a(Context context, JSONObject c2Result) {
        Log.e("onekey loginByOneKey" ,"loginByOneKey onLoginClickComplete agreenPrivacy" + agreedPrivacy);
        if(!agreedPrivacy){
          Toast.makeText(context, "请阅读并勾选同意《用户协议》和《隐私政策》", Toast.LENGTH_LONG).show();
        }
      }

      @Override
      public void b(Context context, JSONObject c2Result) {
      }
    });
    uiConfigBulider.a(new f() {
      @Override
      public void a(boolean checked) {
        agreedPrivacy = checked;
        Log.e("onekey loginByOneKey" ,"loginByOneKey agreenPrivacy" + agreedPrivacy);
      }
    });
    uiConfigBulider.b(loginCheckBox);

    uiConfigBulider.e("login_uncheck"); //设置协议check background
    uiConfigBulider.a(loginCheckBox, "login_uncheck", 20, 20); // 设置复选框勾选时图标背景和未选中时图标背景
    uiConfigBulider.c(agreedPrivacy);// 设置复选框默认是否选中
    uiConfigBulider.a("我已阅读并同意用户协议隐私协议$$运营商条款$$" + agreementText, "用户协议", agreementUrl, "隐私协议", privacyUrl, "", "", "", "");
    uiConfigBulider.a(12, -10066330, themeColor, false, false);//运营商协议字体大小颜色
    uiConfigBulider.b(-10066330, themeColor);
    uiConfigBulider.e(30, 30);//用户协议标志位置
    uiConfigBulider.k(30);
    uiConfigBulider.b(Gravity.CENTER_HORIZONTAL);
    uiConfigBulider.a(0);
    uiConfigBulider.a(true);
    uiConfigBulider.d(true);
    uiConfigBulider.b(true);
    uiConfig = uiConfigBulider;
    authHelper.a(uiConfig.a());
    Log.e("onekey loginByOneKey" ,"loginByOneKey");
    uiConfigBulider.a(0, 0);
    uiConfigBulider.l(-1);
    // uiConfig is the same object as uiConfigBulider, so this matches the login page's second
    // build.
    authHelper.a(uiConfig.a());
    authHelper.a(appId, appKey, new b_2() {
      @Override
      public void a(int code, JSONObject authResult) {
        Log.e("onekey loginByOneKey" ,"loginAuth clickFunction" + action + "");
        // Skips the reply when a bind-page button has already answered.
        if (action != 0) {
          return;
        }
        try {
          if (authResult != null) {
            // The Dart side identifies this reply by "bing_phone_number", so the key must stay
            // spelled as it is.
            authResult.put("function", "bing_phone_number");
            loginResult = authResult.toString();
            Log.e("onekey loginByOneKey" ,"mListener hasToken=" + authResult.has("token"));
            authHelper.c();
            result.success(loginResult);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, 3333);
    return "";
  }

  //初始化SDK
  private boolean initSdk(MethodChannel.Result result) {
    Log.e("onekey init","initSdk");
    ApplicationInfo appInfo = null;
    try {
      // Looks up this app's own package with meta-data. A lookup failure leaves appInfo null and
      // makes the call return false.
      appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    if (appInfo==null){
      Log.e("onekey init","initSdk null1");
      return false;
    }
    Log.e("onekey init"," appInfo.packageName" + appInfo.packageName);
    String pkgname = appInfo.packageName;
    // When the meta-data has no "oemID", the field keeps its current value, which is the default
    // or the value from an earlier call.
    if (appInfo.metaData.getString("oemID") != null) {
      oemId = appInfo.metaData.getString("oemID");
    }
    Log.v("---print---", oemId);
    // Branding for the two known oemIds, covering colour, agreement text, drawable names and both
    // URLs. Any other oemId keeps the current values.
    if (oemId != null && oemId.equals("AKCXKJ")){
      themeColor = 0xFF0076F6;
      agreementText = "并授权NOVA获得本机号码";
      loginButtonBg = "login_button_bg_fowl";
      loginCheckBox = "login_check_fowl";
      oemId = "AKCXKJ";
      privacyUrl = "https://news.app.example/articlePage/65b71ecb559bc0040f7f37a3";
      agreementUrl = "https://www.vendor.example/x/agreement.html";
    }else if (oemId != null && oemId.equals("EVVIVO")){
      themeColor = 0xFFF1761C;
      agreementText = "并授权" + "安瞳守护" + "获得本机号码";
      loginButtonBg = "hk_mobeil_login";
      loginCheckBox = "hk_check_on";
      oemId = "EVVIVO";
      privacyUrl = "https://news.app.example/articlePage/65b71ecb559bc0040f7f37a3";
      agreementUrl = "https://news.app.example/articlePage/65b1c223559bc0040f7f37a0";
    }
    //获取appId，appKey，appSecret
    appId = appInfo.metaData.getString("OneLogin_ID");
    if (appId != null) appId = appId.replace(pkgname + ":", "");
    appKey = appInfo.metaData.getString("OneLogin_KEY");
    if (appKey != null) appKey = appKey.replace(pkgname + ":","");
    appSecret = appInfo.metaData.getString("OneLogin_SECRET");
    if (appSecret != null) appSecret = appSecret.replace(pkgname + ":","");

    // Only appId and appKey are required. A missing appSecret does not stop initialisation.
    if (appId==null || appKey==null ){
      Log.e("onekey init","initSdk null 2");
      return false;
    }
    //创建认证对象
    authHelper = a.c.a.a.c.a_2.a(context);
    // The h callback only logs its result code. The page's outcome reaches Dart through the b_2
    // callbacks and the buttons.
    authHelper.a(new h() {
      @Override
      public void a(String resultCode, JSONObject pageResult) {
        Log.d("onekey", "page in---------------+resultCode" + resultCode);
      }
    });//授权页唤起结果回调
    Log.e("onekey init"," app_id 正常 app_key 正常");
    return true;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    Log.e("onekey","loginByOneKey onDetachedFromEngine");
    // Unregisters the handler so the channel stops delivering calls. The channel object itself is
    // kept.
    channel.setMethodCallHandler(null);
  }
}
