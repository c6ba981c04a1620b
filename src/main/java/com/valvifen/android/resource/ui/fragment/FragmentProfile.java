package com.valvifen.android.resource.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import cc.zuv.android.wspace.widget.imagemask.CircleImageView;
import cc.zuv.android.wspace.widget.multiplelineslistview.MultipleLinesListView;
import cc.zuv.lang.StringUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.easemob.chat.EMChatManager;
import com.valvifen.android.common.EventIdRender;
import com.valvifen.android.common.IConfig;
import com.valvifen.android.common.event.EventSelectedUnreadMessageReq;
import com.valvifen.android.common.event.EventSelectedUnreadMessageRes;
import com.valvifen.android.common.event.EventUploadFileRes;
import com.valvifen.android.common.persist.User;
import com.valvifen.android.common.response.Result;
import com.valvifen.android.common.smarthttp.SmartCallback;
import com.valvifen.android.common.smarthttp.SmartClient;
import com.valvifen.android.common.smarthttp.SmartParams;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.adapter.FragmentProfileAdapter;
import com.valvifen.android.resource.application.MyKidApplication;
import com.valvifen.android.resource.persist.ItemProfile;
import com.valvifen.android.resource.ui.activity.ChatActivity;
import com.valvifen.android.resource.ui.activity.CreditActivity;
import com.valvifen.android.resource.ui.activity.ProfileChangeLogoDialogActivity;
import com.valvifen.android.resource.ui.activity.ProfileDownloadActivity;
import com.valvifen.android.resource.ui.activity.ProfileMyMessageActivity;
import com.valvifen.android.resource.ui.activity.ProfileSetNickNameActivity;
import com.valvifen.android.resource.ui.activity.ProfileSettingActivity;
import com.valvifen.android.resource.ui.activity.UserLogonActivity;
import com.valvifen.android.resource.util.ShareUtil;
import com.valvifen.android.resource.util.StringUtil;
import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 我的MAIN界面
 * 
 * @category 我的管理
 */
public class FragmentProfile extends UBaseFragment implements Handler.Callback, PlatformActionListener, IConfig {
  private static final Logger logger                 = LoggerFactory.getLogger(FragmentProfile.class);
  private MyKidApplication    m_application;
  /* [httpclient] */
  private SmartClient         m_smartclient;
  /* [PROFILE ADAPTER] */
  private FragmentProfileAdapter      adapter;
  /* [用来保存当前用户的信息] */
  private User                m_user;
  /* [头像] */
  private CircleImageView     mci_headportrait;
  /* [昵称] */
  private TextView            mtv_profilename;
  /* [我的信息列表] */
  private MultipleLinesListView mlv_profile;
  /* [昵称修改请求码] */
  private static final int    INTERESTED_NICK        = 2082;
  /* [头像唯一标识] */
  private String              mylogoid               = "";
  private ImageLoader         imageLoader;
  /* [用来存放各个Item的标题] */
  private ArrayList<ItemProfile> itemlist;
  private DisplayImageOptions options;
  
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.ci_profile_headportrait:
          /* [到用户头像修改界面] */
          if ((!m_application.isUserLogined()) && (!m_application.isThirdLogined())) {
            startActivity(new Intent(getActivity(), UserLogonActivity.class));
          } else {
            Intent intent_headportrait = new Intent();
            // A fresh id is made on every tap and handed to the dialog. Only an upload result
            // carrying the latest id is turned into a profile update, so results from earlier taps
            // are ignored.
            mylogoid = String.valueOf(EventIdRender.render());
            intent_headportrait.putExtra("mylogoid", mylogoid);
            intent_headportrait.setClass(getActivity(), ProfileChangeLogoDialogActivity.class);
            startActivity(intent_headportrait);
          }
          break;
        case R.id.tv_profile_name:
          /* [到昵称设置界面] */
          if ((!m_application.isUserLogined()) && (!m_application.isThirdLogined())) {
            startActivity(new Intent(getActivity(), UserLogonActivity.class));
          } else {
            // Nickname edits come back through onActivityResult with INTERESTED_NICK.
            Intent nickintent = new Intent(getActivity(), ProfileSetNickNameActivity.class);
            startActivityForResult(nickintent, INTERESTED_NICK);
          }
          break;

