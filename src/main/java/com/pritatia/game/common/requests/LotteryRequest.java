/*
 * Base for each HTTP call the app makes to its configured lottery server: a subclass sets path,
 * fills values and flags, supplies a parser through createParser, and calls send. send runs on the
 * caller's thread and records the path in a static map shared by all requests. A single-task
 * request whose path is already pending gets an immediate -1003 response; any other request starts
 * a new thread that executes run. run builds the URL and body, encrypting the body when asked,
 * executes it through HttpEngine, and turns the stream or any failure into a LotteryResponse. It
 * then posts a message to the Handler made in the constructor, whose callback calls onPostExecute
 * to clear the path entry, maybe show the result text, and notify the observer.
 */
package com.pritatia.game.common.requests;

import android.os.Handler;
import android.os.Message;

import com.common.lib.R;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.AppLog;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.network.HttpEngine;
import com.pritatia.game.common.network.LotteryHttpRequest;
import com.pritatia.game.common.network.NetworkErrorException;
import com.pritatia.game.common.network.NetworkTimeoutException;
import com.pritatia.game.common.network.ServerErrorException;
import com.pritatia.game.common.parsers.LotteryResponseParser;
import com.pritatia.game.common.responses.LotteryResponse;
import com.common.push.util.Security;
import com.pritatia.game.common.types.Constants;
import com.pritatia.game.common.util.AlertMessage;
import com.pritatia.game.common.util.LogSD;
import com.pritatia.game.common.util.ProgressService;
import com.common.push.util.Tools;
import com.pritatia.game.common.util.UrlBuilder;
import com.pritatia.game.common.util.base64.Base64;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Random;

public abstract class LotteryRequest implements Runnable, Handler.Callback
{
	public static final String TAG = LotteryRequest.class.getName();
	/**
	 * Scheme prefixes that the constructor joins with the configured base address to build
	 * httpLotteryUrl and httpsLotteryUrl.
	 */
	protected static final String HTTP = "http://";
	protected static final String HTTPS = "https://";

	/**
	 * Parameter names declared public, unlike the protected ones below, so they are visible
	 * outside the request class hierarchy.
	 */
	public static final String PARAM_RETURN_KEY = "returnKey";
	public static final String PARAM_GATESIGN = "gateSign";
	public static final String PARAM_GATESOURCE = "gateSource";
	/**
	 * The only what value handleMessage acts on; run posts it when the network work ends, and send
	 * posts it when it drops a request.
	 */
	protected static final int MESSAGE_ID_EXECUTE_END = 1;

	/**
	 * Absolute host address, independent of the configured base address held in url.
	 */
	protected static final String URL_WEIXIN_API = "https://api.weixin.qq.com";

	/**
	 * PATH
	 */

	protected static final String NORMAL_PAY_PAGE = "pay.html";
	/** 购彩 */
	protected static final String MICRO_PAY_PAGE = "microPay.html";
	/** 投注 */
	protected static final String MAKE_TICKET = "/ticket_detail.html";
	/** 订单详情 */
	protected static final String MY_ORDER_DETAIL = "myorderFromDBView_detail.html";
	/**
	 * Has the same page value as PUSH_SET_AWARD, so both constants address one server page.
	 */
	protected static final String AWARD_PUSH_MSG_BIND_PAGE = "openAwardGate.html";
	protected static final String PUSH_SET_AWARD = "openAwardGate.html";
	/** 版本信息 */
	protected static final String VERSION_PAGE = "clientInfo.html";
	protected static final String NEW_USER_AIDE_NEW = "newUserGuide_newVer.html";
	/** 启动图 */
	protected static final String GET_START_LOGO = "getStartLogo.html";
	protected static final String GET_JIAJIANG_PROMPT = "showStartAnimation.html";
	/** 会员登录 */
	protected static final String LOGIN_BY_TOKEN = "gameLogin.html";
	/** 注册 */
	protected static final String REGISTER_PAGE = "user_reg.html";
	/**
	 * Unlike the .html pages around it, this path and the epay paths further down name service or
	 * servlet routes.
	 */
	protected static final String POLL_PAGE = "service/pollNotice.do";
	protected static final String BIND_DEVICE_PAGE = "deviceIdEncrypt.html";
	protected static final String USER_INFO_PAGE = "user_info.html";
	protected static final String BIND_TEL = "user_phoneBind.html";
	protected static final String REG_URS_PAGE = "user_regUrs.html";
	protected static final String UPDATE_USER_INFO_PAGE = "user_partModify.html";
	/**
	 * 彩种信息
	 * */
	protected static final String PLAY_GROUND_INFO = "playground_info.html";
	protected static final String GAME_SUMMARY_LIST = "dynamicConfigGame_newVer.html";
	/** 开奖公告 */
	protected static final String LOTTERY_AWRAD_INFO = "award_home.html";

