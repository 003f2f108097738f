package com.melbenex.rsa.pushcampaign.models;

import java.io.Serializable;

/**
 * One featured campaign: its id and the page (StaticContentUrl) that shows it. Serializable so the
 * campaign pager can keep its list in fragment arguments.
 */
public class Campaign implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String link;

    public Campaign() {
    }

    public Campaign(int id, String link) {
        this.id = id;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
