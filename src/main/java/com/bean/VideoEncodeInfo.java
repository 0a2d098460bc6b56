package com.bean;

//video码流编码信息
public class VideoEncodeInfo {
}