	protected static final String LOTTERY_AWRAD_INFO_JC = "award_awardInfoNew.html";
	protected static final String AWARD_LEVEL_DETAILS_PAGE = "awardLevelDetails.html";
	/**
	 * MAKE_TICKET, BONUS_OPTIMIZE, the alipay paths and GET_COMBINENUMBER start with a slash while
	 * most paths do not; joining base and path is left to UrlBuilder.
	 */
	protected static final String BONUS_OPTIMIZE = "/bonusOpt_detail.html";
	/** 结果彩种列表 */
	protected static final String LOTTERY_RESULTS_PAGE = "award_update.html";
	protected static final String PERIOD_PAGE = "period.html";
	protected static final String JC_PERIOD_NEW = "periodJc_new.html";
	protected static final String GET_MISSNUMBER = "missNumber.html";
	/** 竞彩赛程接口 */
	protected static final String MATCHES_INFO_BJDC = "football_showDcspf.html";
	protected static final String MATCHES_INFO_BJDC_NEW = "football_queryDc.html";
	protected static final String MATCHES_INFO_SHENG_FU_GUO_GUAN = "football_showDcsfgg.html";
	protected static final String SFC_MATCHES = "football_showSfc.html";
	protected static final String MATCHES_INFO_LQ_SF = "basketball_lq.html";
	protected static final String MATCHES_INFO_JCZQ_ASSEMBLE = "queryJc_matchArrayAssemble.html";
	protected static final String AWARD_INFO_JCZQ_ASSEMBLE = "award_jczqAllInfoAssemble.html";

	protected static final String LIVE_SCORE_MATCH_ODDS = "biFen_matchDetailOdds.html";
	protected static final String LIVE_SCORE_ODDS_CHANGE = "interface/oddsDetail.html";
	protected static final String GET_LIVE_SCORE_MATCHES_ID = "biFen_info_getAutoAttentionMatches.html";
	protected static final String GET_BIFEN_MATCHES_BY_ID = "biFen_info_queryMatchLiveByIds.html";
	protected static final String GET_BIFEN_USER_ATTENTIONMATCHES = "biFen_info_queryUserAttentionMatches.html";
	protected static final String UPDATE_BIFEN_USER_ATTENTIONMATCHES = "biFen_info_updateUserAttentionMatches.html";
	protected static final String UPDATE_BIFEN_USER_ATTENTIONMATCHES_NEW = "biFen_info_updateUserAttentionMatches_New.html";
	protected static final String GET_BASKETBALL_FAV_MATCHES_BY_ID = "jclq_biFen_info_queryMatchLiveByIds.html";
	protected static final String GET_BASKETBALL_USER_ATTENTIONMATCHES = "jclq_biFen_info_queryUserAttentionMatches.html";
	protected static final String UPDATE_BASKETBALL_USER_ATTENTIONMATCHES_NEW = "jclq_biFen_info_updateUserAttentionMatches.html";
	/** 即时比分 */
	protected static final String LIVE_SCORE_DETAIL_NEW = "biFen_matchDetail.html";
	protected static final String LQ_LIVE_SCORE_DETAIL = "jclq_live_matchDetail.html";
	protected static final String GET_LIVE_SCORE_EVENT = "biFen_queryNewEvents.html";
	protected static final String LIVE_SCORES_JCZQ = "live_jczq.html";
	protected static final String LIVE_SCORES_DCSPF = "live_dcspf.html";
	protected static final String LIVE_SCORES_SFC = "live_sfc.html";

	/** 人气号码 */
	protected static final String GET_NUMBER_POOL = "getNumberFromPool.html";
	protected static final String FOLLOW_DETAIL_PAGE = "followbuy/query_detail.html";
	protected static final String GET_FOLLOW_PERIODS = "getFollowPeriods.html";
	protected static final String SHARE_ORDER_DETAIL = "shareOrder_detail.html";
	/** 趋势图 */
	protected static final String GET_TRENDCHARTS_NUMBERS = "missNumber_trend.html";
	protected static final String MY_ODDER_COUNT_PAGE = "myorder_getAllTypeOrderCount.html";

	protected static final String MY_ORDER_FROM_DB = "myorderFromDBView.html";
	/** 中奖查询 */
	protected static final String QUERY_AWARD_BY_COND = "queryAwardByCond.html";
	protected static final String GET_AWARD_INFO = "getAwardInfo.html";
	protected static final String GET_URGENT_ROUTE = "urgentRoute.html";
	/** 最新资讯列表 */
	protected static final String NEWS_LIST = "ziXun_list.html";
	/** 最新资讯摘要 */
	protected static final String NEWS_SUMMARY = "ziXun_index.html";
	/** 最新资讯 */
	protected static final String NEWS_PAGE = "ziXun_detail.html";
	/** 取消合买订单 */
	protected static final String CANCEL_GROUP_ORDER = "group_cancel.html";
	/** 合买详情 */
	protected static final String GROUP_SCHEME_DETAIL_PAGE = "myorderFromDBView_groupDetail.html";
	
	/** 半年业绩接口 */
	protected static final String PERFORMANCE_DETAIL = "performance_detail.html";

