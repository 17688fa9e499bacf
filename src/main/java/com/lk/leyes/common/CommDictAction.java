/*
 * Collects the string constants the app shares: server action names with the TRS_ prefix, response
 * field keys and status codes, SharedPreferences keys, fixed file paths on external storage, and
 * keys for passing page data between screens. Nothing here runs; other classes read the fields
 * directly. BaseApplication uses Base_URL as the fallback address for both HTTP clients, and
 * ConfigManager uses Sp_App_Config as the key for its cached configuration JSON. Every field is a
 * static final String set from a literal, so Java inlines each value into the classes that use it,
 * and changing a value means recompiling those classes too.
 */
package com.lk.leyes.common;

import android.annotation.SuppressLint;

/**
 * Go by each field's value rather than its name, because the two do not always line up:
 * TRS_QUERYPRINTORDER holds printOrder and TRS_MSG_CENTER holds queryCommunityMsg. Changing a
 * value alters the literal that every user of the field gets, while renaming a field changes only
 * the Java side. PATH_VOICE_ORIGINAL lies inside the PATH_VOICE directory, so the two must move
 * together. The status codes are held as strings, which keeps their leading zeros.
 */
public class CommDictAction {
	// 基础域名
	public static final String Base_URL = "https://www.lottery-app.example:443/lottery-api/";// 访问地址 
	// 检查更新
	public static final String TRS_CHECKUPDATE = "checkUpdate";
	// 获取登录验证码
	public static final String TRS_GETVERIFYCODE = "getVerifyCode";
	// 检测推荐码
	public static final String TRS_CHECKRECOMMENDEDCODE = "checkRecommendedCode";
	// 注册
	public static final String TRS_REGISTE = "registe";
	// 登陆
	public static final String TRS_LOGIN = "login";
	// 修改密码
	public static final String TRS_MODIFYPASSWORLD = "modifyPassword";
	// 修改用户信息
	public static final String TRS_MODIFYUSERINFO = "modifyUserInfo";
	// 获取常见问题
	public static final String TRS_QUERYQUESTION = "queryQuestion";
	// 提交问题
	public static final String TRS_SUBMITQUESTION = "submitQuestion";
	// 查询资产
	public static final String TRS_QUERYASSETS = "queryAssets";
	// 积分支付
	public static final String TRS_INTEGRALPAY = "integralPay";
	// 微信支付
	public static final String TRS_WECHATPAY = "wechatPay";
	// 查询支付宝签名密钥
	public static final String TRS_QUERYALIPAYRSAKEY = "queryAlipayRSAKey";
	// 查询终端地图
	public static final String TRS_QUERYTERMINALMAP = "queryTerminalMap";
	// 添加洗衣地址
	public static final String TRS_ADDCLOTHERSADDRESS = "addClothesAddress";
	// 查询洗衣地址
	public static final String TRS_QUERYCLOTHESADDRESS = "queryClothesAddress";
	// 删除洗衣地址
	public static final String TRS_DELETECLOTHERSADDRESS = "deleteClothesAddress";
	// 查询洗衣价格
	public static final String TRS_QUERYCLOTHERSPRICE = "queryClothesPrice";
	// 生成洗衣订单
	public static final String TRS_GENERATECLOTHERSORDER = "generateClothesOrder";
	// 查询洗衣详情 
	public static final String TRS_QUERYCLOTHERSDETAIL = "queryClothesDetail";
	// 查询洗衣订单
	public static final String TRS_QUERYCLOTHERSORDER = "queryClothesOrder";
	// 评价洗衣订单
	public static final String TRS_EVALUATECLOTHESORDER = "evaluateClothesOrder";
	// 取消洗衣订单
	public static final String TRS_CANLECLOTHESORDER = "canleClothesOrder";
	// 同步上传文件
	public static final String TRS_SYNCUPLOADFILE = "syncUploadFile";
	// 同步上传视频文件
	public static final String TRS_SYNCUPLOADVIDEOFILE = "syncUploadVideoFile";
	// 查询打印价格
	public static final String TRS_QUERYPHOTOSIZEPRICE = "queryPhotoSizePrice";
	// 生成打印订单
	public static final String TRS_QUERYPRINTORDER = "printOrder";
	// 查询打印订单中的提货码
	public static final String TRS_QUERYPRINTFETCHCODE = "queryPrintFetchCode";
	// 查询取件码
	public static final String TRS_QUERYFETCHCODE = "queryFetchCode";
	// 查询未读消息数
	public static final String TRS_QUERYUNREADMESSAGENUMBER = "queryUnreadMessageNumber";
	// 查询消息列表
	public static final String TRS_QUERYMESSAGE = "queryMessage";
	// 查询消息详情
	public static final String TRS_QUERYMESSAGEDETAIL = "queryMessageDetail";
	// 查询社区
	public static final String TRS_QUERYCOMMUNITY = "queryCommunity";
	// 社区消息
	public static final String TRS_MSG_CENTER = "queryCommunityMsg";
	// 查看评价详情
	public static final String TRS_EVALUATE_SHOW = "queryAppraiseDetail";
	// 生成管家预约订单
	public static final String TRS_BUTLER_GENERATEBESPEAKORDER = "generateManagerBespeakOrder";
	// 查询管家预约订单
	public static final String TRS_BUTLER_QUERYMANAGERORDER = "queryManagerOrder";
	// 查询管家预约订单详情
	public static final String TRS_BUTLER_QUERYMANAGERORDERDETAIL = "queryManagerOrderDetail";
	// 修改管家预约订单
	public static final String TRS_BUTLER_MODIFYMANAGERORDER = "modifyManagerOrder";
	
	// 传输标识
	public static final String TRS_STATUS = "status";
	// 传输标识 返回值 成功
	public static final String TRS_STATUS_SUCCESS = "000000";
	// 传输标识 返回值 会话超时
	public static final String TRS_STATUS_SESSIONTIMEOUT = "000001";
	// 传输标识 描述
	public static final String TRS_STATUS_DESCRIPTION = "desc";
	
	// SP存储标识　用户信息
	public static final String Sp_Login_User = "Login_User";
	// SP存储标识　配置信息
	public static final String Sp_App_Config = "App_Config";
	// SP存储标识　消息中心数据最后更新时间
	public static final String Sp_msg_center_last_refresh_time = "MsgCenterLastRefreshTime";
	
	
	// 录音文件存放路径 临时文件
	@SuppressLint("SdCardPath")
	public static final String PATH_VOICE = "/sdcard/liankun/voice/";
	// 录音原始文件名
	@SuppressLint("SdCardPath")
	public static final String PATH_VOICE_ORIGINAL = "/sdcard/liankun/voice/original.raw";
	// 身份证照片存放路径 存储永久文件
	@SuppressLint("SdCardPath")
	public static final String PATH_IMAGE_ID = "/sdcard/liankun/Image/ID/";
	
	// 传递标识　当前页面标识
	public static final String FRAG_LEVEL = "Frag_Level";
	// 传递标识　返回页面标识
	public static final String BACK_FRAG = "Back_Frag";
	// 传递标识　传递参数
	public static final String FragParams = "FragParams";
	// 传递标识　跳转页面
	public static final String TO_FRAG = "To_Frag";
	// 传递标识，当前页面标题
	public static final String WEB_TITLE = "Web_Title";
	// 传递标识，当前页面访问地址
	public static final String Web_URL = "Web_URL";
}
