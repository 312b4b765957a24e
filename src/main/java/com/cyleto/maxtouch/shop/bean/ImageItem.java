/*
 * Holds one page of a catalogue response: a page number plus a DataBean that groups separate lists
 * of static images, gifs and animations. Each entry type is a plain object of string fields with
 * getters and setters that store values as given, with no validation. RvGridAdapter displays
 * ImageBean entries, reading each one's title, bgcolor and URL.
 */
package com.cyleto.maxtouch.shop.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageItem implements Parcelable {

    /**
     * Page number of this batch; no range is enforced.
     */
    private int page;
    /**
     * Stays null until setData is called.
     */
    private DataBean data;

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each list stays null until its setter runs, and the getters return the stored list itself,
     * so changes a caller makes to it show up here.
     */
    public static class DataBean {
        private List<ImageBean> image;
        private List<GifBean> gif;
        private List<AnimBean> anim;

        public List<ImageBean> getImage() {
            return image;
        }

        public void setImage(List<ImageBean> image) {
            this.image = image;
        }

        public List<GifBean> getGif() {
            return gif;
        }

        public void setGif(List<GifBean> gif) {
            this.gif = gif;
        }

        public List<AnimBean> getAnim() {
            return anim;
        }

        public void setAnim(List<AnimBean> anim) {
            this.anim = anim;
        }

        /**
         * One static image entry. RvGridAdapter passes bgcolor to Color.parseColor, so it must be
         * a colour string such as "#RRGGBB", and it loads url as the thumbnail; type is not read
         * there.
         */
        public static class ImageBean {
            private String title;
            private String type;
            private String bgcolor;
            private String url;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getBgcolor() {
                return bgcolor;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * One gif entry. Every field is a string, including size, so any numeric meaning is left
         * to the code that reads it.
         */
        public static class GifBean {
            private String title;
            private String size;
            private String url;
            private String gif;
            private String des;
            private String bgcolor;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getGif() {
                return gif;
            }

            public void setGif(String gif) {
                this.gif = gif;
            }

            public String getDes() {
                return des;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public String getBgcolor() {
                return bgcolor;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }
        }

        /**
         * One animation entry, again all strings, with separate resources, url and icon fields
         * that nothing here relates to one another.
         */
        public static class AnimBean {
            private String title;
            private String size;
            private String resources;
            private String url;
            private String icon;
            private String des;
            private String bgcolor;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getResources() {
                return resources;
            }

            public void setResources(String resources) {
                this.resources = resources;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getDes() {
                return des;
            }

            public void setDes(String des) {
                this.des = des;
            }

            public String getBgcolor() {
                return bgcolor;
            }

            public void setBgcolor(String bgcolor) {
                this.bgcolor = bgcolor;
            }
        }
    }
}
