/*
 * Holds the display data for one row of the personal-info and home lists. Each constructor fills
 * only the fields that one kind of row needs and records the row kind in mListType. Every field a
 * constructor skips stays null, or 0 for the int fields. Callers read the row kind back through
 * getListType and then use the getters that this kind of row fills.
 */
package com.evvolio.sxzb.my.model;

/**
 * 类功能描述：我的个人信息/主页listview显示的定制数据
 * <p/>
 *  1.发布界面的显示项目如：名称、发布时间、价格、地址、发布内容、相关操作的提示语
 * */
public class ListViewInfo {

    /**
     * Row-kind codes kept in mListType and returned by getListType. No constructor checks that the
     * int it receives is one of these seven values, so any other number is stored as it is.
     */
    public static final int RELEASE_TASK_TYPE_LIST = 1;
    public static final int MY_ORDERS_TYPE_LIST = 2;
    public static final int MY_ORDERS_RELEASE_TYPE_LIST = 3;
    public static final int MY_ORDERS_RECEIVE_TYPE_LIST = 4;
    public static final int MY_ORDERS_COLLECT_TYPE_LIST = 5;
    public static final int SELECT_ORDER_RECEIVER = 6;
    public static final int MY_ORDERS_TRANSACT_RECORD_LIST = 7;

    private String ordersHeadImg;
    private String ordersName;
    private String ordersReleaseTime;
    private String ordersBudget;
    private String ordersAddress;
    private String ordersContent;
    private String ordersBtnText;
    private int mListType;
    private int mListSubType;
    private int ordersStatus;
    private String ordersRemainTime;
    private String receiverPortrait;
    private String receiverName;
    private String receiverQuoteTime;
    private String receiverQuote;
    private String receiverLeftMessage;
    private String dealerName;
    private String dealerPortrait;
    private String transactTime;
    private String transactMoney;
    private String taskTypeContent;

    /**
     * Fills the head image, the order text fields and the remaining time. Button text stays null
     * and status and sub type stay 0, so rows built here return null from getOrdersBtnText and 0
     * from getListSubType.
     */
    public ListViewInfo(int mListType, String ordersHeadImgUri, String ordersName,
                        String ordersReleaseTime, String ordersBudget, String ordersAddress, String ordersContent,
                        String ordersRemainTime) {
        this.ordersHeadImg = ordersHeadImgUri;
        this.mListType = mListType;
        this.ordersName = ordersName;
        this.ordersReleaseTime = ordersReleaseTime;
        this.ordersBudget = ordersBudget;
        this.ordersAddress = ordersAddress;
        this.ordersContent = ordersContent;
        this.ordersRemainTime = ordersRemainTime;
    }

    /**
     * Fills only the task type text, so every order, receiver and transaction getter returns null
     * for a row built here.
     */
    public ListViewInfo(String taskTypeContent, int mListType) {
        this.taskTypeContent = taskTypeContent;
        this.mListType = mListType;
    }

    /**
     * The typeList argument is kept as the sub type and mListType as the row kind, so the last two
     * ints must be passed in that order. ordersStatus stays 0 and the head image stays null.
     */
    public ListViewInfo(String ordersName, String ordersReleaseTime, String ordersBudget,
                        String ordersAddress, String ordersContent, String ordersBtnText,
                        int typeList, int mListType) {
        this.ordersName = ordersName;
        this.ordersReleaseTime = ordersReleaseTime;
        this.ordersBudget = ordersBudget;
        this.ordersAddress = ordersAddress;
        this.ordersContent = ordersContent;
        this.ordersBtnText = ordersBtnText;
        this.mListSubType = typeList;
        this.mListType = mListType;
    }

    /**
     * Same as the constructor above but with a leading int status. That leading int is what tells
     * the two overloads apart, since both otherwise take six strings and two ints.
     */
    public ListViewInfo(int ordersStatus, String ordersName, String ordersReleaseTime,
                        String ordersBudget, String ordersAddress, String ordersContent, String ordersBtnText,
                        int typeList, int mListType) {
        this.ordersStatus = ordersStatus;
        this.ordersName = ordersName;
        this.ordersReleaseTime = ordersReleaseTime;
        this.ordersBudget = ordersBudget;
        this.ordersAddress = ordersAddress;
        this.ordersContent = ordersContent;
        this.ordersBtnText = ordersBtnText;
        this.mListSubType = typeList;
        this.mListType = mListType;
    }

