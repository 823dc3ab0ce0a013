package com.zalsatro.entity;

/**
 * One item of the filter popup: its title, the name of its thumbnail in assets and the filter's
 * data string ("name,m0,...,m19").
 */
public class FilterImageData {
    private String title;
    private String imageName;
    private String datas;

    /**
     * datas is not set here; it stays null until setDatas is called.
     */
    public FilterImageData(String title, String imageName) {
        this.title = title;
        this.imageName = imageName;
    }

    public String getTitle() {
        return title;
    }

    public String getImageName() {
        return imageName;
    }

    public String getDatas() {
        return datas;
    }

    public void setDatas(String datas) {
        this.datas = datas;
    }
}
