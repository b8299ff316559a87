package com.lorridor.bean;

/**
 * A goods favourite change the server confirmed: whether the goods is now a favourite and its
 * favourite count after the change.
 */
public class FavInfo {
    private boolean faved;
    private int favCount;

    public boolean isFaved() {
        return faved;
    }

    public void setFaved(boolean faved) {
        this.faved = faved;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }
}