	/** 获取用户信息 */
	protected static final String USER_AMOUNT_WITH_HB_PAGE = "user_amountWithRedEnv.html";
	protected static final String COUPON_USABLE_PAGE = "coupon.html";
	protected static final String RED_ENV_LIST_PAGE = "hongbao.html";
	protected static final String COUPON_LIST_PAGE = "coupon_viewAll.html";
	protected static final String CREDIT_LIST_PAGE = "coupon_viewAllCredit.html";
	protected static final String COUPON_SELL_LIST = "activity_saleCouponIn.html";
	protected static final String COUPON_EXCHANGE_PAGE = "doCoupon_exchange.html";
	/** 购买 */
	protected static final String COUPON_ACTIVITY_BUY_INTENT = "activity_saleCouponApiNewUser.html";
	protected static final String COUPON_NEW_ACTIVITY = "activity_saleCouponApiNewUserIn.html";
	protected static final String COUPON_EXCHANGE_UPLOADSMS =  "doCoupon_checkUplinkSMS.html";
	protected static final String COUPON_COUPON_CANCEL = "doCoupon_couponCancel.html";

	/**
	 * Paths without a page suffix; setupHttpParam joins them to url exactly as it joins the other
	 * paths.
	 */
	protected static final String GET_WX_ACCESS_TOKEN = "sns/oauth2/access_token";
	protected static final String GET_WX_USERINFO = "sns/userinfo";

	/** alipay*/
	protected static final String GET_VALIDATESIGN ="/alipay_validateSign.html";
	protected static final String GET_ALIPAYORDER = "/alipay_chargeFee.html";

	/** epay*/
	protected static final String EPAY_LOGIN_PAGE = "service/login";
	protected static final String EPAY_ACTIVATE = "servlet/controller";

	protected static final String PUSH_MSG_BIND_PAGE = "pushmsg_bind.html";

	// 世界杯活动
	protected static final String GET_WORLDCUP_ACTIVITY = "worldcup_activity.html";
	protected static final String GET_X3D_EXTRA = "get3DExtra.html";
	protected static final String GET_DYNAMIC_BONUS = "getSingleBonus.html";
	protected static final String GET_COMBINENUMBER = "/analysis/rank/getRankListForApi.html";

	/**赛事指数*/
	protected static final String GET_MATCH_ODDS_COMPANY = "interface/matchCompany.html";
	protected static final String GET_SAME_ODDS = "interface/tongpei.html";
	protected static final String GET_ARENA_MATCH_ODDS = "interface/matchOddsInfo.html";

	protected static final String GET_DISCOVER_CONFIGURE = "lottery_newActivity_itemList.html";
	protected static final String GET_NEW_ACTIVITYS = "lottery_newActivity.html";
	protected static final String Delete_ORDER = "deleteOrder.html";
	protected static final String GET_CONTINUE_BUY_STAKES = "myorderFromDBView_continueBuy.html";
	protected static final String GET_LUCK_COUPON = "luckyCoupon_take.html";

	protected static final String GET_LUCK_COUPON_NEW = "luckyCoupon_takeNew.html";
	/**幸运抢券查询*/
	protected static final String LUCK_INFO_BY_USER = "luckyCoupon_count.html";

	protected static final String PAY_RECHARGE = "pay_recharge.html";
	protected static final String PAY_VERIFY_SIGN = "pay_verifySignForPay.html";
	
	protected static final String MATCHES_BY_IDS = "biFen_info_getMatchByIds.html";
	/** 卖券换券详情 */
	protected static final String SALE_COUPON_INFO = "luckyCoupon_info.html";
	protected static final String NOTICE_PAGE = "notice_getAllById.html";

	protected static final String GAME_NUMPICKING_INFO = "digitalticket_stakeNumberDetail.html";
	protected static final String GAME_TICKET_DETAIL_INFO = "digitalticket_detail.html";
	protected static final String GET_STAKE_NUMBER_AT_PAGE = "myorderFromDBView_stakeNumber.html";

	//世界杯活动相关
	protected static final String GET_WORLDCUP_LIVE_MATCH = "worldcup_matchLive.html";
	protected static final String GET_WORLDCUP_ATTENTION_MYFOCUS = "worldcup_myFocus.html";
	protected static final String GET_WORLDCUP_ATTENTION_TEAM = "worldcup_teams.html";
	protected static final String GET_WORLDCUP_MATCH_SCHEDULE = "worldcup_match.html";
	protected static final String GET_WORLDCUP_FOCUS_MATCH = "worldcup_focusMatch.html";
	protected static final String GET_WORLDCUP_RANK = "worldcup_rank.html";
	protected static final String GET_WORLDCUP_INFORMATION_PICTURE = "worldcup_focusPics.html";
	protected static final String GET_WORLDCUP_ATTENTION_UPDATE_MYFOCUS = "worldcup_updateMyFocus.html";
	protected static final String GET_WORLDCUP_AWARD_USER = "worldcup_jczqLatestWinners.html";

