package com.sohu.sonmi.models;

/**
 * The number of photos uploaded in one finished four-week period.
 */
public class UploadCountNotice extends Notice {

    public static final int TYPE = 200;

    private int period;
    private int count;

    public UploadCountNotice(String created_at, int period, int count) {
        super();
        this.type = TYPE;
        this.created_at = created_at;
        this.period = period;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

}
