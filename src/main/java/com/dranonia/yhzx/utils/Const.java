package com.dranonia.yhzx.utils;

/**
 * 节点配置
 */
public class Const {
    /**
     * 后台地址
     */
    public static final String VUE_URL = "VUE_URL";
}
