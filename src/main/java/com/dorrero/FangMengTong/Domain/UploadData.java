/*
 * Pairs an upload kind with a file path, both fixed in the constructor and without setters. The
 * Base64 image text is filled in later through setImageData.
 */
package com.dorrero.FangMengTong.Domain;

/**
 * 上传图片: a picked image to send for agent verification. path is the saved file; imageData its
 * Base64 text.
 */
public class UploadData {
    public enum Type {
        vcard("vcard", "名片"),
        avatar("avatar", "头像")
        ;

        /**
         * code is the machine value of the kind; msg is its display label.
         */
        String code;
        String msg;

        private Type(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getCode() {
            return this.code;
        }

        public String getMsg() {
            return this.msg;
        }
    }

    private Type type;
    private String path;
    private String imageData;

    public UploadData(Type type, String path) {
        this.type = type;
        this.path = path;
    }

    public Type getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }
}