    /**
     * Widest order constructor: it sets both the head image and the status, on top of the fields
     * the two constructors above set.
     */
    public ListViewInfo(String ordersHeadImgUri, int ordersStatus, String ordersName,
                        String ordersReleaseTime, String ordersBudget, String ordersAddress, String ordersContent,
                        String ordersBtnText, int typeList, int mListType) {
        this.ordersHeadImg = ordersHeadImgUri;
        this.ordersStatus = ordersStatus;
        this.ordersName = ordersName;
        this.ordersReleaseTime = ordersReleaseTime;
        this.ordersBudget = ordersBudget;
        this.ordersAddress = ordersAddress;
        this.ordersContent = ordersContent;
        this.ordersBtnText = ordersBtnText;
        this.mListSubType = typeList;
        this.mListType = mListType;
    }

    /**
     * Fills a receiver row with portrait, name, quote time, quote and left message.
     */
    public ListViewInfo(String receiverPortraitUri, String receiverName, String receiverQuoteTime,
                        String receiverQuote, String receiverLeftMessage, int mListType) {
        this.receiverPortrait = receiverPortraitUri;
        this.receiverName = receiverName;
        this.receiverQuoteTime = receiverQuoteTime;
        this.receiverQuote = receiverQuote;
        this.receiverLeftMessage = receiverLeftMessage;
        this.mListType = mListType;
    }

    /**
     * Same receiver fields without the portrait, which stays null. It takes four strings and an
     * int, so its arity keeps it apart from the three-string transaction constructor below.
     */
    public ListViewInfo(String receiverName, String receiverQuoteTime, String receiverQuote,
                        String receiverLeftMessage, int mListType) {
        this.receiverName = receiverName;
        this.receiverQuoteTime = receiverQuoteTime;
        this.receiverQuote = receiverQuote;
        this.receiverLeftMessage = receiverLeftMessage;
        this.mListType = mListType;
    }

    /**
     * Fills a transaction row with dealer name, time and money. The dealer portrait is not set
     * here.
     */
    public ListViewInfo(String dealerName, String transactTime, String transactMoney, int mListType) {
        this.dealerName = dealerName;
        this.transactTime = transactTime;
        this.transactMoney = transactMoney;
        this.mListType = mListType;
    }

    public int getListType() {
        return this.mListType;
    }

    public String getTaskTypeContent() {
        return this.taskTypeContent;
    }

    /**
     * Returns 0 for rows built by a constructor without a status argument.
     */
    public int getOrdersStatus() {
        return ordersStatus;
    }

    public String getOrdersHeadImg() {
        return ordersHeadImg;
    }

    public String getOrdersName() {
        return ordersName;
    }

    public String getOrdersReleaseTime() {
        return ordersReleaseTime;
    }

    public String getOrdersBudget() {
        return ordersBudget;
    }

    public String getOrdersAddress() {
        return ordersAddress;
    }

    public String getOrdersContent() {
        return ordersContent;
    }

    public String getOrdersBtnText() {
        return ordersBtnText;
    }

    /**
     * Returns 0 unless the row came from one of the three constructors that take typeList.
     */
    public int getListSubType() {
        return mListSubType;
    }

    public String getOrdersRemainTime() {
        return ordersRemainTime;
    }

    public String getReceiverPortrait() {
        return receiverPortrait;
    }

    public String getReceiverLeftMessage() {
        return receiverLeftMessage;
    }

    public String getReceiverQuote() {
        return receiverQuote;
    }

    public String getReceiverQuoteTime() {
        return receiverQuoteTime;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getTransactMoney() {
        return transactMoney;
    }

    public String getTransactTime() {
        return transactTime;
    }

    public String getDealerName() {
        return dealerName;
    }

    public String getDealerPortrait() {
        return dealerPortrait;
    }
}