	//bind cs50
	protected static final String CS50_VERIFY_UPLOADSMS="ac_checkUplinkSMS.html";
	protected static final String CS50_GET_SMSCODE="ac_getSMSCode.html";
	protected static final String CS50_VERIFY_SMSCODE="ac_verifySMSCode.html";
	protected static final String CS50_ACTIVITY_INFO="ac_getActivityInfo.html";
	protected static final String CS50_ORDER="ac_order.html";

	/** 版本号 */
	protected static final String PARAM_VER = "ver";
	/** 渠道 */
	protected static final String PARAM_CHANNEL = "channel";
	/** 手机类型 */
	protected static final String PARAM_MOBILETYPE = "mobileType";
	protected static final String PARAM_SUB_MOBILETYPE = "subMobileType";
	protected static final String PARAM_API_VER = "apiVer";
	protected static final String PARAM_API_LEVEL = "apiLevel";
	/** 彩种编号 */
	protected static final String PARAM_GAMEEN = "gameEn";
	/** 会员号 */
	protected static final String PARAM_MANID = "identityNo";
	/** 远程服务器认证号 */
	protected static final String PARAM_USER_TOKEN = "userToken";
	/** 订单类型 */
	protected static final String PARAM_ORDER_TYPE = "orderType";
	protected static final String PARAM_COUNT = "count";
	protected static final String PARAM_RECHARAGE_MONEY = "chargeAmount";
	protected static final String PARAM_PRODUCT = "product";
	protected static final String PARAM_PRODUCT_ID = "productId";
	protected static final String PARAM_COORDINATE = "coordinate";
	protected static final String PARAM_MOBILE = "mobile";
	/** 设备ID */
	protected static final String PARAM_DEVICE_ID = "deviceId";
	protected static final String PARAM_DEVICE_TOKEN = "deviceToken";
	protected static final String PARAM_DEVICE_TYPE = "deviceType";
	protected static final String PARAM_NICK = "nickName";
	protected static final String PARAM_ADDRESS = "address";
	protected static final String PARAM_STATUS = "status";
	protected static final String PARAM_COMPARE_ID = "compareId";
	protected static final String PARAM_REALNAME = "name";
	/** 邮箱/手机号 */
	protected static final String PARAM_USERNAME = "userName";
	protected static final String PARAM_PSW = "password";
	/** 支付密码 */
	protected static final String PARAM_PAYPSW = "payPassword";
	/** 新支付密码 */
	protected static final String PARAM_REPAYPSW = "rePayPassword";
	/** 期号 */
	protected static final String PARAM_PERIOD = "period";
	/** 表示 ID 的参数 */
	protected static final String PARAM_MESSAGE_ID = "msgId";
	/**
	 * Differs from PARAM_MESSAGE_ID only in the case of its first letter, so the two constants
	 * form two different keys in values.
	 */
	protected static final String PARAM_MSG_ID = "MsgId";
	protected static final String PARAM_ACTIVATEMOBILEACCOUNT = "activateMobileAccount";
	protected static final String PARAM_ACTIVATE = "activate";
	protected static final String PARAM_SERVER = "server";
	/** 需要进行的操作 */
	protected static final String PARAM_OPERATION = "operation";
	protected static final String PARAM_AUTO_FOLLOW_ORDERID = "autoFollowOrderId";
	protected static final String PARAM_ACCOUNTTOKEN = "accountToken";
	protected static final String PARAM_ACTIVITY_TYPE = "activityType";
	protected static final String PARAM_TXTTYPE = "txtType";
	protected static final String PARAM_CONTENT = "content";
	/** 起始日期 */
	protected static final String PARAM_BASE_TIMES_TAMP = "baseTimestamp";
	protected static final String PARAM_TOTAL_MONEY = "totalMoney";
	protected static final String PARAM_BET_COUNT = "betCount";
	protected static final String PARAM_MESSAGE = "message";
	protected static final String PARAM_LOTTERY_STAKEID = "lottStakeId";
	protected static final String PARAM_LOTTERY_ORDERID = "lotteryOrderId";
	protected static final String PARAM_SNPAGENUM = "snPageNum";
	protected static final String PARAM_OPCODE = "opcode";
	protected static final String PARAM_ACTION = "action";
	/**
	 * Same key string as PARAM_LOTTERY_ORDERID, so putting both into values keeps only the value
	 * written last.
	 */
	protected static final String PARAM_LOTTERY_ORDER_ID = "lotteryOrderId";
	/**
	 * PARAM_RECHARAGE_MONEY, PARAM_AMOUNT and PARAM_CHARGE all map to chargeAmount, so values
	 * holds at most one entry for them whichever constant is used.
	 */
	protected static final String PARAM_AMOUNT = "chargeAmount";
	protected static final String PARAM_OTP = "otp";
	protected static final String PARAM_SMS_CODE = "smsCode";
	protected static final String PARAM_TITLE = "title";
	protected static final String PARAM_IMAGE_NAME = "imageFilename";
	protected static final String PARAM_IMAGE_CONTENT_TYPE = "imageContentType";
	protected static final String PARAM_SERVER_ACTION = "serverAction";
	protected static final String PARAM_IMAGE = "image";
	protected static final String PARAM_PLAY_TYPE = "playType";
	protected static final String PARAM_IS_AWARD = "isAward";

