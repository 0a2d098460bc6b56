/*
 * Writes a list of DevInfo to the file at the given path as one fastjson string, replacing any
 * previous content. An IOException is printed and swallowed, so callers get no sign that the write
 * failed.
 */
package com.lorriro.helper;

import com.alibaba.fastjson.JSON;
import com.bean.DevInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class SaveRecord {
    public static void SaveFavorite(String path, List<DevInfo> lstm) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();//创建文件并写入
            }
            String str = JSON.toJSONString(lstm);
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(str.toCharArray());
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