        default:
          break;
      }
    }
  };
 
  /**
   * These codes travel in Message.arg1 from the share callbacks to handleMessage.
   */
  final private int CALLBACK = 1110;
  final private int CALLBACK_error = 1111;
  final private int CALLBACK_cancel = 1112;
  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      ItemProfile item = (ItemProfile) parent.getItemAtPosition(position);
      // Spacer rows (empty) and divider rows (line) carry no target and are ignored.
      if (item == null || item.getType() == ItemProfile.ShowType.empty || item.getType() == ItemProfile.ShowType.line) {
        return ;
      }
      // Rows are dispatched by comparing their titles with string resources. The share row has a
      // null start class, so it must be matched before the generic branch at the end.
      if (getString(R.string.profile_integralshop).equals(item.getItemName())) {
        proc_start_store();
      } else if (getString(R.string.seting_myshareapp).equals(item.getItemName())) {
        proc_shareapp();
      } else if (getString(R.string.seting_feedback).equals(item.getItemName())) {
        // Feedback opens a chat, so it requires a live chat connection. The chat peer is taken
        // from the application's Huanxin config.
        if(EMChatManager.getInstance().isConnected()){
          startActivity(new Intent(getActivity(), item.getStartclass()).putExtra("userId", m_application.getHuanxin_config()));
        }else{
          Toast.makeText(getActivity(), "请检查网络设置并重新登录", Toast.LENGTH_SHORT).show();
        }
      } else {
        startActivity(new Intent(getActivity(), item.getStartclass()));
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View profileLayout = inflater.inflate(R.layout.fragment_profile, container,
        false);
    // Registered here and unregistered in onDestroyView. EventBus delivers events to the
    // onEventMainThread methods on the main thread.
    EventBus.getDefault().register(this);
    // 获取applicaiton
    m_application = (MyKidApplication) getActivity().getApplication();
    // 获取smartclient
    m_smartclient = new SmartClient(m_application);
    // 使用sharesdk
    ShareSDK.initSDK(getActivity());

    initView(profileLayout);
    setOnclickListener();
    showUI();
    return profileLayout;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    init();
    setCenterTitle(R.string.profile);
    // Posted only after onCreateView has built itemlist and the adapter, because the unread reply
    // handler walks the list and notifies the adapter.
    EventBus.getDefault().post(new EventSelectedUnreadMessageReq());
  }
  
  /**
   * 实例化控件信息
   */
  private void initView(View profileLayout) {
    mci_headportrait = (CircleImageView) profileLayout.findViewById(R.id.ci_profile_headportrait);
    mtv_profilename = (TextView) profileLayout.findViewById(R.id.tv_profile_name);
    mlv_profile = (MultipleLinesListView)profileLayout.findViewById(R.id.lv_profile);
  }

  /**
   * 设置监听事件
   */
  private void setOnclickListener() {
    mci_headportrait.setOnClickListener(onClickListener);
    mtv_profilename.setOnClickListener(onClickListener);
    mlv_profile.setOnItemClickListener(onItemClickListener);
  }
  /**
   * 展示界面
   */
  private void showUI() {
    imageLoader = ImageLoader.getInstance();
    options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.ic_logon_usernull)
    .showImageForEmptyUri(R.drawable.ic_logon_usernull)
    .showImageOnFail(R.drawable.ic_logon_usernull)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .build();
    //初始化Profile数据源
    getItemList(m_application.isUserLogined() || m_application.isThirdLogined());
    adapter = new FragmentProfileAdapter(getActivity(), itemlist);
    mlv_profile.setAdapter(adapter);
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // Page start and end are paired in onResume and onPause so that time on this screen is
    // counted.
    MobclickAgent.onPageStart(getClass().getSimpleName()); // 统计界面
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(getClass().getSimpleName());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    EventBus.getDefault().unregister(this);
  }

  /**
   * 动态生成两种不同列表
   * @param flag 是否已登录
   */
  private ArrayList<ItemProfile> getItemList(boolean flag) {
    // The field is replaced rather than cleared. The adapter is created afterwards from this new
    // list. The logged-in list also has the download row and a divider-grouped first section. Only
    // that branch loads the avatar and name, while the other shows a login prompt.
    itemlist = new ArrayList<ItemProfile>();
    if (flag) {
        itemlist.add(new ItemProfile(R.drawable.icon_profile_mymessage, getString(R.string.seting_mymessage), false,0, ProfileMyMessageActivity.class, ItemProfile.ShowType.top));
        itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
        itemlist.add(new ItemProfile(R.drawable.icon_profile_download, getString(R.string.seting_mydownload), false,0, ProfileDownloadActivity.class, ItemProfile.ShowType.buttom));
        itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
        itemlist.add(new ItemProfile(R.drawable.icon_profile_store, getString(R.string.profile_integralshop), false,0, CreditActivity.class, ItemProfile.ShowType.all));
        itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
        itemlist.add(new ItemProfile(R.drawable.icon_profile_feedback, getString(R.string.seting_feedback), false,0, ChatActivity.class, ItemProfile.ShowType.top));
        itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
        itemlist.add(new ItemProfile(R.drawable.icon_profile_share, getString(R.string.seting_myshareapp), false, 0,null, ItemProfile.ShowType.buttom));
        itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
        itemlist.add(new ItemProfile(R.drawable.icon_profile_setting, getString(R.string.setting), false,0, ProfileSettingActivity.class, ItemProfile.ShowType.all));
       showHeadPortrait();
    } else {
      itemlist.add(new ItemProfile(R.drawable.icon_profile_mymessage, getString(R.string.seting_mymessage),false, 0, ProfileMyMessageActivity.class, ItemProfile.ShowType.all));
      itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
      itemlist.add(new ItemProfile(R.drawable.icon_profile_store, getString(R.string.profile_integralshop), false,0, CreditActivity.class, ItemProfile.ShowType.all));
      itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
      itemlist.add(new ItemProfile(R.drawable.icon_profile_feedback, getString(R.string.seting_feedback), false,0, ChatActivity.class, ItemProfile.ShowType.top));
      itemlist.add(new ItemProfile(ItemProfile.ShowType.line));
      itemlist.add(new ItemProfile(R.drawable.icon_profile_share, getString(R.string.seting_myshareapp), false, 0, null, ItemProfile.ShowType.buttom));
      itemlist.add(new ItemProfile(ItemProfile.ShowType.empty));
      itemlist.add(new ItemProfile(R.drawable.icon_profile_setting, getString(R.string.setting), false,0, ProfileSettingActivity.class, ItemProfile.ShowType.all));
      mtv_profilename.setText("点击登录");
    }
    return itemlist;
  }

  /**
   * 判断用户头像并显示头像
   */
  private void showHeadPortrait() {
    // One pixel size is used for both width and height, so the server is asked for a square image
    // that fits the circular view.
    int user_logo_width_height = getActivity().getResources().getDimensionPixelSize(R.dimen.headportrait_diameter);
    // 获取当前用户头像信息
    m_user = m_application.getCurrentUser();
    if (m_user != null) {
      // 获取用户头像
      String mylogo;
      if (StringUtils.NotEmpty(m_user.getUserLogoURL())) {
        mylogo = m_application.getFileURL(m_user.getUserLogoURL(), 1 , user_logo_width_height, user_logo_width_height);
      } else {
        // Used when the user has no logo URL, so the view still shows a local image.
        mylogo = "drawable://2130837710";
      }
      imageLoader.displayImage(mylogo, mci_headportrait, options);
      // 显示用户名
      if (m_user != null) {
        // The account name is shown when the nickname is empty.
        mtv_profilename.setText(TextUtils.isEmpty(m_user.getUserNickName())?m_user.getUserAccount():m_user.getUserNickName());
      }
    }
  }
  
  /**
   * 事件回调方法:上传文件信息返回
   * 
   * @param res
   */
  public void onEventMainThread(EventUploadFileRes res) {
    int resultcode = res.getResultCode();
    if (1 == resultcode) {
      // m_user is set only by showHeadPortrait, which runs only for a logged-in user. Upload
      // results that arrive before that are dropped.
      if (m_user != null && res.getEventId().equals(mylogoid)) {
        Map<String, String> map = res.getFileMap();
        String userLogoURL = "";
        // Only the value of the last entry in iteration order is kept. An empty map leaves the URL
        // as an empty string.
        for (Map.Entry<String, String> entry : map.entrySet()) {
          userLogoURL = entry.getValue();
        }
        // 将文件上传到后台
        sendHeadPortrait(userLogoURL);
      }
    } else if (0 == resultcode && mylogoid.equals(res.getEventId())) {
      Toast.makeText(getActivity(), "头像发送失败:" + res.getResultMsg(), Toast.LENGTH_SHORT).show();
    }
  }
  public void onEventMainThread(EventSelectedUnreadMessageRes res) {
    int code = res.getResultCode();
    boolean unread = res.isUnreadmessage();
    if (1 == code) {
      for(ItemProfile itemProfile:itemlist){
        if (!StringUtil.isNullOrEmpty(itemProfile.getItemName())
          && getString(R.string.seting_mymessage).equals(itemProfile.getItemName())) {
          itemProfile.setUnRead(unread);
        }
      }
      // Only the "my message" row's unread flag changes, but the whole list is redrawn.
      adapter.notifyDataSetChanged();
    }
  }
  /**
   * 给后台发送头像信息
   */
  private void sendHeadPortrait(final String userLogoURL) {
    // The user is updated by id with an empty nickname and the new icon file.
    String url = m_application.getApisServerURL() + "/um/users/" + m_user.getUserId();
    SmartParams params = new SmartParams();
    params.put("nickname", "");
    params.put("iconfile", userLogoURL);
    m_smartclient.post(url, params, new SmartCallback<Result>() {

      @Override
      public void onFailure(int statusCode, String msg) {
        logger.error("sendHeadPortrait failure : " + statusCode + ","
            + msg);
        if (getActivity() != null) {
          Toast.makeText(getActivity(), "头像修改失败", Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onSuccess(int statusCode, Result data) {
        logger.error("sendHeadPortrait onSuccess : " + statusCode + ","
            + data);
        // The cached user is changed only after the server accepts the new logo. The avatar is
        // then redrawn from it.
        m_user.setUserLogoURL(userLogoURL);
        m_application.setUser(m_user);
        // the toast and the avatar only while the tab is still shown in its activity
        if (getActivity() != null) {
          Toast.makeText(getActivity(), "头像修改成功", Toast.LENGTH_SHORT).show();
          // 展示头像
          showHeadPortrait();
        }
      }
    }, Result.class);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The name shown is updated only when the nickname screen returns RESULT_OK.
    if (requestCode == INTERESTED_NICK && resultCode == Activity.RESULT_OK) {
      String nickname = data.getStringExtra("nickname");
      mtv_profilename.setText(nickname);
    }
  }
  
  
  
  /**
   * 我的面板分享应用并统计
   */
  private void proc_shareapp() {
    //分享标题
    String share_title = "一款风靡幼师圈的手机应用";
    //分享内容
    String share_content = "还不知道其他幼师都改用什么神器来快速提升能力？赶快下载看看吧，不然你就out了！";
    
    //分享网络图片地址
    String share_img = "http://www.vendor.example/img/logo.png";
    //分享链接
    String share_url = "http://www.vendor.example/download.html";
    //分享子内容
     String subContent ="";
    //分享app名称
    String appSrc = "小板凳";
    //分享app下载地址
    String appUrl ="http://www.vendor.example";
    // The download link is passed both as the share URL and as the site URL.
    ShareUtil.showShare(this,getActivity(),share_title,share_url,share_content,share_img,share_url,subContent,appSrc,appUrl);
  }
  /**
   * 进入积分商城  
   */
  private void proc_start_store() {
    if(StringUtil.isNullOrEmpty(m_application.getToken())){
      Toast.makeText(getActivity(),  "网络不稳定，请稍后重试", Toast.LENGTH_SHORT).show();
    }else{
      // The token and current time in milliseconds go into the query string. An empty token shows
      // a toast instead of opening the store.
      String url = m_application.getApisServerURL()+"/credits/storehome/index?accesstoken="+m_application.getToken()+"&timestamp="+System.currentTimeMillis();
      Intent intent = new Intent();
      intent.setClass(getActivity(), CreditActivity.class);
      // Colours are passed as hex strings for the store page's bar and title.
      intent.putExtra("navColor", "#0acbc1");
      intent.putExtra("titleColor", "#ffffff");
      intent.putExtra("url", url);
      startActivity(intent);
    }
    
  }

  @Override
  public boolean handleMessage(Message msg) {
      // Share listener callbacks are routed through UIHandler, so the toasts are shown from here
      // rather than from the listener itself. Success shows nothing.
      switch (msg.arg1) {
      case CALLBACK:
          // 成功
          break;
      case CALLBACK_error:
          Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
          // 失败
          break;
      case CALLBACK_cancel:
          Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
          // 取消
          break;
      default:
  }
	// Always returns false.
	return false;
  }

@Override
public void onCancel(Platform palt, int action) {
    // The action is stored in arg2 and the platform in obj, though handleMessage reads only arg1.
    Message msg = new Message();
    msg.arg1 = CALLBACK_cancel;
    msg.arg2 = action;
    msg.obj = palt;
    UIHandler.sendMessage(msg, this);
}

@Override
public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
    Message msg = new Message();
    msg.arg1 = CALLBACK;
    msg.arg2 = action;
    msg.obj = plat;
    UIHandler.sendMessage(msg, this);
}


@Override
public void onError(Platform palt, int action, Throwable t) {
    // The error is logged before the failure toast is scheduled.
    logger.error(t.getMessage(), t);
    Message msg = new Message();
    msg.arg1 = CALLBACK_error;
    msg.arg2 = action;
    msg.obj = palt;
    UIHandler.sendMessage(msg, this);
}

}