	/**
	 * 比赛过程参数
	 * */
	protected static final String PARAM_LEAGUENAME = "leagueId";
	protected static final String PARAM_MATCH_IDS = "matchIds";
	protected static final String PARAM_MATCH_ID = "matchId";
	protected static final String PARAM_HISTORY = "history";
	protected static final String PARAM_MATCH_HOST_NAME = "hostName";
	protected static final String PARAM_MATCH_HOST_ID = "hostId";
	protected static final String PARAM_MATCH_VISIT_NAME = "visitName";
	protected static final String PARAM_MATCH_VISIT_ID = "visitId";
	protected static final String PARAM_MATCH_EVENT = "event";
	protected static final String PARAM_MATCH_TIME = "matchTime";
	protected static final String PARAM_EVENT_TIME = "eventTime";
	protected static final String PARAM_ORDERBY = "orderBy";
	protected static final String PARAM_CHANGE_MATCH_IDS = "changeMatchIds";

	protected static final String GROUP_QUERY_PAGE = "groupbuy/query_home.html";
	protected static final String PARAM_ORDER_GROUPBUY = "groupOrder";
	protected static final String PARAM_ORDER_ORDINARAY = "ordinaryOrder";
	protected static final String PARAM_ORDER_FOLLOWBUY = "followbuyOrder";
	protected static final String PARAM_LOTTERY_ORDERIDS = "lotteryOrderIds";
	protected static final String PARAM_GAME_ENS = "gameEns";
	/**
	 * Same string as PARAM_GAME_ENS; either constant writes the same entry.
	 */
	protected static final String PARAM_GAMEENS = "gameEns";
	protected static final String PARAM_SID = "sid";
	protected static final String PARAM_SUBCLASS = "subClass";
	protected static final String PARAM_IF_NOT_OPEN = "ifNotOpen";
	protected static final String PARAM_CURPERIOD = "currentPeriod";
	protected static final String PARAM_CONTACTINFO = "contactInfo";
	protected static final String PARAM_RED_ENV_AMOUNT = "redEnvAmount";
	protected static final String PARAM_IF_SHOW_ALL = "ifShowAll";
	protected static final String PARAM_PAGENUM = "pageNum";
	protected static final String PARAM_METHOD = "method";
	protected static final String PARAM_CREATER = "creater";
	protected static final String PARAM_TYPE = "type";
	protected static final String PARAM_PAGE_NUMBER = "pageNumber";
	protected static final String PARAM_PAGE_SIZE = "pageSize";
	protected static final String PARAM_PUSH_TYPE = "pushType";
	protected static final String PARAM_ACCOUNT_ID = "accountId";
	protected static final String PARAM_BET_NUM = "onlyReturnCount";
	protected static final String PARAM_CHARGE = "chargeAmount";
	protected static final String PARAM_CONFIRM = "confirm";
	protected static final String PARAM_FOLLOWID = "followId";
	protected static final String PARAM_FOLLOW_ORDERID = "followOrderId";
	protected static final String PARAM_HISTORY_TYPE = "historyType";
	protected static final String PARAM_IFCURRENT = "ifCurrent";
	protected static final String PARAM_IF_BOOKED = "ifBooked";
	protected static final String PARAM_IF_ON_NOTICE = "ifonNotice";
	protected static final String PARAM_IF_ON_WIN_AWARD = "ifonWinAward";
	protected static final String PARAM_IF_PAY = "ifPay";
	protected static final String PARAM_IF_PROCESS = "ifProcess";
	protected static final String PARAM_IF_SHOW_STOP = "ifShowStop";
	protected static final String PARAM_IF_WIN = "ifWin";
	protected static final String PARAM_LUCKY = "lucky";
	protected static final String PARAM_MASTER_ACCOUNT = "masterAccount";
	protected static final String PARAM_NOTICETYPE = "noticeType";
	protected static final String PARAM_OPTIMIZE = "prizeOptimization";
	protected static final String PARAM_ORDERID = "orderId";
	/**
	 * Same string as PARAM_ORDER_TYPE; either constant writes the same entry.
	 */
	protected static final String PARAM_ORDERTYPE = "orderType";
	protected static final String PARAM_PAGENO = "pageNo";
	protected static final String PARAM_PAY_RESULT = "payResult";
	protected static final String PARAM_PAY_TYPE = "payType";
	protected static final String PARAM_SELECTED_DATE = "selectedDate";
	protected static final String PARAM_SESSIONID = "sessionId";
	protected static final String PARAM_SORTBY = "sortBy";
	protected static final String PARAM_USER_ID = "userId";

