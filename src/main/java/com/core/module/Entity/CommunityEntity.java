/*
 * Plain data holder for one community notice: title, content and time, all kept as unparsed text
 * and passed through plain getters and setters.
 */
package com.core.module.Entity;

/**
 * 类描述：社区信息（queryCommunity的resultList）
 */
public class CommunityEntity {
    private String title;
    private String content;
    private String time;

    public CommunityEntity() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
