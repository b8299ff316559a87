package com.lorridor.bean;

/**
 * A style bean with a favourite star (its style id, favourite count and flag), as the style favourite toggle reads it.
 */
public interface StyleFavItem {
    String getStyleId();

    int getFavCount();

    void setFavCount(int favCount);

    boolean isFavorited();

    void setIsFavorited(boolean isFavorited);
}