	protected static final String PARAM_COUPONLEVEL = "couponLevel";

	protected static final String PARAM_CODE = "code";

	protected static final String PARAM_TEAM_ID = "teamIds";
	protected static final String PARAM_BEGIN_DAYS = "beginDays";
	protected static final String PARAM_END_DAYS = "endDays";
	protected static final String PARAM_ACTIVITYID = "activityId";
	protected static final String PARAM_URSAPPID = "ursAppId";
	protected static final String PARAM_URS_ACCOUNT_ID = "ursAccountId";
	protected static final String PARAM_PRIZE_STATUS = "prizeStatus";
	protected static final String PARAM_IS_RQSPF = "isRqSpf";
	protected static final String AD_INFO_PAGE = "getAdInfos.html";
	protected static final String GET_JJC_RECOMMEND_MATCH = "jjc_recommendMatch.html";
	protected static final String GET_JJC_JCZQ_RECOMMEND_MATCH = "jjcNew_recommendMatch_jczq.html";
	protected static final String GET_JJC_JCLQ_RECOMMEND_MATCH = "jjcNew_recommendMatch_jclq.html";
	protected static final String ARENA_SCORE_AGENDA_PATH = "league_matchAgenda.html";
	protected static final String ARENA_SCORE_BOARD_PATH = "league_matchRank.html";
	protected static final String ARENA_LIVE = "jjc_live.html";
	protected static final String ARENA_BASKETBALL_LIVE = "live_jclq.html";
	protected static final String CGJ_MATCH_INFO = "queryJc_jcgj.html";
	protected static final String CGJ_PERIOD = "period_champion.html";
	/**
	 * Same string as PARAM_REALNAME; either constant writes the same entry.
	 */
	protected static final String PARAM_NAME = "name";
	protected static final String PARAM_PROMOTER = "promoter";
	protected static final String PARAM_PPC = "ppc";
	protected static final String PARAM_PARAMS = "params";
	/** 签名钥 */
	protected String requestToken;
	/**
	 * Parameters a subclass fills before send; setupHttpParam copies every entry into the
	 * UrlBuilder in HashMap iteration order, so parameter order is not fixed.
	 */
	protected HashMap<String, String> values;
	/**
	 * Written on the worker thread in run, or in send when a request is dropped, and read by
	 * handleMessage after the message arrives; posting the message orders the write before the
	 * read.
	 */
	protected LotteryResponse response;
	/**
	 * Receives the result in onPostExecute; cancel sets it to null, after which a late result
	 * reaches no one.
	 */
	protected LotteryRequestObserver observer;
	protected LotteryResponseParser parser;
	/**
	 * Base address used by setupHttpParam; it starts as httpLotteryUrl, and since the field is
	 * protected a subclass can switch it to httpsLotteryUrl.
	 */
	protected String url;
	protected String httpLotteryUrl;
	protected String httpsLotteryUrl;
	protected String encode;
	/**
	 * When true and the body is non-null, setupHttpParam replaces the body with an encrypted data
	 * and stamp pair.
	 */
	protected boolean isSecure;
	protected Handler messageHandler;
	protected String path;
	/**
	 * Defaults to true; false suppresses the alert in onPostExecute but not the observer callback.
	 */
	protected boolean showingResultMessage = true;
	/**
	 * The default of -1 leaves the HttpEngine timeout in place; run applies this value only when
	 * it exceeds HttpEngine.TIMEOUT, so smaller values are ignored.
	 */
	protected int timeoutMS = -1;
	/**
	 * When true, the URL gets mobileType, ver and channel pairs plus whatever appendGetUrl adds.
	 */
	protected boolean appendVersionHeader = true;
	/**
	 * Cipher name passed to Security.encrypt; DESede is the standard Java name for triple DES.
	 */
	private String algorithm = "DESede";
	protected int requestId = -1;
	/**
	 * Static map shared by every request, keyed by path. A path is present while a request for it
	 * is pending, and for single-task requests arriving meanwhile the value counts how many were
	 * dropped.
	 */
	private static HashMap<String, Integer> loading = new HashMap<String, Integer>();
	/**
	 * When true, send will not start a new call while loading already holds this path.
	 */
	protected boolean singleTask;

	/**
	 * The Handler is bound to the Looper of the constructing thread, so construction needs a
	 * thread with a Looper, and onPostExecute later runs on that thread. Both base URLs come from
	 * one configured address.
	 */
	public LotteryRequest()
	{
		super();
		this.encode = "utf-8";
		this.values = new HashMap<String, String>();
		String url = AppContext.getInstance().getAppConfig().getURLBase();
		httpLotteryUrl = HTTP + url;
		httpsLotteryUrl = HTTPS + url;
		this.url = httpLotteryUrl;
		this.messageHandler = new Handler(this);
	}

