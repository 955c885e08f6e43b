/*
 * Holds the event identifier strings reported to Umeng analytics, one constant per tracked user
 * action; the class has no behaviour, so callers only read these fields when they report an event.
 */
package com.sohu.sonmi.umeng;

/**
 * @ClassName: UmengEventIdentifier
 * @FileName: UmengEventIdentifier.java
 * @Description:用于umeng统计事件列表
 */
public class UmengEventIdentifier
{
    /**
     * The string values, not the constant names, identify the event in the reported data, so
     * changing a value changes the key under which that action is counted.
     */
    public final static String REGISTRATION_BUTTON = "registration_button";  //注册按钮点击
    public final static String REGISTRATION_FINISHED = "registration_finished";  //注册完成(点击)
    public final static String BINDING_PHONE_NUMBER = "binding_phone_number";  //绑定手机号
    public final static String MANUAL_AUTO_CHOOSE_PICTURE = "manual_auto_choose_picture";  //手动自动选图
    public final static String MANUAL_AUTO_BACKUP = "manual_auto_backup";    //实时备份手动备份
    /**
     * The ON and OFF states are separate keys rather than one event with a parameter, so each
     * switch position is counted on its own.
     */
    public final static String SETTING_AUTO_BACKUP_ON = "setting_auto_backup_on";   //设置-自动备份 自动备份开关 ON
    public final static String SETTING_AUTO_BACKUP_OFF = "setting_auto_backup_off"; //设置-自动备份 自动备份开关 OFF
    public final static String SETTING_AUTO_BACKUP_WIFI = "setting_auto_backup_wifi";  //仅WIFI下备份
    public final static String WELCOME_BACKUP_ON = "welcome_backup_on";   //欢迎页-备份 开启自动备份
    public final static String WELCOME_BACKUP_OFF = "welcome_backup_off"; //欢迎页-备份 关闭自动备份
    public final static String PIC_SHARE = "pic_share";//图片分享
    public final static String PIC_DOWNLOAD = "pic_download";   //图片下载
    public final static String SHARE_WECHAT = "share_wechat";//微信分享
    public final static String SHARE_QQ = "share_qq";  //QQ分享
    public final static String SHARE_RENREN = "share_renren";//人人分享
    public final static String SHARE_QZONE = "share_qzone";//qq空间分享
    public final static String SHARE_WEIBO = "share_weibo";//微博分享
    public final static String SHARE_MOMENTS = "share_moments";//朋友圈分享
    public final static String TABLE_TIMELINE = "table_timeline"; //表格-时间轴
    public final static String TABLE_ALBUM = "table_album";//表格-相册
    public final static String TABLE_ADDRESS = "table_address";//表格-地图
    /**
     * The suffixes follow the inline notes: 1 is high definition and 2 is balanced quality.
     */
    public final static String SETTING_IMAGE_QUALITY_1 = "setting_image_quality_1"; //设置-图片质量高清
    public final static String SETTING_IMAGE_QUALITY_2 = "setting_image_quality_2";//设置-图片质量平衡

}
