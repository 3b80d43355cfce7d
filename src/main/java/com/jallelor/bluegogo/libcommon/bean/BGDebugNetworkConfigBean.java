/*
 * Parses one comma-separated line into a named debug network setting that holds an HTTP URL, an
 * HTTP project name and an MQTT URI. All four values can be changed afterwards through setters.
 */
package com.jallelor.bluegogo.libcommon.bean;

public class BGDebugNetworkConfigBean extends BGBaseBean {

    private String name;

    private String httpUrl;
    private String httpProjectName;

    private String mqttUri;

    /**
     * Needs at least four fields, in the order name, url, project, mqtt. Extra fields are ignored,
     * and fewer throw ArrayIndexOutOfBoundsException. split drops trailing empty fields, so
     * "a,b,c," yields three parts and throws.
     */
    public BGDebugNetworkConfigBean(String string) {
        String[] array = string.split(",");
        this.name = array[0];
        this.httpUrl = array[1];
        this.httpProjectName = array[2];
        this.mqttUri = array[3];
    }

    public String getHttpProjectName() {
        return httpProjectName;
    }

    public String getHttpUrl() {
        return httpUrl;
    }

    public String getMqttUri() {
        return mqttUri;
    }

    public String getName() {
        return name;
    }

    public void setHttpProjectName(String httpProjectName) {
        this.httpProjectName = httpProjectName;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl;
    }

    public void setMqttUri(String mqttUri) {
        this.mqttUri = mqttUri;
    }

    public void setName(String name) {
        this.name = name;
    }
}