	/**
	 * A preset token is used as it is; otherwise setupHttpParam creates one on the first secure
	 * send and keeps it in this field for later sends.
	 */
	public void setRequestToken(String value)
	{
		this.requestToken = value;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Returns true only for MESSAGE_ID_EXECUTE_END; for any other what it returns false and
		// leaves the message to the Handler's own handleMessage.
		switch (msg.what)
		{
		case MESSAGE_ID_EXECUTE_END:
			onPostExecute(response);
			return true;
		}
		return false;
	}

	protected void send()
	{
		// count is null when no request for this path is pending.
		Integer count = loading.get(path);
		// a single-task request is dropped while an earlier one for the same path is still pending
		if (singleTask && count != null)
		{
			// Each dropped attempt raises the counter: count 3 becomes 4, while count 10 gives c =
			// 11, which passes the limit, so the counter goes back to 1.
			int c = count.intValue() + 1;
			if (c > 10)
			{
				StringBuffer buffer = null;
				StackTraceElement[] elements = Thread.getAllStackTraces()
						.get(Thread.currentThread());
				if (elements != null)
				{
					buffer = new StringBuffer();
					for (StackTraceElement element : elements)
					{
						if (element != null)
						{
							buffer.append(element.getClassName() + "."
									+ element.getMethodName());
							buffer.append('\n');
						}
					}
				}
				count = 1;
			} else
			{
				count = c;
			}
			// Only the drop count changes; the entry still marks the pending request, whose
			// completion clears it.
			loading.put(path, count);
			// The response comes from a fresh parser without any network call and is marked -1003.
			// It is delivered through the Handler, so the observer is still called, asynchronously
			// and on the Handler's thread.
			parser = createParser();
			response = parser.createResponse();
			response.setResult(-1003);
			response.setResultDesc("上次请求未返回，放弃本次请求");
			messageHandler.sendEmptyMessage(MESSAGE_ID_EXECUTE_END);
			return;
		} else
			loading.put(path, 1);
		// onPreExecute runs on the caller's thread before the worker starts; every send that gets
		// this far starts its own new thread.
		onPreExecute();
		new Thread(this).start();
	}

	public boolean isShowingResultMessage()
	{
		return showingResultMessage;
	}

	public void setShowingResultMessage(boolean showingResultMessage)
	{
		this.showingResultMessage = showingResultMessage;
	}

	/**
	 * Clears the observer and the path's pending entry, so a single-task request for the path can
	 * start again at once. The worker thread is not stopped: it still posts its result, and
	 * onPostExecute then finds no observer.
	 */
	public final void cancel()
	{
		observer = null;
		loading.remove(path);
	}

	public final void setObserver(LotteryRequestObserver observer)
	{
		this.observer = observer;
	}

