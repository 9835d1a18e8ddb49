package com.belronor.android.framework.settings;

import java.util.LinkedHashMap;
import java.util.Map;

import com.belronor.android.framework.settings.helpers.EnumNames;

/**
 * User content upload: where to post, the terms of service file, the size limit, which POST key
 * carries each form field and the POST values sent as they are.
 */
public class UGCSettings {

    /**
     * A form field and the POST key it is sent under.
     */
    public static class PostFormField {

        /**
         * The kinds of form fields, spelt so (in any case) in the config's type attribute.
         */
        public enum Type {
            TITLE, EMAIL, DESCRIPTION, MEDIA;

            /**
             * @return the type whose name matches, in any case; null for another name
             */
            public static Type getTypeFromString(String name) {
                // Null rather than a default, so a field of unknown type can be told apart.
                return EnumNames.find(values(), name, null);
            }
        }

        private final String postKey;

        private final Type type;

        public PostFormField(String postKey, Type type) {
            this.postKey = postKey;
            this.type = type;
        }

        public String getPostKey() {
            return postKey;
        }

        public Type getType() {
            return type;
        }
    }

    private String uploadUrl;

    private String termsOfServiceFileName;

    /**
     * 0 until set.
     */
    private int fileSizeLimit;

    /**
     * Insertion order keeps the POST values in config order.
     */
    private final Map<String, String> postDefaultValues = new LinkedHashMap<String, String>();

    private final Map<String, PostFormField> postKeyMapping = new LinkedHashMap<String, PostFormField>();

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getTermsOfServiceFileName() {
        return termsOfServiceFileName;
    }

    public void setTermsOfServiceFileName(String termsOfServiceFileName) {
        this.termsOfServiceFileName = termsOfServiceFileName;
    }

    /**
     * @return the largest media file to upload, in bytes
     */
    public int getFileSizeLimit() {
        return fileSizeLimit;
    }

    public void setFileSizeLimit(int fileSizeLimit) {
        this.fileSizeLimit = fileSizeLimit;
    }

    public void addPostDefaultValues(String name, String value) {
        // A repeated name replaces the value but keeps its first position.
        postDefaultValues.put(name, value);
    }

    public Map<String, String> getPostDefaultValues() {
        // Returns the live map.
        return postDefaultValues;
    }

    /**
     * @param name the field's name in the config
     */
    public void addPostKeyMapping(String name, PostFormField field) {
        // A repeated config name replaces the earlier field.
        postKeyMapping.put(name, field);
    }

    /**
     * @return the form fields by their config name, in config order
     */
    public Map<String, PostFormField> getPostKeyMapping() {
        return postKeyMapping;
    }
}
