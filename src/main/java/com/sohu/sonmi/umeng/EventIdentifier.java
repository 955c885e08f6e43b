/*
 * Holds fixed string identifiers for statistics events. They cover settings toggles, phone
 * registration and binding, the welcome-screen choice, manual backup, image sharing targets,
 * original-image download, default sharing, and the timeline, address book and folder views. Each
 * constant is a public static final String whose value is the lowercase form of its name, so
 * callers pass the constant instead of retyping the literal. The class holds only constants and
 * has no behavior.
 */
package com.sohu.sonmi.umeng;

/**
 * 统计事件标识
 */
public class EventIdentifier {

    /**
     * 自动备份模式开关(关)
     */
    public static final String SETTING_AUTO_BACKUP_OFF = "setting_auto_backup_off";

    /**
     * 自动备份模式开关(开)
     */
    public static final String SETTING_AUTO_BACKUP_ON = "setting_auto_backup_on";

    /**
     * 自动备份模式切换(开启wifi后自动备份)
     */
    public static final String SETTING_AUTO_BACKUP_WIFI = "setting_auto_backup_wifi";

    /**
     * 图片质量(普通)
     */
    public static final String SETTING_IMAGE_QUALITY_1 = "setting_image_quality_1";

    /**
     * 图片质量(原始)
     */
    public static final String SETTING_IMAGE_QUALITY_2 = "setting_image_quality_2";

    /**
     * 手机登录: 注册界面(注册按钮点击)
     */
    public static final String REGISTRATION_BUTTON = "registration_button";

    /**
     * 手机登录: 注册界面(注册结束点击)
     */
    public static final String REGISTRATION_FINISHED = "registration_finished";

    /**
     * 绑定手机号
     */
    public static final String BINDING_PHONE_NUMBER = "binding_phone_number";

    /**
     * 引导页: 登录后进入的第一个界面(跳过)
     */
    public static final String WELCOME_BACKUP_OFF = "welcome_backup_off";

    /**
     * 引导页: 登录后进入的第一个界面(开启自动备份)
     */
    public static final String WELCOME_BACKUP_ON = "welcome_backup_on";

    /**
     * 手动: 选择图片上传到服务器
     */
    public static final String MANUAL_AUTO_CHOOSE_PICTURE = "manual_auto_choose_picture";

    /**
     * 手动: 点击主界面的手动备份
     */
    public static final String MANUAL_AUTO_BACKUP = "manual_auto_backup";

    /**
     * 图片分享
     */
    public static final String SHARE_QZONE = "share_qzone";
    /**
     * Each share target gets its own distinct value, so an event recorded for one destination
     * never matches another, including the Qzone one above.
     */
    public static final String SHARE_RENREN = "share_renren";
    public static final String SHARE_MOMENTS = "share_moments";
    public static final String SHARE_QQ = "share_qq";
    public static final String SHARE_WECHAT = "share_wechat";
    /**
     * These five and SHARE_QZONE share the single group comment above and follow the same share_
     * prefix pattern.
     */
    public static final String SHARE_WEIBO = "share_weibo";

    /**
     * 下载原图
     */
    public static final String PIC_DOWNLOAD = "pic_download";

    /**
     * 默认分享
     */
    public static final String PIC_SHARE = "pic_share";

    /**
     * 时光轴
     */
    public static final String TABLE_TIMELINE = "table_timeline";

    /**
     * 地址簿
     */
    public static final String TABLE_ADDRESS = "table_address";

    /**
     * 文件夹
     */
    public static final String TABLE_ALBUM = "table_album";
}
