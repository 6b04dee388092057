/*
 * Holds the texts, colour strings and type of one row, with constants naming row types 0 to 15 and
 * 20. Rows are equal exactly when their types match, and the hash is the type itself. So a
 * hash-based collection, or a list lookup by equals, treats every row of one type as the same row
 * whatever its texts.
 */
package com.prinotix.znjxpt;

public class RowModel {
    public static final int TYPE_NEWMSG = 0;
    public static final int TYPE_NEWHOMEWORK = 1;
    public static final int TYPE_TBZJ = 2;
    public static final int TYPE_SDZJ = 3;
    public static final int TYPE_ZNDY = 4;
    public static final int TYPE_JCZTC = 5;
    public static final int TYPE_SNZK = 6;
    public static final int TYPE_ZNCP = 7;
    public static final int TYPE_WEIKE = 8;
    public static final int TYPE_NEWANSWER = 9;
    public static final int TYPE_ONLINE_TEST=10;
    public static final int TYPE_ONLINE_HOMEWORK=11;
    public static final int TYPE_ONLINE_STUDENT_TEST=12;
    public static final int TYPE_ONLINE_ZONGJIE=13;
    public static final int TYPE_ERROR_BOOK=14;
    public static final int TYPE_HOME_CHONG=15;
    public static final int TYPE_TITLE_BAR = 20;

    /**
     * Leaves every string null and type 0, which is the value of TYPE_NEWMSG.
     */
    public RowModel() {
    }

    /**
     * Parameters come in a different order from the fields: background colour first, type last.
     */
    public RowModel(String bBackColor, String bTitle, String bTitleColor, String bMsg,
            String bWarnTop, String bWarnBottom, int bType) {
        super();
        title = bTitle;
        titleColor = bTitleColor;
        msg = bMsg;
        warnTop = bWarnTop;
        warnBottom = bWarnBottom;
        backColor = bBackColor;
        type = bType;
    }

    String title;// 顶部主标题
    String titleColor;// 字体颜色
    String msg; // 显示消息
    String warnTop;// 提醒 上
    String warnBottom; // 提醒 下
    String backColor;// 背景颜色

    public String getTitle() {
        return title;
    }

    public void setTitle(String bTitle) {
        this.title = bTitle;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String bTitleColor) {
        this.titleColor = bTitleColor;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String bMsg) {
        this.msg = bMsg;
    }

    public String getWarnTop() {
        return warnTop;
    }

    public void setWarnTop(String bWarnTop) {
        this.warnTop = bWarnTop;
    }

    public String getWarnBottom() {
        return warnBottom;
    }

    public void setWarnBottom(String bWarnBottom) {
        this.warnBottom = bWarnBottom;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String bBackColor) {
        this.backColor = bBackColor;
    }

    public int getType() {
        return type;
    }

    public void setType(int bType) {
        this.type = bType;
    }

    /**
     * Declared after the accessors but part of the same row state; it alone decides equality and
     * hashing.
     */
    int type;// 消息类型

    @Override
    public boolean equals(Object o) {
        // Two rows of type TYPE_WEIKE (8) with different titles compare equal here.
        RowModel row = (RowModel) o;
        return row.getType() == this.getType();
    }

    @Override
    public int hashCode() {
        // Gives equal rows the same hash, as the equals contract requires; a TYPE_TITLE_BAR row
        // hashes to 20.
        return type;
    }

}
