/*
 * Maps each request-parameter constant to the key string that getParam returns for use in a
 * request. Some keys differ from their constant's name; for example, CPUSER_ID sends
 * "caipiaoUserId" and ORDER_URL sends "postSharePageUrl".
 */
package com.pritatia.game.common.model;

public enum HttpParams {
    // 用户登录令牌
    USER_TOKEN("userToken"),

    // 查询某用户发布内容
    USER_ID("userId"),
    MAX_ID("maxId"),

    // 查询某条修改内容之前发表的内容
    LAST_ID("lastId"),

    // 查询某条发布的内容之后的内容
    SINCE_ID("sinceId"),

    BOARD_ID("boardId"),

    SORT("sort"),
    COUNT("count"),

    CPUSER_ID("caipiaoUserId"),

    // 注册用户参数
    NICK_NAME("nickName"),
    AVATAR_URL("avatarUrl"),

    //addOrRemoveLike
    POST_ID("postId"),
    LIKE("like"),

    // comment
    COMMENT_ID("commentId"),
    TEXT("text"),

    // follow
    VUSER_ID("vUserId"),

    //截止 requestId 之前的评论
    REQUEST_ID("requestId"),

    // 分享
    ORDER_URL("postSharePageUrl"),
    ORDER_SHARE_TEXT("postSharePageText"),

    // 关注
    FOLLOW_ACTION("followAction"),
    FOLLOWED_USER_ID("followedUserId"),

    // 消息分页
    LAST_MESSAGE_ID("lastMessageId"),

    // 关注/被关注的用户列表分页
    LAST_FOLLOW_ID("lastFollowId"),
    /**
     * Sends the generic key "type", not a follow-specific name.
     */
    FOLLOW_TYPE("type"),

    GAMEEN("gameEn"),

    // 编辑
    GENDER("gender"),
    /**
     * Gives the same key, "nickName", as NICK_NAME, so either constant produces an identical
     * parameter.
     */
    NICKNAME("nickName"),

    // 前台接入
    ACCOUNT_ID("accountId"),
    SUB_MOBILETYPE("subMobileType"),

    // pay
    ORDER_ID("orderId"),
    PRODUCT_ID("productId"),
    BANKCODE("bankCode"),
    DATA("data"),
    STAMP("stamp"),
    AVATAR("avatar"),
    PAYTYPE("payType"),
    SIGN_STR("signStr"),
    SIGN("sign"),
    MOBILETYPE("mobileType");

    private String param;

    HttpParams(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }

    /**
     * Each enum constant is a single shared instance, so this changes the key for every later
     * getParam call on that constant across the app.
     */
    public void setParam(String param) {
        this.param = param;
    }
}