	/**
	 * The length is 9 plus nextInt(10), so 9 to 18 characters; for example nextInt returning 4
	 * gives 13 decimal digits. Each digit is drawn separately, so leading zeros can occur.
	 */
	public String createToken()
	{
		Random r = new SecureRandom();
		int length = 9 + r.nextInt(10);
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < length; index++)
		{
			sb.append(r.nextInt(10));
		}
		return sb.toString();
	}

	protected void setupHttpParam(LotteryHttpRequest request)
	{
		UrlBuilder builder = new UrlBuilder(url, path);
		Iterator<Entry<String, String>> iterator = values.entrySet().iterator();
		while (iterator.hasNext())
		{
			Entry<String, String> entry = iterator.next();
			builder.addParam(entry.getKey(), entry.getValue());
		}

		String url = builder.getFullUrl();
		// The pairs are appended after a '?' and end with '&', so appendGetUrl can add further
		// name=value pairs directly.
		if (appendVersionHeader)
		{
			url += "?mobileType=" + LTRepository.getMobileType() + "&ver="
					+ LTRepository.getVersion() + "&channel="
					+ LTRepository.getChannel() + "&";

			url = appendGetUrl(url);
		}
		request.setUrl(url);

		// Built in the configured charset; if it is null the request is sent without encryption,
		// whatever isSecure says.
		byte[] data = builder.getData(encode);
		// 如果需要加密传输
		if (isSecure && data != null)
		{
			if (requestToken == null)
			{
				requestToken = createToken();
			}
		    // The key is derived from Constants.ecodeStr and the token; the same token travels as
		    // the stamp parameter next to the ciphertext.
		    byte[] curpKeyBuff = Security.genCroptyKey(Constants.ecodeStr, requestToken);
			String encryptedData = Base64.encodeBase64String(Security
					.encrypt(data, curpKeyBuff, algorithm));
			// A new builder carries only data and stamp, so the plain parameters no longer appear
			// in the body; its getData call passes no charset.
			builder = new UrlBuilder(url, path);
			builder.addParam("data", encryptedData);
			builder.addParam("stamp", requestToken);
			data = builder.getData();
		}
		request.setData(data);
		request.setEncode(encode);
	}

	/**
	 * Subclass hook, called only when appendVersionHeader is true and given a URL that ends with
	 * '&'; the default returns the URL unchanged.
	 */
	protected String appendGetUrl(String url)
	{
		return url;
	}

	/**
	 * Called on every run and also when send drops a request, so the parser must supply
	 * createResponse at any time, and parse for a stream.
	 */
	protected abstract LotteryResponseParser createParser();

	@Override
	public void run()
	{
		InputStream is = null;
		LotteryHttpRequest request = new LotteryHttpRequest();
		// setupHttpParam and any appendGetUrl override run on the worker thread, not on the thread
		// that called send.
		setupHttpParam(request);
		HttpEngine httpEngine = HttpEngine.create();
		httpEngine.addHeader("Accept-Encoding", "gzip");

		if (timeoutMS > HttpEngine.TIMEOUT)
			httpEngine.setTimoutMs(timeoutMS);
		// Headers held by the request object, if any, are added after Accept-Encoding.
		if (request.getAppendHeader() != null)
		{
			Iterator<Entry<String, String>> iterator = request.getAppendHeader()
					.entrySet().iterator();
			while (iterator.hasNext())
			{
				Entry<String, String> next = iterator.next();
				httpEngine.addHeader(next.getKey(), next.getValue());
			}
		}

		// A default response exists before the call, so each catch branch has an object to fill
		// in.
		parser = createParser();
		response = parser.createResponse();

		try
		{

			is = httpEngine.executeHttpRequest(request);

			if (is != null)
			{
				// A null parse result becomes -1002 with the unknown-error text, so onPostExecute
				// is never handed a null from parse.
				response = parser.parse(is);
				if (response == null)
				{
					response = parser.createResponse();
					response.setResult(-1002);
					response.setResultDesc(AppContext.getInstance()
							.getContext().getString(R.string.unkown_error));
				}
			} else
			{
				// A null stream is reported like a network failure, with result -1000.
				response.setResult(-1000);
				response.setResultDesc(AppContext.getInstance().getContext()
						.getString(R.string.network_error_hint));
			}
		} catch (NetworkTimeoutException e)
		{
			// Timeouts and network errors both map to -1000, which onPostExecute never shows as an
			// alert; server errors and anything else map to -1002, which it can show.
			AppLog.error(TAG, "HttpTimeoutException");
			AppLog.error(TAG, e.getMessage());
			response.setException(e);
			response.setResult(-1000);
			response.setResultDesc(AppContext.getInstance().getContext()
					.getString(R.string.network_error_hint));
		} catch (NetworkErrorException e)
		{
			AppLog.error(TAG, "NetworkErrorException");
			AppLog.error(TAG, e.getMessage());
			response.setException(e);
			response.setResult(-1000);
			response.setResultDesc(AppContext.getInstance().getContext()
					.getString(R.string.network_error_hint));
		} catch (ServerErrorException e)
		{
			AppLog.error(TAG, "ServerErrorException");
			AppLog.error(TAG, e.getMessage());
			response.setException(e);
			response.setResult(-1002);
			response.setResultDesc(AppContext.getInstance().getContext()
					.getString(R.string.server_error_hint));
		} catch (Exception e)
		{
			AppLog.error(TAG, "Unkown Error Exception");
			// Only this branch also writes the message to LogSD.
			LogSD.getInstance().Log("Unkown Error Exception"+ e.getMessage() + "\n");
			response.setException(e);
			response.setResult(-1002);
			response.setResultDesc(AppContext.getInstance().getContext()
					.getString(R.string.unkown_error));
		} finally
		{
			// is stays null when the request throws, so only an opened stream is closed; a failure
			// while closing is printed and does not change the response.
			if (is != null)
			{
				try
				{
					is.close();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Posted after finally, so the stream is already closed when onPostExecute runs.
		Message msg = new Message();
		msg.what = MESSAGE_ID_EXECUTE_END;
		messageHandler.sendMessage(msg);
	}

	/**
	 * A -1003 result came from a dropped request, so the pending entry, which belongs to the
	 * request still running, is left in place.
	 */
	protected final void onPostExecute(LotteryResponse response)
	{
		if (response.getResult() != -1003)
			loading.remove(path);
		// Progress state is reset for every completed or dropped request, even when there is no
		// observer.
		ProgressService.getInstance().reset();
		if (observer != null)
		{
			// Text shows only if non-empty, without the login-expired text, with
			// showingResultMessage true and result neither -1003 nor -1000; e.g. a -1002 server
			// error with text shows, a timeout does not.
			if (!Tools.isEmpty(response.getResultDesc())
					&& !(response.getResultDesc().contains("登录已失效"))
					&& showingResultMessage && response.getResult() != -1003
					&& response.getResult() != -1000)
				AlertMessage.show(AppContext.getInstance().getContext(),
						response.getResultDesc());
			// The observer is called after any alert and for every result, failures included.
			observer.onLotteryRequestCompleted(response);
		}
	}

	/**
	 * Final, and runs on the thread that called send, before the worker thread starts.
	 */
	protected final void onPreExecute()
	{
		ProgressService.getInstance().getContext();
	}
}
