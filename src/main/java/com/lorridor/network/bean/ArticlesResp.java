package com.lorridor.network.bean;

import com.lorridor.bean.Article;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of 630 (3/writer/index): one page of a writer's articles with the paging cursor.
 */
public class ArticlesResp implements Serializable {
    private List<Article> articles;
    private String wp;
    private boolean end;

    public List<Article> getArticles() {
        return articles;
    }

    public String getWp() {
        return wp;
    }

    public boolean isEnd() {
        return end;
    }
}
